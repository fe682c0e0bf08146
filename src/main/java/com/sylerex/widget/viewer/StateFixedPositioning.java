package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * The state of the moving camera to the target position. <br>
 * This class is managed by Viewer.
 */
public class StateFixedPositioning extends State
{
	private int mFxStep = 0, mNCounter = 0;

	/** 
	 * Move back to the nearest point.
	 * @param owner the Viewer who owns this state.
	 */
	public StateFixedPositioning(Viewer owner)
	{
		mOwner = owner;
		BglVector vTarget = new BglVector(), vAt = new BglVector();
		MiniBgl.bglGetCameraAt(mOwner.mCamera, vAt);
		super.calculateNearestCameraFixedPosition(vAt, vTarget, POINT_NEAREST);
		// Tick count = duration / (1000/rate). For example, 300 ms at 30 per second gives 1000/30
		// = 33 and 300/33 = 9 ticks. A count of 0 makes the next division throw.
		mNCounter = mOwner.getInitData().mSecReposition/(1000/mOwner.getInitData().mControlTimesPerSecond);
		// The truncated step means nine steps can fall up to 8 units short of the target. No final
		// snap is made.
		mFxStep = (vTarget.getZ() - vAt.getZ())/mNCounter;
	}
	
	/**
	 * Move a camera to appointed place . <br>
	 * @param owner the Viewer who owns this state.
	 * @param vCameraAt the camera look at point.
	 * @param msec move time.
	 */
	public StateFixedPositioning(Viewer owner, BglVector vCameraAt, long msec)
	{
		mOwner=owner;
		BglVector vAt = new BglVector();
		MiniBgl.bglGetCameraAt(mOwner.mCamera, vAt);
		
		BglVector vTargetNew = new BglVector();
		// A clamped target is used when fixIfOutOfBoundary reports true; otherwise the given point
		// is used. Only z is moved.
		if(!mOwner.fixIfOutOfBoundary(vCameraAt, vTargetNew, false))
			vTargetNew.setXYZ(vCameraAt.getX(),vCameraAt.getY(),vCameraAt.getZ());
		// A duration shorter than one tick gives 0 here, and the next line throws.
		mNCounter = ((int)msec)/(1000/mOwner.getInitData().mControlTimesPerSecond);
		mFxStep = (vTargetNew.getZ() - vAt.getZ())/mNCounter;
	}

	@Override
	public void destroyState()
	{
	}
	
	@Override
	public boolean control()
	{
		boolean ret = false;
		// The tick after the last step switches to viewing and returns false.
		if(mNCounter > 0)
		{
			ret = true;
			final BglVector vStep = new BglVector(0, 0, mFxStep);
			super.moveCamera(vStep);
			mNCounter -= 1;
		}
		else
		{
			mOwner.changeState(new StateViewing(mOwner));
		}
		return ret;
	}

	@Override
	public boolean keyEvent(int nKey, int nState)
	{
		return false;
	}

	@Override
	public boolean mouseEvent(int nX, int nY, int nState)
	{
		return false;
	}

	@Override
	public int getControlTimes() {
		return 0;
	}
}
