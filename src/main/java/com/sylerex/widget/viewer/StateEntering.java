/*
 * Runs the opening camera animation. The constructor resets the camera to its default, pulls it
 * back four row spacings along -z and starts keyframe 0. Each control() tick then moves it forward
 * until the default is reached, and the state switches to StateViewing.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * Entering state. This state is managed by the involving functions.
 */
public class StateEntering extends State
{
	private final int mAAC = -MiniBgl.EGL_FixedFromFloat(0.03f); //Average Acceleration 
	private int mV0 = 0, mTimeIndex = 0, mTimeCount = 0;
	
	/**
	 * Constructor of Entering State.
	 * @param owner the Viewer who owns this class.
	 */
     public StateEntering(Viewer owner)
	{
		mOwner = owner;
		mOwner.mViewType = 1;
		mOwner.setDefaultCameraPosition();

		BglVector vMove = new BglVector(0, 0, -mOwner.getInitData().mZNextPos * 4);
		super.moveCamera(vMove);

		final int d = -vMove.getZ();
		final int t = mOwner.getInitData().mControlTimesPerSecond;
		// Each tick first adds |mAAC| to the speed, so the step sizes are v0+|a|, v0+2|a|, …,
		// v0+t|a|. Their sum is t·v0 + |a|·t(t+1)/2, and choosing v0 = d/t − |a|(t+1)/2 makes the
		// total exactly d.
		mV0 = d / t + mAAC * (t + 1) / 2;
		mTimeIndex = t;
		mTimeCount = t;
		mOwner.setObjectKeyframe(0);
	}

	@Override
	public void destroyState()
	{
		mOwner.setDefaultCameraPosition();
	}
	
	@Override
	public boolean control()
	{
		boolean ret = false;
		
		if( mTimeIndex > 0 )
		{
			ret = true;
			mV0 -= mAAC;
			BglVector vMove = new BglVector(0, 0, mV0);
			super.moveCamera(vMove);
			if(mOwner.mObjectType==11)
			{
				int n=mOwner.getObjectKeyframeLength();
				// For object type 11 the keyframe advances only while the remaining tick count is
				// below the keyframe length n. Starting from 0, it reaches keyframe n−1 on the
				// last tick.
				if(mTimeIndex<n)
				{
					n = mOwner.getObjectKeyframe();			
					mOwner.setObjectKeyframe(n+1);
				}
			}
			mTimeIndex--;
		}
		else
		{
			// Snapping to the default position drops any remainder left by integer division in the
			// per-tick steps.
			mOwner.setDefaultCameraPosition();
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
		// Reports the fixed total of ticks t, not the remaining count.
		return mTimeCount;
	}
}
