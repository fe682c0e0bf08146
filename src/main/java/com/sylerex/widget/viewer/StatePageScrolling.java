/*
 * Animates the camera's look-at along z by one page (mZNextPos·mRowPerPage): toward smaller z for
 * direction 7, larger otherwise. Away from the boundary in that direction, the owner's first
 * camera item shifts by a page of items with clamping, and the move runs once (RUN2). On the
 * boundary, RUN1 moves a page and then bounces back. After the last leg, control() switches the
 * owner to StateViewing.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * Scrolling state. This state describes starting state of temporary among
 * specific 2D viewing.
 */
public class StatePageScrolling extends State
{
	private int mScrollingDirection = 0, mStateType = 0, mFxStep = 0, mNCounter = 0;
	private BglVector mVSource = new BglVector();
	private BglVector mVTarget = new BglVector();
	private final int STATETYPE_RUN1 = 1;
	private final int STATETYPE_RUN2 = 2;

	/**
	 * Constructor of Scrolling State
	 * @param owner
	 *            the Viewer to handle this scrolling.
	 * @param scrollingDirection
	 *            the key down code of the scrolling direction.
	 */
	public StatePageScrolling(Viewer owner, int scrollingDirection)
	{
		mOwner = owner;
		mScrollingDirection = scrollingDirection;
		mOwner.mViewType = 6;
		MiniBgl.bglGetCameraAt(mOwner.mCamera, mVSource);

		// Worked values: mZNextPos 100 and mRowPerPage 3 give a 300-unit page move.
		final int PAGE_MOVEMENT = mOwner.getInitData().mZNextPos * mOwner.getInitData().mRowPerPage;
		if (mScrollingDirection == 7)
		{
			mVTarget.setXYZ(mVSource.getX(), mVSource.getY(), mVSource.getZ() - PAGE_MOVEMENT);
			if ( !mOwner.ifOnUpperBoundary(mVSource) )
			{
				// With 3 rows per page and 4 items per row, the first item moves back by 12.
				int val = mOwner.mFirstCameraItem.getValue() - mOwner.getInitData().mRowPerPage * mOwner.getInitData().mItemCountPerRow;
				mOwner.mFirstCameraItem.setValue(val);
				if (mOwner.mFirstCameraItem.getValue() < 0)
				{
					mOwner.mFirstCameraItem.setValue(0);
					// mVTarget is passed as both arguments, so a boundary-corrected position, if
					// written, replaces it.
					mOwner.fixIfOutOfBoundary(mVTarget,mVTarget,false);
				}
				mStateType = STATETYPE_RUN2;
			}
			else
			{
				mStateType = STATETYPE_RUN1;
			}
		}
		else
		{
			mVTarget.setXYZ(mVSource.getX(), mVSource.getY(), mVSource.getZ() + PAGE_MOVEMENT);
			// Off the lower boundary the page moves forward; on it, the move bounces back.
			if ( !mOwner.ifOnLowerBoundary(mVSource) )
			{
				// iLower is the largest allowed first item; an overshoot is clamped to it, along
				// with the target.
				int iLower = mOwner.findFirstCameraItemOnLowerBoundary();
				int val = mOwner.mFirstCameraItem.getValue() + mOwner.getInitData().mRowPerPage * mOwner.getInitData().mItemCountPerRow;
				mOwner.mFirstCameraItem.setValue(val);
				if (mOwner.mFirstCameraItem.getValue() > iLower)
				{
					mOwner.mFirstCameraItem.setValue(iLower);
					mOwner.fixIfOutOfBoundary(mVTarget,mVTarget,false);
				}
				mStateType = STATETYPE_RUN2;
			}
			else
			{
				mStateType = STATETYPE_RUN1;
			}
		}

		// Ticks = duration ÷ ms per tick. With 300 ms at 30 ticks/s, 1000/30 = 33 and 300/33 = 9
		// ticks. mSecPageScrolling must be at least one tick long, or the step division divides by
		// zero.
		mNCounter = mOwner.getInitData().mSecPageScrolling / (1000 / mOwner.getInitData().mControlTimesPerSecond);
		// The truncated step can leave the camera short of mVTarget by up to mNCounter−1 units.
		mFxStep = (mVTarget.getZ() - mVSource.getZ()) / mNCounter;
	}

	@Override
	public void destroyState()
	{
	}

	@Override
	public boolean control()
	{
		// Returns true on every moving tick, including the bounce tick, and false only when
		// handing off to StateViewing.
		boolean ret = true;
		if (mNCounter > 0)
		{
			final BglVector vStep = new BglVector(0, 0, mFxStep);
			super.moveCamera(vStep);
			mNCounter -= 1;
		}
		else
		{
			if( mStateType == STATETYPE_RUN1 )
			{
				// Bounce back: swap source and target and move the other way.
				BglVector vTmp = new BglVector(mVSource.getX(), mVSource.getY(), mVSource.getZ());
				mVSource.setXYZ(mVTarget.getX(), mVTarget.getY(), mVTarget.getZ());
				mVTarget.setXYZ(vTmp.getX(), vTmp.getY(), vTmp.getZ());
                mStateType = STATETYPE_RUN2;
				// The first step of the return leg is taken on this same tick, so the bounce shows
				// no idle frame.
				mNCounter = mOwner.getInitData().mSecPageScrolling / (1000 / mOwner.getInitData().mControlTimesPerSecond);
				mFxStep = (mVTarget.getZ() - mVSource.getZ()) / mNCounter;
				final BglVector vStep = new BglVector(0, 0, mFxStep);
				super.moveCamera(vStep);
				mNCounter -= 1;
			}
			else
			{
				// This end is reached after a single page move or after the second leg of a
				// bounce.
				mOwner.changeState(new StateViewing(mOwner));
				ret = false;
			}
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
