/*
 * Floating media controller that sits in a PopupWindow centred over a parent view, with
 * play/pause, forward and backward buttons, a time bar and a volume bar. Button and time-bar
 * actions go out through VideoPlayerControllerListener, while the controller itself only reads
 * MediaPlayer state and writes volume through VolumnManager. One Handler drives auto-hide
 * (MSG_FADE_OUT), seeking (MSG_SEEK_TO, followed by MSG_UPDATE_TIME) and a once-a-second progress
 * refresh. setParentView must run before show, since show anchors the popup on mParentView and
 * uses the inflated volume bar; release drops pending messages.
 */
package com.sylerex.media.videoplayer.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sylerex.media.videoplayer.utils.VolumnManager;
import com.sylerex.videoviewer3d_free.R;

import java.util.Formatter;
import java.util.Locale;

public class VPMediaController extends FrameLayout {

	private static final String TAG = "VPMediaController";

	private VideoPlayerControllerListener mListener;

	// Popup window for controller UI
	private PopupWindow mPopupWindow;
	// the container for popup window to attach on it
	private ViewGroup mParentView;
	private boolean mShowing = false;
	/**
	 * Set while the user drags the time bar, so the periodic refresh stops and does not move the
	 * thumb under the finger.
	 */
	private boolean mDragging = false;

	// Bitmap Buttons
	private ImageButton mPlayPauseButton;
	private ImageButton mForwardButton;
	private ImageButton mBackwardButton;
	private ImageView mVolumeView;

	// seek bars
	private VPNewScrollBar mTimeScrollBar;
	private VPNewScrollBar mVolumeScrollBar;

	private Context mContext;
	private final MediaPlayer mMediaPlayer;
	private final VolumnManager mVolumnManager;

	private VPCustomizedRelativeLayout mControllerView;

	private static final int LEFT_CONTROLLER_POPUP_WINDOW = 346;
	private static final int TOP_CONTROLLER_POPUP_WINDOW = 135;
	private static final int HEIGHT_CONTROLLER_POPUP_WINDOW = 330;

	/**
	 * Used for both the popup size and the child's layout params, in pixels.
	 */
	private static final int WIDTH_CONTROLLER_POPUP_WINDOW = 330;

	protected static final int MSG_FADE_OUT = 1;
	protected static final int MSG_SEEK_TO = 2;
	protected static final int MSG_UPDATE_TIME = 3;

	/**
	 * Milliseconds before auto-hide while playing.
	 */
	protected static final int DEFAULT_SHOW_TIMEOUT = 3000;

	// time text builder
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	public interface VideoPlayerControllerListener {
		public void onShow();

		public void onHide();

		public void onScrollVideoPosition(int seekToPosition);

		public void onClickPlayPauseButton();

		public void onClickForwardButton();

		public void onClickBackwardButton();
	}

	public void setVideoPlayerControllerListener(
			VideoPlayerControllerListener listener) {
		mListener = listener;
	}

	public VPMediaController(Context context, MediaPlayer mediaplayer,
			VolumnManager valumeManager) {
		super(context);

		mContext = context;
		mMediaPlayer = mediaplayer;
		mVolumnManager = valumeManager;

		initFloatingWindow();
	}

	// --------------------------
	// Private classes and handler
	// --------------------------
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_FADE_OUT:
				hide();
				break;
			// The "Position" value is the time bar's percentage, not milliseconds; the listener
			// must convert it. A refresh follows so the bar and text show the new position.
			case MSG_SEEK_TO: {
				Bundle data = msg.getData();
				int seekToPosition = data.getInt("Position", 0);
				if (mListener != null) {
					mListener.onScrollVideoPosition(seekToPosition);
				}
				mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
			}
				break;
			case MSG_UPDATE_TIME: {
				setProgress();
				try {
					// The refresh reposts itself once a second for as long as the controller is
					// showing, not dragged and playing. Once it stops, something must send
					// MSG_UPDATE_TIME again to restart it.
					if (!mDragging && mShowing && mMediaPlayer.isPlaying()) {
						msg = obtainMessage(MSG_UPDATE_TIME);
						sendMessageDelayed(msg, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			}
		}
	};

	/**
	 * Playing state is read before the listener toggles it: pausing keeps the controller up with
	 * no timeout, resuming hides it. updatePausePlay runs after the listener so the icon matches
	 * the new state.
	 */
	private OnClickListener mPlayPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						show(0);
					} else {
						hide();
					}
					if (mListener != null) {
						mListener.onClickPlayPauseButton();
					}
					updatePausePlay();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Resets the hide timer, then restarts the refresh loop, which may have stopped while paused.
	 */
	private OnClickListener mBackwardListener = new View.OnClickListener() {
		public void onClick(View v) {
			keepShowing();
			if (mListener != null) {
				mListener.onClickBackwardButton();
			}
			mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
		}
	};
	private OnClickListener mForwardListener = new View.OnClickListener() {
		public void onClick(View v) {
			keepShowing();
			if (mListener != null) {
				mListener.onClickForwardButton();
			}
			mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
		};

	};

	/**
	 * Every user move seeks at once; release of the thumb seeks again to the last position and
	 * clears mDragging so the refresh loop started after that seek keeps reposting.
	 */
	private VPNewScrollBar.OnVPSeekBarChangeListener mTimeSeekBarListener = new VPNewScrollBar.OnVPSeekBarChangeListener() {
		private int mTimeSeekBarPos;

		@Override
		public void onSeekBarChanged(VPNewScrollBar seekBar, int percentage,
				boolean fromUser) {
			if (fromUser) {
				mTimeSeekBarPos = percentage;
				sendSeekToMsg(percentage);
				keepShowing();
			}
		}

		@Override
		public void onStartTrackingTouch(VPNewScrollBar seekBar) {
			mDragging = true;
		}

		@Override
		public void onStopTrackingTouch(VPNewScrollBar seekBar) {
			mDragging = false;
			sendSeekToMsg(mTimeSeekBarPos);
		}

		// Pending refresh and seek messages are dropped first, so only the newest position is
		// sought and a stale refresh cannot snap the bar back.
		private void sendSeekToMsg(int position) {
			Message msg = mHandler.obtainMessage(MSG_SEEK_TO);
			Bundle data = new Bundle();
			data.putInt("Position", position);
			msg.setData(data);

			if (mHandler.hasMessages(MSG_UPDATE_TIME)) {
				mHandler.removeMessages(MSG_UPDATE_TIME);
			}
			if (mHandler.hasMessages(MSG_SEEK_TO)) {
				mHandler.removeMessages(MSG_SEEK_TO);
			}
			mHandler.sendMessage(msg);
		}
	};

	private VPNewScrollBar.OnVPSeekBarChangeListener mVolumeSeekBarListener = new VPNewScrollBar.OnVPSeekBarChangeListener() {

		int mPreviousPos;

		// Icons show the pressed state while changing; the last clamped level is kept so the
		// unpressed icon can be drawn on release.
		@Override
		public void onSeekBarChanged(VPNewScrollBar bar, int percentage,
				boolean fromUser) {
			int level = percentage;
			updateVolumeLevelIcon(percentage, true);

			if (level < 0) {
				// Negative percentages are clamped to 0 before reaching VolumnManager; values
				// above 100 are passed as they are.
				level = 0;
			}
			mVolumnManager.setVolume(level);
			mPreviousPos = level;
			keepShowing();
		}

		@Override
		public void onStartTrackingTouch(VPNewScrollBar bar) {

		}

		@Override
		public void onStopTrackingTouch(VPNewScrollBar bar) {
			updateVolumeLevelIcon(mPreviousPos, false);
		}
	};

	/**
	 * use popup window to display controller UI
	 */
	private void initFloatingWindow() {
		// The popup shows this FrameLayout itself; the inflated controller view is added as its
		// child in setParentView.
		mPopupWindow = new PopupWindow(this,
				WIDTH_CONTROLLER_POPUP_WINDOW,
				HEIGHT_CONTROLLER_POPUP_WINDOW);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setClippingEnabled(false);
		mPopupWindow.setAnimationStyle(R.style.Animation_Popup);
		mPopupWindow.setTouchable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		this.requestFocus();
	}

	/**
	 * Set the view that acts as the anchor for the control view. This can for
	 * example be a VideoView, or your Activity's main view.
	 * 
	 * @param view
	 *            The view to which to anchor the controller when it is visible.
	 */
	public void setParentView(ViewGroup view) {
		mParentView = view;

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				WIDTH_CONTROLLER_POPUP_WINDOW,
				HEIGHT_CONTROLLER_POPUP_WINDOW);

		// Clears any earlier controller view so repeated calls do not stack copies.
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	/**
	 * Create the view that holds the widgets that control playback. Derived
	 * classes can override this to create their own.
	 * 
	 * @return The controller view.
	 */
	protected View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a null root the inflater returns the layout's root view, which must be a
		// VPCustomizedRelativeLayout for this cast.
		mControllerView = (VPCustomizedRelativeLayout) inflater.inflate(
				R.layout.media_controller, null, true);

		initControllerView(mControllerView);

		return mControllerView;
	}

	private void initControllerView(View v) {
		mPlayPauseButton = (ImageButton) v.findViewById(R.id.playpause);
		if (mPlayPauseButton != null) {
			mPlayPauseButton.requestFocus();
			mPlayPauseButton.setOnClickListener(mPlayPauseListener);
		}

		mForwardButton = (ImageButton) v.findViewById(R.id.forward);
		if (mForwardButton != null) {
			mForwardButton.requestFocus();
			mForwardButton.setOnClickListener(mForwardListener);
		}

		mBackwardButton = (ImageButton) v.findViewById(R.id.backward);
		if (mBackwardButton != null) {
			mBackwardButton.requestFocus();
			mBackwardButton.setOnClickListener(mBackwardListener);
		}

		mVolumeView = (ImageView) v.findViewById(R.id.volume_level);

		mTimeScrollBar = (VPNewScrollBar) v.findViewById(R.id.seekbar_time);
		if (mTimeScrollBar != null) {
			mTimeScrollBar.setOnVPSeekBarChangeListener(mTimeSeekBarListener);
		}

		mVolumeScrollBar = (VPNewScrollBar) v.findViewById(R.id.seekbar_volume);
		if (mVolumeScrollBar != null) {
			mVolumeScrollBar.setOnVPSeekBarChangeListener(mVolumeSeekBarListener);
		}

		mFormatBuilder = new StringBuilder();
		// The formatter writes into mFormatBuilder, which stringForTime clears before each use.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	/**
	 * Percent bands: above 66 is loud, 34 to 66 middle, 33 and below soft; e.g. 50 gives the
	 * middle icon, pressed or unpressed per the flag.
	 */
	public void updateVolumeLevelIcon(int timerPercentage, boolean dragging) {
		if (timerPercentage > 66) {
			if (dragging) {
				mVolumeView
						.setImageResource(R.drawable.ic_volume_loud_pressed);
			} else {

				mVolumeView
						.setImageResource(R.drawable.ic_volume_loud_unpressed);
			}
		} else if (timerPercentage > 33) {
			if (dragging) {
				mVolumeView
						.setImageResource(R.drawable.ic_volume_middle_pressed);
			} else {
				mVolumeView
						.setImageResource(R.drawable.ic_volume_middle_unpressed);
			}
		} else {
			if (dragging) {
				mVolumeView
						.setImageResource(R.drawable.ic_volume_soft_pressed);
			} else {
				mVolumeView
						.setImageResource(R.drawable.ic_volume_soft_unpressed);
			}
		}
		mVolumeView.setBackgroundDrawable(null);
		mVolumeView.invalidate();
	}

	/**
	 * Show the controller on screen. While playing, it will go away
	 * automatically after DEFAULT_SHOW_TIMEOUT milliseconds of inactivity.
	 */
	public void show() {
		show(DEFAULT_SHOW_TIMEOUT);
	}

	/**
	 * Playing: timed hide after DEFAULT_SHOW_TIMEOUT; paused: stays up. Exceptions from isPlaying,
	 * such as the IllegalStateException MediaPlayer throws in invalid states, are swallowed.
	 */
	private void keepShowing() {
		try {
			if (mMediaPlayer.isPlaying()) {
				show(DEFAULT_SHOW_TIMEOUT);
			} else {
				show(0);
			}
		} catch (Exception e) {
		}
	};

	/**
	 * Main logic for showing controller and related UI components(Bitmap button
	 * or progress bar...etc)
	 */
	public void show(int timeout) {

		// onShow fires on every call, even when the popup is already up.
		if (mListener != null) {
			mListener.onShow();
		}

		if (!mShowing) {
			/* set the top-Level view */
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mShowing = true;
			// Only on first showing are the volume bar, icon and progress read and the refresh
			// loop started.
			int curLevel = mVolumnManager.getVolume();
			mVolumeScrollBar.setPercentage(curLevel);

			updateVolumeLevelIcon(curLevel, false);

			setProgress(); // update the progress bar
			mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
		}
		updatePausePlay(); // and now Play/Pause component

		// while playing, schedule hiding the controller after timeout
		Message msg = mHandler.obtainMessage(MSG_FADE_OUT);
		// Any pending hide is cancelled first; a new one is scheduled only while playing. A
		// timeout of 0 just cancels, keeping the controller up.
		if (timeout != 0) {
			mHandler.removeMessages(MSG_FADE_OUT);
			try {
				if (mMediaPlayer.isPlaying()) {
					mHandler.sendMessageDelayed(msg, timeout);
				} else {
					Log.d(TAG, "show : player paused we keep ui always on");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mHandler.removeMessages(MSG_FADE_OUT);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void hide() {

		// onHide fires even when not showing. Clearing mShowing also stops the refresh loop at its
		// next tick.
		if (mListener != null) {
			mListener.onHide();
		}

		if (mShowing) {
			mPopupWindow.dismiss();
			mShowing = false;
		}

	}

	/**
	 * Calls to setEnabled leave the controller and its children unchanged.
	 */
	@Override
	public void setEnabled(boolean enable) {
		// intentionally ignored
	}

	/**
	 * One Play/Pause button will be shared by two cases: 1.video Playing
	 * 2.video paused
	 */
	private void updatePausePlay() {
		if (mControllerView == null || mPlayPauseButton == null) {
			return;
		}
		mPlayPauseButton.setBackgroundDrawable(null);
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mPlayPauseButton.setImageResource(R.drawable.btn_pause);
				} else {
					mPlayPauseButton.setImageResource(R.drawable.btn_play);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * E.g. 3,725,000 ms gives 3725 s, so "1:02:05"; 65,000 ms gives "01:05". Hours are not
	 * wrapped.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter
					.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	private int setProgress() {
		if (mMediaPlayer == null) {
			return 0;
		}
		int position = 0;
		try {
			position = mMediaPlayer.getCurrentPosition();
			int duration = mMediaPlayer.getDuration();
			if (mTimeScrollBar != null && duration > 0) {
				// The long product avoids int overflow, e.g. 30,000,000 ms times 100 exceeds the
				// int range; 45,000 of 180,000 ms gives 25. An unknown duration (0 or less) leaves
				// the bar as is.
				long pos = 100L * position / duration;
				mTimeScrollBar.setPercentage((int) pos);
			}
			if (mControllerView != null) {
				// The text shows elapsed time, not time remaining.
				String dateLeftInString = stringForTime(position);
				mControllerView.updateTimeText(dateLeftInString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}

	/**
	 * Removes pending fade, seek and refresh messages so none runs later; the popup is not
	 * dismissed here.
	 */
	public void release() {
		/* clean the message */
		if (mHandler.hasMessages(MSG_FADE_OUT)) {
			mHandler.removeMessages(MSG_FADE_OUT);
		}
		if (mHandler.hasMessages(MSG_SEEK_TO)) {
			mHandler.removeMessages(MSG_SEEK_TO);
		}
		if (mHandler.hasMessages(MSG_UPDATE_TIME)) {
			mHandler.removeMessages(MSG_UPDATE_TIME);
		}
	}

}
