/*
 * State for when there is nothing to show: the constructor hides the viewer, and control() runs
 * only the base per-frame logic, while the message and orientation handlers do nothing.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;

import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;

public class VideoNoDataState extends ViewerBaseController {
    public VideoNoDataState(VideoRootController root) {
        super(root);
        mVideoViewer.setVisibility(false);
    }

    public void handleBGLMessage(Message msg) {
    }

    public void handleUIMessage(Message msg) {
    }

    public void control() {
        super.control();
    }

    public void onSwitchPortrait() {
    }

    public void onSwitchLandScape() {
    }

    public void onReleaseResources() {
    }

    public void onRestoreResources() {
    }
}
