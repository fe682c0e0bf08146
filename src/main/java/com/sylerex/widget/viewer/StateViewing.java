/*
 * Drives the viewer's browsing state. Touch drags move the camera along Z. Releasing after a quick
 * drag starts a decelerating fling, retimed to stop on a fixed camera position. Taps and long
 * presses on clickable items are passed to the owner. mouseEvent records a timestamped trail of
 * touch rows, then sets mVecVelocity and the tick counters, and each control() call spends one
 * tick decaying that velocity. Wheel steps, boundary corrections and settling after a tap are
 * handed off by replacing this state with StateFixedPositioning; the long-press task posted on the
 * Handler must be cancelled by destroyState().
 */
package com.sylerex.widget.viewer;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;

public class StateViewing extends State
{
    public static final String TAG = "StateViewing";
    /**
     * Once dragging has begun, a pointer more than this many pixels from the down point on either
     * axis cancels the pending long press and the pressed look.
     */
    public static final int MIN_CLICK_PIXELMOVE = 5;
    public static final int MAX_CLICK_PIXELMOVE = 15;
                    
    /* data members */
    private BglVector mVecVelocity = new BglVector();
    private int mFxReposStep = 0;
    private int mNReposCount = 0;
    /**
     * Total ticks of the current fling as set by fixVelocity; mIControls counts the ticks still to
     * run, and while it is above zero control() keeps moving the camera.
     */
    private int mNControls = 0;
    private int mIControls = 0;
    
    private boolean mbMouseDown = false;
    private boolean mbMouseMove = false;
    private boolean mbHitObject = false;

    /**
     * Output holders for hitObjectTest: the list and item index hit at touch down, compared with
     * the hit at release to confirm a tap.
     */
    private BglInt mIList = new BglInt(0);
    private BglInt mIItem = new BglInt(0);
    private int mXDown = 0;
    private int mYDown = 0;
    /**
     * Plane point under the touch row at touch down; drag shifts are measured from it, and a flick
     * overwrites it with the point of the chosen earlier sample.
     */
    private BglVector mVInterSect = new BglVector();

    /**
     * Time and screen-row samples, appended in time order at down and on each drag move, from
     * which the flick speed is taken.
     */
    private ArrayList<StructPair> mVecTimestamp = new ArrayList<StructPair>();
    
    private float mPressAlpha = 1.0f;
    private Item mHitItem = null;
    private Handler mHandler;
    private LongPressTask mLongPressTask;
    /**
     * Set once the long press has fired; the rest of that gesture then gives no drag and no tap.
     */
    private boolean isTouchCanceled = false;
    
    public StateViewing(Viewer owner)
    {
        mOwner = owner;
        mOwner.mViewType = 3;
        mOwner.setKeyframeByObjectType();
        mOwner.getFirstItemPositionByCameraPosition(mOwner.mFirstCameraItem, true);
        mPressAlpha = mOwner.getInitData().mPressAlpha;
        // new Handler() binds to the constructing thread's Looper, so the long-press task runs on
        // that thread.
        mHandler = new Handler();
    }

    @Override
    public boolean control()
    {
        // Pending wheel steps are served before any fling: each call consumes one step by handing
        // a camera target, moved by mZNextPos along Z, to StateFixedPositioning.
        if (mOwner.mnWheel > 0)
        {
            BglVector vAt = new BglVector();
            MiniBgl.bglGetCameraAt(mOwner.mCamera,vAt);

            if (mOwner.mScrollingDirection == 7)
            {
                int z = vAt.getZ()-mOwner.getInitData().mZNextPos;
                vAt.setZ(z);
            }
            else if (mOwner.mScrollingDirection == 8)
            {
                int z = vAt.getZ()+mOwner.getInitData().mZNextPos;
                vAt.setZ(z);
            }
            else
            {
                Log.d(TAG, "control error");
            }
            mOwner.changeState(new StateFixedPositioning(mOwner, vAt, mOwner.getInitData().mSecWheelScrolling));
            mOwner.mnWheel--;
        }
        else if (mIControls > 0)
        {
            // The deceleration takes the sign of the velocity, so subtracting it moves the
            // velocity toward zero.
            int fxAcc;
            if (mVecVelocity.getZ() > 0)
            {
                fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
            }
            else
            {
                fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
            }
            mVecVelocity.setZ(mVecVelocity.getZ()-fxAcc);
            
            // If the subtraction carried the velocity past zero, it is clamped to zero instead of
            // reversing the motion.
            if (mVecVelocity.getZ() < 0 && (fxAcc > 0) || (mVecVelocity.getZ() > 0 && fxAcc < 0))
            {
                mVecVelocity.setZ(0);
            }
            super.moveCamera(mVecVelocity);
            
            // Only on type 11 objects with flings of at least 20 ticks: for mNControls 25,
            // nEachDiv is 5, so ticks 25 to 21 step the keyframe down by 4 (not below 0) and ticks
            // 20 to 1 step it up by one to the last frame; with 23, ticks 19 to 17 change nothing.
            int nEachDiv = mNControls/5;
            if (mNControls >= 20 && mOwner.mObjectType == 11)
            {
                int nKf = mOwner.getObjectKeyframeLength();
                int iKf = mOwner.getObjectKeyframe();
                if (mIControls > mNControls-nEachDiv)
                {
                    if (iKf > 0)
                        iKf = Math.max(iKf - 4, 0);
                    mOwner.setObjectKeyframe(iKf);
                }
                else if (mIControls <= nEachDiv*4)
                {
                    if (iKf < nKf-1)
                        iKf++;
                    mOwner.setObjectKeyframe(iKf);
                }
            }
            
            mIControls--;
            // On the last tick an out-of-range camera is eased back; otherwise the first visible
            // item is recomputed for the resting camera.
            if (mIControls == 0)
            {
                BglVector vAt = new BglVector();
                BglVector vNewAt = new BglVector();
                MiniBgl.bglGetCameraAt(mOwner.mCamera,vAt);
                if (mOwner.fixIfOutOfBoundary(vAt, vNewAt, false))
                {
                    mOwner.changeState(new StateFixedPositioning(mOwner, vNewAt, mOwner.getInitData().mSecRepositionOutOfBoundary));
                }
                else
                {
                    mOwner.getFirstItemPositionByCameraPosition(mOwner.mFirstCameraItem, true);
                }
            }
            // true tells the caller a fling tick ran; false means this state moved nothing.
            return true;
        }
        return false;
    }

    @Override
    public void destroyState()
    {
        // A pending long press goes with the state, and the pressed item is no longer dimmed.
        if (mLongPressTask != null)
        {
            mHandler.removeCallbacks(mLongPressTask);
            mLongPressTask = null;
        }
        setHitObjectAlpha(1.f);
        // mouseEvent appends to this list, so no touch event may reach the state after this call.
        if (mVecTimestamp != null)
        {
            mVecTimestamp.clear();
            mVecTimestamp = null;
        }
    }
    
    @Override
    public int getControlTimes() { return 0; }
    
    @Override
    public boolean keyEvent(int code, int isKeyDown)
    {
        return false;
    }
    
    private void setHitObjectAlpha(float alpha){
        if (mHitItem != null){
            MiniBgl.bglSetObjectAlpha(mHitItem.mB3D, MiniBgl.EGL_FixedFromFloat(alpha));
        }
    }
    
    /**
     * Handles one touch event and always returns true. Moves count as a drag only after the
     * pointer leaves a small box around the down point. Up or cancel then either confirms a tap on
     * the same item or turns the recent motion into a fling.
     */
    @Override
    public boolean mouseEvent(int x, int y, int action)
    {
        if (action == MotionEvent.ACTION_DOWN)
        {
            mbMouseDown = true;
            calculateInterSectPoint(y, mVInterSect);
            long dwTime = System.currentTimeMillis();
            StructPair pair = new StructPair(dwTime, y);
            mVecTimestamp.add(pair);
            mVecVelocity.setXYZ(0, 0, 0);
            // Zeroing the velocity stops a running fling at once, and mNControls 0 turns off the
            // keyframe stepping in control(), which needs at least 20.
            mNControls = 0;

            mOwner.setKeyframeByObjectType();
            mbHitObject = mOwner.hitObjectTest(x, y, mIList, mIItem);
            mXDown = x;
            mYDown = y;
            // Only clickable items are tracked: they are dimmed to the press alpha and a long
            // press is scheduled after the platform timeout; a hit on an unclickable item counts
            // as no hit.
            if (mbHitObject)
            {
                Log.d(TAG, "Hit Object Test, item index : " + mIList.getValue() + " " + mIItem.getValue());
                Item item = mOwner.getItemByIndex(mIList.getValue(), mIItem.getValue());
                if (mOwner.mAdapter.isChildClickable(mIList.getValue(), mIItem.getValue())){
                    mHitItem = item;
                    setHitObjectAlpha(mPressAlpha);
                    mHandler.postDelayed(mLongPressTask = new LongPressTask(
                            mIList.getValue(), mIItem.getValue()),
                            ViewConfiguration.getLongPressTimeout());
                }
                else{
                    mbHitObject = false;
                }
            }
        }
        else if (!isTouchCanceled && action == MotionEvent.ACTION_MOVE)
        {
            if (mbMouseDown)
            {
                if (!mbMouseMove)
                {
                    // The box is def*2+1 = 15 pixels, but mouseDownInRect's edges are inclusive,
                    // so x from mXDown-7 to mXDown+8 still counts as still. The move that leaves
                    // the box only sets the flag; following starts on the next move.
                    int def = 7;
                    if (!Util.mouseDownInRect(x, y, mXDown - def, mYDown - def, def*2+1, def*2+1))
                    {
                        mbMouseMove = true;
                    }
                }
                else
                {
                    long dwTime = System.currentTimeMillis();
                    StructPair pair = new StructPair(dwTime, y);
                    mVecTimestamp.add(pair);

                    // The camera is moved by the down anchor minus the current plane point under
                    // this row, so content follows the finger; the anchor is not updated between
                    // moves.
                    BglVector vIntersect2 = new BglVector();
                    BglVector vShift = new BglVector();
                    calculateInterSectPoint(y, vIntersect2);
                    vShift.setX(mVInterSect.getX()-vIntersect2.getX());
                    vShift.setY(mVInterSect.getY()-vIntersect2.getY());
                    vShift.setZ(mVInterSect.getZ()-vIntersect2.getZ());
                    super.moveCamera(vShift);//drag rendering
                    
                    BglVector vAt = new BglVector();
                    BglVector vNewAt = new BglVector();
                    MiniBgl.bglGetCameraAt(mOwner.mCamera,vAt);
                    
                    // When fixIfOutOfBoundary reports a correction, the camera is shifted to
                    // vNewAt at once, with no animation.
                    if (mOwner.fixIfOutOfBoundary(vAt, vNewAt, true))
                    {
                        vShift.setX(vNewAt.getX()-vAt.getX());
                        vShift.setY(vNewAt.getY()-vAt.getY());
                        vShift.setZ(vNewAt.getZ()-vAt.getZ());
                        super.moveCamera(vShift);
                    }
                    if (Math.abs(mXDown-x)>MIN_CLICK_PIXELMOVE || Math.abs(mYDown-y)>MIN_CLICK_PIXELMOVE){
                        if (mLongPressTask != null){
                            mHandler.removeCallbacks(mLongPressTask);
                            mLongPressTask = null;
                        }
                        setHitObjectAlpha(1.f);
                        mbHitObject = false;
                        mHitItem = null;
                    }
                }
            }
        }
        else if ((isTouchCanceled || action == MotionEvent.ACTION_UP 
                || action == MotionEvent.ACTION_CANCEL) && mbMouseDown)
        {
            // Reached on up or cancel, or on any non-down event after a long press fired, only for
            // a gesture whose down was seen; every path restores the item's alpha and clears the
            // gesture flags.
            setHitObjectAlpha(1.f);
            mHitItem = null;
            if (mbHitObject)
            {
                if (mLongPressTask != null){
                    mHandler.removeCallbacks(mLongPressTask);
                    mLongPressTask = null;
                }
                // A tap is reported only on a real release whose hit is the same list and item as
                // at down.
                if (!isTouchCanceled && action != MotionEvent.ACTION_CANCEL){
                    BglInt i = new BglInt(0);
                    BglInt j = new BglInt(0);
                    if (mOwner.hitObjectTest(x, y, i, j)){
                        if (i.getValue() == mIList.getValue() && j.getValue() == mIItem.getValue()){
                            mbMouseDown = false;
                            mOwner.doHitObjectRespond(i.getValue(), j.getValue());
                        }
                    }
                }
                // Any offset between down and up, even one within the tap limits, still starts a
                // fixed-positioning pass.
                if (x != mXDown || y != mYDown){
                    mOwner.changeState(new StateFixedPositioning(mOwner));
                }
                mbHitObject = false;
            }
            else if (mbMouseMove)
            {
                BglVector vAt = new BglVector();
                BglVector vNewAt = new BglVector();
                MiniBgl.bglGetCameraAt(mOwner.mCamera,vAt);
                // A flick never starts from beyond the limits; the camera is first eased back over
                // mSecRepositionOutOfBoundary.
                if (mOwner.fixIfOutOfBoundary(vAt, vNewAt, false))
                {
                    mOwner.changeState(new StateFixedPositioning(mOwner, vNewAt, mOwner.getInitData().mSecRepositionOutOfBoundary));
                }
                else
                {
                    int max_dy = 0;
                    int max_i = -1;
                    //look back over the timestamps recorded within the flick time
                    long dwTime = System.currentTimeMillis();
                    // Samples are in time order, so the backward scan stops at the first one older
                    // than mSecFlick; the largest row distance wins, and ties keep the newer
                    // sample.
                    for (int i = mVecTimestamp.size()-1; i >= 0; i--)
                    {
                        if (dwTime - mVecTimestamp.get(i).mTime <= mOwner.getInitData().mSecFlick)
                        {
                            int dy = Math.abs(mVecTimestamp.get(i).mY-y);
                            if (dy > max_dy)
                            {
                                max_dy = dy;
                                max_i = i;
                            }
                        }
                        else
                            break;
                    }
                    if (max_i >= 0)//found the farthest position(y), calculate the fling velocity
                    {
                        BglVector vIntersect2 = new BglVector();
                        calculateInterSectPoint(y, vIntersect2);
                        calculateInterSectPoint(mVecTimestamp.get(max_i).mY, mVInterSect);
                        mVecTimestamp.clear();

                        BglVector vVec = new BglVector();
                        // The speed treats the distance as covered over the whole mSecFlick
                        // window: mSecFlick 200 and 50 ticks per second give m 5, so a Z distance
                        // of 400 becomes 400*5/50 = 40 per tick.
                        int m = 1000/mOwner.getInitData().mSecFlick;
                        int tx = (mVInterSect.getX()-vIntersect2.getX())*m/mOwner.getInitData().mControlTimesPerSecond;
                        int ty = (mVInterSect.getY()-vIntersect2.getY())*m/mOwner.getInitData().mControlTimesPerSecond;
                        int tz = (mVInterSect.getZ()-vIntersect2.getZ())*m/mOwner.getInitData().mControlTimesPerSecond;
                        vVec.setXYZ(tx, ty, tz);
                       
                        // When fixVelocity returns false, mVecVelocity stays zero.
                        if (fixVelocity(vVec))
                        {
                            mVecVelocity.setXYZ(vVec.getX(), vVec.getY(), vVec.getZ());
                        }
                    }
                    else
                        mOwner.changeState(new StateFixedPositioning(mOwner));
                }
            }
            mbMouseDown = false;
            mbMouseMove = false;
            isTouchCanceled = false;
        }
        return true;
    }

    /**
     * Intersects the ray through the centre column at row yScrn with the plane Y = 0, where alpha
     * = -camY / rayY in MiniBgl fixed-point math. The final setXYZ writes X and Y as 0, so only Z
     * is kept and every shift built from it runs along Z.
     */
    private void calculateInterSectPoint(int yScrn, BglVector vInterSect)
    {
        int w = mOwner.mWidth;
        int mHeight = mOwner.mHeight;
        
        BglVector vC = new BglVector();
        BglVector vSV = new BglVector();
        MiniBgl.bglGetCameraPos(mOwner.mCamera,vC);
        MiniBgl.bglGetShootingVector(mOwner.mCamera, w/2, yScrn, vSV);
        int alpha = MiniBgl.EGL_Div(-vC.getY(),vSV.getY());
        vInterSect.setX(vC.getX()+MiniBgl.EGL_Mul(alpha,vSV.getX()));
        vInterSect.setXYZ(0, 0, vC.getZ()+MiniBgl.EGL_Mul(alpha,vSV.getZ()));
    }

    /**
     * Solves d = t*(v - (t+1)*a/2), the distance after t ticks when each tick first takes a from
     * speed v and then moves, for the one of distance, Z speed or tick count passed as zero.
     * Returns false unless exactly one is zero, or if t is negative or d and v have opposite
     * signs; a takes the sign of the known motion. Example: v 10, a 3, t 3 gives 3*(10-6) = 12.
     */
    private boolean solveVelocityEquation(BglInt fxDis, BglVector fxVel, BglInt nTime)
    {
        // d = t * (v - (t + 1) * a / 2)
        int nZero = 0;

        if (fxDis.getValue() == 0)
            nZero++;
        if (fxVel.getZ() == 0)
            nZero++;
        if (nTime.getValue() == 0)
            nZero++;
        else if (nTime.getValue() < 0)
            return false;
        if (nZero != 1)
            return false;
        if (fxDis.getValue() > 0 && fxVel.getZ() < 0)
            return false;
        if (fxDis.getValue() < 0 && fxVel.getZ() > 0)
            return false;
        
        int fxAcc;
        if (fxDis.getValue() == 0)
        {
            if (fxVel.getZ() > 0)
            {
                fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
            }
            else
            {
                fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
            }
            int temp = nTime.getValue()*(fxVel.getZ() - (nTime.getValue()+1)*fxAcc/2);
            fxDis.setValue(temp);
        }
        else if (fxVel.getZ() == 0)
        {
            if (fxDis.getValue() > 0)
            {
                fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
            }
            else
            {
                fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
            }
            // Example: d 12 over t 3 with a 3 gives 12/3 + 4*3/2 = 10.
            int temp = fxDis.getValue() / nTime.getValue() + (nTime.getValue()+1)*fxAcc/2;
            fxVel.setZ(temp);
        }
        else
        {
            if (fxVel.getZ() > 0)
            {
                fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
            }
            else
            {
                fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
            }
            // Rearranged as a*t^2 + (a-2v)*t + 2d = 0; the positive root, truncated, is the tick
            // count, and a negative discriminant yields NaN roots, which fail both checks.
            double a = MiniBgl.EGL_FloatFromFixed(fxAcc);
            double b = MiniBgl.EGL_FloatFromFixed(fxAcc) - 2.0f * MiniBgl.EGL_FloatFromFixed(fxVel.getZ());
            double c = 2.0f * MiniBgl.EGL_FloatFromFixed(fxDis.getValue());

            double b24ac = b*b - 4.0*a*c;
            double fTime1 = (-b+Math.sqrt(b24ac))/(2.0*a);
            double fTime2 = (-b-Math.sqrt(b24ac))/(2.0*a);

            if (fTime1 > 0)
            {
                nTime.setValue((int) fTime1);
            }
            else if (fTime2 > 0)
            {
                nTime.setValue((int) fTime2);
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false, changing nothing, if the first decelerated step already reaches zero.
     * Otherwise it retimes the fling to stop on a fixed position and arms mNControls and
     * mIControls.
     */
    private boolean fixVelocity(BglVector v)
    {
        int fxAcc;
        if (v.getZ() > 0)
        {
            fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
        }
        else
        {
            fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
        }
        // Mirrors control(): speed 10 with deceleration 3 moves 7, 4 and 1, so the natural stop is
        // 12 away after 3 ticks.
        int fxTmpV = v.getZ()-fxAcc;
        BglInt fxDistance = new BglInt(0);
        BglInt nControls = new BglInt(0);
        while (fxTmpV > 0 && fxAcc > 0 || fxTmpV < 0 && fxAcc < 0)
        {
            fxDistance.setValue(fxDistance.getValue() + fxTmpV);
            nControls.setValue(nControls.getValue() + 1);
            fxTmpV -= fxAcc;
        }
        
        if (nControls.getValue() == 0)
        {
            return false;
        }
        else
        {
            BglVector vAt = new BglVector();
            BglVector vFixed = new BglVector();
            MiniBgl.bglGetCameraAt(mOwner.mCamera,vAt);
            vAt.setZ(vAt.getZ() + fxDistance.getValue());

            // The natural stop is snapped to the nearest fixed position, and the distance is
            // re-measured from the current camera target.
            super.calculateNearestCameraFixedPosition(vAt, vFixed, POINT_NEAREST);//find the nearest fixed position
            
            MiniBgl.bglGetCameraAt(mOwner.mCamera,vAt);
            fxDistance.setValue(vFixed.getZ() - vAt.getZ());
            
            //check whether the fixed position is out of bound
            BglVector vTmp = new BglVector();
            // If that position is outside the limits, the original speed is kept and the tick
            // count is cut at the first tick whose summed travel reaches the corrected position.
            if (mOwner.fixIfOutOfBoundary(vFixed, vTmp, true))
            {
                int fxDistanceToStop = vTmp.getZ() - vAt.getZ();

                if (v.getZ() > 0)
                {
                    fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
                }
                else
                {
                    fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
                }
                fxTmpV = v.getZ()-fxAcc;
                fxDistance.setValue(0);
                nControls.setValue(0);
                while (Math.abs(fxDistance.getValue()) < Math.abs(fxDistanceToStop))
                {
                    fxDistance.setValue(fxDistance.getValue() + fxTmpV);
                    nControls.setValue(nControls.getValue() + 1);
                    fxTmpV -= fxAcc;
                }
            }
            else
            {
                // Otherwise the speed is recomputed so the same tick count covers exactly the
                // distance; with a zero distance the solver rejects the input and v.z stays 0.
                v.setZ(0);
                solveVelocityEquation(fxDistance, v, nControls);
            }
            mNControls = mIControls = nControls.getValue();         
            return true;
        }
    }
    
    /**
     * Posted at touch down for the pressed item; it is removed on moves past MIN_CLICK_PIXELMOVE,
     * on release and in destroyState. When run it reports the long press, clears its own reference
     * and sets isTouchCanceled.
     */
    class LongPressTask implements Runnable{
        private final int listIndex;
        private final int itemIndex;
        
        public LongPressTask(int iList, int iItem){
            listIndex = iList;
            itemIndex = iItem;
        }
        @Override
        public void run() {
            mOwner.doLongHitObjectRespond(listIndex, itemIndex);
            mLongPressTask = null;
            isTouchCanceled = true;
        }
    }
}
