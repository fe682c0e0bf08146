package com.sylerex.widget.viewer;

import com.sylerex.minibgl.util.BGLObject;

/**
 * A callback interface that is used when an item is long clicked on a Viewer.<br>
 * When an item is long clicked on a previously set Viewer, this callback interface is called.
 */
public interface OnItemLongClickListener
{
    /**
     * Called when an item in the Viewer is long clicked.
     * @param parent The Viewer that posted long click.
     * @param b3d The object.
     * @param groupPosition The position of the group that the child long clicked in its group.
     * @param childPosition The position of the child.
     */
    public void onItemLongClick(Viewer parent, BGLObject b3d, int groupPosition, int childPosition);
}
