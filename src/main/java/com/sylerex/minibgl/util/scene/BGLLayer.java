package com.sylerex.minibgl.util.scene;

import android.content.res.Configuration;
import android.os.Message;
import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a scene's layer tree. A layer takes its conductor from the layer it is made with, but
 * becomes a child only through addLayerController; children are controlled, touched and torn down
 * with their parent, in index order.
 */
public abstract class BGLLayer {
	private final BGLScenesConductor mConductor;
	private final List<BGLLayer> mChildren = new CopyOnWriteArrayList<BGLLayer>();

	public BGLLayer(BGLLayer parent) {
		mConductor = parent.getConductor();
	}

	BGLLayer(BGLScenesConductor conductor) {
		mConductor = conductor;
	}

	public BGLScenesConductor getConductor() {
		return mConductor;
	}

	protected BGTAssets getBGTAssets() {
		return mConductor.getBGTAssets();
	}

	public void control() {
		for (BGLLayer child : mChildren) {
			child.control();
		}
	}

	public void handleMessage(Message msg) {
	}

	/**
	 * Offers the event to the children, the last added first.
	 *
	 * @return true once a child takes it.
	 */
	public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
		for (int i = mChildren.size() - 1; i >= 0; i--) {
			if (mChildren.get(i).onTouchEvent(camera, event)) {
				return true;
			}
		}
		return false;
	}

	public void onConfigurationChanged(Configuration config) {
		for (BGLLayer child : mChildren) {
			child.onConfigurationChanged(config);
		}
	}

	public void onPause() {
		for (BGLLayer child : mChildren) {
			child.onPause();
		}
	}

	public void onResume() {
		for (BGLLayer child : mChildren) {
			child.onResume();
		}
	}

	public void onDestroy() {
	}

	/**
	 * Tears the layer down: its own onDestroy, then each child's destroy, the last added first.
	 */
	public void destroy() {
		List<BGLLayer> children = new ArrayList<BGLLayer>(mChildren);
		mChildren.clear();
		onDestroy();
		for (int i = children.size() - 1; i >= 0; i--) {
			children.get(i).destroy();
		}
	}

	public abstract void onReleaseResources();

	public abstract void onRestoreResources();

	/**
	 * Calls onReleaseResources over the tree, before the GL context goes.
	 */
	void releaseResources() {
		onReleaseResources();
		for (BGLLayer child : mChildren) {
			child.releaseResources();
		}
	}

	/**
	 * Calls onRestoreResources over the tree, once a new GL context exists.
	 */
	void restoreResources() {
		onRestoreResources();
		for (BGLLayer child : mChildren) {
			child.restoreResources();
		}
	}

	/**
	 * Puts the layer among the children at the index (0 runs first), moving it if it is there.
	 */
	protected void addLayerController(BGLLayer layer, int index) {
		mChildren.remove(layer);
		mChildren.add(Math.max(0, Math.min(index, mChildren.size())), layer);
	}

	/**
	 * Takes the layer out of the children if it is there; it is not destroyed.
	 */
	protected void removeLayerController(BGLLayer layer) {
		mChildren.remove(layer);
	}

	/**
	 * An object shown by this layer. Objects have nothing of their own to run each frame, so
	 * the layer keeps no list of them.
	 */
	protected void addControlObject(BGLObject o) {
	}

	protected void removeControlObject(BGLObject o) {
	}
}
