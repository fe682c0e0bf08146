/*
 * Runs the video browsing scene, which keeps a 3D thumbnail viewer and an expandable list in step
 * and drives both with handler messages. onCreated builds the flip transition, the
 * sub-controllers, the thumbnail loading manager and the list loading thread, shows a placeholder,
 * then posts MSG_BUSY. That message makes freshData start a VideoDataKeeper. Its listener stores
 * the new group and video lists and posts MSG_CHECKDATA, which rebuilds the viewer or falls back
 * to the no-data state. handleMessage copies each scene message code to a main-looper handler,
 * where mUICallback updates the list and the UI controller. List clicks start VideoPlayerActivity
 * at once, while viewer clicks first run the flip animation and play on MSG_PLAY_VIDEO.
 */
package com.sylerex.videoviewer3d.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.BGLAppScene;
import com.sylerex.minibgl.util.scene.BGLAppScenesConductor;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.data.ExpandableListDataAdapter;
import com.sylerex.videoviewer3d.data.LoadingManager;
import com.sylerex.videoviewer3d.data.LoadingThread;
import com.sylerex.videoviewer3d.data.VideoDataHelper;
import com.sylerex.videoviewer3d.data.VideoDataKeeper;
import com.sylerex.videoviewer3d.data.VideoRunnable;
import com.sylerex.videoviewer3d.util.BGLVideoObject;
import com.sylerex.videoviewer3d.util.FlipTransition;
import com.sylerex.videoviewer3d.util.VideoItemView;
import com.sylerex.videoviewer3d_free.EntranceActivity;
import com.sylerex.videoviewer3d_free.R;
import com.sylerex.videoviewer3d_free.VideoPlayerActivity;
import com.sylerex.widget.viewer.BaseObjectViewerAdapter;
import com.sylerex.widget.viewer.OnItemClickListener;
import com.sylerex.widget.viewer.Viewer;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the loading manager's listener, for focus changes, and as the viewer's item click
 * listener.
 */
public class VideoRootController extends BGLAppScene implements
		LoadingManager.Listener, OnItemClickListener {

	private final static String TAG = "VideoRootController";
	private final static boolean SHOW_LOG = true;

	private BglInt mViewerPosition = new BglInt();

	/**
	 * Frame models for the flip transition, loaded by initFlipTransition from the archive in
	 * VideoConstants.B3Z_FILE and handed over in this array order.
	 */
	private static final String[] TRANSITION_B3D = { "TURN01.B3D", "TURN02.B3D",
			"TURN03.B3D", "TURN04.B3D", "TURN05.B3D", "TURN06.B3D",
			"TURN07.B3D", "TURN08.B3D", "TURN09.B3D", "TURN10.B3D",
			"TURN11.B3D", "TURN12.B3D", "TURN13.B3D", "TURN14.B3D",
			"TURN15.B3D", "TURN16.B3D", "TURN17.B3D", "TURN18.B3D",
			"TURN19.B3D", "TURN20.B3D", "TURN21.B3D" };

	/**
	 * The activity must be an EntranceActivity. The scene handler is registered with the UI
	 * controller so that UI events come back as scene messages, and the list gets its click
	 * listeners straight away.
	 */
	public VideoRootController(BGLScenesConductor conductor) {
		super(conductor);
		mUIHandler = new Handler(Looper.getMainLooper(), mUICallback);

		mActivitty = (EntranceActivity) getAppConductor().getActivity();
		mUIController = mActivitty.getUIController();
		mUIController.setListener(getHandler());
		mListView = mActivitty.getExpandableLayoutController().getListView();
		
		mListView.setSelection(0);	
		mListView.setOnChildClickListener(mChildClickListener);
		mListView.setOnGroupClickListener(mGroupClickListener);
	}
	
	/**
	 * Path waiting to be played. Click handlers set it, and every caller of playVideo sets it back
	 * to null after the call.
	 */
	private String mPlayFilename;
	
	public void setPlayVideoFile(String filename) {
		mPlayFilename = filename;
	}
	
	private int mState;
	/**
	 * Same setup as the other constructor, passing the layout attributes to the base scene.
	 */
	public VideoRootController(BGLScenesConductor conductor, AttributeSet attrs) {
		super(conductor, attrs);
		mUIHandler = new Handler(Looper.getMainLooper(), mUICallback);

		mActivitty = (EntranceActivity) getAppConductor().getActivity();
		mUIController = mActivitty.getUIController();
		mUIController.setListener(getHandler());
		mListView = mActivitty.getExpandableLayoutController().getListView();
		
		mListView.setSelection(0);
		mListView.setOnChildClickListener(mChildClickListener);
		mListView.setOnGroupClickListener(mGroupClickListener);
	}

	
	public void systemMessage(int message) {
	}
	
	/**
	 * Runs on the scene handler and ignores every message once the scene is finished or destroyed.
	 * Each message is first re-sent to mUIHandler, then handled by the switch below, then passed
	 * to the viewer and portrait controllers, so one code can act in all four places.
	 */
	@Override
	public void handleMessage(Message message) {
		if (mIsFinished || mIsSceneDestroy) return;
		mState  = message.what;
		// Only the what code is copied; arg1, arg2 and obj are not passed to the UI side.
		mUIHandler.sendEmptyMessage(message.what);

		switch (message.what) {
		default:
			break;
		// Clears the animation lock that onItemClick checks, resumes thumbnail loading and hides
		// the flip frames, so the viewer can be clicked again.
		case VideoConstants.MSG_IDLE:
			if (SHOW_LOG) Log.d(TAG, "MSG_IDLE");
			mIsPlayAnimation = false;
	
			if (mViewerLoadingManager != null) {
				mViewerLoadingManager.resume();
			}
			if (mFlipTransition != null) {
				mFlipTransition.setVisibile(0);		
			}
			
			break;
		case VideoConstants.MSG_BUSY:
			if (SHOW_LOG) Log.d(TAG, "MSG_BUSY");
			freshData();
			break;
		// Only the first press posts MSG_BACK. mIsBackPressed goes back to false only in MSG_EXIT,
		// so later presses before that send nothing.
		case VideoConstants.MSG_BACK_PRESSED:
			if (!mIsBackPressed) {
				getHandler().sendEmptyMessage(VideoConstants.MSG_BACK);
				mIsBackPressed = true;
			}
			break;
		case VideoConstants.MSG_EXIT:
			mIsFinished = true;
			getAppConductor().getActivity().finish();
			mIsBackPressed = false;
			break;
		// Posted by mDataFetchListener once mNewDataList holds the keeper's result. Empty or null
		// data gives the placeholder adapter, a hidden viewer and MSG_NODATA. Otherwise the viewer
		// is rebuilt and MSG_IDLE follows. mIsFreshingData is cleared in both cases, even when the
		// viewer is null, so the next MSG_BUSY can start a new refresh.
		case VideoConstants.MSG_CHECKDATA:
			if (SHOW_LOG) Log.d(TAG, "MSG_CHECKDATA");
			mIsNodata = false;
			if (mVideoViewer != null) {
				if (mNewDataList == null || mNewDataList.isEmpty()) {

					clearViewer();
					
					createEmptyItem();
					
					mVideoViewer.setVisibility(false);
					mIsNodata = true;
					getHandler().sendEmptyMessage(VideoConstants.MSG_NODATA);

				} else {
					mVideoViewer.setVisibility(true);

					clearViewer();
					updateViewer();	
					getHandler().sendEmptyMessage(VideoConstants.MSG_IDLE);
				}
			}

			mIsFreshingData = false;
			break;
		// Thumbnail loading stays paused until MSG_IDLE after the refresh.
		case VideoConstants.MSG_STORAGE_STOP_SCAN:
			if (mViewerLoadingManager != null) {
				mViewerLoadingManager.pause();
			}
			
			// retry later while a data refresh is still running
			if (!mIsFreshingData) {
				getHandler().sendEmptyMessageDelayed(VideoConstants.MSG_BUSY, 500);
			} else {
				getHandler().sendEmptyMessageDelayed(VideoConstants.MSG_STORAGE_STOP_SCAN, 300);	
			}
			break;
		// Pauses thumbnail loading while the flip animation runs.
		case VideoConstants.MSG_TRANSITION:
			 if (mViewerLoadingManager != null) {
				 mViewerLoadingManager.pause();
			 }
			break;
		// Plays here only when mIsPlayVideo is still false. After a viewer click the flag is
		// already true, so this branch skips and the UI callback's MSG_PLAY_VIDEO case calls
		// playVideo instead. Either way the flip layer is removed and MSG_IDLE follows after 750
		// ms, which resumes loading and re-enables list clicks.
		case VideoConstants.MSG_PLAY_VIDEO:
				if (mPlayFilename != null && !mIsPlayVideo) {
					mIsPlayVideo = true;
					playVideo(mPlayFilename);
					mPlayFilename = null;
				}
					
				removeLayerController(mFlipTransition);
		
				getHandler().sendEmptyMessageDelayed(VideoConstants.MSG_IDLE, 750);
			break;
		// Applies a focus index recorded by a list group click or onFocusChange to the loading
		// manager once, then drops it.
		case VideoConstants.MSG_SWITCH_LAND:
			if (mIsNeedUpdateFocusIndex) {
				Log.e(TAG, "MSG_SWITCH_LAND");
				if (mVideoViewer != null) {
					Log.e(TAG, "MSG_SWITCH_LAND Focus = " + mNextFocusIndex);
					mViewerLoadingManager.resetFocusIndex(mNextFocusIndex);
					mNextFocusIndex = -1;
				}
				mIsNeedUpdateFocusIndex = false;
			}
			break;
		}
		
		if (mViewerController!= null) {
			mViewerController.handleBGLMessage(message);
		}
		
		if (mPortraitController!= null) {
			mPortraitController.handleBGLMessage(message);
		}
	}

	@Override
	public void control() {
		super.control();
		
		if (mViewerController != null) {
			mViewerController.control();
		}
		
		if (mPortraitController != null) {
			mPortraitController.control();
		}
	}
	
	/**
	 * Maps a viewer position to its group, collapses every list group, expands only that one and
	 * scrolls to it if its row is on screen. mGroupSelectIndex and mIsCollapse are updated so that
	 * the next click on that group collapses it.
	 */
	public void onViewerFocusChange(int focusIndex) {

		if (mViewerAdapter != null) {
			int groupIndex = -1;
			// The group of the focused viewer position. A position outside the lists gives -1 and
			// nothing changes.
			android.util.Pair<Integer, Integer> item = mVideoViewer.getItemIndexFromPosition(focusIndex);
			if (item != null) {
				groupIndex = item.first;
			}

			try {
				if (SHOW_LOG) Log.v(TAG, "onViewerFocusChange=" + focusIndex + ", groupIndex=" + groupIndex);
				
				if (groupIndex >= 0 && mListView != null) {
					// Same lock as updateExpandableView, so the adapter is not swapped while
					// groups are being expanded here.
					synchronized (mListView) {
						int count;
						try {
							// getCount counts flat rows, with every group header plus the expanded
							// children, so the loop reaches each group index.
							count = mListView.getCount();

							for (int i = 0; i < count; i++) {
								mListView.collapseGroup(i);
							}

							mListView.expandGroup(groupIndex);
							setSelectionEx(groupIndex);
							mIsCollapse = false;
							mGroupSelectIndex = groupIndex; 

						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}
		} catch(Exception e) {
			e.printStackTrace();
		}}
	}
	
	@Override
	public void render3D() {
		super.render3D();
	}

	@Override
	public void renderBackgroundImage() {
		super.renderBackgroundImage();
	}

	@Override
	public void renderImage() {
		super.renderImage();
	}


	/**
	 * Lists the viewer currently shows. updateViewer makes them the very same objects as the mNew
	 * lists, with no copy.
	 */
	private ArrayList<String> mGroupNameList = new ArrayList<String>();
	private ArrayList<ArrayList<VideoDataHelper.VideoData>> mDataList 
							= new ArrayList<ArrayList<VideoDataHelper.VideoData>>();
	/**
	 * Written by the data keeper listener and read on both handlers, hence volatile.
	 */
	private volatile ArrayList<String> mNewGroupNameList = new ArrayList<String>();
	private volatile ArrayList<ArrayList<VideoDataHelper.VideoData>> mNewDataList 
							= new ArrayList<ArrayList<VideoDataHelper.VideoData>>();
	
	/**
	 * Runs on the UI thread for MSG_CHECKDATA and MSG_ENTER. The shallow clones give the list
	 * adapter its own outer lists, so clearViewer emptying the shared lists later does not empty
	 * the list. The adapter is made once and bound to the list loading thread. After each update
	 * the list is reset to group 0, selected and expanded.
	 */
	private void updateExpandableView() {

		if (mNewDataList != null && mNewGroupNameList != null) {
			ArrayList<ArrayList<VideoDataHelper.VideoData>> datalist = (ArrayList<ArrayList<VideoDataHelper.VideoData>>) 
					mNewDataList.clone();
			ArrayList<String> groupNamelist = (ArrayList) mNewGroupNameList.clone();
			
			synchronized (mListView) {
				if (mAdapter == null) {
					mAdapter = new ExpandableListDataAdapter(mActivitty);
					mAdapter.setLoadingThread(mListViewLoadingThread);
				}
				
				// A null or empty name list clears the adapter instead of showing stale groups.
				if (groupNamelist != null && !groupNamelist.isEmpty())  {
				
					mAdapter.setDataSource(groupNamelist, datalist);

					Log.d(TAG, "updateExpandableView ..." + groupNamelist.size());	
				} else {
					Log.d(TAG, "updateExpandableView ..." + null);
					mAdapter.setDataSource(null, null);
				}

				if (mListView != null) {
					mListView.setAdapter(mAdapter);
					mListView.setSelectedGroup(0);
					mListView.expandGroup(0);
					mGroupSelectIndex = 0;
					mIsCollapse = false;
					mAdapter.notifyDataSetChanged();
				}
				
				mAdapter.notifyDataSetChanged();
					
			}
		}
	}
	
	public ExpandableListView getExpandableView()
	{
		return mListView;
	}
	
	/**
	 * Set before playVideo is called and cleared by playVideo itself. While it is set, list clicks
	 * return false and no new playback starts.
	 */
	private boolean mIsPlayVideo = false;

	/**
	 * Does nothing unless mIsPlayVideo is set. It starts VideoPlayerActivity with the file Uri as
	 * data, but only if the file exists. The flag is cleared whether or not the activity started,
	 * so a missing file just lets the next click try again.
	 */
	public void playVideo(String filename) {

		if (mIsPlayVideo) {
			String path = filename;
			try {
				if (path != null && path.length() != 0) {
					
					Log.d(TAG, "Source name = " + path);
					
					File file = new File(path);
					if (file != null && file.exists()) {
						Uri data = Uri.fromFile(file);
						Intent intent = new Intent();
						intent.setData(data);
						intent.setClass(getAppConductor().getActivity(),
								VideoPlayerActivity.class);
						try {
							mActivitty.startActivityForResult(intent, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			mIsPlayVideo = false;
		}
	}

	
	/**
	 * Same as playVideo, but the path goes in the "Filename" extra instead of the intent data.
	 */
	public void playVideoEx(String filename) {

		if (mIsPlayVideo) {
			String path = filename;
			try {
				if (path != null && path.length() != 0) {
					
					Log.d(TAG, "Source name = " + path);
					
					File file = new File(path);

					if (file != null && file.exists()) {

						Intent intent = new Intent();
						intent.putExtra("Filename", path);
						intent.setClass(getAppConductor().getActivity(),
								VideoPlayerActivity.class);
						try {
							mActivitty.startActivityForResult(intent, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
		
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			mIsPlayVideo = false;
		}
	}
	
	private Handler mUIHandler = null;
	private Viewer mVideoViewer = null;

	public Viewer getVideoViewer() {
		return mVideoViewer;
	}

	@Override
	public void onFinalization() {

	}
	
	/**
	 * Creates the viewer hidden on layer 0 and extracts the archive whose path is stored in
	 * VideoConstants.B3Z_FILE. onCreated, the adapters and initFlipTransition all read
	 * mVideoViewer and that path, so this must run first.
	 */
	@Override
	public void onInitialization() {
		mVideoViewer = new Viewer(this, null);
		mVideoViewer.setVisibility(false);
		mVideoViewer.setAdapter(mViewerAdapter);
		addLayerController(mVideoViewer, 0);
		
		VideoConstants.B3Z_FILE = getBGTAssets().prepareAssetFile("VIDEOPLAYER.ZIP");
		
		mPortraitController = new PortraitViewController(this);
	}
	
	private ExpandableListDataAdapter mAdapter;
	private VideoDataKeeper mVideoDataKeep;

	private VideoViewerController mViewerController;
	private PortraitViewController mPortraitController;
	
	private boolean mIsBackPressed = false;
	
	private FlipTransition mFlipTransition = null;
	private EntranceActivity mActivitty;
	private UIController mUIController;
	private boolean mIsPlayAnimation = false;
	private BGLWorld mWorld;

	private BGLCamera mCamera;
	
	
    /**
     * One group with one non-clickable object, shown while loading and when there is no data.
     */
    private void createEmptyItem() {

		mVideoViewer.setAdapter(mEmptyAdapter);
    	
    }
    
	private VideoDataKeeper mDataKeeper 
					= null;

	private LoadingManager mViewerLoadingManager = null;
	/**
	 * Starts at most one refresh at a time: mIsFreshingData stays true until MSG_CHECKDATA is
	 * handled. An older keeper is cancelled before a new one starts. The new one reports on the
	 * scene handler and through mDataFetchListener.
	 */
	private void freshData() {
		Log.e(TAG, "freshData() START");
			if (!mIsFreshingData) {
				mIsFreshingData = true;
			
			if (mViewerLoadingManager != null) {
				mViewerLoadingManager.pause();
			}				
			
			if (mDataKeeper != null) {
				mDataKeeper.setCancel();
				mDataKeeper = null;
			}
			mDataKeeper  = new VideoDataKeeper(getAppConductor().getActivity(),
					getHandler(), mDataFetchListener);
			mDataKeeper.start();
		}
	}
	
	@Override
	public void onCreated() {

		mFlipTransition = new FlipTransition(this);
		
		initFlipTransition(mVideoViewer.getBGLWorld());
		
		mViewerController = new VideoViewerController(this);
		// Applies the current orientation at once. Any MSG_SWITCH_LAND posted here is handled only
		// after this method returns, when the loading manager exists.
		onConfigurationChanged(getConductor().getConfiguration());
		
		mViewerLoadingManager = new LoadingManager(mActivitty);
		mViewerLoadingManager.setListener(this);
		mVideoViewer.setVisibleRangeChangedListener(mViewerLoadingManager);
		mViewerLoadingManager.pause();
		
		mListViewLoadingThread = new LoadingThread(mActivitty, mUIHandler, mListViewLoadingThreadCallback);
		mListViewLoadingThread.start();
	
		clearViewer();
	
		createEmptyItem();

		getHandler().sendEmptyMessage(VideoConstants.MSG_BUSY);

		mVideoViewer.addOnItemClickListener(this);
		
		mIsFinished = false;
		mIsSceneDestroy = false;
	}

	@Override
	public BGLAppScenesConductor getAppConductor() {
		return super.getAppConductor();
	}

	@Override
	public Handler getHandler() {
		return super.getHandler();
	}

	@Override
	public void onRestoreResources() {
	}
	
	public LoadingManager getViewLoadingManager() {
		return mViewerLoadingManager;
	}

	/**
	 * Builds a viewer object from the named model and labels it with a group name.
	 */
	private BGLVideoObject createTitleObject(BGLWorld world, String b3dname, String groupname) {
		BGLVideoObject view = new BGLVideoObject(world, b3dname, true);
		view.setGroupName(groupname);
		return view;
	}

	private ArrayList<String> mUnSupportFormatList = new ArrayList<String>();

	/**
	 * The new adapter wraps the mNew lists directly. The camera is reset, and the loading manager
	 * is re-linked and resumed. The current-list fields then point at those same lists even when
	 * they are empty. clearViewer empties them on the next MSG_CHECKDATA, which is why it detaches
	 * the adapter first.
	 */
	private void updateViewer() {
		Log.e(TAG, "Update viewer");

		ArrayList<String> GroupNameList = mNewGroupNameList;
		ArrayList<ArrayList<VideoDataHelper.VideoData>> dataList = mNewDataList;
		if (GroupNameList != null && !GroupNameList.isEmpty()) {
			mViewerAdapter = new ViewerAdapter(GroupNameList, dataList);
			mVideoViewer.setAdapter(mViewerAdapter);
			mVideoViewer.setDefaultCameraPosition();

			if (mViewerLoadingManager != null) {
				mViewerLoadingManager.setViewer(mVideoViewer);
				mViewerLoadingManager.setListener(this);
				mViewerLoadingManager.resume();
			}
			
		}
		
		mGroupNameList = mNewGroupNameList;  
		mDataList = mNewDataList;
		
	}

	/**
	 * Called in onCreated and before every rebuild. Loading is paused and unlinked and the adapter
	 * detached before the lists are cleared, so nothing reads them while they empty.
	 */
	private void clearViewer() {
		if (SHOW_LOG) Log.d(TAG, "clearViewer()");
		

		if (mViewerLoadingManager != null) {
			mViewerLoadingManager.pause();
			mViewerLoadingManager.setViewer(null);
		}
		
		mVideoViewer.setAdapter(null);
		
		if (mGroupNameList != null) {
			mGroupNameList.clear();
			mGroupNameList = null;
		}

		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
	}

	/**
	 * Written on the scene handler in MSG_CHECKDATA and read by the UI callback in
	 * MSG_SWITCH_PORT, hence volatile.
	 */
	private volatile boolean mIsNodata = false;
	private boolean mIsFinished = false;
	private boolean mIsSceneDestroy = false;
	@Override
	public void onDestroy() {
		mIsSceneDestroy = true;
	
		if (mDataKeeper != null) {
			mDataKeeper.release();
			mDataKeeper.interrupt();
			mDataKeeper = null;
		}

		if (SHOW_LOG) Log.e(TAG, "onSceneDestroy");
		if (mUIController != null) {
			mUIController = null;
		}
		
		if (mAdapter != null) {
			mAdapter.destroy();
			mAdapter = null;
		}
		
		if (mListView != null) {
			mListView = null;
		}
		
		if (mViewerController != null) {
			mViewerController.onDestroy();
		}
		
		if (mPortraitController != null) {
			mPortraitController.onDestroy();
		}
		
		if (mViewerLoadingManager != null) {
			mViewerLoadingManager.destroyManager();
			mViewerLoadingManager = null;
		}
		
		if (mListViewLoadingThread != null) {
			mListViewLoadingThread.toShutDown();
			mListViewLoadingThread = null;
		}
	
		if (mGroupNameList != null) {
			mGroupNameList.clear();
			mGroupNameList = null;
		}

		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
		
		if (mDefaultGrayBitmap != null && !mDefaultGrayBitmap.isRecycled()) {
			mDefaultGrayBitmap.recycle();
			mDefaultGrayBitmap = null;
		}
	}

	/**
	 * Maps group names and per-group video lists onto viewer slots. Slot 0 of each group is the
	 * title object, and slot n is video n-1 of that group. For example, a group with 3 videos has
	 * 4 slots, and slot 2 reads mData.get(g).get(1).
	 */
	class ViewerAdapter extends BaseObjectViewerAdapter {
		ArrayList<String> mNames;
		ArrayList<ArrayList<VideoDataHelper.VideoData>> mData;

		public ViewerAdapter(ArrayList<String> names,
				ArrayList<ArrayList<VideoDataHelper.VideoData>> videoData) {
			
			mNames = names;
			mData = videoData;
		}
		
		/**
		 * Returns null for the title slot and for any index past the lists, since the out-of-range
		 * exception is swallowed.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			VideoDataHelper.VideoData data = null;
			if (mData != null && (childPosition ) != 0) {
				try {
					data = mData.get(groupPosition).get(childPosition - 1);
				} catch (IndexOutOfBoundsException e) {
				}
			}

			return data;
		}

		@Override
		public BGLObject getChildItem(int groupPosition, int childPosition,
				BGLObject convertView) {
			BGLVideoObject obj = getVideoObject((BGLVideoObject) convertView);
			if (childPosition == 0) {
				String groupName = null;
				if (mNames != null && (mNames.size() - 1 >= groupPosition)) {
					groupName = mNames.get(groupPosition);
				}
				
				obj.setGroupName(groupName);
			} else {
				VideoDataHelper.VideoData data = (VideoDataHelper.VideoData) getChild(
						groupPosition, childPosition);

				obj.restoreResource();
		
				if (data.mBitmap != null && !data.mBitmap.isRecycled()) {
					obj.setBitmap(data.mBitmap);
					if (SHOW_LOG) Log.e(TAG, "bind item("+groupPosition+", "+childPosition+"), " + data.mDisplayName);
				}

				if (data.mTextBitmap != null && !data.mTextBitmap.isRecycled()) {
					obj.setTextBitmap(data.mTextBitmap);	
					data.setLoaded(true);
				}
			}
			
			return obj;
		}
		
		
		/**
		 * Reuses the given object or builds one from VideoConstants.B3D_NAME. The archive is
		 * selected only while building and reset to null afterwards.
		 */
		private BGLVideoObject getVideoObject(BGLVideoObject convertView) {
			BGLVideoObject obj = convertView;
		
			if (obj == null) {

				MiniBgl.bglSelectResourceFile(VideoConstants.B3Z_FILE);
				obj = new BGLVideoObject(mVideoViewer.getBGLWorld(),
								VideoConstants.B3D_NAME, true);
				MiniBgl.bglSelectResourceFile(null);
			}
			return obj;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			int viewType = 0;
			if (childPosition == 0) { // group view
				viewType = 0;
			} else {
				viewType = 1;
			}

			return viewType;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (mData != null) {
				return mData.get(groupPosition).size() + 1;
			}
			
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			Object gitem = null;
			if (mNames != null) {
				gitem = mNames.get(groupPosition);
			}
			
			return gitem;
		}

		@Override
		public int getGroupCount() {
			int groupcount = 0;
			if (mNames != null) {
				groupcount = mNames.size();		
			}
			return groupcount;
		}
		
		@Override
		public boolean isChildClickable(int groupPosition, int childPosition) {
			if (childPosition == 0) {
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Replaced in updateViewer. onItemClick reads it to find the video behind a clicked object.
	 */
	BaseObjectViewerAdapter mViewerAdapter = null;

	private boolean mIsFreshingData = false;
	private Object mLock = new Object();
	/**
	 * Called when the keeper's run finishes. It takes the lists from the current mDataKeeper and
	 * posts MSG_CHECKDATA. Nothing is posted once the scene has finished. mLock keeps two
	 * completions from interleaving their writes.
	 */
	private VideoDataKeeper.Listener mDataFetchListener = new VideoDataKeeper.Listener() {

		@Override
		public void onRunFinish() {
				synchronized (mLock) {
					if (!mIsFinished) {	
						mNewGroupNameList = mDataKeeper.getGroupNameList();
						mNewDataList = mDataKeeper.getDataList();
						getHandler().sendEmptyMessage(VideoConstants.MSG_CHECKDATA);
						
					}
				}
		}

	};
	
	private LoadingThread mListViewLoadingThread;
	/**
	 * A finished list load goes to the list adapter. When the scene is finished or no adapter
	 * exists yet, the runnable is destroyed instead.
	 */
	private LoadingThread.CallBack mListViewLoadingThreadCallback = new LoadingThread.CallBack() {
		@Override
		public void onDestroy() {
		}

		@Override
		public void onFinished(VideoRunnable runnable) {
			if (mIsFinished) {
				runnable.destroy();
			} else {
				if (mAdapter != null) {
					mAdapter.onFinishedEx(runnable);
				} else {
					runnable.destroy();
				}
			}
		}
	};
	
	/**
	 * Pending focus, set by list group clicks and onFocusChange. MSG_SWITCH_LAND consumes it on
	 * the viewer side and MSG_SWITCH_PORT on the list side.
	 */
	private volatile boolean mIsNeedUpdateFocusIndex = false;
	private volatile int mNextFocusIndex = -1;
	private volatile boolean mIsLandscape = true;
	
	/**
	 * Posts MSG_SWITCH_LAND. If a playback is already flagged, it plays mPlayFilename now and
	 * drops it.
	 */
	public void onSwitchLandscape() {
		Log.d(TAG, "onSwitchLandscape ");
		getHandler().sendEmptyMessage(VideoConstants.MSG_SWITCH_LAND);
		if (mIsPlayVideo) {
			playVideo(mPlayFilename);
			mPlayFilename = null;
		}
	}
	
	public void onSwitchPortrait() {
		Log.d(TAG, "onSwitchPortrait ");
		getHandler().sendEmptyMessage(VideoConstants.MSG_SWITCH_PORT);
		if (mIsPlayVideo) {
			playVideo(mPlayFilename);
			mPlayFilename = null;
		}
	}
	
	private boolean isPortrait (Configuration newConfig) {
		return newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfigs) {
		
		
		if (!isPortrait(newConfigs)) {
	        mIsLandscape = true;
			onSwitchLandscape();
		} else {
			mIsLandscape = false;
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					onSwitchPortrait();
				
					if (mPortraitController != null) {
						mPortraitController.onSurfaceChanged();
					}
				}
			});
		}

	}

	public boolean isNodata() {
		return mIsNodata;
	}
	

	/**
	 * Converts a packed list position to a child index among the rows on screen. For example, flat
	 * position 12 with first visible row 10 gives child 2. It returns null when the row is off
	 * screen or the lookup throws.
	 */
	private View getVisibleListItemView(long packedPostion) {
		View view = null;
		if (mListView != null) {
			try {
				int childPostion = mListView.getFlatListPosition(packedPostion) 
					- mListView.getFirstVisiblePosition();
					view = mListView.getChildAt(childPostion);
				
			} catch (Exception e) {
			}
		}
		return view;
	}
	
	private boolean mIsMounting = false;
	/**
	 * Last group chosen in the list, or -1 before any choice.
	 */
	private int mGroupSelectIndex = -1;

	/* Handling message regarding the UI part */
	public Handler.Callback mUICallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = false;
			if (!mIsSceneDestroy) {
				switch (msg.what) {
				default:
					break;
				// List clicks are disabled during a refresh, and MSG_IDLE restores them.
				case VideoConstants.MSG_BUSY:
					if (SHOW_LOG) Log.d(TAG, "ui  MSG_BUSY");
					if (mUIController != null) {
						mUIController.startCursor();
					}
					
					if (mListView != null) {
						mListView.setOnChildClickListener(null);
						mListView.setOnGroupClickListener(null);
					}
					break;
				case VideoConstants.MSG_IDLE:
					if (SHOW_LOG) Log.d(TAG, "ui  MSG_IDLE");
					if (mUIController != null) {
						mUIController.stopCursor();
						mUIController.hideNoData();
			        }
					if (mListView != null) {
						mListView.setOnChildClickListener(mChildClickListener);
						mListView.setOnGroupClickListener(mGroupClickListener);
					}
					break;
				case VideoConstants.MSG_PLAY_VIDEO:
					if (mPlayFilename != null) {
						playVideo(mPlayFilename);
						mPlayFilename = null;
					}
					// fall through
				case VideoConstants.MSG_EXIT:
					// After a play request this also runs: child clicks stay off until the
					// MSG_IDLE that the scene side posts 750 ms later.
					if (mListView != null) {
						mListView.setOnChildClickListener(null);
					}
					break;
				case VideoConstants.MSG_CHECKDATA:
					if (SHOW_LOG) Log.d(TAG, "ui MSG_CHECKDATA");
					updateExpandableView();
					break;
				case VideoConstants.MSG_ENTER:
					if (SHOW_LOG) Log.d(TAG, "ui  MSG_ENTER");
					updateExpandableView();
					break;
				case VideoConstants.MSG_BACK_PRESSED: {
					if (mIsLandscape) {
						mUIController.hideControllers();
					}
					} 
					break;

					
				case VideoConstants.MSG_SHOW_DIALOG:
					Log.e(TAG, "VideoConstants.MSG_SHOW_DIALOG");
					mUIController.showWarningDialog();
					break;
				case VideoConstants.MSG_TRANSITION:
					if (mUIController != null) {
						mUIController.hideWarningDialog();
						mUIController.hideControllers();
					}

					break;
					
				case VideoConstants.MSG_LISTINDEX_CHANGE: // expand group given in arg1
					if (mListView != null) {
						mListView.expandGroup(msg.arg1);
					}
					break;
					
				// Stops the busy cursor and shows the no-data view. The UI controller's
				// controllers end up hidden and its view visible.
				case VideoConstants.MSG_NODATA: {
					if (SHOW_LOG) Log.d(TAG, "MSG_NODATA  ...");
					if (mUIController != null) {
						mUIController.stopCursor();
				    
						 if (mIsLandscape) {
					        	mUIController.showControllers();
						}
	
					    mUIController.showNodata();
					    mUIController.hideControllers();
					    mUIController.setVisibility(View.VISIBLE);
					}
				} break;
				case VideoConstants.MSG_SWITCH_LAND: // switch UI to landscape
					mActivitty.getExpandableLayoutController().setVisibilty(View.INVISIBLE);
					mUIController.setVisibility(View.VISIBLE);
					break;
				case VideoConstants.MSG_SWITCH_PORT: { // switch UI to portrait
					// With data, it swaps the UI controller for the list, applies any pending
					// viewer focus to the list and re-enables clicks. Without data, it keeps the
					// no-data view and hides the list.
					if (!mIsNodata) {
						mUIController.setVisibility(View.INVISIBLE);
						mActivitty.getExpandableLayoutController().setVisibilty(View.VISIBLE);
						
						if (mIsNeedUpdateFocusIndex) {
							onViewerFocusChange(mNextFocusIndex);
							mNextFocusIndex = -1;
							mIsNeedUpdateFocusIndex = false;
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}

						mListView.setOnChildClickListener(mChildClickListener);	
						mListView.setOnGroupClickListener(mGroupClickListener);
					} else {
						mUIController.setVisibility(View.VISIBLE);
						mUIController.showNodata();
						mActivitty.getExpandableLayoutController().setVisibilty(View.INVISIBLE);
					}
				} break;	
				}
				
				if (mViewerController != null) {
					mViewerController.handleUIMessage(msg);
				}
				
				if (mPortraitController != null) {
					mPortraitController.handleUIMessage(msg);
				}
				handled = true;
			}
			return handled;
		}
	};
	
	/**
	 * Whether the group in mGroupSelectIndex is currently collapsed.
	 */
	private boolean mIsCollapse = true;
	
	private ExpandableListView.OnGroupCollapseListener mGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {
			if (SHOW_LOG) Log.d(TAG, "onGroupCollapse = " + groupPosition);

		}
		
	};
	
	private ExpandableListView.OnGroupExpandListener mGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			if (SHOW_LOG) Log.d(TAG, "onGroupExpand = " + groupPosition);
		}
		
	};
	
	private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
			// Returns false while a playback is flagged, which leaves the click to the list's
			// default handling. A different group collapses all others and expands the clicked
			// one. The same group toggles between expanded and collapsed. Returning true stops the
			// list from toggling the group again itself.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
		
				if (mIsPlayVideo) return false;

				if (SHOW_LOG) Log.d(TAG, "group Position = " + groupPosition + " mGroupSelectIndex = " + mGroupSelectIndex  + " ,mNextFocusIndex" +mNextFocusIndex);

					
				if (mGroupSelectIndex != groupPosition) {
					int count = mListView.getCount();
					for (int i=0; i< count; i++) {
						mListView.collapseGroup(i);
					}
					mListView.expandGroup(groupPosition);
					mIsCollapse  = false;
				} else if (mIsCollapse){
					mListView.expandGroup(groupPosition);
					mIsCollapse  = false;
				} else {
					mListView.collapseGroup(groupPosition);
					mIsCollapse  = true;
				}
				
				
				setSelectionEx(groupPosition);

				// The stored focus is the title slot of the matching viewer group, kept for the
				// next landscape switch. For example, with 3 viewer groups a click on group 4 uses
				// group 2.
				int index = groupPosition;
				// Clamped to the viewer's last group.
				if (index >= (mVideoViewer.getAdapter().getGroupCount() - 1)) {
					index = (mVideoViewer.getAdapter().getGroupCount() - 1);
				}
				mNextFocusIndex = mVideoViewer.getPositionByItemIndex(index, 0);
				mIsNeedUpdateFocusIndex = true;
				// The next click is compared against the stored index.
				mGroupSelectIndex = index;

				return true;
			}
	};
	
	private ExpandableListView.OnChildClickListener mChildClickListener = 
			new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			if (mIsPlayVideo) return false;
			Log.e(TAG, "onChildClick");
			if (v instanceof VideoItemView) {
				VideoItemView itemview = (VideoItemView) v;
				final VideoDataHelper.VideoData data = itemview.getData();
				if (itemview != null && data != null) {

					if (data.mIsUnSupport) {
						Toast.makeText(mActivitty, R.string.file_warning, 
								Toast.LENGTH_SHORT).show();
					} else {
						if (!mIsPlayVideo) {
							try {
								if (itemview != null && data != null) {
									if (data.mVideoData != null) {
										setPlayVideoFile(data.mVideoData);
										mIsPlayVideo = true;
										playVideo(data.mVideoData);
									}
								} else {
									Log.e(TAG, "View is null");
								}
							} catch (Exception e) {
							
							}
					

						}
					}
					
				} else {
					return false;
				}
			}
			
			return true;
		}
		
	};

	@Override
	public void onItemClick(BGLObject item, int groupIndex, int childIndex) {

		final BGLVideoObject obj = (BGLVideoObject) item;
		VideoDataHelper.VideoData data = (VideoDataHelper.VideoData) 
											mViewerAdapter.getChild(groupIndex, childIndex);
		if (obj != null && data != null && data.isLoaded()) {
			
			if (data != null){
				if (data.IsUnSupportFormat()) {
					Log.e(TAG, "UnSupport ...");
					mUIHandler.sendEmptyMessage(VideoConstants.MSG_SHOW_DIALOG);
					return;
				} 
			}
		
				if (!mIsPlayAnimation && mFlipTransition != null) {
				
					Log.e(TAG, "**** mIsPlayFlip ...");
					mFlipTransition.start(mVideoViewer.getBGLCamera(), obj);
					getHandler().sendEmptyMessage(VideoConstants.MSG_TRANSITION);
					mIsPlayAnimation = true;
				
					String filename  = data.mVideoData;
					setPlayVideoFile(filename);
					mIsPlayVideo = true;
			
					addLayerController(mFlipTransition, 1);
				}
		}
	}

	/**
	 * One group holding one slot, with no data behind it and no clicks.
	 */
	BaseObjectViewerAdapter mEmptyAdapter = new BaseObjectViewerAdapter() {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public BGLObject getChildItem(int groupPosition, int childPosition,
				BGLObject convertView) {
			BGLVideoObject obj = (BGLVideoObject) convertView;

			if (obj == null) {
				MiniBgl.bglSelectResourceFile(VideoConstants.B3Z_FILE);
				obj = new BGLVideoObject(mVideoViewer.getBGLWorld(),
						VideoConstants.B3D_NAME, true);
				MiniBgl.bglSelectResourceFile(null);
			}
			return obj;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return "";
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public boolean isChildClickable(int groupPosition, int childPosition) {
			return false;
		}

	};

	@Override
	public void onFocusChange(int index) {

		if (SHOW_LOG) Log.v(TAG, "onFocusChange = " + index);
		if (index >= 0) {
			mNextFocusIndex = index;
			mIsNeedUpdateFocusIndex = true;
		}
	}
	
	@Override
	protected boolean onKeyEvent(int keycode, KeyEvent event) {
		if (SHOW_LOG) Log.d(TAG, "onKeyEvent = " + keycode);
		
		if ((mViewerController != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			getHandler().sendEmptyMessage(VideoConstants.MSG_BACK_PRESSED);	
		} 
		return super.onKeyEvent(keycode, event);

	}
	
	/**
	 * Shared by every instance of the scene and created lazily.
	 */
	private static Bitmap mDefaultGrayBitmap = null;
	private static Bitmap mDefaultBlackBitmap = null;
	/**
	 * The size is fixed by the first call, and later calls return that bitmap whatever size they
	 * ask for, until onDestroy recycles it and sets it to null.
	 */
	public static Bitmap getGrayColorBitmap(int width, int height) {
		if (mDefaultGrayBitmap == null) {
			mDefaultGrayBitmap = fillGrayColor(width, height);	
		}
		
		return mDefaultGrayBitmap;
	}
	/**
	 * A 4 by 4 RGB_565 bitmap filled black, created on first use and kept.
	 */
	public static Bitmap getBlackColorBitmap() {
		if (mDefaultBlackBitmap == null) {
			mDefaultBlackBitmap = Bitmap.createBitmap(4, 4, 
					Bitmap.Config.RGB_565);
			mDefaultBlackBitmap.eraseColor(Color.BLACK);	
		}
		
		return mDefaultBlackBitmap;
	}
	
	/**
	 * Returns null when creating or filling the bitmap throws an Exception.
	 */
	private static Bitmap fillGrayColor(int w, int h) {
		Bitmap bitmap = null;
		try {
		
				bitmap = Bitmap.createBitmap(w, h, 
						Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas();
				canvas.setBitmap(bitmap);
				canvas.drawColor(Color.GRAY);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mViewerLoadingManager != null) {
			mViewerLoadingManager.pause();
		}

		if (mViewerController != null) {
			mViewerController.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mViewerLoadingManager != null) { 
			mViewerLoadingManager.resume();
		}

		if (mViewerController != null) {
			mViewerController.onResume();
		}
	}
	
	@Override
	public  void onReleaseResources() {

	}
	
	/**
	 * Must run after onInitialization has set VideoConstants.B3Z_FILE. The archive is reset to
	 * null even when there is no transition to fill.
	 */
	private void initFlipTransition(BGLWorld world) {
		
		MiniBgl.bglSelectResourceFile(VideoConstants.B3Z_FILE);
		if (mFlipTransition != null) {
			ArrayList<BGLObject> objlist = new ArrayList<BGLObject>();
			// All frame objects are loaded hidden (engine visibility 0), in array order, from the
			// selected archive, which is reset to null afterwards.
			for (int i = 0; i < TRANSITION_B3D.length; i++) {
				BGLObject obj = new BGLObject(world, TRANSITION_B3D[i]);
				obj.setVisibility(0);
				objlist.add(obj);
			}				
	
			mFlipTransition.addObject(objlist);
		}
		MiniBgl.bglSelectResourceFile(null);	
	}
	
	public void destroyTransition() {
		if (mFlipTransition != null) {
			mFlipTransition.destroy();
			mFlipTransition = null;
		}
	}
	
	public FlipTransition getFilpTransition() {
		return mFlipTransition;
	}
	
	private ExpandableListView mListView;

	/**
	 * Runs on the list's message queue, after any layout already pending, and converts the group
	 * to its flat row before selecting it.
	 */
	private void setSelection(int index) {
		final int groupIndex = index;
		mListView.post(new Runnable() {
			@Override
			public void run() {
				long packedPosition = ExpandableListView.getPackedPositionForGroup(groupIndex);
				

				final int childIndex = mListView.getFlatListPosition(packedPosition);
				if (SHOW_LOG) Log.d(TAG, "childIndex = " + childIndex);
				
				mListView.setSelection(childIndex);
			} 
		});
	}
	
	/**
	 * Converts the group to its flat row. For example, group 2, after an expanded group 0 with 3
	 * children and a collapsed group 1, is flat row 5. Unlike setSelection, it acts at once.
	 */
	private void setSelectionEx(int index) {
		long packedPosition = ExpandableListView.getPackedPositionForGroup(index);
		
		final int pos = mListView.getFlatListPosition(packedPosition);
		
		// Selects only when the list shows a view at that position.
		if (mListView.getChildAt(pos - mListView.getFirstVisiblePosition()) != null) {
			mListView.setSelection(pos);
		}
	}

}
