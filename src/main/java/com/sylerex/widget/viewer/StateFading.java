package com.sylerex.widget.viewer;

import com.sylerex.opengles.MiniBgl;

/**
 * Fading state: the objects' alpha goes from 0 to 1 (type 9) or 1 to 0 (type 10) over the given
 * time, then the viewer hands over to viewing.
 */
public class StateFading extends State
{
	private final boolean mFadeIn;
	private final int mTimeCount;
	private int mTimeIndex = 0;

	public StateFading(Viewer owner, FadingParam param)
	{
		mOwner = owner;
		mOwner.mViewType = 5;
		mFadeIn = param.mFadingType == 9;
		int msPerControl = Math.max(1, 1000 / mOwner.getInitData().mControlTimesPerSecond);
		mTimeCount = Math.max(1, param.mSec / msPerControl);
	}

	@Override
	public boolean control()
	{
		if (mTimeIndex < mTimeCount)
		{
			mTimeIndex++;
			float progress = (float) mTimeIndex / mTimeCount;
			mOwner.setObjectAlpha(MiniBgl.EGL_FixedFromFloat(mFadeIn ? progress : 1 - progress));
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
