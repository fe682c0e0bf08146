/*
 * Shows an animated busy indicator, inflated from R.layout.cursor into the activity's main
 * FrameLayout and kept hidden until start(). start() makes it visible, starts the animation and
 * posts the first CHECK_RESTART message. handleMessage reposts that message while isStop is false.
 * Once stop() has set isStop, it stops the animation, hides the view and calls the listener's
 * onStop. destroy() cancels polling, removes the view, calls onDestroy and drops its references.
 */
package com.sylerex.videoviewer3d.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylerex.videoviewer3d_free.EntranceActivity;
import com.sylerex.videoviewer3d_free.R;
import com.sylerex.videoviewer3d_free.VideoRender;

/**
 * Overlay spinner added on top of the main layout. A handler polls every 600 ms, so stop takes
 * effect on the next poll, not at once; destroy takes effect at once.
 */
public class BusyCursor implements Handler.Callback {
    private static final String TAG = "busycursor";
    private static final int CHECK_RESTART = 0;
    private long mStartTime;
    private Context mContext = null;
    private FrameLayout mMainLayout = null;
    private AnimationDrawable mAnimationDrawable = null;
    private RelativeLayout mRootLayout = null;
    private ImageView mAnimationImage = null;
    private Resources mResource = null;
    /**
     * Starts true, so isRunning() reports false until start() is called.
     */
    private boolean isStop = true;
    private BusyCursorListener mListener = null;
    private Handler mHandler;

    /**
     * The Handler uses the looper of the constructing thread, so a thread with a Looper must build
     * this object, and polls are handled on that thread.
     */
    public BusyCursor(Activity act, FrameLayout mainLayout) {
        mContext = act;
        mMainLayout = mainLayout;
        loadLayout();
        mHandler = new Handler(this);
    }

    /**
     * Gets the context from the widget and casts it to EntranceActivity to reach the main layout,
     * so the widget's activity must be that type.
     */
    public BusyCursor(VideoRender widget) {
        mContext = widget.getActivity();
        mMainLayout = ((EntranceActivity) mContext).getMainLayout();
        loadLayout();
        mHandler = new Handler(this);
    }

    private Drawable getDrawable(int resid) {
        return null;
    }

    private void loadViews() {
        mAnimationImage = (ImageView) mRootLayout.findViewById(R.id.fore_cursor);
        mAnimationImage.setImageDrawable(mAnimationDrawable);
    }

    /**
     * Does nothing when loadLayout failed to load the drawable. Each call posts its own
     * CHECK_RESTART, so calling start() while running leaves two poll chains running.
     */
    public void start() {
        Log.e("debug", "start busy cursor, drawable is null : " + (mAnimationDrawable == null));
        if (mAnimationDrawable != null) {
            isStop = false;
            setVisible(true);
            mHandler.sendEmptyMessageDelayed(CHECK_RESTART, 600);
            mAnimationDrawable.start();
            mStartTime = System.currentTimeMillis();
        }
    }

    public void stop() {
        isStop = true;
    }

    public boolean isRunning() {
        return !isStop;
    }

    public void setVisible(Boolean vis) {
        if (mRootLayout != null)
            if (vis)
                mRootLayout.setVisibility(View.VISIBLE);
            else
                mRootLayout.setVisibility(View.GONE);
    }

    public int getVisible() {
        // Reports VISIBLE when the layout never loaded or after destroy has cleared it.
        return mRootLayout != null ? mRootLayout.getVisibility() : View.VISIBLE;
    }

    private void loadLayout() {
        try {
            int resid;
            // Resources are fetched for this app's own package through the package manager, and
            // both the layout and the drawable are read from them.
            mResource = mContext.getPackageManager().getResourcesForApplication(mContext.getApplicationInfo().packageName);
            resid = R.layout.cursor;

            XmlResourceParser layout = mResource.getLayout(resid);
            // Inflated with attachToRoot false and then added explicitly, so mRootLayout holds the
            // cursor's own root view and not the parent.
            mRootLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(layout, mMainLayout, false);
            mMainLayout.addView(mRootLayout);

            resid = R.drawable.busycursor;
            // The cast needs busycursor to be an animation-list. Any exception here leaves
            // mAnimationDrawable null, which turns start() into a no-op.
            mAnimationDrawable = (AnimationDrawable) mResource.getDrawable(resid);

            loadViews();

            // Hidden right after loading; only start() makes it visible.
            setVisible(false);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any pending poll and stops the animation, so the view is removed and onDestroy
     * fires right away.
     */
    public void destroy() {
        // Removing the pending message first means handleMessage cannot run later against the
        // fields nulled below.
        mHandler.removeMessages(CHECK_RESTART);
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        if (mRootLayout != null) {
            // Removes the cursor view now that the animation has stopped
            isStop = true;
            mMainLayout.removeView(mRootLayout);
            if (mListener != null)
                mListener.onDestroy();
        }

        // Clearing these drops the object's hold on the activity and its views.
        mContext = null;
        mMainLayout = null;
        mRootLayout = null;
        mListener = null;
        mHandler = null;
    }

    public void setListener(BusyCursorListener listener) {
        this.mListener = listener;
    }

    public interface BusyCursorListener {
        public void onStop();

        public void onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Stopped: stop the drawable, hide, then call onStop. Running: schedule the next poll and
        // start the drawable again.
        if (msg.what == CHECK_RESTART) {
            // Example: a poll runs every 600 ms after start(), so a stop() at 1000 ms takes effect
            // at the 1200 ms poll, where the view is hidden and onStop fires.
            if (isStop) {
                mAnimationDrawable.stop();
                setVisible(false);

                if (mListener != null)
                    mListener.onStop();
            } else {
                mHandler.sendEmptyMessageDelayed(CHECK_RESTART, 600);
                mAnimationDrawable.start();
            }
        }
        // Returns true for every message, so the Handler does no further handling of it.
        return true;
    }
}
