/*
 * Reads the device's external video table from MediaStore and turns it into groups of VideoData
 * keyed by bucket display name. fetchAllData queries every video and builds one VideoData per row
 * through createVideoData, which also looks up that video's thumbnail row. It then fills two
 * parallel lists: group names sorted by mNameComparator and, at the same index, that group's
 * videos sorted by title. destroy sets a volatile flag that the fetch loop checks after each row,
 * so another thread can stop a running fetch. The static methods update or insert thumbnail rows
 * for one VideoData.
 */
package com.sylerex.videoviewer3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.sylerex.minibgl.util.scene.BGLScenesRender;
import com.sylerex.videoviewer3d_free.VideoRender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class VideoDataHelper
{
	public static final String KEY_ID = "_id";
	public static final String DATA = "_data";
	public static final String SIZE = "_size";
	public static final String DISPLAYNAME = "_display_name";
	public static final String MIMETYPE = "mime_type";
	public static final String TITLE = "title";

	public static final String BUCKETDISPALY = "bucket_display_name";
	public static final String DATEMODIFIED = "date_modified";
	public static final String DATEADDED = "date_added";

	private static final String TAG = "VideoDataHelper";
	private Context mContext = null;
	private ContentResolver mContentResolver = null;
	private ArrayList<String> mGroupNamesList 				= null;
	private ArrayList<ArrayList<VideoData>> mGroupDataList 	= null;
	private VideoRender mRender = null;
	private volatile boolean mIsDestroyed = false;
	/**
	 * Holds one video's MediaStore fields plus its thumbnail path and size and the bitmaps built
	 * for it. mThumbData stays null when no thumbnail row exists; once set, mThumbId holds the
	 * video id rather than a thumbnail row id.
	 */
	public static class VideoData
	{
		public VideoRender mRender = null;
		public Bitmap mTextBitmap	= null;
		public Bitmap mBitmap 		= null;
		public long mId				= 0;
		public int mBucketID		= 0;
		public String mTitle		= null;
		public String mDisplayName 	= null;
		public String mMimeType		= null;
		public String mBucketName	= null;
		public String mVideoData 	= null;
		public String mThumbData	= null;
		public long mThumbId		= 0;
		public int mSize			= 0;
		public int mWidth			= 0;
		public int mHeight			= 0;
		public long mModifiedDate	= 0;
		public long mAddedDate		= 0;
		public boolean mIsUnSupport = false;
		public boolean mIsLoaded = false;
		public void setIsUnsupportFormat(boolean isunsurpport)
		{
			mIsUnSupport = isunsurpport;
		}
		public boolean IsUnSupportFormat()
		{
			return mIsUnSupport;
		}
		public void setLoaded(boolean isLoaded)
		{
			mIsLoaded = isLoaded;
		}
		public boolean isLoaded()
		{
			return mIsLoaded;
		}
	}
	private static final String[] VIDEO = new String[]{
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.SIZE,
		MediaStore.Video.Media.DISPLAY_NAME,
		MediaStore.Video.Media.MIME_TYPE,
		MediaStore.Video.Media.TITLE,
		MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Video.Media.DATE_MODIFIED,
		MediaStore.Video.Media.DATE_ADDED
	};
	private static final String[] THUMBNAILS = new String[]{
		MediaStore.Video.Thumbnails.VIDEO_ID,
		MediaStore.Video.Thumbnails.DATA,
		MediaStore.Video.Thumbnails.WIDTH,
		MediaStore.Video.Thumbnails.HEIGHT
	};
	/**
	 * Orders bucket names with case-sensitive String.compareTo, so "Zoo" sorts before "camera"
	 * because upper-case letters have lower code points.
	 */
	private Comparator<String> mNameComparator = new Comparator<String>()
	{
		@Override
		public int compare(String object1, String object2)
		{
			// A null name sorts first, and equals another null.
			if(object1 == null || object2 == null)
				return object1 == object2 ? 0 : (object1 == null ? -1 : 1);
			return object1.compareTo(object2);
		}
	};
	/**
	 * Orders videos by title ignoring case, for example "apple" before "Banana".
	 */
	private Comparator<VideoData> mListComparator = new Comparator<VideoData>()
	{
		@Override
		public int compare(VideoData object1, VideoData object2)
		{
			if(object1 == null || object2 == null)
				return -1;
			if(object1.mTitle == null || object2.mTitle == null)
				return -1;
			return object1.mTitle.compareToIgnoreCase(object2.mTitle);
		}
	};
	/**
	 * Keeps the application context rather than the passed one. mRender stays null, so every
	 * VideoData built by this helper has a null mRender.
	 */
	public VideoDataHelper(Context context)
	{
		mRender = null;
		mContext = context.getApplicationContext();
		mContentResolver = mContext.getContentResolver();
		mContext.getSharedPreferences("com.sylerex.videoviewery3d", Context.MODE_PRIVATE);
		mIsDestroyed = false;
	}
	/**
	 * r must be a VideoRender or the cast throws ClassCastException; its render is copied into
	 * each VideoData built here.
	 */
	public VideoDataHelper(BGLScenesRender r)
	{
		mRender = (VideoRender)r;
		mContext = r.getActivity().getApplicationContext();
		mContentResolver = mContext.getContentResolver();
		mContext.getSharedPreferences("com.sylerex.videoviewery3d", Context.MODE_PRIVATE);
		mIsDestroyed = false;
	}
	/**
	 * Counts rows in the external video table by querying only the _id column, and returns 0 when
	 * the query yields no cursor.
	 */
	public int getDataCount()
	{
		int count = 0;
		Cursor countCursor = mContentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{KEY_ID}, null, null, KEY_ID);
		if(countCursor != null)
		{
			count = countCursor.getCount();
			countCursor.close();
		}
		return count;
	}
	/**
	 * Rebuilds both group lists and returns true only when at least one video was read and no
	 * cancel or destroy was seen. cancel is fixed at call time, so only mIsDestroyed can stop a
	 * fetch that is already running.
	 */
	public boolean fetchAllData(boolean cancel)
	{
		boolean ret = false;
		Cursor videoCursor 				= null;
		String bucketDisplayName 		= null;
		ArrayList<VideoData> list 		= null;
		VideoData data 					= null;
		HashMap<String, ArrayList<VideoData>> allList = new HashMap<String, ArrayList<VideoData>>();
		// Earlier results are cleared first, so a fetch that returns false leaves nothing from a
		// previous fetch.
		if(mGroupNamesList == null)
			mGroupNamesList = new ArrayList<String>();
		else
			mGroupNamesList.clear();

		if(mGroupDataList != null)
			mGroupDataList.clear();
		else
			mGroupDataList = new ArrayList<ArrayList<VideoData>>();
		// The descending bucket order is lost once rows go into the HashMap; group order comes
		// from the sort further down.
		videoCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO, null, null, BUCKETDISPALY+" desc");
		if(videoCursor != null && videoCursor.moveToFirst())
		{
			do
			{
				long id = videoCursor.getLong(videoCursor.getColumnIndex(KEY_ID));
				bucketDisplayName = videoCursor.getString(videoCursor.getColumnIndex(BUCKETDISPALY));
				data = null;
				data = createVideoData(videoCursor);
				// A null bucket name is a valid HashMap key, so those videos form their own group,
				// which mNameComparator puts first.
				if(allList != null && !allList.containsKey(bucketDisplayName))
				{
					list = new ArrayList<VideoData>();
					if(list != null)
					{
						list.add(data);
					}
					allList.put(bucketDisplayName, list);
				}
				else
				{
					list = allList.get(bucketDisplayName);
					list.add(data);
				}
				// The checks run after each row is stored, so even with cancel true the first row
				// is read before the loop stops; the cursor is closed on every exit from the loop.
				if(!videoCursor.moveToNext() || cancel || mIsDestroyed)
				{
					videoCursor.close();
					break;
				}
			}while(true);
		}
		else if(videoCursor != null)
		{
			videoCursor.close();
		}
		if(cancel == true || mIsDestroyed)
		{
			return false;
		}
		if(allList != null && !allList.isEmpty())
		{
			Set<String> keySet = allList.keySet();
			if(keySet != null && !keySet.isEmpty())
			{
				for(String key : keySet)
				{
					mGroupNamesList.add(key);
				}
				Collections.sort(mGroupNamesList, mNameComparator);
			}
			else
			{
				return false;
			}
			ret = true;
		}
		else
		{
			return false;
		}
		// Adding the lists in sorted-name order keeps index i of mGroupDataList matching index i
		// of mGroupNamesList. For example, buckets "b" and "A" give names ["A", "b"] and data
		// [videos of A, videos of b].
		for(int i=0; i<mGroupNamesList.size(); i++)
		{
			list = allList.get(mGroupNamesList.get(i));
			mGroupDataList.add(list);
			Collections.sort(list, mListComparator);
		}
		return ret;
	}
	/**
	 * Copies one cursor row into a new VideoData, then runs a second query for that video's
	 * thumbnail row, so each fetched video costs one extra query. The id is read as a string and
	 * parsed as an int, so an id outside the int range throws NumberFormatException.
	 */
	private VideoData createVideoData(Cursor videoCursor)
	{
		VideoData video = new VideoData();
		video.mRender = mRender;
		int index = -1;
		String data = null;
		index = videoCursor.getColumnIndex(DISPLAYNAME);
		data =videoCursor.getString(index); 
		video.mDisplayName = data;

		index = videoCursor.getColumnIndex(KEY_ID);
		data =videoCursor.getString(index); 
		video.mId = Integer.parseInt(data, 10);

		index = videoCursor.getColumnIndex(DATA);
		data = videoCursor.getString(index);
		video.mVideoData = data;

		index = videoCursor.getColumnIndex(TITLE);
		data = videoCursor.getString(index);
		video.mTitle = data;

		index = videoCursor.getColumnIndex(SIZE);
		int size = videoCursor.getInt(index);
		video.mSize = size;

		index = videoCursor.getColumnIndex(MIMETYPE);
		data = videoCursor.getString(index);
		video.mMimeType = data;

		index = videoCursor.getColumnIndex(BUCKETDISPALY);
		data = videoCursor.getString(index);
		video.mBucketName = data;

		long updatetime = 0;
		index = videoCursor.getColumnIndex(DATEMODIFIED);
		updatetime = videoCursor.getLong(index);
		video.mModifiedDate = updatetime;

		index = videoCursor.getColumnIndex(DATEADDED);
		updatetime = videoCursor.getLong(index);
		video.mAddedDate = updatetime;

		Cursor thumbCursor = 
				mContentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, 
						THUMBNAILS, MediaStore.Video.Thumbnails.VIDEO_ID + " = "+video.mId, 
						null, KEY_ID);
		// Only the first thumbnail row is used. mThumbId takes the id from the video cursor,
		// matching the VIDEO_ID filter in updateThumbNails. Without a row, the thumbnail fields
		// keep their defaults.
		if(thumbCursor != null && thumbCursor.moveToFirst())
		{
			index = thumbCursor.getColumnIndex(DATA);
			data = thumbCursor.getString(index);
			video.mThumbData = data;
			data = videoCursor.getString(videoCursor.getColumnIndex(KEY_ID));
			video.mThumbId = Integer.parseInt(data, 10);

			index = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.WIDTH);
			video.mWidth = thumbCursor.getInt(index);
			index = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.HEIGHT);
			video.mHeight = thumbCursor.getInt(index);
		}
		if(thumbCursor != null)
		{
			thumbCursor.close();
		}
		return video;
	}
	/**
	 * Points every thumbnail row whose VIDEO_ID equals data.mThumbId at data.mThumbData; with a
	 * null resolver it only logs an error.
	 */
	public static void updateThumbNails(ContentResolver contentResolver, VideoData data)
	{
		if(contentResolver != null)
		{
			ContentValues values = null;
			values = new ContentValues();
			values.put(MediaStore.Video.Thumbnails.DATA, data.mThumbData);
			contentResolver.update(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, 
					values, 
					MediaStore.Video.Thumbnails.VIDEO_ID + " = "+data.mThumbId, null);
		}
		else
		{
			Log.e(TAG, "Content resolver is lost...");
		}
	}
	/**
	 * Inserts a new MINI_KIND thumbnail row from the entry's id, path and size. Unlike
	 * updateThumbNails, it does not check the resolver for null.
	 */
	public static void  insertThumbnail(ContentResolver contentResolver, VideoData data)
	{
		ContentValues values = null;
		values = new ContentValues();
		values.put(MediaStore.Video.Thumbnails.WIDTH, data.mWidth);
		values.put(MediaStore.Video.Thumbnails.HEIGHT, data.mHeight);
		values.put(MediaStore.Video.Thumbnails.VIDEO_ID, data.mId);
		values.put(MediaStore.Video.Thumbnails.DATA, data.mThumbData);
		values.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
		contentResolver.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
	}
	public ArrayList<String> getGroupNameList()
	{
		return mGroupNamesList;
	}
	public ArrayList<ArrayList<VideoData>> getGroupDataList()
	{
		return mGroupDataList;
	}
	/**
	 * The flag is set before the lists are cleared so that a fetch running on another thread stops
	 * at its next row check. Both getters return null afterwards.
	 */
	public void destroy()
	{
		mIsDestroyed = true;
		if(mGroupNamesList != null)
		{
			mGroupNamesList.clear();
			mGroupNamesList = null;
		}
		if(mGroupDataList != null)
		{
			mGroupDataList.clear();
			mGroupDataList = null;
		}
	}
}
