package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;

/**
 * Exiting state: the reverse of StateEntering. Over one second the camera speeds up through four
 * rows, to where StateEntering starts it, then the viewer hands over to viewing.
 */
public class StateExiting extends State
{
	private int mV = 0, mTimeIndex = 0;
	private final int mTimeCount;
	private final int mAcc;

	public StateExiting(Viewer owner)
	{
		mOwner = owner;
		mOwner.mViewType = 2;
		mTimeCount = mOwner.getInitData().mControlTimesPerSecond;
		mTimeIndex = mTimeCount;
		// Steps of acc, 2*acc, ... t*acc add up to four rows: acc * t(t+1)/2 = -4 * mZNextPos.
		mAcc = -mOwner.getInitData().mZNextPos * 4 * 2 / (mTimeCount * (mTimeCount + 1));
	}

	@Override
	public boolean control()
	{
		if (mTimeIndex > 0)
		{
			mV += mAcc;
			super.moveCamera(new BglVector(0, 0, mV));
			if (mOwner.mObjectType == 11)
			{
				mOwner.setObjectKeyframe(Math.max(0, mOwner.getObjectKeyframe() - 1));
			}
			mTimeIndex--;
			return true;
		}
		mOwner.changeState(new StateViewing(mOwner));
		return false;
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
		return mTimeCount;
	}

	@Override
	public void destroyState()
	{
	}
}
