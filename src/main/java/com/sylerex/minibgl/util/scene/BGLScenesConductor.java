/*
 * Keeps the named worlds and cameras that scenes build, which camera draws which world, and the
 * window size. The render sets the size, draws every bound pair each frame and destroys everything
 * at teardown. Destroying a camera or world also drops the bindings that name it.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.content.res.Configuration;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Knows the window's size, and keeps the worlds and cameras of the scenes by name, with the camera
 * that draws each world.
 */
public class BGLScenesConductor {
	private final Context mContext;
	private final BGTAssets mAssets;
	/**
	 * Stays zero until the render reports a size; the render waits for both to be positive before
	 * initialising the scene.
	 */
	private int mWindowWidth = 0;
	private int mWindowHeight = 0;
	private final HashMap<String, BGLWorld> mWorlds = new HashMap<String, BGLWorld>();
	private final HashMap<String, BGLCamera> mCameras = new HashMap<String, BGLCamera>();
	/** Camera name by world name. */
	private final HashMap<String, String> mBindings = new HashMap<String, String>();

	public BGLScenesConductor(Context context) {
		mContext = context;
		// One asset loader per conductor, which layers reach through getBGTAssets.
		mAssets = new BGTAssets(context);
	}

	public int getWindowWidth() {
		return mWindowWidth;
	}

	public int getWindowHeight() {
		return mWindowHeight;
	}

	/**
	 * The new window size, given to every camera.
	 */
	void setWindowSize(int width, int height) {
		mWindowWidth = width;
		mWindowHeight = height;
		for (BGLCamera camera : mCameras.values()) {
			// Cameras created later take the size passed to initCamera instead.
			MiniBgl.bglSetCameraViewport(camera, width, height);
		}
	}

	public Configuration getConfiguration() {
		return mContext.getResources().getConfiguration();
	}

	public BGTAssets getBGTAssets() {
		return mAssets;
	}

	public BGLWorld initWorld(String name, boolean visible) {
		BGLWorld world = new BGLWorld(name, visible);
		mWorlds.put(name, world);
		return world;
	}

	public BGLCamera initCamera(String name, BglCameraInfo info, int width, int height) {
		BGLCamera camera = new BGLCamera(info, width, height);
		mCameras.put(name, camera);
		return camera;
	}

	public void setWorldCameraBinding(String worldName, String cameraName) {
		// Binding the same world again replaces its camera. The names need not exist yet, because
		// renderWorlds skips a pair until both are present.
		mBindings.put(worldName, cameraName);
	}

	public void destroyCamera(String name) {
		BGLCamera camera = mCameras.remove(name);
		if (camera != null) {
			camera.delete();
			// Several worlds can share one camera, so every binding naming it is removed, through
			// the iterator so the map can be changed during the walk.
			Iterator<String> bound = mBindings.values().iterator();
			while (bound.hasNext()) {
				if (name.equals(bound.next())) {
					bound.remove();
				}
			}
		}
	}

	public void destroyWorld(String name) {
		BGLWorld world = mWorlds.remove(name);
		if (world != null) {
			world.delete();
			// Only this world's own binding goes; the camera stays for other worlds.
			mBindings.remove(name);
		}
	}

	/**
	 * Draws each world with the camera bound to it.
	 */
	void renderWorlds() {
		// HashMap order, so the worlds are drawn in no fixed order.
		for (Map.Entry<String, String> binding : mBindings.entrySet()) {
			BGLWorld world = mWorlds.get(binding.getKey());
			BGLCamera camera = mCameras.get(binding.getValue());
			if (world != null && camera != null) {
				world.render(camera);
			}
		}
	}

	/**
	 * Destroys the worlds and cameras left when the scenes are gone.
	 */
	void destroyAll() {
		// The key sets are copied because destroyWorld and destroyCamera remove from the maps
		// being walked. Worlds go first, which also clears their bindings.
		for (String name : new ArrayList<String>(mWorlds.keySet())) {
			destroyWorld(name);
		}
		for (String name : new ArrayList<String>(mCameras.keySet())) {
			destroyCamera(name);
		}
	}
}
