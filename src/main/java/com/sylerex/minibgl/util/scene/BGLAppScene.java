package com.sylerex.minibgl.util.scene;

import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.sylerex.opengl.renderer.GLLooper;

/**
 * The root layer of a scene. Its handler runs each message through handleMessage on the GLLooper
 * thread, where the render also runs the scene's lifecycle, control and drawing.
 */
public abstract class BGLAppScene extends BGLLayer {
	private final Handler mHandler;

	public BGLAppScene(BGLScenesConductor conductor) {
		super(conductor);
		mHandler = new Handler(GLLooper.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				BGLAppScene.this.handleMessage(msg);
				return true;
			}
		});
	}

	public BGLAppScene(BGLScenesConductor conductor, AttributeSet attrs) {
		this(conductor);
	}

	public BGLAppScenesConductor getAppConductor() {
		return (BGLAppScenesConductor) getConductor();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * The first call once the window has a size: builds the scene's worlds and cameras.
	 */
	public abstract void onInitialization();

	/**
	 * Called right after onInitialization; control and drawing start after it.
	 */
	public abstract void onCreated();

	/**
	 * The last call, once the layer tree is torn down.
	 */
	public abstract void onFinalization();

	/**
	 * Draws each world with the camera bound to it.
	 */
	public void render3D() {
		getConductor().renderWorlds();
	}

	/**
	 * A scene draws no background image unless it draws one here.
	 */
	public void renderBackgroundImage() {
	}

	/**
	 * A scene draws no 2D images unless it draws them here.
	 */
	public void renderImage() {
	}

	protected boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
}
