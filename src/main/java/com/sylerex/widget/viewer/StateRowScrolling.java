/*
 * A one-shot state that does no animating itself. On its first control() it shifts the camera
 * look-at z by one row (mZNextPos): smaller for direction 7, larger otherwise. It then hands off
 * to StateFixedPositioning, which clamps the target and animates over mSecRowScrolling.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * Scrolling.
 */
public class StateRowScrolling extends State
{
	private int mScrollingDirection = 0;

	/**
	 * Row Scrolling.
	 * 
	 * @param owner the Viewer to handle this scrolling.
	 * @param scrollingDirection the key down code of the scrolling direction.
	 */
	public StateRowScrolling(Viewer owner, int scrollingDirection)
	{
		mOwner = owner;
		mScrollingDirection = scrollingDirection;
		mOwner.mViewType = 4;
	}

	@Override
	public void destroyState()
	{
	}
	
	@Override
	public boolean control()
	{
		final BglVector vAt = new BglVector();
		MiniBgl.bglGetCameraAt(mOwner.mCamera, vAt);

		if (mScrollingDirection == 7)
			vAt.setZ(vAt.getZ() - mOwner.getInitData().mZNextPos);
		else
			vAt.setZ(vAt.getZ() + mOwner.getInitData().mZNextPos);
			
		// Replacing the state inside control() means this state runs exactly once and returns
		// false.
		mOwner.changeState(new StateFixedPositioning(mOwner, vAt,mOwner.getInitData().mSecRowScrolling));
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
		return 0;
	}
}
