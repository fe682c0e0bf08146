package com.sylerex.widget.viewer;

import com.sylerex.minibgl.util.BGLObject;

/**
 * A callback interface that is used when an item is clicked on a Viewer.<br>
 * When an item is clicked on a previously set Viewer, this callback interface is called.
 */
public interface OnItemClickListener
{
    /**
     * Called when an item in the Viewer is clicked.
     * @param b3d The object.
     * @param groupPosition The position of the group that the child clicked in its group.
     * @param childPosition The position of the child.
     */
    public void onItemClick(BGLObject b3d, int groupPosition, int childPosition);
}
