/*
 * Keeps, for each video id, the thumbnail job queued for it and the bitmap that job produced. New
 * jobs are built as ThumbnailRunnable and handed to the LoadingThread given at construction. A job
 * stays in its map after it finishes, so the same id cannot be queued twice until that entry is
 * dropped. Bitmaps are held through soft references, so the garbage collector may clear them under
 * memory pressure; getBitmap detects that and clears the id so it can be loaded again.
 */
package com.sylerex.videoviewer3d.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.sylerex.videoviewer3d.controller.VideoConstants;
import com.sylerex.videoviewer3d.data.VideoDataHelper.VideoData;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BglBitmapKeeper {
	private static final String TAG = "BglBitmapKeeper";

	/**
	 * Jobs keyed by video id. An entry blocks a second job for the same id until getBitmap or
	 * removeRunnable drops it.
	 */
	private HashMap<Long,ThumbnailRunnable>  mRunnableQueue = new HashMap<Long,ThumbnailRunnable>();
	/**
	 * Finished thumbnails keyed by the same video id. A cleared reference shows up as a null from
	 * get().
	 */
	private HashMap<Long,SoftReference<Bitmap>>  mBitmapQueue = new HashMap<Long,SoftReference<Bitmap>>();
	private LoadingThread mLoadingthread;
	
	public BglBitmapKeeper(LoadingThread loadingthread){
		mLoadingthread = loadingthread;
	}
	
	/**
	 * Returns a bitmap only if it has not been collected or recycled. A dead entry is dropped
	 * here with its finished job, so a null result lets the caller queue a new job.
	 */
	public Bitmap getBitmap(long id){
		if(mBitmapQueue.containsKey(id)){
			SoftReference<Bitmap> map = mBitmapQueue.get(id);
			if(map != null){
				Bitmap bitmap = map.get();
				if( bitmap != null && ! bitmap.isRecycled()){
					return bitmap;
				}
				// The bitmap was collected or recycled, so forget it.
				mBitmapQueue.remove(id);
			}
			else{
				mBitmapQueue.remove(id);
			}
			// Dropping the job as well lets addRunnable accept this id again.
			mRunnableQueue.remove(id);
		}
		return null;
	}
	
	/**
	 * Unlike the three-argument overload, this sets no tag on the job.
	 */
	public boolean addRunnable(long id, VideoData data){
		if(! mRunnableQueue.containsKey(id)){
			// 94x68 thumbnail, micro kind
			ThumbnailRunnable tr = new ThumbnailRunnable(data,
													 VideoConstants.LIST_THUMB_WIDTH, VideoConstants.LIST_THUMB_HEIGHT, VideoRunnable.CREATE_THUMBNAIL);
			mRunnableQueue.put(id, tr);
			mLoadingthread.addRunnable(tr);
			return true;
		}
		return false;
	}
	
	public void removeRunnable(long id){
		if(mRunnableQueue.containsKey(id)){
			ThumbnailRunnable tr = mRunnableQueue.remove(id);
			// Reads the tag as a Long, so it expects a job queued through the overload that sets
			// the packed position.
			long packedPosition = ((Long)tr.getTag()).longValue();
			VideoData data = tr.getData();
			if(data != null)
				Log.e(TAG,"id = " + data.mId + ", display name =" + data.mDisplayName + "packedPosition = " + packedPosition);
			else
				Log.e(TAG,"data is null ...");
			}
	}
	
	
	/**
	 * The packed list position travels with the job as its tag, so the finish callback can find
	 * the row that asked for it.
	 */
	public boolean addRunnable(long id, VideoData data,long packedPosition){
		if(! mRunnableQueue.containsKey(id)){
			ThumbnailRunnable tr = new ThumbnailRunnable(data,
													 VideoConstants.LIST_THUMB_WIDTH, VideoConstants.LIST_THUMB_HEIGHT, VideoRunnable.CREATE_THUMBNAIL);
			tr.setTag(packedPosition);
			mRunnableQueue.put(id, tr);
			mLoadingthread.addRunnable(tr);
			Log.e(TAG,"id = " + data.mId + ", display name =" + data.mDisplayName + "packedPosition = " + packedPosition);
			return true;
		}
		return false;
	}
	
	public boolean addBitmap(long id,Bitmap bitmap){
		// A bitmap is stored only for a new id. A stale entry must first be cleared by getBitmap
		// or removeBitmap.
		if(! mBitmapQueue.containsKey(id)){
			if(bitmap != null && ! bitmap.isRecycled()){
				mBitmapQueue.put(id, new SoftReference<Bitmap>(bitmap));
				return true;
			}
		}
		return false;
	}
	
	public boolean removeBitmap(long id){
		if(mBitmapQueue.containsKey(id)){
			mBitmapQueue.remove(id);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns -1 only when the bitmap map is null; callers treat a negative count as having no
	 * cache.
	 */
	public int getBitmapCount(){
		if(mBitmapQueue != null)
			return mBitmapQueue.size();
		return -1;
	}
	
	/**
	 * Only drops the map entries; no bitmap is recycled here.
	 */
	public void destroy(){
		if(mRunnableQueue != null && ! mRunnableQueue.isEmpty()){
			mRunnableQueue.clear();
			mRunnableQueue = null;
		}
		if(mBitmapQueue != null && ! mBitmapQueue.isEmpty()){
			mBitmapQueue.clear();
		}
	}
}
