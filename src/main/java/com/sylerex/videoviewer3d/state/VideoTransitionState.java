/*
 * State that is active during the flip animation. It takes the root controller's FlipTransition
 * and checks it on each control() frame. Once the transition reports finished, it posts
 * MSG_PLAY_VIDEO to the root handler. mIsPlaySent limits that message to one per state instance.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;

import com.sylerex.videoviewer3d.controller.VideoConstants;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;
import com.sylerex.videoviewer3d.util.FlipTransition;

public class VideoTransitionState extends ViewerBaseController {
    private FlipTransition mFlipTransition;
    private boolean mIsPlaySent = false;

    public VideoTransitionState(VideoRootController root) {
        super(root);
        mFlipTransition = mRootController.getFilpTransition();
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
        // If the root controller returned no transition, this state never posts the play message.
        if (mFlipTransition != null) {
            if (mFlipTransition.isFinished() && !mIsPlaySent) {
                // Sent once, on the first frame after the flip has finished.
                mIsPlaySent = true;
                mRootController.getHandler().sendEmptyMessage(VideoConstants.MSG_PLAY_VIDEO);
            }
        }
    }

    public void onReleaseResources() {
    }

    public void onRestoreResources() {
    }
}
