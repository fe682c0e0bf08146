package com.sylerex.videoviewer3d.data;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * A Loading Thread for taking {@link VideoRunnable Video Runnables} in it's
 * queue and loading them one by one.
 * <p>
 * Use same way to invoke these runnable and use a list guarded by
 * synchronized blocks to store all these runnable.
 * <p>
 * Once each task is finished, notify the main thread by the handler attached to
 * the main thread's looper. Between tasks the thread sleeps for a short
 * interval. If the queue has stayed empty for a long time, it is paused and
 * wait to be reactivated by the main thread adding some other task into the
 * queue.
 * <p>
 * A call back function is neccessary before starting this thread in order to
 * deal with the data inside each {@link VideoRunnable task}
 * <p>
 * <b>DO NOT</b> create this loading thread outside the loading manager class.
 * 
 * @see LoadingManager
 * @see VideoRunnable
 */
public class LoadingThread extends Thread {

	private static final String TAG = "LoadingThread";

	/// Maximum time in millis.
	private static final int IDLE_TIME = 3000;

	/// Sleeping interval between each time asking the task list.
	private static final int SLEEP_TIME = 50;

	/**
	 * An interface to invoke callbacks for being notified while the looping
	 * thread has completed a task
	 */
	public interface CallBack {

		public void onFinished(VideoRunnable r);

		public void onDestroy();
	}

	/**
	 * Guards start(), because starting a Thread twice throws IllegalThreadStateException.
	 */
	private boolean mIsStarted = false;

	// //list of every thread you want to process
	private ArrayList<VideoRunnable> mRunnablelist = new ArrayList<VideoRunnable>();

	// //you have to attach some handler to the thread
	private Handler mHandler = null;
	private Context mContext;
	private CallBack mCallback = null;

	// //the status of this thread
	private boolean isRunning = true;
	private boolean isShutdown = false;

	private long mSleepTime;

	public LoadingThread() {
	}

	public LoadingThread(Context context, Handler handler, CallBack callback) {
		mContext = context;
		mCallback = callback;
		mHandler = handler;
	}

	public void setConetext(Context context) {
		mContext = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setCallback(CallBack callback) {
		mCallback = callback;
	}

	/**
	 * @return the context
	 */
	public Context getUseContext() {
		return mContext;
	}

	/**
	 * Tell the caller that do you have some thing to do
	 * 
	 * @return the size of mRunnableList; 0 if it's empty
	 */
	public int getQueueSize() {
		return (mRunnablelist != null && !mRunnablelist.isEmpty()) ? mRunnablelist.size() : 0;
	}

	/**
	 * If you want to clear up the task queue of loading thread, just calling
	 * this function to get it all empty of the queue.
	 */
	public void clearQueue() {
		synchronized (mRunnablelist) {
			if (mRunnablelist != null) {
				if (!mRunnablelist.isEmpty()) {
					mRunnablelist.clear();
				}
			}
		}
	}

	public void clearTasksOfClass(Class<? extends VideoRunnable> clazz) {
		synchronized (mRunnablelist) {
			final ArrayList<VideoRunnable> tasks = new ArrayList<VideoRunnable>();
			final int count = mRunnablelist.size();
			VideoRunnable task = null;

			for (int i = 0; i < count; i++) {
				task = mRunnablelist.get(i);

				if (task.getClass() == clazz) {
					tasks.add(task);
				}
			}

			final int size = tasks.size();

			for (int i = 0; i < size; i++) {
				mRunnablelist.remove(tasks.get(i));
			}
		}
	}

	/**
	 * Use this function to add a VideoRunnable into the thread's queue. it'll
	 * notify the thread after adding the runnable if the thread is from IDLE
	 * state.
	 * 
	 * @param r
	 *            a runnable is going to be added to the queue
	 */
	public void addRunnable(VideoRunnable r) {
		synchronized (mRunnablelist) {
			/// Check the runnable not already exists in the queue before
			/// adding.
			if (!mRunnablelist.contains(r)) {
				/// wake up the slept thread to add some tasks into it's mission
				mRunnablelist.add(r);
				// Wakes the short wait at the end of process() so the new task is taken without
				// waiting out the interval.
				mRunnablelist.notify();
			}

			/// called again to resume to running state if IDLE.
			toRunningState();
		}
	}

	/**
	 * notify the thread from IDLE state
	 */
	public void toRunningState() {
		synchronized (this) {
			isRunning = true;
			notify();
			/// reset sleep time to 0
			this.mSleepTime = 0;
		}
	}

	/**
	 * Use this function to remove the VideoRunnable from the thread's queue.
	 * This made while some process need to be cancelled or the result is no
	 * longer needed.
	 * 
	 * @param r
	 *            a runnable is going to be removed from the queue
	 */
	public void removeRunnable(VideoRunnable r) {
		synchronized (mRunnablelist) {
			if (mRunnablelist.contains(r)) {
				mRunnablelist.remove(r);
			}
		}
	}

	@Override
	public void run() {
		// toShutDown sets isShutdown and interrupts, and an interrupt during either wait also sets
		// isShutdown.
		while (!isInterrupted() && !isShutdown) {
			process();

			if (!isRunning) {
				/// go into the IDLE mode after the thread have no task for a
				/// period of time.
				enterPauseState();
			}
		}

		// Tasks still queued at exit are destroyed, not run. The queue is then released.
		synchronized (mRunnablelist) {
			if (!mRunnablelist.isEmpty()) {
				for (int i = 0; i < mRunnablelist.size(); i++) {
					mRunnablelist.get(i).destroy();
				}
			}

			mRunnablelist.clear();
			mRunnablelist = null;
		}

		if (mCallback != null) {
			mCallback.onDestroy();
			mCallback = null;
		}
	}

	/**
	 * You turn out to see how this thread looks like, this function is where
	 * you should take a closely look of.
	 */
	public void process() {
		/**
		 * Lock the queue until the loading task get retrived from it.
		 */

		VideoRunnable r = null;

		// The task is removed under the lock but run outside it, so adding or removing tasks is
		// not blocked while a thumbnail loads. removeRunnable has no effect on a task that has
		// already been taken.
		synchronized (mRunnablelist) {
			if (!mRunnablelist.isEmpty()) {
				r = mRunnablelist.get(0);
				mRunnablelist.remove(0);
			}
		}

		if (r != null) {
			final VideoRunnable task = r;

			r.run();

			if (mHandler != null && mCallback != null) {
				/// Notify the thread
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again when the post runs, so results finishing after toShutDown
						// are not delivered.
						if (mCallback != null) {
							mCallback.onFinished(task);
						}
					}
				});
			}
		}

		/// At last, wait for some methods from the other thread.
		/// sleep the thread for a appropriate period of time.
		synchronized (mRunnablelist) {
			try {
				// Each pass adds 50 ms whether or not a task ran, and only toRunningState resets
				// the count. The loop pauses after 61 passes, since 61 × 50 = 3050 > 3000, if the
				// queue is then empty.
				mSleepTime += SLEEP_TIME;
				mRunnablelist.wait(SLEEP_TIME);

				/// make the thread enter IDLE state when the idle time is up
				if (mSleepTime > IDLE_TIME && mRunnablelist.size() == 0) {
					toPauseState();
				}
			} catch (InterruptedException e) {
				isShutdown = true;
			}
		}
	}

	/**
	 * make the thread enter IDLE state when the idle time is up
	 */
	private void enterPauseState() {
		synchronized (this) {
			try {
				// Waits on this object, not on the queue, so only toRunningState or an interrupt
				// ends the pause; one that came before this lock leaves nothing to wait for.
				if (!isRunning) {
					wait();
				}
			} catch (InterruptedException e) {
				isShutdown = true;
			}
			isRunning = true;
		}
	}

	/**
	 * a simple mechanism for keeping blocked the thread from the queue status.
	 */
	public void toPauseState() {
		isRunning = false;
	}

	@Override
	public synchronized void start() {
		if (!mIsStarted) {
			super.start();
			mIsStarted = true;
		}
	}

	public synchronized boolean isStarted() {
		return mIsStarted;
	}

	/**
	 * A method for terminating whole thread
	 * <p>
	 * The runnables still left in the queue are destroyed when the thread
	 * exits.
	 */
	public void toShutDown() {
		// The callback is cleared before the interrupt, so no finish notification is delivered
		// after shutdown.
		isShutdown = true;
		/// loading thread will be destroyed
		mCallback = null;
		interrupt();
	}
}
