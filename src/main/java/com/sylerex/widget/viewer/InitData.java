/*
 * Plain holder of public fields that the viewer's states read. StateExiting and StateFading, for
 * instance, take mControlTimesPerSecond as control steps per second, and StateExiting takes
 * mZNextPos as the depth of one row.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.BglVector;

/**
 * The viewer's layout, timing and camera settings; positions and distances are 16.16 fixed point.
 */
public class InitData {
	public int mControlTimesPerSecond;
	public int mSecFlick;
	public int mSecReposition;
	public int mSecRepositionOutOfBoundary;
	public int mSecRowScrolling;
	public int mItemCountPerRow;
	public int mRowCountCameraTake;
	public int mRowPerPage;
	public int mSecPageScrolling;
	public int mSecWheelScrolling;
	public final BglVector mVFirst = new BglVector();
	public int mXNextPos;
	public int mZNextPos;
	public final BglVector mVecAcceleration = new BglVector();
	public final BglCameraInfo mCamera = new BglCameraInfo();
	public String mSzBBoxObject;
	public float mPressAlpha;
}
