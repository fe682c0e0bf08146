/*
 * Adapts named groups of VideoData lists to an ExpandableListView, where each child row shows a
 * title and a thumbnail. getChildView first asks the BglBitmapKeeper for a cached bitmap. If there
 * is none, it shows a grey placeholder and queues a thumbnail job tagged with the row's packed
 * position. When a job finishes, onFinishedEx turns that position back into a visible row, sets
 * the bitmap there and caches it. The flag mIsNoData is shared by every getter; setDataSource sets
 * it and getGroupCount recomputes it. setLoadingThread must be called before thumbnails can load,
 * because no keeper exists until then.
 */
package com.sylerex.videoviewer3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.sylerex.videoviewer3d.controller.VideoConstants;
import com.sylerex.videoviewer3d.data.VideoDataHelper.VideoData;
import com.sylerex.videoviewer3d.util.GroupItemView;
import com.sylerex.videoviewer3d.util.VideoItemView;
import com.sylerex.videoviewer3d_free.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableListDataAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "ExpandableListDataAdapter";

	/**
	 * Once more than this many bitmaps are cached, finished thumbnails are destroyed instead of
	 * stored.
	 */
	private static final int MAX_CACHE = 500;
	private ArrayList<String> mGroupNameList = null;
	private ArrayList<ArrayList<VideoData>> mGroupDataList = null;
	private HashMap<Long,VideoItemView> mItemList = new HashMap<Long,VideoItemView>();
	private BglBitmapKeeper mBitmapKeeper;
	
	private boolean mIsNoData = false;
	private static final boolean SHOW_LOG = false;
	
	private Context mContext;
	private Drawable mNormalIcon;
	private Drawable mPressIcon;
	private Drawable mNormalBackground;
	private Drawable mPressBackground;
	private Drawable mNormalArrow;
	private Drawable mPressArrow;

	/**
	 * One grey placeholder shared by every row that is still waiting for its thumbnail.
	 */
	private Bitmap mDefaultImageBitmap;
	private ExpandableListView mListView = null;

	public ExpandableListDataAdapter(Context context) {
		super();
		
		mContext = context;
		mNormalIcon = context.getResources().getDrawable(R.drawable.group);
		mPressIcon = context.getResources().getDrawable(R.drawable.groupp);
		mNormalBackground = context.getResources().getDrawable(R.drawable.listitem);
		mPressBackground = context.getResources().getDrawable(R.drawable.listitemp);
		mNormalArrow = context.getResources().getDrawable(R.drawable.arrow);
		mPressArrow = context.getResources().getDrawable(R.drawable.arrowp);
		createDefaultImage();
	}
	
	
	private void createDefaultImage(){
		if(mDefaultImageBitmap == null){
			// Same size as the real thumbnails, in RGB_565 with no alpha, filled with opaque grey
			// below.
			mDefaultImageBitmap = Bitmap.createBitmap(VideoConstants.LIST_THUMB_WIDTH,VideoConstants.LIST_THUMB_HEIGHT,Bitmap.Config.RGB_565);
			
			Canvas cc = new Canvas();
			cc.setBitmap(mDefaultImageBitmap);
			cc.drawColor(0xff666666);
		}
	}
	
	/**
	 * ArrayList.clone is shallow: the outer lists are copied, but the inner VideoData lists and
	 * their items are shared with the caller.
	 */
	public void setDataSource(ArrayList<String> grouplist, 
			ArrayList<ArrayList<VideoData>> datalist){
		// Set first so null input reports no data, even though the previous lists stay referenced.
		mIsNoData = true;
		if(grouplist != null && datalist != null){
			mGroupNameList = (ArrayList<String>) grouplist.clone();
			mGroupDataList = (ArrayList<ArrayList<VideoData>>) datalist.clone();
			if(mGroupDataList != null && ! mGroupDataList.isEmpty()){
				mIsNoData = false;
			}
			else{
				mIsNoData = true;
			}
		}
	}
	
	/**
	 * Builds a fresh keeper and destroys the old one's maps, so cached thumbnails and pending job
	 * records start empty.
	 */
	public void setLoadingThread(LoadingThread loadingThread){
     
		if(mBitmapKeeper != null){
			mBitmapKeeper.destroy();
			mBitmapKeeper = null;
		}
		
		mBitmapKeeper = new BglBitmapKeeper(loadingThread);
	}

	/**
	 * The exact-match check gates the lookup. The loop then takes the entry of that very name, so
	 * names that differ only in case keep their own lists.
	 */
	private ArrayList<VideoData> getListByName(String name) {
		if (!mIsNoData) {
			if (mGroupNameList.contains(name)) {
				int index = -1;
				for (int i = 0; i < mGroupNameList.size(); i++) {
					if (mGroupNameList.get(i).equals(name)) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					return mGroupDataList.get(index);
				}
			}
		}
		return null;
	}

	
	/**
	 * There is no group bounds check here, so a bad group position throws
	 * IndexOutOfBoundsException; getChildView catches it.
	 */
	private VideoData getVideoData(int groupPosition, int childPosition) throws IndexOutOfBoundsException {
		if (!mIsNoData) {
			ArrayList<VideoData> list;
			list = getListByName(mGroupNameList.get(groupPosition));
			if (list != null) {
				if (childPosition >= 0 && childPosition < list.size()) {
					return list.get(childPosition);
				}
			}
		}
		return null;
	}
	
	private String getChildName(int groupPosition, int childPosition) {
		if (!mIsNoData) {
			if(isPostitionIndexInBoundary(groupPosition)){
				ArrayList<VideoData> list;
				list = getListByName(mGroupNameList.get(groupPosition));
				if (list != null) {
					if (childPosition >= 0 && childPosition < list.size()) {
						VideoData data = list.get(childPosition);
						String mTitle = data.mTitle;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String title = null;
		if (!mIsNoData) {
			if(isPostitionIndexInBoundary(groupPosition)){
				ArrayList<VideoData> list;
				list = getListByName(mGroupNameList.get(groupPosition));
				if (list != null) {
					if (childPosition >= 0 && childPosition < list.size()) {
						return list.get(childPosition);
					}
				}
			}
		}
		return title;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		long id = 0;
		if (!mIsNoData) {
			if(isPostitionIndexInBoundary(groupPosition)){
				ArrayList<VideoData> list;
				list = getListByName(mGroupNameList.get(groupPosition));
				if (list != null) {
					if (childPosition >= 0 && childPosition < list.size()) {
						return list.get(childPosition).mId;
					}
				}
			}
		}
		return id;
	}

	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		VideoItemView ti = null;
		if(mListView == null){
			// The list is remembered so finished jobs can map their packed position back to an
			// on-screen row.
			mListView = (ExpandableListView) parent;
		}
		if ( ! mIsNoData ) {
			VideoData data = null;
			try{
				data = getVideoData(groupPosition,childPosition);
			}
			catch(Exception e){
				if(SHOW_LOG)
					e.printStackTrace();
			}
			
			if (convertView != null) {
				ti = (VideoItemView) convertView;
			} else {
				ti = (VideoItemView) LayoutInflater.from(mContext).inflate(
						R.layout.videoitem, parent, false);
				ti.loadLayout(mContext);
			}
			
			//setevenimagebackground
			if((childPosition % 2) == 0){
				ti.setEvenImageBackground();
			}
			else{
				ti.setOddImageBackground();
			}
			if(data != null){
				long id = data.mId;
				ti.setData(data);
				ti.setText(data.mTitle);
				
				// Packs group and child into one long that becomes the job's tag.
				long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				
				Bitmap newBitmap = null;
				if(  mBitmapKeeper != null){
					newBitmap = mBitmapKeeper.getBitmap(id);
				}
				// A null here means the bitmap was never loaded or its soft reference was cleared;
				// both cases queue a load.
				if(newBitmap != null && ! newBitmap.isRecycled()){	
					ImageView image = ti.getImageView();
					image.setImageBitmap(newBitmap);
				}
				else{
					if(mDefaultImageBitmap != null){
						ImageView image = ti.getImageView();				
						image.setImageBitmap(mDefaultImageBitmap);
					}
					
					if(mBitmapKeeper != null){
						// The keeper ignores an id that already has a job, so binding the same row
						// again while it loads queues nothing new.
						mBitmapKeeper.addRunnable(id,data,packedPosition);
					}
				}
			}
		}
		return ti;
	}
	
	
	private boolean isPostitionIndexInBoundary(int groupposition){
		if(groupposition >= 0 && groupposition < mGroupNameList.size()){
			return true;
		}
		return false;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int number = 0;
		if ( ! mIsNoData ){
			if(isPostitionIndexInBoundary(groupPosition)){
				String gpname = mGroupNameList.get(groupPosition);
				if (gpname != null) {
					ArrayList<VideoData> list = getListByName(gpname);
					if (list != null) {
						number = list.size();
					}
				}
			}
		}
		return number;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (!mIsNoData ) {
			if(isPostitionIndexInBoundary(groupPosition)){
				return mGroupNameList.get(groupPosition);
			}
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		int number = 0;
		// Recomputed from the group names alone. Once this runs, a non-empty name list counts as
		// data even when the data list was empty.
		mIsNoData = false;
		if (mGroupNameList != null && ! mGroupNameList.isEmpty()) {
			number = mGroupNameList.size();
		} else {
			mIsNoData = true;
		}
		return number;
	}

	@Override
	public long getGroupId(int groupPosition) {
		long id = 0;
		// Gives -1 with no data, otherwise the group position itself.
		if (mIsNoData) {
			id = -1;
		} else {
			id = groupPosition;
		}
		return id;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupItemView gi = null;
		if(mListView == null){
			mListView = (ExpandableListView) parent;
		}
		if (!mIsNoData ) {
			String group = (String) getGroup(groupPosition);
			if (convertView != null) {
				gi = (GroupItemView) convertView;
				// A recycled row is collapsed, then set to the current expanded state below.
				gi.collapse();
			} else {
				gi = (GroupItemView) LayoutInflater.from(mContext).inflate(
						R.layout.groupitem, parent, false);
				gi.loadLayout(mContext);
				gi.setBackgroundDrawable(mNormalBackground, mPressBackground);
				gi.setIcongroundDrawable(mNormalIcon, mPressIcon);
				gi.setArrowDrawable(mNormalArrow, mPressArrow);
			}
			if (isExpanded) {
				gi.expand();
			} else {
				gi.collapse();
			}
			
			try{
				// The count is read by position from mGroupDataList, not through getListByName. On
				// any exception the row keeps its earlier text.
				String display = group + " (" + mGroupDataList.get(groupPosition).size() + ")";
				gi.setText(display);
			}
			catch(Exception e){
				e.getStackTrace();
			}
		}
		return gi;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
		
	/**
	 * Afterwards there is no keeper and no placeholder, so lookups, job queueing and
	 * restoreDefaultBitmap all do nothing.
	 */
	public void destroy() {
		if (mBitmapKeeper != null) {
			mBitmapKeeper.destroy();
			mBitmapKeeper = null;
		}
		if (mItemList != null) {
			mItemList.clear();
			mItemList = null;
		}
		if(mDefaultImageBitmap != null){
			mDefaultImageBitmap.recycle();
			mDefaultImageBitmap = null;
		}
	}

	
	public void restoreDefaultBitmap(VideoItemView item){
		
		Bitmap bitmap = mDefaultImageBitmap;
		if(bitmap != null && ! bitmap.isRecycled()){
			ImageView image =  item.getImageView();
			image.setImageBitmap(bitmap);
		}	
	}
		
	/**
	 * Returns the row only while it is on screen. For example, flat position 12 with first visible
	 * 9 gives child 3. Positions off screen give an out-of-range index, for which getChildAt
	 * returns null.
	 */
	private View getVisibleListItemView(long packagePosition){
		View view = null;
		if(mListView != null){
			try{
				int listPostion = mListView.getFlatListPosition(packagePosition);
				int firstPos = mListView.getFirstVisiblePosition();
				int childindex = listPostion - firstPos;
				view = mListView.getChildAt(childindex);
			}
			catch(Exception e){
			if(SHOW_LOG){
				e.printStackTrace();
				}
			}
		}
		return view;
	}
	
	/**
	 * Called with a finished job. It marks the video unsupported when no bitmap was made, fills a
	 * visible row through onFinished, and caches the bitmap of a row that has scrolled away.
	 * Finished jobs of any other type are destroyed.
	 */
	public void onFinishedEx(VideoRunnable r){	
		if(r != null){
			if(r instanceof ThumbnailRunnable){
				ThumbnailRunnable tr = (ThumbnailRunnable)r;
				VideoData data = tr.getData();
				// Expects the packed position set by the three-argument addRunnable.
				long packedPosition = ((Long) tr.getTag()).longValue();
				
				View view = getVisibleListItemView(packedPosition);
				
				if(data != null){
					if(tr.getBitmap() == null){
						data.mIsUnSupport = true;
					}
					else{
						data.mIsUnSupport = false;
					}
				}

				if(view != null){
					if(view instanceof VideoItemView){
						VideoItemView ti = (VideoItemView)view;
						onFinished(ti,tr);
					}
					else{
						// The view at that index is not a video row, so the result is discarded.
						r.destroy();
					}
				}
				else{
					// The row is off screen, so the bitmap is cached for the next bind. addBitmap
					// ignores a null bitmap, so a failed job only leaves the unsupported flag.
					addToQueue(tr);
				}
			}
			else{
				r.destroy();
			}
		}
	}	

	public void onFinished(VideoItemView item, ThumbnailRunnable tr){
		// Stays -1 when there is no keeper, which sends the job down the destroy branch.
		int currentCache = -1;
		if(mBitmapKeeper != null){
			currentCache = mBitmapKeeper.getBitmapCount();
		}

		// For example, 501 cached bitmaps makes the job be destroyed, while 500 still lets it
		// cache.
		if (currentCache < 0 || currentCache > MAX_CACHE) {
			tr.destroy();
			// Not cached, so the row may queue the job again when it is shown.
			removeRunnable((int) tr.getData().mId);
		} else {
			long mId = tr.getData().mId;
			Bitmap bitmap = tr.getBitmap();

			// A null or recycled bitmap leaves the placeholder in the row and caches nothing.
			if (bitmap != null && !bitmap.isRecycled()) {
				ImageView image = item.getImageView();
				image.setImageBitmap(bitmap);
				addToQueue(tr);
			}
		}
	}
	
	public void removeRunnable(int id) {
		if (mBitmapKeeper != null) {
			mBitmapKeeper.removeRunnable(id);
		}
	}

	public void addRunnable(long id, VideoData data, long packedPosition) {
		if (mBitmapKeeper != null) {
			mBitmapKeeper.addRunnable(id, data, packedPosition);
		}
	}
	public void removeFromQueue(long id) {
	}

	/**
	 * The keeper keeps the first bitmap stored for an id and rejects null or recycled ones.
	 */
	public void addToQueue(ThumbnailRunnable tr) {
		if (mBitmapKeeper != null) {
			mBitmapKeeper.addBitmap(tr.getData().mId, tr.getBitmap());
		}
	}
}
