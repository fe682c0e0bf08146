/*
 * A GLSurfaceView whose renderer is set through setSceneRender and ignores touches until then.
 * After that, it copies each touch, posts it to the GLLooper thread and returns at once.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.GLLooper;

/**
 * The GL view a scene is drawn in. Touches go to the scene on the GLLooper thread.
 */
public class BGLSceneSurfaceView extends GLSurfaceView {
	private BGLScenesRender mRender = null;

	public BGLSceneSurfaceView(Context context) {
		super(context);
	}

	public BGLSceneSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setSceneRender(BGLScenesRender render) {
		mRender = render;
		setRenderer(render);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRender == null) {
			return false;
		}
		// The event is copied because the system may reuse the original once this method returns.
		// The posted task recycles the copy after dispatch.
		final MotionEvent copy = MotionEvent.obtain(event);
		// Posting rather than running the dispatch here keeps the UI thread from waiting on the
		// scene.
		new Handler(GLLooper.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				mRender.dispatchTouchEvent(copy);
				copy.recycle();
			}
		});
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
