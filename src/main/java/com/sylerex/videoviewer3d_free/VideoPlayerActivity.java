/*
 * Plays the video whose URI comes from the launching intent on a full-screen SurfaceView, with an
 * overlay controller, home and back buttons and an ad banner. onCreate builds the layout and
 * surface, and surfaceCreated then creates the MediaPlayer and controller and prepares it.
 * onPrepared sizes the surface and starts playback at the position read from the bookmark store.
 * onPause saves that position, releases the player and finishes the activity, unless the pause was
 * triggered by an orientation flip, in which case the player is rebuilt. The banner is shown only
 * while the controller is visible and a network is connected; connectivity broadcasts reach the UI
 * through a Handler message.
 */
package com.sylerex.videoviewer3d_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.sylerex.media.videoplayer.controller.VPMediaController;
import com.sylerex.media.videoplayer.utils.VideoBookmarker;
import com.sylerex.media.videoplayer.utils.VolumnManager;

import java.io.IOException;

public class VideoPlayerActivity extends Activity implements
		SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		View.OnClickListener, VPMediaController.VideoPlayerControllerListener {
	private static final boolean IS_CRASH_REPORT = false;
	public static void registEk2ErrorBugSystem(Context context){
    } // ~register
	
	private OrientationEventListener mOrientationEventListener = null;
	private static final String TAG = "VideoPlayerActivity";
	
	/**
	 * Step sizes in milliseconds for the backward and forward seek buttons.
	 */
	private static final int BACKWARD_MSECS = 5000;	// 5 sec
	private static final int FORWARD_MSECS 	= 15000;	// 15 sec
	private static final String EXTRA_NAME = "Filename";
	
	// GUI Widget
	private ImageButton mHomeButtom;
	private ImageButton mReturnButtom;
	private ViewGroup mMainLayout;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	
	private Animation mShowAnimation;
	private Animation mHideAnimation;
	
	private MediaPlayer mMediaPlayer;

	private VPMediaController mVideoPlayerController;

	private VolumnManager mVolumnManager;
	
	/**
	 * Stays true until the first onPrepared; it decides whether playback starts right away or goes
	 * through the seek-then-start path in onSeekComplete.
	 */
	private boolean mIsRunFirstTime = true;
	/**
	 * Set by reCreatePlayerOnOrientationChanged so that the onPause it calls skips finish();
	 * onPause clears it again.
	 */
	private boolean mIsOnOrientationChanged = false;
	/**
	 * Tells onSeekComplete to keep playing after a rebuild caused by rotation instead of pausing
	 * again.
	 */
	private boolean mIsResumeFromOrientationChange = false;
	/**
	 * Set in onCompletion so that onPause stores a bookmark of 0 and the next open starts from the
	 * beginning.
	 */
	private boolean mIsVideoPlayToEnd = false;
	/**
	 * Playback position in milliseconds; it is loaded from the bookmark store on create and
	 * refreshed from the player in onPause.
	 */
	private int mRestorePlayerposition = 0;
	/**
	 * Marks a seek issued by onPrepared on a non-first run, so that onSeekComplete knows to
	 * restart playback.
	 */
	private boolean mRestartVideo = false;
	private int mCurrentOrientationDegree = 0;  // 0 or 180
	private boolean mIsDisplayWithOriginalSize = false;
	/**
	 * Starts as the opposite of mIsDisplayWithOriginalSize, so with the default false the surface
	 * begins in fill-parent mode.
	 */
	private boolean mIsFullScreen = !mIsDisplayWithOriginalSize;

	private VideoBookmarker mVideoBookmarker;

	private ConnectionChangeReceiverEx mConnectChangeReceiver = null;

	/**
	 * Broadcast actions sent when the home button is released, when the back button is released,
	 * and on every onPause.
	 */
	public final static String ACTION_PRESS_HOME_BUTTON = "ACTION_PRESS_HOME_BUTTON";
	public final static String ACTION_PRESS_BACK_BUTTON = "ACTION_PRESS_BACK_BUTTON";
	public final static String ACTION_FINISH = "ACTION_FINISH";
	
	private Handler mHandler = null;
	private AdWhirlBannerController  mBannerController = null;
	private Uri mUri = null;
	
	/**
	 * Runs on the thread that owns mHandler; message 2073 is posted by ConnectionChangeReceiverEx,
	 * so a connectivity change re-evaluates the banner only while the controller is showing.
	 */
	private Handler.Callback mUICallback = new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 2073: // sent on connectivity change
				if (mIsShowController){
					showBanner();		
				}
				break;
			}
			return true;
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // setFullScreenMode runs before onCreateVideoPlayer because requestWindowFeature must be
	    // called before setContentView.
	    super.onCreate(savedInstanceState);
	    
		registEk2ErrorBugSystem(this);
		
	    if(mIsOnOrientationChanged == false){
	    	setFullScreenMode();
	    }
	    onCreateVideoPlayer();
	} // ~onCreate()

	public boolean hasInternet()
	{
		// Counts as online only when an active network exists and reports connected; no active
		// network gives false.
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		return (activeInfo != null && activeInfo.isConnected());
	}

	public void showBanner(){
		// With no network the banner is hidden rather than shown, so a connectivity broadcast can
		// also take it down.
		if (mBannerController != null) {
		   boolean isNetWorked = hasInternet();
		   if (isNetWorked) {
			  mBannerController.show(hasInternet());
			  mBannerController.show();
		   }else{
			  hideBanner();
		   }
		}
	}
	
	public void hideBanner(){
		if (mBannerController != null) {
			mBannerController.hide();
		}
	}
	
	/**
	 * Creates the handler and banner controller only once, hides the banner until the controller
	 * appears, and registers the connectivity receiver that onDestroy unregisters.
	 */
	private void addAdscense(){
		if (mHandler == null){
			mHandler = new Handler(mUICallback); 
		}
				
		if (mBannerController == null) {
			mBannerController = new AdWhirlBannerController(VideoPlayerActivity.this,
					mMainLayout, R.id.advertise, R.id.adView, R.id.backView); 
		}	
		mBannerController.hide();
		
		if (mConnectChangeReceiver == null){
			mConnectChangeReceiver = new ConnectionChangeReceiverEx();         
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mConnectChangeReceiver, intentFilter);
	}
	
	/**
	 * Forwards each connectivity broadcast to mHandler as message 2073; broadcasts that arrive
	 * after onDestroy has cleared mHandler are dropped.
	 */
	private class ConnectionChangeReceiverEx extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (mHandler != null){
        		mHandler.sendEmptyMessage(2073);
            }
        }
    };
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		Log.v(TAG, "onConfigurationChanged()");
		// Only invoke when
		// android:configChanges="keyboardHidden|orientation|screenSize" in
		// AndroidManfiest.xml
		

		super.onConfigurationChanged(newConfig);
		
		// The surface is resized here because the activity handles rotation itself and is not
		// recreated.
		updateVideoScreenSizeByCurrentOrientation();
	} // ~onConfigurationChanged()

	/**
	 * In landscape the surface fills the parent. In portrait it takes the screen width, and its
	 * height is scaled by the video aspect ratio; for example, a 720 px wide screen with a
	 * 1280x720 video gives a ratio of 0.5625 and a height of 405. The video size is read from
	 * mMediaPlayer, so the player must exist when this is called.
	 */
	private void updateVideoScreenSizeByCurrentOrientation(){
		// Checks the orientation of the screen
		int currentOrientation = getResources().getConfiguration().orientation;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			/* Video fullscreen */
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			
			int surfVWidth = dm.widthPixels;
			float videoRatio = (float) surfVWidth / mMediaPlayer.getVideoWidth();
	    	int surfVHeight = (int)((float)mMediaPlayer.getVideoHeight() *
					  		   videoRatio);
	    	
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(surfVWidth, surfVHeight));
		}
	} // ~updateVideoScreenSizeByCurrentOrientation()
	
	private void onCreateVideoPlayer(){
		/* Initialize */
		// Show video from URI
		mUri = this.getIntent().getData();
		// With no URI there is nothing to play, so the activity finishes and the layout is never
		// inflated.
		if (null == mUri) {
			finish();
			Log.e(TAG, "mUri is null...");
		}else {
			setContentView(R.layout.media_main);
			mMainLayout = (ViewGroup) findViewById(R.id.MainLayout);
			mMainLayout.setBackgroundResource(android.R.color.background_dark);
			mHomeButtom = (ImageButton) findViewById(R.id.HomeButton);
		    mReturnButtom = (ImageButton) findViewById(R.id.ReturnButton);
		    
			initializeSoftKey();
		    
			mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		    mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		    
			/* Adjust the audio-channel automatically */
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    mVolumnManager = new VolumnManager(this);
		    
			initializeSurface();

			mVideoBookmarker = new VideoBookmarker(this);
			// The URI string is the bookmark key, and it matches the key onPause writes with.
			mRestorePlayerposition = mVideoBookmarker.readBookmarksOfRecentlyPlayedVideos(mUri.toString());

			/* Add Ad banner  */
			addAdscense();
		}
	} // ~onCreateVideoPlayer()

	/**
	 * Switches from fill-parent to the video's native pixel size, or back again. When no player
	 * exists, it always goes to fill-parent.
	 */
	private void toggleScreenSize(){
		if (mIsFullScreen && mMediaPlayer != null){
			mIsFullScreen = false;
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
							mMediaPlayer.getVideoWidth(),
							mMediaPlayer.getVideoHeight()));
		} else {
			mIsFullScreen = true;
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
		}
	}
	
	/**
	 * Any explicit size counts as leaving full-screen mode, so a later toggleScreenSize returns to
	 * fill-parent.
	 */
	private void setScreenSize(int width, int height){
		mIsFullScreen = false;
		mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}
	
	/**
	 * Flips between 0 and 180 degrees only when the sensor reading is near the opposite side: 160
	 * to 200 from 0, or within 20 of 0 or 360 from 180. For example, a reading of 170 while at 0
	 * flips to 180, and a reading of 90 changes nothing.
	 */
	private void initializeGSensor(){
		mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degree) {
                  Log.v(TAG, "onOrientationChanged(): degree = " + degree);
                  if (mCurrentOrientationDegree == 0){
                	  if (degree >= 160 && degree <= 200){	
                		  mCurrentOrientationDegree = 180;
                		  reCreatePlayerOnOrientationChanged();                		 
                	  }
                  }else if (mCurrentOrientationDegree == 180){
                	  if ((degree >= 0 && degree <= 20)||(degree >= 340 && degree <= 360)){
                		  mCurrentOrientationDegree = 0;
                		  reCreatePlayerOnOrientationChanged();                		  
                	  }
                  }
            }
		};             
	} // ~initializeGSensor()
		
	/**
	 * The flag is set before onPause so that onPause releases the player without finishing; the
	 * layout, surface and bookmark are then built again.
	 */
	private void reCreatePlayerOnOrientationChanged(){
		mIsOnOrientationChanged = true;
    	onPause();
		mIsResumeFromOrientationChange = true;
    	onCreateVideoPlayer();		
	}
	
	private void setFullScreenMode(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
	} // ~setFullScreenMode()
	
	private void initializeSurface(){
		/* Initialize 'SurfaceHolder' */
		mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceView);
		mSurfaceView.setBackgroundColor(android.R.color.background_dark);
		mSurfaceView.setOnClickListener(this);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Adding this activity as the holder callback is what starts playback, in surfaceCreated,
		// once the surface exists.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);  // Invoke 'surfaceCreated()' and 'surfaceChanged()'
	} // ~initializeSurface()
	
	
	private void initializeVideoController(){
		/* Add controllers to the video */
		mVideoPlayerController = new VPMediaController(this, mMediaPlayer, mVolumnManager);
		mVideoPlayerController.setParentView(mMainLayout);
		mVideoPlayerController.setVideoPlayerControllerListener(this);
    } // ~intializeVideoController()
	
	/**
	 * Returns the text between the last slash and the last dot, for example "clip" for
	 * "/sdcard/movies/clip.mp4". A path without a dot finishes the activity and returns null.
	 */
	private String parseVideoName(String videoPath){
		int index = videoPath.lastIndexOf("/");
		int index2 = videoPath.lastIndexOf(".");
		String videoName = null;
		if (index2 == -1) {
			finish();
		}else {
			if (index == -1) {
				videoName = videoPath.substring(0, index2);
			}else {
				videoName = videoPath.substring(index + 1, index2);
			}
		}
		return videoName;
	}

	@Override
	protected void onStart(){
		Log.i(TAG, "****** onStart()");
		super.onStart();
	}
	@Override
	public void onResume() {
		Log.i(TAG, "****** onResume()");
		super.onResume();
		mIsPaused = false;
		
		// Skipped before the first onPrepared, so the controller is not shown over a video that
		// has not started.
		if (mVideoPlayerController != null && mIsRunFirstTime == false) {
			mVideoPlayerController.show();
			showBanner();
		}
	} // ~onResume()

	// Release and destroy ..
	@Override
	public void onPause() {
		Log.i(TAG, "****** onPause()");
		// ACTION_FINISH is broadcast on every pause, including pauses triggered by rotation.
		sendBroadcast(new Intent(ACTION_FINISH));
		
		super.onPause();
		mIsPaused = true;
		if (mVideoPlayerController != null) {
			hideBanner();
			mVideoPlayerController.hide();
			mVideoPlayerController.release();
		}
		
		// Stop video when the activity is pause.
		if (mMediaPlayer != null){
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			
			// The position is read after pausing and before release, because the player cannot be
			// queried once released.
			mRestorePlayerposition = mMediaPlayer.getCurrentPosition();
			if (mIsVideoPlayToEnd) {
				mVideoBookmarker.writeBookmarksOfRecentlyPlayedVideos(mUri.toString(), 0);
			}else {
				mVideoBookmarker.writeBookmarksOfRecentlyPlayedVideos(mUri.toString(), mRestorePlayerposition);
			}
			
			mMediaPlayer.release();
			mMediaPlayer = null;
		}	
		
		if(mOrientationEventListener != null)
			mOrientationEventListener.disable();
		
		// Any pause that did not come from an orientation flip ends the activity; the flag is
		// consumed here so the next pause finishes normally.
		if(mIsOnOrientationChanged){
			mIsOnOrientationChanged = false;
		}else{
			finish();
		}
	} // ~onPause()

	@Override
    protected void onStop(){
		Log.i(TAG, "****** onStop()");
		super.onStop();
	}
	
	@Override
    public void onDestroy() {
		Log.i(TAG, "****** onDestroy()");
		super.onDestroy();
		
		if (mHandler != null){
			mHandler = null;
		}
		
		if (mBannerController != null){
			mBannerController.destroy();
			mBannerController = null;
        }
	
		if (mConnectChangeReceiver != null){
			// Pairs with the registerReceiver call in addAdscense.
			unregisterReceiver(mConnectChangeReceiver);
			mConnectChangeReceiver = null;
        }
		
		if (mVideoPlayerController != null) {
			mVideoPlayerController.hide();
			mVideoPlayerController.release();
		}
		
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
			mDialog = null;
		}
		mIsPressBackKey = false;
	} // ~onDestroy()
	

	public void onClickBackwardButton() {
		/* Backward button */
		if (mDialog == null || !mDialog.isShowing()) {
			Log.i(TAG, "onClickBackwardButton()");
			// Clamps at the start; for example, at 3000 ms the target becomes -2000, so the player
			// seeks to 0.
			int currPos = mMediaPlayer.getCurrentPosition();
			currPos = currPos - BACKWARD_MSECS;
			if (currPos < 0) {
				mMediaPlayer.seekTo(0);
			} else {
				mMediaPlayer.seekTo(currPos);
			}
		}
	} // ~onClickBackwardButton()
	
	
	public void onClickForwardButton() {
		Log.i(TAG, "onClickForwardButton()");
		if (mDialog == null || !mDialog.isShowing()) {
			// Adds 15000 ms to the current position; for example, 10000 ms seeks to 25000 ms.
			mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + FORWARD_MSECS);
		}
	} // ~onClickForwardButton()

	
	public void onClickPlayPauseButton() {
		if (mDialog == null || !mDialog.isShowing()) {
			try {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					} else {
						mMediaPlayer.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} // ~onClickPlayPauseButton()
	

	public void onShow(){
		mIsShowController = true;
		mHomeButtom.setVisibility(View.VISIBLE);
		mReturnButtom.setVisibility(View.VISIBLE);
		showBanner();
	}
	
	public void onHide(){
		mIsShowController = false;
		mHomeButtom.setVisibility(View.INVISIBLE);
		mReturnButtom.setVisibility(View.INVISIBLE);
		hideBanner();
	}
	
	/**
	 * The position is a percentage of the duration, and negative values are treated as 0.
	 * Multiplying before dividing keeps integer precision: a 200000 ms video at 25 seeks to 50000
	 * ms.
	 */
	public void onScrollVideoPosition(int position){
		Log.i(TAG, "onScrollVideoPosition(): position = " + position);
		int videoPosition = (position >= 0 ) ? position:0;
		
		if (mDialog == null || !mDialog.isShowing()) {
			if (mMediaPlayer != null) {
				int seekPosition = mMediaPlayer.getDuration() * videoPosition / 100;
				Log.i(TAG, "****** seek to " + seekPosition);
				mMediaPlayer.seekTo(seekPosition);
			}
		}
	} // ~onScrollVideoPosition()

	/* === SurfaceHolder.Callback() interface ================================================= */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	   Log.d(TAG, "****** surfaceChanged(), format=" + format + ", width=" + width + ", height=" + height);
	}
	

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	   Log.d(TAG, "****** surfaceCreated()");
	   // The orientation listener runs only while a surface exists; onPause disables it again.
	   if(mOrientationEventListener != null)
		   mOrientationEventListener.enable();
	   	   
       // Any failure while building the player ends the activity.
       try{
           startPlaying();
       }catch (Exception e) {
		   e.printStackTrace();		
		   finish();
	}
		   
	} // ~surfaceCreated()
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	   Log.d(TAG, "****** surfaceDestroyed()");
	   if (mMediaPlayer != null) {
		   if (mMediaPlayer.isPlaying()) {
			   mMediaPlayer.pause();
		   }
		   mMediaPlayer.release();
		   mMediaPlayer = null;
	   }
	} // ~surfaceDestroyed()
	
	/**
	 * Creates and prepares the player synchronously on this thread. The controller is built after
	 * mMediaPlayer is assigned because it is given that player, and each failed step finishes the
	 * activity.
	 */
	private void startPlaying() {
		   try {
			  mMediaPlayer = new MediaPlayer(); 
		      try{
			      mMediaPlayer.setDataSource(VideoPlayerActivity.this, mUri);
		      } catch (IllegalArgumentException e) {
				  e.printStackTrace();
			      finish();
			  } catch (IllegalStateException e) {
				  e.printStackTrace();				      
			      finish();
			  } catch (IOException e){
			      Log.e(TAG, "mMediaPlayer.setDataSource(mVideoSrcPath) IOException!");
				  e.printStackTrace();			      
			      finish();
				}
			   
			  /* Set some properties */
		      mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		      mMediaPlayer.setDisplay(mSurfaceHolder);
		      mMediaPlayer.setScreenOnWhilePlaying(true);
		      
		      initializeVideoController();
		      
		      try{
		          mMediaPlayer.prepare(); // Status: Prepared
		      } catch (IllegalStateException e) {
			  Log.e(TAG, " mMediaPlayer.prepare() Exception!");
			  e.printStackTrace();
		          finish();
		      } catch (IOException e) {
			  Log.e(TAG, " mMediaPlayer.prepare() Exception!");
			  e.printStackTrace();	
		          finish();
		       }
			

			  // Set listeners
			  mMediaPlayer.setOnBufferingUpdateListener(this);
			  mMediaPlayer.setOnCompletionListener(this);
			  mMediaPlayer.setOnErrorListener(this);
			  mMediaPlayer.setOnInfoListener(this);
			  mMediaPlayer.setOnPreparedListener(this);
			  mMediaPlayer.setOnSeekCompleteListener(this);    
			  mMediaPlayer.setOnVideoSizeChangedListener(this);			  

		 } catch (Exception e) {
		     Log.e(TAG, "****** startPlaying() Exception!");
		     e.printStackTrace();
		     finish();
		 }
	}
	
	private void initializeSoftKey(){
		
		// Both soft keys swap to their pressed image on touch down. On touch up they restore the
		// image, broadcast their action and finish; other actions are left unconsumed.
		mReturnButtom.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retValue  = true;
				
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN){
					mReturnButtom.setBackgroundResource(R.drawable.btn_back_pressed);
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP){
					mReturnButtom.setBackgroundResource(R.drawable.btn_back);
					Log.v(TAG, "ReturnButton.onTouch()");
					
					sendBroadcast(new Intent(ACTION_PRESS_BACK_BUTTON));
					VideoPlayerActivity.this.finish();
			    } else {
			     	retValue = false;
			    }
				return retValue;
			}
			
		});
		
		mHomeButtom.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retValue  = true;
				
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN){
					mHomeButtom.setBackgroundResource(R.drawable.btn_home_pressed);
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP){
					mHomeButtom.setBackgroundResource(R.drawable.btn_home);
					Log.v(TAG, "HomeButton.onTouch()");
					
					sendBroadcast(new Intent(ACTION_PRESS_HOME_BUTTON));
					VideoPlayerActivity.this.finish();
			    } else {
			        retValue = false;
				}
				return retValue;
			}
			
		});
		
		
	} // ~initializeSoftKey()
	
	/* Logs the buffering progress */
	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent){
	    Log.d(TAG, "onBufferingUpdate(): percent = " + percent);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer){
		Log.d(TAG, "onCompletion()");
		// Recorded so that the onPause caused by finish() writes a bookmark of 0.
		mIsVideoPlayToEnd = true;

	   	if (mVideoPlayerController != null) {
	   		hideBanner();
			mVideoPlayerController.hide();
			mVideoPlayerController.release();
	   	}
       finish();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra){
         Log.e(TAG, "onError(): what=" + what + ", extra=" + extra);  
	     showAlertDialog();
	     // Returning true marks the error as handled by the player, and the dialog then decides
	     // when the activity ends.
	     return true;
    } // ~onError()


	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra){
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height){
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onPrepared()");
		Log.e(TAG, "mMediaPlayer.getVideoWidth() = " + mMediaPlayer.getVideoWidth() +
				   ", mMediaPlayer.getVideoHeight() = " + mMediaPlayer.getVideoHeight());
		
		// Uses the native video size when original-size display is on, and otherwise sizes by
		// orientation.
		if(mIsDisplayWithOriginalSize)
			setScreenSize(mMediaPlayer.getVideoWidth(),mMediaPlayer.getVideoHeight());
		else
			updateVideoScreenSizeByCurrentOrientation();

		// On the first run playback starts and then jumps to any bookmarked position. Later runs
		// only seek, and onSeekComplete restarts playback once the seek lands.
		if (mIsRunFirstTime){
			mIsRunFirstTime = false;
			mMediaPlayer.start();
			if (mRestorePlayerposition > 0) {
				mMediaPlayer.seekTo(mRestorePlayerposition);
			}
		}else {
			mRestartVideo = true;
			mMediaPlayer.seekTo(mRestorePlayerposition);
		}
    } // ~onPrepared()
	

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer){
		// Runs only for the seek issued by onPrepared on a non-first run. Playback is started with
		// the volume manager set to 0, then paused again unless the rebuild came from a rotation.
		if (mRestartVideo){
			mRestartVideo = false;
			mVolumnManager.setVolume(0);
			mMediaPlayer.start();
			if (mIsResumeFromOrientationChange){
				mIsResumeFromOrientationChange = false;
			}else{
			   mMediaPlayer.pause();
			}
		}
	} // ~onSeekComplete()
	
	/**
	 * Built once on first error and reused; while it shows, taps, seeks and play/pause requests
	 * are ignored.
	 */
	private AlertDialog mDialog = null;
	

	private void showAlertDialog() {
		if (mVideoPlayerController != null) {
			hideBanner();
			mVideoPlayerController.hide();
			mIsShowController = false;
		}

		if (mDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error_title);
			builder.setMessage(R.string.error_play);
			builder.setNegativeButton(R.string.error_ok, mErrorClickListener);
			// Not cancelable, so only the OK button, which finishes the activity, closes it.
			builder.setCancelable(false);
			mDialog = builder.create();
		}
		mDialog.show();
	}
	

	private DialogInterface.OnClickListener mErrorClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Releases the controller and player before finishing, and clears mMediaPlayer so
			// later code sees no player.
			if (mVideoPlayerController != null) {
				mVideoPlayerController.release();
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			finish();
		}
	};

	/**
	 * Tracks whether the overlay is visible; onShow, onHide, taps and the menu key all update it,
	 * and the banner follows it.
	 */
	private boolean mIsShowController = false;

	@Override
	public void onClick(View v) {
		if (mDialog == null || !mDialog.isShowing()) {
			// After a back press, or while paused, taps on the surface no longer toggle the
			// overlay.
			if (mIsPressBackKey || mIsPaused) {
				return;
			}
			
			if (null != mVideoPlayerController) {
				if (mIsShowController == false) {
					mVideoPlayerController.show();
					showBanner();
					mIsShowController = true;
				} else {
					mVideoPlayerController.hide();
					hideBanner();
					mIsShowController = false;
				}

			}
		}
	}
	
	/**
	 * Set on back key down; onKeyUp finishes only when this flag is set, so a release without a
	 * matching press here falls through to the default handling.
	 */
	private boolean mIsPressBackKey = false;
	private boolean mIsPaused = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// While no error dialog shows, the menu key toggles the controller and a back press is recorded.
		// Otherwise the key takes the default handling.
		if (mDialog == null || !mDialog.isShowing()) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (mVideoPlayerController != null) {
					if (mIsShowController == false) {
						mVideoPlayerController.show();
						showBanner();
						mIsShowController = true;
					} else {
						mVideoPlayerController.hide();
						hideBanner();
						mIsShowController = false;
					}
				}
				return ret;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Finishing is deferred to the key-up event.
				mIsPressBackKey = true;
				return ret;
			}
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (mIsPressBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

} // ~CLASS
