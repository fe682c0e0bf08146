/*
 * Base for the video controller layers. It keeps the root controller and its viewer, and turns
 * each configuration change into onSwitchLandScape or onSwitchPortrait for subclasses, which also
 * implement both message handlers.
 */
package com.sylerex.videoviewer3d.controller;

import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.sylerex.minibgl.util.scene.BGLLayer;
import com.sylerex.widget.viewer.Viewer;

public abstract class ViewerBaseController extends BGLLayer{
	private static final String TAG = "ViewerBaseController";
	protected Viewer mVideoViewer = null;
	protected VideoRootController mRootController;

	public ViewerBaseController(VideoRootController root) {
		super(root);
		mRootController = root;
		mVideoViewer = root.getVideoViewer();
	}	

	protected void LOG(String title, String mesg) {
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		// Orientation comes from the conductor's window size, not from the configuration; equal
		// sides count as portrait.
		int width=this.getConductor().getWindowWidth();
		int height=this.getConductor().getWindowHeight();
		if(width>height){
			Log.e(TAG, "onSwitchLandScape()");
			onSwitchLandScape();
		}else{
			Log.e(TAG, "onSwitchPortrait()");
			onSwitchPortrait();
		}
	}
	public abstract void handleBGLMessage(Message msg);// implement by child classes
	public abstract void handleUIMessage(Message msg);// implement by child classes
	public abstract void onSwitchLandScape();
	public abstract void onSwitchPortrait();
	/**
	 * Keys are ignored unless a subclass overrides this.
	 */
	public void onKeyEvent(int keyCode, KeyEvent event) {
		
	}
}
