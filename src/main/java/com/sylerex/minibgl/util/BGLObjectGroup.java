/*
 * A group object with no geometry of its own: its scale, rotate and position setters loop over
 * mChildrenList and pass the same arguments to each child, while alpha and visibility go through
 * the inherited setChildren helpers. Queries for pivot, bounds, material, position, duplicate and
 * key frames return null or zero, and rayHitObject reports no hit, so callers must ask the
 * children instead. Children are first looked up by name in mChildren. If a name is missing and
 * initFromParent has stored a parent, the child is fetched from that parent and cached.
 */
package com.sylerex.minibgl.util;

import android.util.Log;

import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;

public class BGLObjectGroup extends BGLObject {

	private BGLObject mParentObject = null;
	
	public BGLObjectGroup (BGLWorld world, String name, Boolean type) {
		// The type argument is ignored, and the superclass always receives false for it.
		super(world, name, false);
	}
	
	/**
	 * Remember the parent object whose children are looked up by name.
	 * @param parent the parent object
	 */
	@Override
	protected void initFromParent(BGLObject parent) {
		// Until this runs, mParentObject stays null, so getObjectByName can only return children
		// already in mChildren.
		mParentObject = parent;
	}	

	/**
	 * Get an object pointer which is this object's child 
	 * @param objectName The object's name to look up
	 * @return object The Object pointer by the name
	 */
	@Override
	public BGLObject getObjectByName(String objectName, Class<? extends BGLObject> flag){
		// The cached map is tried first. The parent is searched only when a parent is set, nothing
		// is cached under the name and a non-null class flag is given; otherwise an unknown name
		// gives null.
		BGLObject obj = mChildren.get(objectName);
		if(mParentObject != null && obj == null){
			if(flag != null){	
				obj = getObjectByNameWithoutAddToList(mWorld, mParentObject, objectName, flag);
				if(obj != null){
					// The child is stored in both the map and the list, so the next lookup hits
					// the map and the forwarding loops below reach it as well.
					mChildren.put(objectName, obj);
					mChildrenList.add(obj);
				}			
			}
		}
		return obj;
	}
	
	@Override
	public boolean rayHitObject(BglVector from, BglVector to, BglVector hitV, int flag) {
		return false;
	}
	
	@Override
	public void delete() {
		// Only the world reference is cleared here; the children and both child collections are
		// left as they are.
		mWorld = null;
	}
	
	@Override
	public void setKeyFrame(int frameNumber) {
		
	}

	@Override
	public int getKeyFrame() {
	   return 0;
	}
		
	public int getCameraKeyFrame() {
	   return 0;
	}

	@Override
	public void backKeyFrame() {
	
	}

	@Override
	public void nextKeyFrame() {

	}
	
	private void setVisibleFlag() {

	}

	
	@Override
	public void setVisibility(int visibility) {
		setChildrenVisibility(visibility);
	}

	
	@Override
	public void setAlpha(float alpha) {
		// Every call logs the value under the tag "debug" before forwarding it.
		Log.e("debug", "set alpha to : "	+ alpha);
		setChildrenAlpha(alpha);
	}

	@Override
	protected void setFixedAlpha(int alpha) {
		setChildrenAlpha(alpha);
	}

	@Override
	public BGLFloatVector getPosition(int flag) {
		
		return null;
	}

	@Override
	public void setPositionFixed(BglVector pos, int flag) {
		// The size is read once before the loop, so children appended while it runs are not
		// visited. Every forwarding loop below follows the same pattern.
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.setPositionFixed(pos, flag);
		}
	}

	@Override
	public void scaleBy(float sx, float sy, float sz) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.scaleBy(sx, sy, sz);
		}
	}

	@Override
	public void scaleBy(BGLFloatVector scaleVector) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.scaleBy(scaleVector);
		}
	}

	@Override
	public void scaleTo(float sx, float sy, float sz) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.scaleTo(sx, sy, sz);
		}
	}

	
	@Override
	public void scaleTo(BGLFloatVector scaleVector) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.scaleTo(scaleVector);
		}		
	}

	@Override
	public void rotateFixed(BglVector rotate, int space) {	
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.rotateFixed(rotate, space);
		}
	}

	@Override
	public void rotate(BGLFloatVector rotate, int space ) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.rotate(rotate, space);
		}
	}

	@Override
	public void rotate(float x, float y, float z, int space) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.rotate(x, y, z, space);
		}
	}
	
	@Override
	public void rotate(int x, int y, int z, int space) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.rotate(x, y, z, space);
		}
	}

	/**
	 * Empty implement. If you need the pivot then check the member children.
	 */
	@Override
	public BglVector getPivot() {
		return null;
	}
	
	/**
	 * Empty implement. If you need bounding radius then check the member children.
	 */
	@Override
	public float getBoundingSphereRadius() {
		return 0.0f;
	}

	/**
	 * Empty implement. If you need bounding box then check the member children.
	 */
	@Override
	public BGLBox getAABoundingBox(BGLBox bbox){
		return null;
	}
	
	/**
	 * Empty implement, change model's material by editing each children object's materials
	 */
	@Override
	public BGLMaterial getMaterialByName(String materialName){
		return null;
	}

	@Override
	public BGLObject duplicate(int dupflag) {
		return null;
	}

	public boolean equals(BGLObject obj) {
		// This overloads equals(Object) rather than overriding it, so it is used only when the
		// static type is BGLObject. It is true only for this same instance and false for null.
		return obj != null && this == obj;
	}

	@Override
	public void scaleFixedBy(BglVector scaleVector) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.scaleFixedBy(scaleVector);
		}
	}

	@Override
	public void scaleFixedTo(BglVector scaleVector) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.scaleFixedTo(scaleVector);
		}
	}

	@Override
	public void rotateQuatFixed(BglVector axis, int deg, int space) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.rotateQuatFixed(axis, deg, space);
		}
	}

	@Override
	public void rotateQuat(BGLFloatVector axis, float deg, int space) {
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			obj.rotateQuat(axis, deg, space);
		}	
	}
	
	@Override
	public void rotateQuat(BGLFloatVector axis, float deg){
		int size = mChildrenList.size();
		for(int i = 0; i < size; i++){
			BGLObject obj = mChildrenList.get(i);
			// The space argument is fixed at 1 for each child, unlike the overload above, which
			// passes the caller's space through.
			obj.rotateQuat(axis, deg, 1);
		}
	}
	
	@Override
	protected void onRelease(){
		
	}

	@Override
	public int getKeyFrameLength() {
		return 0;
	}
	
	public void setTransformMatrix(BglLocalWorld transform){
		
	}
	
	public void getTransformMatrix(BglLocalWorld transform){
		
	}
}
