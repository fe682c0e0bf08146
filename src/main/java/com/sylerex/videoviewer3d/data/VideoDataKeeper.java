/*
 * Runs one video-library fetch on its own thread through a new VideoDataHelper and keeps the
 * resulting group names and per-group lists. When the fetch ends, it posts the listener's
 * onRunFinish to the given Handler. setCancel and release may be called from another thread; they
 * stop the helper and suppress the callback.
 */
package com.sylerex.videoviewer3d.data;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class VideoDataKeeper extends Thread
{
	private Context mContext 							= null;
	private ArrayList<String> mGroupNameList 			= null;
	private ArrayList<ArrayList<VideoDataHelper.VideoData>> mDataList 	= null;
	private boolean mIsSuccess 							= false;
	private Listener mListener 							= null;
	private Handler mHandler 							= null;
	private volatile boolean mIsBreak 					= false;
	private volatile VideoDataHelper mVideoDataHelper	= null;
	private boolean mIsDestroy							= false;
	public static interface Listener
	{
		public void onRunFinish();
	}
	public VideoDataKeeper(Context c, Handler handler, Listener listener)
	{
		mContext = c;
		mListener = listener;
		mHandler = handler;
		mIsBreak = false;
		mIsDestroy = false;
	}
	/**
	 * Setting mIsBreak first makes onFinish skip posting; destroying the helper stops its loop at
	 * the next row.
	 */
	public void setCancel()
	{
		mIsBreak = true;
		if(mVideoDataHelper != null)
		{
			mVideoDataHelper.destroy();
			mVideoDataHelper = null;
		}
	}
	public void release()
	{
		setCancel();
		mListener = null;
		mHandler = null;
	}
	@Override
	public void run()
	{
		if(!isInterrupted())
		{
			mIsSuccess = false;
			final VideoDataHelper helper = new VideoDataHelper(mContext);
			mVideoDataHelper = helper;
			// mIsBreak is read once here. A later setCancel stops the fetch through the helper's
			// destroy instead, and nulls the field, so this thread keeps its own reference.
			if(helper.fetchAllData(mIsBreak))
			{
				mGroupNameList = helper.getGroupNameList();
				mDataList = helper.getGroupDataList();
				mIsSuccess = true;
				onFinish();
			}
			else
			{
				onFinish();
			}
		}
	}
	/**
	 * Posts on success and on failure alike, so the listener has to check the getters, which stay
	 * null after a failed first run.
	 */
	public void onFinish()
	{
		if(mIsBreak == false && mHandler != null && mListener != null)
		{
			mHandler.post(						
					new Runnable()
					{
						@Override
						public void run()
						{
							// release() may have dropped the listener since this was posted.
							Listener listener = mListener;
							if(listener != null)
							{
								listener.onRunFinish();
							}
						}
			});
		}
	}
	public ArrayList<String> getGroupNameList()
	{
		return mGroupNameList;
	}
	public ArrayList<ArrayList<VideoDataHelper.VideoData>> getDataList()
	{
		return mDataList;
	}

}
