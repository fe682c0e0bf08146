package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A native 3D object in a world: a model loaded from the selected resource archive, or a named
 * part of one. Child wrappers and materials are cached by name.
 */
public class BGLObject extends BGLHandle {
	protected BGLWorld mWorld;
	protected String mName;
	/** This wrapper owns the native object, so delete() frees it. */
	protected boolean toDelete = false;
	protected HashMap<String, BGLObject> mChildren = new HashMap<String, BGLObject>();
	protected ArrayList<BGLObject> mChildrenList = new ArrayList<BGLObject>();
	private HashMap<String, BGLMaterial> mMaterials = new HashMap<String, BGLMaterial>();

	private int mId;
	private boolean mTouchable = true;
	private boolean mClickable = false;

	/**
	 * A wrapper with no native object yet.
	 */
	BGLObject(BGLWorld world) {
		mWorld = world;
	}

	public BGLObject(BGLWorld world, String name) {
		this(world, name, true);
	}

	/**
	 * With toInit, loads the model of that name from the selected resource archive into the world.
	 */
	public BGLObject(BGLWorld world, String name, Boolean toInit) {
		mWorld = world;
		mName = name;
		if (Boolean.TRUE.equals(toInit)) {
			if (0 != MiniBgl.bglLoadObject(name, world, this)) {
				throw new BGLError("could not load object : " + name);
			}
			toDelete = true;
		}
	}

	protected void initFromParent(BGLObject parent) {
	}

	public BGLObject getObjectByName(String name) {
		return getObjectByName(name, BGLObject.class);
	}

	/**
	 * A cached child, or the named part looked up in the engine and cached; a null class looks in
	 * the cache only.
	 */
	public BGLObject getObjectByName(String name, Class<? extends BGLObject> clazz) {
		BGLObject obj = mChildren.get(name);
		if (obj == null && clazz != null) {
			obj = getObjectByNameWithoutAddToList(mWorld, this, name, clazz);
			if (obj != null) {
				mChildren.put(name, obj);
				mChildrenList.add(obj);
			}
		}
		return obj;
	}

	protected static BGLObject getObjectByNameWithoutAddToList(BGLWorld world, BGLObject parent, String name,
			Class<? extends BGLObject> clazz) {
		BGLObject obj;
		try {
			obj = clazz.getDeclaredConstructor(BGLWorld.class, String.class, Boolean.class)
					.newInstance(world, name, Boolean.FALSE);
		} catch (ReflectiveOperationException e) {
			return null;
		}
		if (0 != MiniBgl.bglGetObjectByName(parent, name, obj) || obj.getHandle() == 0) {
			return null;
		}
		obj.initFromParent(parent);
		return obj;
	}

	public BGLMaterial getMaterialByName(String name) {
		BGLMaterial material = mMaterials.get(name);
		if (material == null) {
			material = new BGLMaterial();
			if (0 != MiniBgl.bglGetMaterialByName(this, name, material)) {
				return null;
			}
			mMaterials.put(name, material);
		}
		return material;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public boolean isTouchable() {
		return mTouchable;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setTouchable(boolean touchable) {
		mTouchable = touchable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	public boolean rayHitObject(BglVector from, BglVector to, BglVector hitV, int flag) {
		return 0 == MiniBgl.bglRayHitObject(from, to, this, hitV, flag);
	}

	/**
	 * Deletes the children, then the native object when this wrapper owns it. It leaves the
	 * world's list of objects alone.
	 */
	public void delete() {
		for (BGLObject child : mChildrenList) {
			child.delete();
		}
		mChildren.clear();
		mChildrenList.clear();
		mMaterials.clear();
		if (toDelete && getHandle() != 0) {
			MiniBgl.bglDeleteObject(this);
			toDelete = false;
		}
		mWorld = null;
	}

	/**
	 * Frees the textures the object holds; the object stays usable and can be given textures again.
	 */
	public void release() {
		for (BGLObject child : mChildrenList) {
			child.release();
		}
		onRelease();
	}

	protected void onRelease() {
		for (BGLMaterial material : mMaterials.values()) {
			material.bindTexture(null);
		}
	}

	public void setKeyFrame(int frame) {
		MiniBgl.bglSetObjectKeyFrame(this, frame);
	}

	public int getKeyFrame() {
		BglInt frame = new BglInt();
		MiniBgl.bglGetObjectKeyFrame(this, frame);
		return frame.getValue();
	}

	public void backKeyFrame() {
		setKeyFrame(getKeyFrame() - 1);
	}

	public void nextKeyFrame() {
		setKeyFrame(getKeyFrame() + 1);
	}

	public int getKeyFrameLength() {
		BglInt length = new BglInt();
		MiniBgl.bglGetObjectKeyFrameLength(this, length);
		return length.getValue();
	}

	/**
	 * 0 hides the object; any other value shows it.
	 */
	public void setVisibility(int visibility) {
		MiniBgl.bglSetObjectVisibility(this, visibility);
	}

	protected void setChildrenVisibility(int visibility) {
		for (BGLObject child : mChildrenList) {
			child.setVisibility(visibility);
		}
	}

	public void setAlpha(float alpha) {
		setFixedAlpha(MiniBgl.EGL_FixedFromFloat(alpha));
	}

	protected void setFixedAlpha(int alpha) {
		MiniBgl.bglSetObjectAlpha(this, alpha);
	}

	protected void setChildrenAlpha(float alpha) {
		for (BGLObject child : mChildrenList) {
			child.setAlpha(alpha);
		}
	}

	protected void setChildrenAlpha(int alpha) {
		for (BGLObject child : mChildrenList) {
			child.setFixedAlpha(alpha);
		}
	}

	public BGLFloatVector getPosition(int flag) {
		return new BGLFloatVector().setAs(getFixedPosition(flag));
	}

	/**
	 * A new vector: the position in the world for flag 1, within the parent otherwise.
	 */
	public BglVector getFixedPosition(int flag) {
		BglVector pos = new BglVector();
		MiniBgl.bglGetObjectPosition(this, pos, flag);
		return pos;
	}

	/**
	 * Flag 1 places the object at pos; any other flag moves it by pos.
	 */
	public void setPositionFixed(BglVector pos, int flag) {
		MiniBgl.bglSetObjectPosition(this, pos, flag);
	}

	public void scaleBy(float sx, float sy, float sz) {
		scaleBy(new BGLFloatVector(sx, sy, sz));
	}

	public void scaleBy(BGLFloatVector scale) {
		scaleFixedBy(scale.asBglVector());
	}

	public void scaleTo(float sx, float sy, float sz) {
		scaleTo(new BGLFloatVector(sx, sy, sz));
	}

	public void scaleTo(BGLFloatVector scale) {
		scaleFixedTo(scale.asBglVector());
	}

	public void scaleFixedBy(BglVector scale) {
		MiniBgl.bglScaleObject(this, scale, 0);
	}

	public void scaleFixedTo(BglVector scale) {
		MiniBgl.bglScaleObject(this, scale, 1);
	}

	/**
	 * Turns the object by the angles in degrees about X, Y and Z: about its own axes for space 0,
	 * the world's otherwise.
	 */
	public void rotateFixed(BglVector degrees, int space) {
		MiniBgl.bglRotateObject(this, degrees, space);
	}

	public void rotate(BGLFloatVector degrees, int space) {
		rotateFixed(degrees.asBglVector(), space);
	}

	public void rotate(float x, float y, float z, int space) {
		rotate(new BGLFloatVector(x, y, z), space);
	}

	public void rotate(int x, int y, int z, int space) {
		rotateFixed(new BglVector(x, y, z), space);
	}

	public void rotateQuatFixed(BglVector axis, int deg, int space) {
		MiniBgl.bglRotateObjectQuat(this, axis, deg, space);
	}

	public void rotateQuat(BGLFloatVector axis, float deg, int space) {
		rotateQuatFixed(axis.asBglVector(), MiniBgl.EGL_FixedFromFloat(deg), space);
	}

	public void rotateQuat(BGLFloatVector axis, float deg) {
		rotateQuat(axis, deg, 1);
	}

	public void resetSelfRotation() {
		MiniBgl.bglResetObjectRotation(this);
	}

	public BglVector getPivot() {
		BglVector pivot = new BglVector();
		MiniBgl.bglGetObjectPivot(this, pivot);
		return pivot;
	}

	public float getBoundingSphereRadius() {
		BglInt radius = new BglInt();
		MiniBgl.bglGetObjectBoundingSphere(this, radius);
		return MiniBgl.EGL_FloatFromFixed(radius.getValue());
	}

	public BGLBox getAABoundingBox(BGLBox bbox) {
		BGLBox box = bbox != null ? bbox : new BGLBox();
		BglVector min = new BglVector();
		BglVector max = new BglVector();
		MiniBgl.bglGetObjectBoundingBox(this, min, max);
		box.mMin.setAs(min);
		box.mMax.setAs(max);
		return box;
	}

	public BGLObject duplicate(int dupflag) {
		BGLObject copy = new BGLObject(mWorld);
		if (0 != MiniBgl.bglDuplicateObject(this, dupflag, copy)) {
			return null;
		}
		copy.mName = mName;
		copy.toDelete = true;
		return copy;
	}
}
