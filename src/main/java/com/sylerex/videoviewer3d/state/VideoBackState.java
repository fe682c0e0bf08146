package com.sylerex.videoviewer3d.state;

import android.os.Message;

import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.controller.VideoConstants;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;

/**
 * Switches the viewer to view type 2. On the first frame after the viewer reports a different
 * type, control() posts mBackMessage, once.
 */
public class VideoBackState extends ViewerBaseController {
    private int mBackMessage = 0;

    public VideoBackState(VideoRootController root) {
        super(root);
        mVideoViewer.setViewType(2, 0);
        mVideoViewer.setObjectAlpha(MiniBgl.EGL_FixedFromFloat(0.99f));
        mBackMessage = VideoConstants.MSG_EXIT;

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
        if (mVideoViewer.getCurrentViewType() != 2 && mBackMessage != 0) {
            mRootController.getHandler().sendEmptyMessage(mBackMessage);
            // Cleared after the first send, so later frames while the type still differs send
            // nothing.
            mBackMessage = 0;
        }
    }

    public void onReleaseResources() {
    }

    public void onRestoreResources() {
    }
}
