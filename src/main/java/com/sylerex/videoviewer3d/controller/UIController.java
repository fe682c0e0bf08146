/*
 * Manages overlays on the activity's main frame layout: a no-data panel, a warning message box, a
 * busy cursor, a modal progress dialog and a header bar with a back button. init builds the first
 * three. Each show method fades its view in over FADE_DURATION ms, and each hide method cancels
 * the fade and hides the view at once. Back button clicks become MSG_BACK_PRESSED messages on both
 * handlers set by setBGLListener and setListener. uninit removes and destroys each overlay that
 * exists.
 */
package com.sylerex.videoviewer3d.controller;

import android.app.ProgressDialog;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sylerex.videoviewer3d.util.BgtButton;
import com.sylerex.videoviewer3d.util.BgtTextView;
import com.sylerex.videoviewer3d.util.BusyCursor;
import com.sylerex.videoviewer3d.util.MessageBoxEx;
import com.sylerex.videoviewer3d_free.EntranceActivity;
import com.sylerex.videoviewer3d_free.R;

public class UIController {
	private static final String TAG = "UIController";
	
	private RelativeLayout mUIController = null;
	private BgtButton mBackButton = null;
	private BgtButton mIndicatorButton = null;
	private BgtTextView mAppname = null;	
	private EntranceActivity mActivity;
	private FrameLayout mMainLayout;
	private MessageBoxEx mMessageBox;
	private Handler mBGLHandler;
	private Handler mHandler;
	private BusyCursor mBusyCursor = null;
	private RelativeLayout mNoData;
	private volatile boolean mIsBusyCursorRunning = false;
	/**
	 * Non-null exactly while a progress dialog opened by startCursor is showing.
	 */
	private ProgressDialog myDialog;

	private static final int FADE_DURATION = 500;

	public interface Listener {
		public void onBackPressed();
	}

	/**
	 * Only captures the activity and main layout; the show and hide methods do nothing until their
	 * views are built.
	 */
	public UIController(EntranceActivity act) {
		mActivity = act;
		mMainLayout = mActivity.getMainLayout();
	}

	public void init() {
		loadUnSupportDialog();
		loadNoData();
		mBusyCursor = new BusyCursor(mActivity, mMainLayout);
	}

	public BusyCursor getBusyCursor() {
		return mBusyCursor;
	}
	/**
	 * Opens an indeterminate "Loading..." dialog only if none is open, so repeated calls show one
	 * dialog until stopCursor.
	 */
	public void startCursor(){
		if(myDialog==null)
			myDialog= ProgressDialog.show(mActivity, "", "Loading...",	true);
	}
	public void stopCursor(){
		if(myDialog!=null){
			myDialog.dismiss();
			myDialog=null;
		}
	}

	/**
	 * The view is made visible before the fade starts, so it runs from alpha 0 to full over 500
	 * ms. Does nothing until the header is loaded.
	 */
	public void showControllers() {
		if (mUIController != null) {
			mUIController.setVisibility(View.VISIBLE);
			AlphaAnimation alpha = new AlphaAnimation(0f, 1.0f);
			alpha.setDuration(FADE_DURATION);
			mUIController.startAnimation(alpha);
		}
	}

	public void hideControllers() {
		if (mUIController != null) {
			// Cancelling the fade first keeps a running fade-in from still drawing the view after
			// it is set GONE.
			mUIController.clearAnimation();
			mUIController.setVisibility(View.GONE);
		}
	}

	public void showWarningDialog() {
		if (mMessageBox != null)
			mMessageBox.start();
	}

	public void hideWarningDialog() {
		Log.e(TAG, "hideWarningDialog()");
		if (mMessageBox != null)
			mMessageBox.stop();
	}

	public void showNodata() {
		if (mNoData != null) {
			mNoData.setVisibility(View.VISIBLE);
			AlphaAnimation alpha = new AlphaAnimation(0f, 1.0f);
			alpha.setDuration(FADE_DURATION);
			mNoData.startAnimation(alpha);
		}
	}

	public void hideNoData() {
		if (mNoData != null) {
			mNoData.clearAnimation();
			mNoData.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the message box with the warning text from resources and leaves it hidden until
	 * showWarningDialog.
	 */
	private void loadUnSupportDialog() {
		String msg = mActivity.getResources().getString(R.string.file_warning);
		mMessageBox = new MessageBoxEx(mActivity, msg);
		mMessageBox.setVisble(false);
	}
	private void loadNoData() {
		// Inflated against the main layout only to get matching layout params, then added hidden.
		XmlResourceParser parser = mActivity.getResources().getLayout(R.layout.nodata);
		mNoData = (RelativeLayout) LayoutInflater.from(mActivity).inflate(parser, mMainLayout, false);
		mNoData.setVisibility(View.GONE);
		mMainLayout.addView(mNoData);
	}
	/**
	 * Builds the header bar and adds it hidden. The back button forwards clicks through
	 * mBackButtonClickListener, and the indicator is given the same drawable for all three
	 * arguments.
	 */
	private void loadControllers() {
		XmlResourceParser parser = mActivity.getResources().getLayout(R.layout.ui_controll);
		mUIController = (RelativeLayout) LayoutInflater.from(mActivity).inflate(parser, mMainLayout, false);
		if (mUIController != null) {
				mBackButton = (BgtButton) mUIController.findViewById(R.id.backicon);
				mBackButton.setListDrawable(mActivity.getResources().getDrawable(R.drawable.back),
						mActivity.getResources().getDrawable(R.drawable.back), 
						mActivity.getResources().getDrawable(R.drawable.backp));
				mBackButton.setOnClickListener(mBackButtonClickListener);
				mIndicatorButton = (BgtButton) mUIController.findViewById(R.id.indicatoricon);
				mIndicatorButton.setListDrawable(mActivity.getResources().getDrawable(R.drawable.indicator),
						mActivity.getResources().getDrawable(R.drawable.indicator), 
						mActivity.getResources().getDrawable(R.drawable.indicator));			
				mAppname = (BgtTextView)mUIController.findViewById(R.id.app_title);
				mMainLayout.addView(mUIController);
				mUIController.setVisibility(View.GONE);
		}
	}

	public void uninit() {
		unloadControllers();
	}

	/**
	 * Removes each overlay that exists: the no-data panel, the message box (stopped, then
	 * destroyed), the header with its back listener detached, the busy cursor, and finally any
	 * open progress dialog. The main layout reference is dropped too.
	 */
	private void unloadControllers() {
		if(mNoData != null){
			mNoData.removeAllViews();
			mMainLayout.removeView(mNoData);
		}
		if (mMessageBox != null) {
			mMessageBox.stop();
			mMessageBox.destroy();
			mMessageBox = null;
		}
		if (mUIController != null) {
			mBackButton.setOnClickListener(null);
			mUIController.removeAllViews();
			mMainLayout.removeView(mUIController);
		}
		if (mBusyCursor != null){
			mBusyCursor.destroy();
			mBusyCursor = null;
		}

		mUIController = null;
		mMainLayout = null;
		if(myDialog!=null){
			myDialog.dismiss();
			myDialog=null;
		}
	}
	private View.OnClickListener mBackButtonClickListener = new View.OnClickListener() {
		// Either handler may be unset and is then skipped, so a back press reaches whichever of
		// the two is registered.
		public void onClick(View v) {
			if (mBGLHandler != null)
				mBGLHandler.sendEmptyMessage(VideoConstants.MSG_BACK_PRESSED);
			if (mHandler != null)
				mHandler.sendEmptyMessage(VideoConstants.MSG_BACK_PRESSED);
		}
	};

	public void setBGLListener(Handler listener) {
		mBGLHandler = listener;
	}

	public void setListener(Handler listener) {
		mHandler = listener;
	}

	/**
	 * Applies to the header bar only, and only once it is loaded.
	 */
	public void setVisibility(int param) {
		Log.e(TAG, "**** setVisibility() + " + param);
		if (mUIController != null) {
			mUIController.setVisibility(param);
		}
	}

}
