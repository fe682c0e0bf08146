/*
 * A scene renderer that builds one VideoContext when the GL surface is first created and releases
 * it in onDestroy. Later surface creations reuse the existing context, and the superclass setup
 * runs every time. The GL view, zoom level and decode time are only stored through their setters.
 */
package com.sylerex.videoviewer3d_free;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylerex.lib.widget.FrameCounter;
import com.sylerex.minibgl.util.scene.BGLSceneSurfaceView;
import com.sylerex.minibgl.util.scene.BGLScenesRender;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRender extends BGLScenesRender {
	private VideoContext mVideoContext = null;

	public VideoRender(Activity activity, ViewGroup layout, int GLViewID) {
		super(activity, layout, GLViewID);
	}
	private BGLSceneSurfaceView mGLView;
	private TextView mFpsTextView;
	private FrameCounter mFrameCounter = new FrameCounter();
	private static final String TAG = "VideoRender";
	private float mZoomLevel = 1.0f;
	private String mDecodeTime = "";
	public void setGLView(BGLSceneSurfaceView GLView) {
		mGLView = GLView;
	}
	
	public BGLSceneSurfaceView getGLView() {
		return mGLView;
	}
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy!");
		super.onDestroy();
		// The context is released after the superclass teardown, and the field is nulled so that a
		// later onSurfaceCreated builds a fresh one.
		if(mVideoContext!=null)
		{
			mVideoContext.destroy();
			mVideoContext = null;
		}
	}
	public VideoContext getVideoContext()
	{
		return mVideoContext;
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (mVideoContext == null)
		{
			Log.e(TAG, "surface create!");
			mVideoContext = new VideoContext(this);
			// The cast assumes the hosting activity is an EntranceActivity; any other activity
			// throws ClassCastException here.
			final EntranceActivity entrance = (EntranceActivity)getActivity();
				entrance.showMemory();
			
		}		
		super.onSurfaceCreated(gl, config);
		
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
	}

	public void setZoomLevel(float zoomLevel) {
		mZoomLevel = zoomLevel;
	}

	public void setDecodeTime(String decodeTime) {
		mDecodeTime = decodeTime;
	}

}
