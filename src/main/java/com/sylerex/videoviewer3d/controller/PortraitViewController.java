/*
 * A controller layer whose message, control, orientation and resource hooks all do nothing; it
 * only keeps the root conductor's activity and releases it on destroy.
 */
package com.sylerex.videoviewer3d.controller;

import android.os.Message;
import android.widget.ExpandableListView;

import com.sylerex.videoviewer3d_free.EntranceActivity;

public class PortraitViewController extends ViewerBaseController{
	private static final String TAG = "PortraitViewController";
	private EntranceActivity mActivity;
	private ExpandableListView mListView;
	
	
	public PortraitViewController(VideoRootController root) {
		super(root);
		// The cast throws ClassCastException if the conductor's activity is not an
		// EntranceActivity.
		mActivity = (EntranceActivity) root.getAppConductor().getActivity();
	}
	
	@Override
	public void onDestroy() {
		// Dropped before the base teardown runs.
		mActivity = null;
		super.onDestroy();
	}	

	@Override
	public void handleBGLMessage(Message msg) {
	}

	@Override
	public void handleUIMessage(Message msg) {
	}

	@Override
	public void control() {
	}

	@Override
	public void onSwitchLandScape() {
	}

	@Override
	public void onSwitchPortrait() {
	}

	@Override
	public void onReleaseResources() {
	}

	@Override
	public void onRestoreResources() {
	}

	public void onSurfaceChanged() { 
	}
}
