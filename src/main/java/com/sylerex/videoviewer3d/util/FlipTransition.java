/*
 * Plays a flip animation from a focused grid object toward the camera, using a series of preloaded
 * frame objects. The constructor loads each named object from the given resource file, hidden.
 * start() records the focused object's position and an end point offset from the camera, then
 * hides the focused object. It also binds the focused object's video texture to each frame's
 * "turn" child and shows frame 0. Each control() call then shows the frame matching elapsed time
 * over 750 ms, moves it along the straight line between the two points and hides the previous
 * frame. isFinished() turns true once the full duration has passed.
 */
package com.sylerex.videoviewer3d.util;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.BGLLayer;
import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.controller.VideoRootController;

import java.util.ArrayList;

public class FlipTransition extends BGLLayer {

    private static final int TRANSITION_DURATION = 750;
    /**
     * X, Y and Z offsets are subtracted from the camera position in start() to give the end point
     * of the flight.
     */
    private static float X_OFFSET = 0f;
    private static float Y_OFFSET = 1.648f;
    private static float Z_OFFSET = -2.621f;   

    /**
     * Frame objects in playback order; frame i is shown while progress is at least i/(count-1) and
     * below (i+1)/(count-1).
     */
    private ArrayList<BGLObject> mTransitionObject = new ArrayList<BGLObject>();

    private BglVector mStartVec;
    
    private BglVector mStopVec;
    
    private boolean mIsFinished = false;
    
    private long mStartTime = 0;
    
    private BGLVideoObject mFocusObject = null;
    
    private BGLTexture mVideoTexture = null;
    /**
     * Index of the frame shown on the last control() call, which the next call hides.
     */
    private int mLastIndex = 0;

    public FlipTransition(VideoRootController parent) {
        super(parent);
    }

    public FlipTransition(VideoRootController parent, BGLWorld world, String b3zName, String[] objname) {
        super(parent);
        final String path = getBGTAssets().prepareAssetFile(b3zName);
        // The resource file is selected only while the frame objects are created, and is
        // deselected with null afterwards.
        MiniBgl.bglSelectResourceFile(path);         
        for (int i = 0; i < objname.length; i++) {
            BGLObject obj = new BGLObject(world, objname[i]);
            // Created hidden; start() and control() make one frame visible at a time.
            obj.setVisibility(0);
            mTransitionObject.add(obj);
        }
        MiniBgl.bglSelectResourceFile(null);
    }

    public void start(BGLCamera camera, BGLVideoObject obj) {
        mFocusObject = obj;      
        // Reuses the texture already bound to the focused object's video material, so the flying
        // frames show the same picture.
        mVideoTexture =  mFocusObject.getMaterialByName(BGLVideoObject.IMAGE_MATERIAL_NAME).getTexture();
        mStopVec = getLastVector(camera);
        mStartVec = new BglVector(mFocusObject.getFixedPosition(1));
        mFocusObject.setVisibility(0);
        
        bindMaterial("turn",BGLVideoObject.IMAGE_MATERIAL_NAME,mVideoTexture);      
        setObjectVisible(0,1);
        setObjectPosition(0, mStartVec, 1);
        mStartTime = System.currentTimeMillis();
        // Resetting mLastIndex and mIsFinished lets start() run another flip on the same instance.
        mLastIndex = 0;
        mIsFinished = false;
    }
    
    public boolean isFinished() {
        return mIsFinished;
    }
    
    public void bindMaterial(String childname, String matName, BGLTexture texture) {
        for (int i = 0; i < mTransitionObject.size(); i++) {
            BGLObject obj = mTransitionObject.get(i).getObjectByName(childname);
            if (obj != null) {
                BGLMaterial mat = obj.getMaterialByName(matName);
                mat.bindTexture(texture);
            }
        }
    }
      
    @Override
    public void control() {
        // Example: with 5 frames, 375 ms elapsed gives ratio 0.5, index (int)(4*0.5)=2 and a
        // position halfway from start to stop. At 750 ms or later the ratio is clamped to 1, frame
        // 4 sits at the stop point and the transition is finished.
        long elpastime = System.currentTimeMillis() - mStartTime;
        float ratio = elpastime / (float)TRANSITION_DURATION;
        if (ratio >= 1) {
            ratio = 1;
            mIsFinished = true;
        }
        // Show the frame object for the current progress, moved linearly from start to stop
        int nIndex = (int)((getCount() - 1) * ratio);
        BGLFloatVector temp = new BGLFloatVector();
        BGLFloatVector s1 = new BGLFloatVector();
        s1.setAs(mStartVec);
        temp.setAs(mStopVec);
        temp.substract(mStartVec);
        temp.scale(ratio);
        s1.add(temp);
        // The previous frame is hidden before the new one is shown, so when the index has not
        // changed, the same frame is hidden and shown again and one frame stays visible.
        setObjectVisible(mLastIndex,0);
        setObjectVisible(nIndex,1);
        setObjectPosition(nIndex, s1.asBglVector(), 1);
        mLastIndex = nIndex;
    }
    
    private BglVector getLastVector(BGLCamera camera) {         
        // End point: the camera position minus the offset (0, 1.648, -2.621).
        BglVector vLast = camera.getFixedPosition();
        BGLFloatVector vOffset = new BGLFloatVector(X_OFFSET, Y_OFFSET, Z_OFFSET);
        vLast.subtract(vOffset.asBglVector());
        return vLast;
    }
    
    private BglVector getLastVector(BglHandle camera) {         
        BglVector vLast = new BglVector();
        BglCameraInfo info = new BglCameraInfo();
        MiniBgl.bglGetCameraInfo(camera, info);
        info.m_From.setX(info.m_From.getX() + MiniBgl.EGL_FixedFromFloat(X_OFFSET));
        info.m_From.setY(info.m_From.getY() + MiniBgl.EGL_FixedFromFloat(Y_OFFSET));
        info.m_From.setZ(info.m_From.getZ() + MiniBgl.EGL_FixedFromFloat(Z_OFFSET));
        vLast.setAs(info.m_From); 
        return vLast;
    }
    
    public void setVisibile(int vis) {
        for (int i = 0; i < mTransitionObject.size(); i++) {
            setObjectVisible(i, vis);
        }
    }
    
    public int getCount() {
        return mTransitionObject.size();
    }
    
    public void setPosition(BglVector vec, int flag) {
        for (int i = 0; i < mTransitionObject.size(); i++) {
            setObjectPosition(i, vec, flag);
        }
    }

    public void setObjectPosition(int nIndex, BglVector vec, int flag) {
        // Out-of-range indexes are ignored, which covers an empty list, where control() computes
        // index 0 or -1.
        if (nIndex >= 0 && nIndex < mTransitionObject.size()) {
            mTransitionObject.get(nIndex).setPositionFixed(vec, flag);
        }
    }
    
    public void setObjectVisible(int nIndex, int vis) {
        if (nIndex >= 0 && nIndex < mTransitionObject.size()) {
            BGLObject obj = mTransitionObject.get(nIndex);
            obj.setVisibility(vis);           
        }             
    }

    /**
     * Appended objects extend the playback sequence, because control() takes the frame count from
     * the list size.
     */
    public void addObject(ArrayList<BGLObject> list) {
        mTransitionObject.addAll(list);
    }

    public void clearObject() {
        mTransitionObject.clear();
    }
    
    @Override
    public void destroy() {
        // The list is null after this, so no frame method may be called afterwards.
        mTransitionObject.clear();
        mTransitionObject = null;
    }

    @Override
    public void onReleaseResources() {
    }

    @Override
    public void onRestoreResources() {
    }
}
