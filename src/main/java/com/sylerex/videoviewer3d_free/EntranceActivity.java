package com.sylerex.videoviewer3d_free;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sylerex.minibgl.util.scene.BGLAppScenesConductor;
import com.sylerex.minibgl.util.scene.BGLSceneSurfaceView;
import com.sylerex.videoviewer3d.controller.ExpandableLayoutController;
import com.sylerex.videoviewer3d.controller.UIController;
import com.sylerex.videoviewer3d.controller.VideoConstants;
import com.sylerex.videoviewer3d.controller.VideoRootController;

/**
 * The video browser: the 3D wall of videos in landscape and the expandable list in portrait, both
 * driven by the VideoRootController scene drawn in the GL view of layout main.
 */
public class EntranceActivity extends Activity {
	private static final String VIDEO_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
			? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
	private static final int VIDEO_PERMISSION_REQUEST = 1;

	private FrameLayout mMainLayout;
	private int mResolution;
	private ExpandableLayoutController mExpandableLayoutController;
	private UIController mUIController;
	private VideoRender mRender;
	private BGLAppScenesConductor mConductor;
	private VideoRootController mRootController;

	/**
	 * The player's Home button ends the browser too, so that Home leads to the device's home
	 * screen while Return comes back here.
	 */
	private final BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		mMainLayout = (FrameLayout) findViewById(R.id.main);
		mResolution = computeResolution();

		mExpandableLayoutController = new ExpandableLayoutController(this);
		mExpandableLayoutController.init();
		mUIController = new UIController(this);
		mUIController.init();

		mRender = new VideoRender(this, mMainLayout, R.id.glview);
		mRender.setGLView((BGLSceneSurfaceView) findViewById(R.id.glview));
		mConductor = new BGLAppScenesConductor(this, mRender);
		mRootController = new VideoRootController(mConductor);
		mConductor.addScene(mRootController);
		IntentFilter homeFilter = new IntentFilter(VideoPlayerActivity.ACTION_PRESS_HOME_BUTTON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mHomeReceiver, homeFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mHomeReceiver, homeFilter);
		}
		requestVideoPermission();
	}

	/**
	 * The media store shows the videos only to an app the user let read them.
	 */
	private void requestVideoPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(VIDEO_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {VIDEO_PERMISSION}, VIDEO_PERMISSION_REQUEST);
		}
	}

	/**
	 * Once reading is allowed, the scene reads the videos again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == VIDEO_PERMISSION_REQUEST && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mRootController.getHandler().sendEmptyMessage(VideoConstants.MSG_STORAGE_STOP_SCAN);
		}
	}

	/**
	 * 2 for 1280x800, 3 for 800x480, 4 for 960x540, and 1 for any other screen.
	 */
	private int computeResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		if (longSide == 1280 && shortSide == 800) {
			return 2;
		} else if (longSide == 800 && shortSide == 480) {
			return 3;
		} else if (longSide == 960 && shortSide == 540) {
			return 4;
		}
		return 1;
	}

	public FrameLayout getMainLayout() {
		return mMainLayout;
	}

	public int getCurrentResolution() {
		return mResolution;
	}

	public UIController getUIController() {
		return mUIController;
	}

	public ExpandableLayoutController getExpandableLayoutController() {
		return mExpandableLayoutController;
	}

	public void showMemory() {
		MemoryInfoUtil.printMemoryStatus(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRender.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRender.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mRender.onConfigurationChanged(newConfig);
	}

	/**
	 * Once the scene is created, the back key goes into it: the viewer plays its exit and the
	 * scene finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = mRender.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK && mConductor.isSceneCreated()) {
			return true;
		}
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mRender.onDestroy();
		mUIController.uninit();
		mExpandableLayoutController.uninit();
		unregisterReceiver(mHomeReceiver);
		super.onDestroy();
	}
}
