/*
 * Acts as a state machine layer. Each recognized background message creates a new state layer,
 * which handles that message and then replaces the current state as the layer at index 0. UI
 * messages and key events go to the current state. The video viewer is shown in landscape unless
 * the root reports no data, and is hidden in portrait.
 */
package com.sylerex.videoviewer3d.controller;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.sylerex.videoviewer3d.state.VideoBackState;
import com.sylerex.videoviewer3d.state.VideoBusyState;
import com.sylerex.videoviewer3d.state.VideoEnterState;
import com.sylerex.videoviewer3d.state.VideoIdleState;
import com.sylerex.videoviewer3d.state.VideoNoDataState;
import com.sylerex.videoviewer3d.state.VideoTransitionState;

public class VideoViewerController extends ViewerBaseController {
	private final static String TAG = "VideoViewerController";
	/**
	 * Null until the first recognized message arrives, so UI messages and keys are dropped before
	 * then.
	 */
	private ViewerBaseController mCurrentState = null;
	
	public VideoViewerController(VideoRootController root) {
		super(root);
		int width=this.getConductor().getWindowWidth();
		int height=this.getConductor().getWindowHeight();
		// A square window counts as portrait and hides the viewer.
		if(width>height)
			mVideoViewer.setVisibility(true);
		else
			mVideoViewer.setVisibility(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets VideoBusyState's static first-time flag for the next controller.
		VideoBusyState.setFirstTime(true);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
	
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void handleBGLMessage(Message msg) {
		// Codes without a case leave newState null and the current state untouched.
		ViewerBaseController newState = null;
		switch(msg.what) {
			case VideoConstants.MSG_ENTER:
				newState =  new VideoEnterState(mRootController);
				break;
			case VideoConstants.MSG_IDLE:
				newState = new VideoIdleState(mRootController);
				break;
			case VideoConstants.MSG_BUSY:
				newState =  new VideoBusyState(mRootController);
				break;
			case VideoConstants.MSG_BACK:
				newState =  new VideoBackState(mRootController);
				break;
			case VideoConstants.MSG_NODATA:
				newState =  new VideoNoDataState(mRootController);
				break;
			case VideoConstants.MSG_TRANSITION:
				newState =  new VideoTransitionState(mRootController);
				break;
		}
		if (newState!=null) {
			if(mCurrentState!=null){
				// The old state is detached and destroyed before the new one is added, so only one
				// state layer is present at a time. The new state sees the message before it is
				// attached.
				removeLayerController(mCurrentState);
				mCurrentState.destroy();
			}
			newState.handleBGLMessage(msg);
			mCurrentState = newState;
			addLayerController(mCurrentState,0);
		}
	}

	@Override
	public void handleUIMessage(Message msg) {
		if (mCurrentState!=null) {
			mCurrentState.handleUIMessage(msg);
		}
	}

	@Override
	public void onSwitchLandScape() {
		if(! mRootController.isNodata())
			mVideoViewer.setVisibility(true);
	}

	@Override
	public void onSwitchPortrait() {
		mVideoViewer.setVisibility(false);
	}

	@Override
	public void onReleaseResources() {
	}

	@Override
	public void onRestoreResources() {
	    Log.d(TAG,"restoreResource()");
		// Rebinding runs only when the root has a view loading manager.
		if (mRootController.getViewLoadingManager()!=null) {
			mRootController.getViewLoadingManager().firstTimeBinding(true);
		}
	}

	@Override
	public void onKeyEvent(int keyCode, KeyEvent event) {
		if (mCurrentState!=null) {
			mCurrentState.onKeyEvent(keyCode, event);
		}
	}

}
