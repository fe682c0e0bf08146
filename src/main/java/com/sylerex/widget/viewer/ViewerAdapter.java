package com.sylerex.widget.viewer;

/**
 * Adapter supplying grouped items to this module.
 */
public interface ViewerAdapter<T>{
	
    /**
     * @return the number of groups.
     */
    public int getGroupCount();
    
    /**
     * @param groupPosition the position of the group for which the children count is requested.
     * @return the number of children in the specified group.
     */
    
    public int getChildrenCount(int groupPosition);
       
    /**
     * @param groupPosition the position of the group.
     * @return the object associated with the group.
     */
    public Object getGroup(int groupPosition);
    
    /**
     * @param groupPosition the position of the group that contains the child.
     * @param childPosition the position of the child (within the group) for which the object is needed.
     * @return the object associated with this child
     */
    public Object getChild(int groupPosition, int childPosition);

    /**
     * @param groupPosition the group that contains the child
     * @param childPosition the position of the child within the group
     * @param recycledItem an item that may be reused, or null
     * @return the item for this child
     */
    public T getChildItem(int groupPosition, int childPosition,T recycledItem);
    
    /**
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child within the group for which the object represents
     * @return the type associated with this child object.
     */
    public int getChildType(int groupPosition, int childPosition);

    /**
     * @param groupPosition
     * @param childPosition
     * @return true if clicking would result in a performed action, otherwise false.
     */
	public boolean isChildClickable(int groupPosition, int childPosition); 
}
