/*
 * Idle state that switches the viewer to view type 3 with object alpha just under 1. It then
 * starts the view loading manager's thread and asks it for a first-time binding. Each step is
 * skipped when the viewer or the manager is null.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;

import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;

public class VideoIdleState extends ViewerBaseController {

    public VideoIdleState(VideoRootController root) {
        super(root);
        if (mVideoViewer != null) {
            mVideoViewer.setViewType(3, 0);
            // 0.99 is converted to the engine's fixed-point format by EGL_FixedFromFloat before it
            // is applied.
            mVideoViewer.setObjectAlpha(MiniBgl.EGL_FixedFromFloat(0.99f));
        }
        if (mRootController.getViewLoadingManager() != null) {
            // The thread is started before firstTimeBinding(true) is called on the same manager.
            mRootController.getViewLoadingManager().getThread().start();
            mRootController.getViewLoadingManager().firstTimeBinding(true);
        }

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
    }

    public void onReleaseResources() {
    }

    public void onRestoreResources() {
    }
}
