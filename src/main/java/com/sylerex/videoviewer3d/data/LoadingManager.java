package com.sylerex.videoviewer3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.opengles.BglInt;
import com.sylerex.videoviewer3d.util.BGLVideoObject;
import com.sylerex.widget.viewer.BaseObjectViewerAdapter;
import com.sylerex.widget.viewer.Viewer;
import com.sylerex.widget.viewer.VisibleRangeChangedListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a window of viewer positions, from two rows before the first visible item to two rows
 * after the last, with thumbnail tasks queued on the loading thread. The window moves as the
 * visible range changes.
 */
public class LoadingManager implements VisibleRangeChangedListener {

	private static final boolean SHOW_LOG = false;

	private static final String TAG = "LoadingManager";

	private static final int LISTALL_FLAG = -1;

	/// the view range from current focus index
	private static final int VIEW_RECT = 20;

	/// the width and height of the video thumbnail
	private static final int THUMBNAIL_WIDTH = 128;
	private static final int THUMBNAIL_HEIGHT = 128;

	/// the target view
	private Viewer mVideoViewer;

	/// Autual focus index 
	private int mFocusIndex = LISTALL_FLAG;

	/// Track the last focus index for comparing out when updating. 
	private int mLastindex = LISTALL_FLAG;

	/// Show the operated indices which have created runnable. 
	android.util.Pair<Integer, Integer> mRetainRange;

	/// reserved
	private BglInt mDummyListInt = new BglInt();
	private BglInt mDummyItemInt = new BglInt();

	/// each thread have a handler for post code to the owner
	private Handler mBGLHandler = null;
	private volatile boolean mIsPause = false;

	private LoadingThread mLoadingThread;

	/// Swap of mAddedRunnable.
	private HashMap<Long, ThumbnailRunnable> mSwapRunnable = null;
	private HashMap<Long, ThumbnailRunnable> mAddedRunnable = new HashMap<Long, ThumbnailRunnable>();

	private Listener mListener = null;

	/// reserved
	private boolean mIsReset = false;

	private volatile boolean mIsDestroyed = false;

	/// Reset the focus index according the folder change.
	public void resetFocusIndex(int focusIndex) {
		if (this.mVideoViewer != null) {
			mVideoViewer.setFirstCameraItem(focusIndex);
			/// Reset the viewer's view type
			mVideoViewer.setViewType(3, null);
			mLastindex = LISTALL_FLAG;
			firstTimeBinding(false);
		}
	}

	/// ------------------ interface ------------
	public interface Listener {
		void onFocusChange(int focusIndex);
	}

	/// -------------------- constructors ----------
	public LoadingManager(Context context) {
		// Finished tasks are reported through this handler, so onFinished and the bitmap binding
		// run on the GL looper thread, not the loading thread.
		mBGLHandler = new Handler(GLLooper.getLooper());
		mLoadingThread = new LoadingThread(context, mBGLHandler, mCallback);
		mLoadingThread.setName("Video Loading thread");

		mIsDestroyed = false;
	}

	public LoadingManager(Context context, Listener listener) {
		mBGLHandler = new Handler(GLLooper.getLooper());
		mLoadingThread = new LoadingThread(context, mBGLHandler, mCallback);
		mLoadingThread.setName("Video Loading thread");
		mListener = listener;

		mIsDestroyed = false;
	}

	/// --------------- initialLize ------------------
	public void setViewer(Viewer VideoViewer) {
		mVideoViewer = VideoViewer;
	}

	/**
	 * setViewer must be called first, because the row count is read from the viewer
	 * unconditionally. With 4 items per row, first visible 10 and last visible 25, the raw window
	 * is 2..33 before it is snapped to valid row bounds.
	 */
	public void firstTimeBinding(boolean isCallback) {
		if (this.mVideoViewer != null) {
			this.mFocusIndex = this.mVideoViewer.getFirstVisiblePosition();
		}

		int ROWITEMS = mVideoViewer.getInitData().mItemCountPerRow;

		int start = findValidRowStart(mVideoViewer.getFirstVisiblePosition() - ROWITEMS * 2);
		int end = findValidRowEnd(mVideoViewer.getLastVisiblePosition() + ROWITEMS * 2);

		mRetainRange = new android.util.Pair<Integer, Integer>(start, end);
		mLastindex = mFocusIndex;

		loadItems(start, end);

		if (isCallback && (mListener != null)) {
			mListener.onFocusChange(mFocusIndex);
		}

		System.gc();
	}

	/// add runnable to threads job queue
	private void addRunableOfIndexPath(android.util.Pair<Integer, Integer> path) {
		if (path != null) {
			final VideoDataHelper.VideoData data = (VideoDataHelper.VideoData) mVideoViewer.getAdapter().getChild(path.first, path.second);
			
			// Child index 0 never gets a task. Keying by mId means one video is queued once,
			// however many times its position is loaded.
			if (data != null && path.second != 0) {
				// Same lock as pause(), which destroys and clears every entry in this map.
				synchronized (mAddedRunnable) {
					if (!mAddedRunnable.containsKey(data.mId)) {
						final ThumbnailRunnable tr = new ThumbnailRunnable(data, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, VideoRunnable.CREATE_FITSCALE);
						tr.setTag(path);
						mLoadingThread.addRunnable(tr);
						mAddedRunnable.put(data.mId, tr);

						Log.e(TAG, "added path : (" + path.first + ", " + path.second + "), " + data.mDisplayName);

					}
				}
			}
		}
	}

	private void loadItems(int startIndex, int endIndex) {
		for (int index = startIndex; index <= endIndex; index++) {
			final android.util.Pair<Integer, Integer> path = mVideoViewer.getItemIndexFromPosition(index);
			addRunableOfIndexPath(path);
		}
	}

	/// Remove runnable from threads job queue
	private void removeRunnableOfIndexPath(android.util.Pair<Integer, Integer> path) {
		final BaseObjectViewerAdapter adapter = mVideoViewer.getAdapter();

		if (path != null && adapter != null) {
			final VideoDataHelper.VideoData data = (VideoDataHelper.VideoData) adapter.getChild(path.first, path.second);

			// Recycling frees bitmap memory for items leaving the window. The task is also dropped
			// from the queue if it has not been taken yet.
			if (path.second != 0 && data != null) {
				if (data.mBitmap != null) {
					data.mBitmap.recycle();
					data.mBitmap = null;
				}

				if (data.mTextBitmap != null) {
					data.mTextBitmap.recycle();
					data.mTextBitmap = null;
				}

				Log.e(TAG, "cleared path : (" + path.first + ", " + path.second + "), " + data.mDisplayName);

				final ThumbnailRunnable r;
				synchronized (mAddedRunnable) {
					r = mAddedRunnable.remove(data.mId);
				}

				if (r != null) {
					mLoadingThread.removeRunnable(r);
				}
			}
		}
	}

	private void unloadItems(int startIndex, int endIndex) {
		for (int index = startIndex; index <= endIndex; index++) {
			final android.util.Pair<Integer, Integer> path = mVideoViewer.getItemIndexFromPosition(index);
			removeRunnableOfIndexPath(path);
		}
	}

	/// Check which path is ahead of the other...
	private static boolean checkFirstIsBeforeSecond(android.util.Pair<Integer, Integer> first, android.util.Pair<Integer, Integer> second) {
		// Orders paths by group, then child: (1,5) is before (2,0), and (2,3) is before (2,4).
		return (first.first < second.first) ? true : ((first.first.intValue() == second.first.intValue()) ? (first.second < second.second) : false);
	}

	private void updateRunnable() {
		// Only the changed edges are loaded or unloaded. With 4 per row, an old window 0..31 and a
		// new one 8..39 unload 0..7 and load 32..39. After a jump past the old window, only the
		// new window is loaded.
		final int RNEW_LOWER_BOUDARY = findValidRowStart(mFocusIndex - mVideoViewer.getInitData().mItemCountPerRow * 2);
		final int RNEW_UPPER_BOUDARY = findValidRowEnd(mVideoViewer.getLastVisiblePosition() + mVideoViewer.getInitData().mItemCountPerRow * 2);

		/// adjust the upper part of the range
		if (mRetainRange.first < RNEW_LOWER_BOUDARY) {
			/// remove items no longer in range
			unloadItems(mRetainRange.first, RNEW_LOWER_BOUDARY - 1);
		} else if (RNEW_LOWER_BOUDARY < mRetainRange.first) {
			/// Add need load items
			loadItems(RNEW_LOWER_BOUDARY, Math.min(mRetainRange.first - 1, RNEW_UPPER_BOUDARY));
		}

		/// adjust the bottom part of the range
		if (mRetainRange.second < RNEW_UPPER_BOUDARY) {
			/// add runnable
			loadItems(Math.max(mRetainRange.second + 1, RNEW_LOWER_BOUDARY), RNEW_UPPER_BOUDARY);
		} else if (RNEW_UPPER_BOUDARY < mRetainRange.second) {
			/// remove listview items
			unloadItems(RNEW_UPPER_BOUDARY + 1, mRetainRange.second);
		}

		mRetainRange = new android.util.Pair<Integer, Integer>(RNEW_LOWER_BOUDARY, RNEW_UPPER_BOUDARY);
	}

	/// ------------- callbacks --------------
	/// implements for visibleRangeChangedListener
	@Override
	public void onRangeChanged(int old_first, int first) {
		// While paused, range changes are ignored and mRetainRange keeps its last value.
		if (!mIsPause) {
			mFocusIndex = first;

			updateRunnable();

			if (mListener != null) {
				mListener.onFocusChange(first);
			}

			System.gc();
			mLastindex = first;
		}
	}

	/// call back from the LoadingThread status...
	private LoadingThread.CallBack mCallback = new LoadingThread.CallBack() {
		@Override
		public void onDestroy() {
		}

		@Override
		public void onFinished(final VideoRunnable r) {
			// After destroyManager, late results are only released and never bound.
			if (mIsDestroyed) {
				r.destroy();
			} else {
				if (r instanceof ThumbnailRunnable) {
					final ThumbnailRunnable tr = (ThumbnailRunnable) r;
					final VideoDataHelper.VideoData data = tr.mData;
					// Results that arrive while paused are dropped, but their ids are still
					// cleared below.
					if (!mIsPause) {
						final android.util.Pair<Integer, Integer> path = (android.util.Pair<Integer, Integer>) tr.getTag();

						// The data keeps the bitmaps even when no viewer object backs this path
						// yet.
						final BGLVideoObject obj = (BGLVideoObject) mVideoViewer.getItemAtListPosition(path.first, path.second);

						/// update bitmap to data
						final Bitmap imageBitmap = tr.getBitmap();
						final Bitmap textBitmap = tr.getTextBitmap();

						data.mBitmap = imageBitmap;
						data.setIsUnsupportFormat(imageBitmap == null);
						data.mTextBitmap = textBitmap;

						Log.e(TAG, "loaded path : (" + path.first + ", " + path.second + "), " + data.mDisplayName);

						/// bind the loaded data to the visible object
						if (obj != null) {
							mVideoViewer.getAdapter().getChildItem(path.first, path.second, obj);

							Log.e(TAG, "binded path : (" + path.first + ", " + path.second + "), " + data.mDisplayName);
						}
					}

					// Clearing the id lets the item be queued again after it scrolls out and back
					// in. Same lock as pause(), which may run on another thread.
					synchronized (mAddedRunnable) {
						if (mAddedRunnable.containsKey(data.mId)) {
							mAddedRunnable.remove(data.mId);
						}
					}

					if (mSwapRunnable != null) {
						if (mSwapRunnable.containsKey(data.mId)) {
							mSwapRunnable.remove(data.mId);
						}
					}
				} else {
					Log.e(TAG, "r IS NOT instanceof ThumbnailRunnable ");
				}
			}
		}
	};

	/// ----------------- accessor functions -----------
	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void onExit() {
		mListener = null;
		mLoadingThread.clearQueue();
	}

	public void pause() {
		// Does nothing until the loading thread has started. Every pending task is destroyed, and
		// both this map and the thread queue are emptied.
		if (!mIsPause && mLoadingThread.isStarted()) {
			synchronized (mAddedRunnable) {
				if (mLoadingThread != null) {
					mLoadingThread.toPauseState();

					/// Remove all tasks in queue.

					final Set<Map.Entry<Long, ThumbnailRunnable>> set = mAddedRunnable.entrySet();

					if (set != null && !set.isEmpty()) {
						for (Map.Entry<Long, ThumbnailRunnable> entry : set) {
							final ThumbnailRunnable tr = entry.getValue();
							mLoadingThread.removeRunnable(tr);
							if (tr != null) {
								tr.destroy();
							}
						}
					}

					mAddedRunnable.clear();
					mLoadingThread.clearQueue();
				}

				mIsPause = true;
			}
		}
	}

	/// Resume all operations.
	public void resume() {
		if (mIsPause && mLoadingThread.isStarted()) {
			synchronized (mAddedRunnable) {
				/// Resume exited processing thread. 
				if (mLoadingThread != null) {
					mLoadingThread.toRunningState();
				}
				mIsPause = false;
			}
		}
	}

	public LoadingThread getThread() {
		return mLoadingThread;
	}

	public void destroyManager() {

		// pause() runs first so pending tasks are destroyed while the thread still exists. The
		// flag is then set so that any later onFinished destroys its runnable.
		pause();

		mIsDestroyed = true;

		/// Terminate thread and set to null.
		if (mLoadingThread != null) {
			mLoadingThread.toShutDown();
			mLoadingThread = null;
		}

		mBGLHandler = null;
		mCallback = null;
	}

	/// ----------------- private helper functions ---------
	private int findValidRowStart(int start_offset) {
		int position = start_offset;

		// Steps forward a whole row at a time until the position maps to an item. With 4 per row,
		// -8 goes to -4 and then to 0.
		while (!mVideoViewer.positionToItem(position, null, null)) {
			position += mVideoViewer.getInitData().mItemCountPerRow;
		}

		return position;
	}

	private int findValidRowEnd(int end_offset) {
		int offset = end_offset;

		// Steps back a row at a time to a valid row, then returns that row's last position.
		while (!mVideoViewer.isValidRow(offset)) {
			offset -= mVideoViewer.getInitData().mItemCountPerRow;
		}

		return mVideoViewer.getRowEndPosition(offset);
	}
}
