package com.sylerex.widget.viewer;

/**
 * @see Viewer
 */
public interface VisibleRangeChangedListener{
    /**
     * Called when the first and last visible range changes.
     *
     * @param firstVisibleChild index of first child item in current range
     * @param lastVisibleChild index of last child item in current range
     */
    void onRangeChanged(int firstVisibleChild, int lastVisibleChild);
}
