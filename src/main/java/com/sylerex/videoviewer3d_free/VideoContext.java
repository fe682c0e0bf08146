/*
 * Holds a VideoRender and its EntranceActivity, plus an updating flag and a data count, for the
 * code that shares them. The activity is captured once in the constructor, so it stays set after
 * destroy clears the render.
 */
package com.sylerex.videoviewer3d_free;

public class VideoContext {
	private static final String TAG = "VideoContext";
	
	private VideoRender mRender = null;
	private EntranceActivity mActivity = null;
	private volatile boolean mIsUpdating = false;
	private int mDataCount = 0;
	
	public VideoContext(VideoRender render) {
		mRender = render;
		mActivity = (EntranceActivity)mRender.getActivity();
	}
	
	public EntranceActivity getActivity() {
		return mActivity;
	}
	
	public boolean isUpdating() {
		return mIsUpdating;
	}
	
	public void destroy() {
		mRender = null;
	}

	public void setDataCount(int count) {
		mDataCount = count;
	}
	
	public int getDataCount() {
		return mDataCount;
	}
	
	public void destroyActivity() {
		// Reaches the activity through mRender, so it must be called before destroy.
		mRender.getActivity().finish();
	}

}
