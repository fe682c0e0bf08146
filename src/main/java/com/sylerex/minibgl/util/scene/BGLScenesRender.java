package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sylerex.opengl.renderer.GLLooper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the activity's scene from the GL view's callbacks. Android's GL thread calls it; each
 * callback hands the scene work to the GLLooper thread and waits for it. The engine draws the
 * worlds, so this class makes no GL calls of its own. Frames are held to 30 a second, one
 * control() step each.
 */
public class BGLScenesRender implements GLSurfaceView.Renderer {
	private static final long FRAME_MILLIS = 1000 / 30;

	private final Activity mActivity;
	private final BGLSceneSurfaceView mView;
	private BGLAppScenesConductor mConductor = null;
	private boolean mSceneInitialized = false;
	private long mLastFrame = 0;

	public BGLScenesRender(Activity activity, ViewGroup layout, int GLViewID) {
		mActivity = activity;
		mView = (BGLSceneSurfaceView) layout.findViewById(GLViewID);
		mView.setSceneRender(this);
	}

	void setConductor(BGLAppScenesConductor conductor) {
		mConductor = conductor;
	}

	public Activity getActivity() {
		return mActivity;
	}

	private BGLAppScene getScene() {
		return mConductor == null ? null : mConductor.getCurrentScene();
	}

	/**
	 * A new GL context: a scene that had one gets its resources back.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLLooper.runAndWait(new Runnable() {
			@Override
			public void run() {
				if (mSceneInitialized) {
					getScene().restoreResources();
				}
			}
		});
	}

	@Override
	public void onSurfaceChanged(GL10 gl, final int width, final int height) {
		GLLooper.runAndWait(new Runnable() {
			@Override
			public void run() {
				mConductor.setWindowSize(width, height);
			}
		});
	}

	/**
	 * The first frame once the window has a size initialises the scene; each frame after runs
	 * one control() step and draws.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		long wait = mLastFrame + FRAME_MILLIS - SystemClock.uptimeMillis();
		if (wait > 0) {
			SystemClock.sleep(wait);
		}
		mLastFrame = SystemClock.uptimeMillis();
		GLLooper.runAndWait(new Runnable() {
			@Override
			public void run() {
				BGLAppScene scene = getScene();
				if (scene == null) {
					return;
				}
				if (!mSceneInitialized) {
					if (mConductor.getWindowWidth() <= 0 || mConductor.getWindowHeight() <= 0) {
						return;
					}
					scene.onInitialization();
					scene.onCreated();
					mSceneInitialized = true;
					mConductor.setSceneCreated(true);
					return;
				}
				scene.control();
				scene.renderBackgroundImage();
				scene.render3D();
				scene.renderImage();
			}
		});
	}

	/**
	 * Pauses the scene and gives up its resources, then the GL view, which lets the context go.
	 */
	public void onPause() {
		GLLooper.runAndWait(new Runnable() {
			@Override
			public void run() {
				BGLAppScene scene = getScene();
				if (scene != null) {
					scene.onPause();
					if (mSceneInitialized) {
						scene.releaseResources();
					}
				}
			}
		});
		mView.onPause();
	}

	public void onResume() {
		mView.onResume();
		GLLooper.runAndWait(new Runnable() {
			@Override
			public void run() {
				BGLAppScene scene = getScene();
				if (scene != null) {
					scene.onResume();
				}
			}
		});
	}

	/**
	 * Tears the scene down and returns when it is done: the layer tree, then the scene's
	 * onFinalization, then the worlds and cameras left.
	 */
	public void onDestroy() {
		GLLooper.runAndWait(new Runnable() {
			@Override
			public void run() {
				BGLAppScene scene = getScene();
				if (scene != null) {
					scene.destroy();
					if (mSceneInitialized) {
						scene.onFinalization();
					}
					scene.getHandler().removeCallbacksAndMessages(null);
				}
				if (mConductor != null) {
					mConductor.setSceneCreated(false);
					mConductor.destroyAll();
				}
				mSceneInitialized = false;
			}
		});
		mView.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mConductor != null && mConductor.dispatchKeyEvent(keyCode, event);
	}

	public void onConfigurationChanged(Configuration config) {
		if (mConductor != null) {
			mConductor.dispatchConfigurationChanged(config);
		}
	}

	/**
	 * Hands a touch to the scene, on the GLLooper thread.
	 */
	public void dispatchTouchEvent(final MotionEvent event) {
		GLLooper.runAndWait(new Runnable() {
			@Override
			public void run() {
				if (mSceneInitialized) {
					getScene().onTouchEvent(null, event);
				}
			}
		});
	}
}
