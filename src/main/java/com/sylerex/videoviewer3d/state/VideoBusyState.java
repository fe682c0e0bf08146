/*
 * Busy-screen state whose constructor puts the camera on item 0 and switches to view type 1, but
 * only the first time it is built or after setFirstTime(true); all of its handlers are empty.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;

import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;

public class VideoBusyState extends ViewerBaseController {
    private static boolean mIsFirstTime = true;

    public VideoBusyState(VideoRootController root) {
        super(root);
        if (mIsFirstTime) {
            mVideoViewer.setFirstCameraItem(0);
            mVideoViewer.setViewType(1, 0);
            mIsFirstTime = false;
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

    /**
     * Sets the static flag shared by every instance, so true makes the next constructed state
     * repeat the camera and view-type setup.
     */
    public static void setFirstTime(boolean flag) {
        mIsFirstTime = flag;
    }

    public void onReleaseResources() {
    }

    public void onRestoreResources() {
    }
}
