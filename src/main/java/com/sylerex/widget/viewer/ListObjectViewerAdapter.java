/*
 * Maps a flat list onto the grouped ViewerAdapter interface as exactly one group whose children
 * are the list items. Subclasses supply count, item, param and type, and the final group methods
 * forward to them.
 */
package com.sylerex.widget.viewer;

import com.sylerex.minibgl.util.BGLObject;

/**
 * A Viewer Adapter for Viewer list mode.<br>
 * It always reports a single group, whose children are the list items.
 */
public abstract class ListObjectViewerAdapter extends BaseObjectViewerAdapter
{
	/**
	 * By default every item is clickable; override this to disable some of them.
	 */
	public boolean isItemClickable(int position)
	{
		return true;
	}

	public abstract int getCount();
	public abstract BGLObject getItem(int position, BGLObject convertObj);
	public abstract Object getParam(int position);
	public abstract int getItemType(int position);

	@Override
	public final int getGroupCount()
	{
		return 1;
	}
	
	@Override
	public final Object getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public final int getChildrenCount(int groupPosition)
	{
		return getCount();
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition)
	{
		// Only group 0 has children; any other group position yields null.
		return (groupPosition == 0)? getParam(childPosition): null;
	}

	@Override
	public final BGLObject getChildItem(int groupPosition, int childPosition, BGLObject convertObj)
	{
		// Only the upper bound is checked, so a negative childPosition still reaches getItem.
		return (groupPosition == 0 && childPosition < getCount())? getItem(childPosition, convertObj): null;
	}
	
	@Override
	public final int getChildType(int groupPosition, int childPosition)
	{
		return getItemType(childPosition);
	}
	
    @Override
    public final boolean isChildClickable(int groupPosition, int childPosition)
    {
    	return isItemClickable(childPosition);
    }
}
