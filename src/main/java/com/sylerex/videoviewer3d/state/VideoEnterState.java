/*
 * Entry state: the constructor puts the camera on item 0 and switches to view type 1. control()
 * runs each frame and posts MSG_CHECKDATA through the root handler once the viewer reports a view
 * type other than 1.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;

import com.sylerex.videoviewer3d.controller.VideoConstants;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;

public class VideoEnterState extends ViewerBaseController {
    private int mBackMessage = 0;

    public VideoEnterState(VideoRootController root) {
        super(root);
        mVideoViewer.setFirstCameraItem(0);
        mVideoViewer.setViewType(1, 0);
        mBackMessage = VideoConstants.MSG_CHECKDATA;

    }

    public void handleBGLMessage(Message msg) {
    }

    public void handleUIMessage(Message msg) {
    }

    public void onSwitchPortrait() {
    }

    public void onSwitchLandScape() {
    }

    public void control() {
        super.control();
        if (mVideoViewer.getCurrentViewType() != 1) {
            mRootController.getHandler().sendEmptyMessage(mBackMessage);
            // Cleared after the first send, so MSG_CHECKDATA is posted on only one frame.
            mBackMessage = 0;
        }
    }

    public void onReleaseResources() {
    }

    public void onRestoreResources() {
    }
}
