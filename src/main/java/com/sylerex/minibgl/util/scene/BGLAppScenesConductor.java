/*
 * Adds one current scene and a created flag to the base conductor. The render reads the scene and
 * sets the flag, while key and configuration events are forwarded to the scene when one is set.
 */
package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * The conductor of an activity's scene, drawn by the activity's render.
 */
public class BGLAppScenesConductor extends BGLScenesConductor {
	private final Activity mActivity;
	private BGLAppScene mScene = null;
	/**
	 * Written on the GLLooper thread by the render; volatile lets a reader on another thread see
	 * the latest value.
	 */
	private volatile boolean mSceneCreated = false;

	public BGLAppScenesConductor(Activity activity, BGLScenesRender render) {
		super(activity);
		mActivity = activity;
		// The render reaches the scene only through this conductor, and has none until this call.
		render.setConductor(this);
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void addScene(BGLAppScene scene) {
		// Replaces any earlier scene; only one is kept.
		mScene = scene;
	}

	public BGLAppScene getCurrentScene() {
		return mScene;
	}

	/**
	 * True once the scene's onCreated has returned.
	 */
	public boolean isSceneCreated() {
		return mSceneCreated;
	}

	void setSceneCreated(boolean created) {
		mSceneCreated = created;
	}

	public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
		// With no scene the key counts as not handled.
		return mScene != null && mScene.onKeyEvent(keyCode, event);
	}

	public void dispatchConfigurationChanged(Configuration config) {
		if (mScene != null) {
			mScene.onConfigurationChanged(config);
		}
	}
}
