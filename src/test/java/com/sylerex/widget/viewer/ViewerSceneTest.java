/*
 * Tests a 3D tile wall by calling the scene render's surface, frame and destroy callbacks from the
 * test thread, while the scene and its Viewer run on the GLLooper thread. startScene selects a
 * one-entry zip as the resource file, then builds the view, render, conductor and scene in that
 * order. wall sizes the surface, sets a Groups adapter and runs frames until the wall is in view
 * type 3. An empty GLLooper.runAndWait waits for work already queued on that thread; results are
 * then read from item positions, engine objects and the camera's look-at point.
 */
package com.sylerex.widget.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.scene.BGLAppScene;
import com.sylerex.minibgl.util.scene.BGLAppScenesConductor;
import com.sylerex.minibgl.util.scene.BGLLayer;
import com.sylerex.minibgl.util.scene.BGLSceneSurfaceView;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.minibgl.util.scene.BGLScenesRender;
import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A scene whose layer is a Viewer, driven through the render's callbacks as Android's GL thread
 * drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerSceneTest {
	private static final int WIDTH = 800;
	private static final int HEIGHT = 480;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Written on the GLLooper thread and read by the test thread, hence a thread-safe list.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private BGLSceneSurfaceView view;
	private BGLScenesRender render;
	private WallScene scene;

	/**
	 * Records control ticks and its own destruction, so tests can see the order of the scene's
	 * callbacks.
	 */
	private class CountingLayer extends BGLLayer {
		CountingLayer(BGLLayer parent) { super(parent); }
		@Override public void control() { calls.add("control"); }
		@Override public void onDestroy() { calls.add("layer destroyed"); }
		@Override public void onReleaseResources() {}
		@Override public void onRestoreResources() {}
	}

	private class WallScene extends BGLAppScene {
		Viewer viewer;

		WallScene(BGLScenesConductor conductor) { super(conductor); }

		@Override public void onInitialization() {
			calls.add("initialization on " + Thread.currentThread().getName());
			viewer = new Viewer(this, null);
			// The Viewer goes at index 0 and the counting layer at index 1.
			addLayerController(viewer, 0);
			addLayerController(new CountingLayer(this), 1);
		}
		@Override public void onCreated() { calls.add("created"); }
		@Override public void onFinalization() { calls.add("finalization"); }
		@Override public void handleMessage(Message msg) {
			calls.add("message " + msg.what + " on " + Thread.currentThread().getName());
		}
		@Override public void onReleaseResources() {}
		@Override public void onRestoreResources() {}
	}

	/** Groups of tiles; the first child of each is its title. */
	private class Groups extends BaseObjectViewerAdapter {
		final int[] sizes;
		Groups(int... sizes) { this.sizes = sizes; }
		public int getGroupCount() { return sizes.length; }
		public int getChildrenCount(int group) { return sizes[group]; }
		public Object getGroup(int group) { return "folder " + group; }
		public Object getChild(int group, int child) { return group + "/" + child; }
		/**
		 * A recycled object is reused as it is; otherwise a new tile is loaded from the zip entry
		 * of that name.
		 */
		public BGLObject getChildItem(int group, int child, BGLObject recycled) {
			return recycled != null ? recycled : new BGLObject(scene.viewer.getBGLWorld(), "4video.b3d");
		}
		public int getChildType(int group, int child) { return 0; }
		public boolean isChildClickable(int group, int child) { return !(group == 0 && child == 2); }
	}

	@Before
	public void startScene() throws Exception {
		File archive = folder.newFile("tiles.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("4video.b3d"));
			// One empty entry, named as the tiles ask for it in getChildItem and in the list test.
			zip.closeEntry();
		}
		// Selected before any scene object exists, and cleared again in endScene.
		MiniBgl.bglSelectResourceFile(archive.getPath());

		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout layout = new FrameLayout(activity);
		view = new BGLSceneSurfaceView(activity);
		view.setId(1);
		layout.addView(view);
		render = new BGLScenesRender(activity, layout, 1);
		BGLAppScenesConductor conductor = new BGLAppScenesConductor(activity, render);
		scene = new WallScene(conductor);
		conductor.addScene(scene);
		// The GL arguments are null: the render runs without a real GL context.
		render.onSurfaceCreated(null, null);
	}

	@After
	public void endScene() {
		render.onDestroy();
		MiniBgl.bglSelectResourceFile(null);
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			render.onDrawFrame(null);
		}
	}

	/** A scene with the wall of the given groups, entered and viewing. */
	private Viewer wall(int... sizes) {
		// The size comes first, because the scene initializes only once the window has a size, as
		// the first test checks.
		render.onSurfaceChanged(null, WIDTH, HEIGHT);
		frames(1);
		GLLooper.runAndWait(() -> scene.viewer.setAdapter(new Groups(sizes)));
		// mControlTimesPerSecond plus two frames give the entry time to end in view type 3.
		frames(scene.viewer.getInitData().mControlTimesPerSecond + 2);
		assertEquals(3, scene.viewer.getCurrentViewType());
		return scene.viewer;
	}

	private void touch(int action, Point p) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
		// An empty task queued after the event returns only after the GLLooper thread has run what
		// came before it.
		GLLooper.runAndWait(() -> { });
	}

	/** Where the engine draws the item: a screen point whose pick ray hits its icon. */
	private Point screenPointOf(Viewer viewer, int group, int child) {
		BglHandle icon = new BglHandle();
		MiniBgl.bglGetObjectByName(viewer.getItemByIndex(group, child).mB3D, "icon01", icon);
		BglVector eye = viewer.getBGLCamera().getFixedPosition();
		BglVector ray = new BglVector();
		// Scans every eighth pixel, row by row, and returns the first point whose pick ray from
		// the camera hits the item's icon01 part; bglRayHitObject returning 0 counts as a hit.
		for (int y = 0; y < HEIGHT; y += 8) {
			for (int x = 0; x < WIDTH; x += 8) {
				MiniBgl.bglGetShootingVector(viewer.getBGLCamera(), x, y, ray);
				if (MiniBgl.bglRayHitObject(eye, ray, icon, null, 1) == 0) {
					return new Point(x, y);
				}
			}
		}
		throw new AssertionError("item " + group + "/" + child + " is not on screen");
	}

	private float cameraZ(Viewer viewer) {
		BglVector at = new BglVector();
		MiniBgl.bglGetCameraAt(viewer.getBGLCamera(), at);
		// The camera's look-at z, converted from fixed point. It falls as the camera moves on to
		// later rows.
		return MiniBgl.EGL_FloatFromFixed(at.getZ());
	}

	@Test
	public void theSceneLivesOnTheGLLooperThread() {
		frames(1);
		assertTrue("no scene before the window has a size", calls.isEmpty());
		render.onSurfaceChanged(null, WIDTH, HEIGHT);
		frames(3);
		// Initialization runs on the thread named GLLooper, not on the test thread, and creation
		// follows it before any control tick.
		assertEquals(List.of("initialization on GLLooper", "created", "control", "control"), calls);

		scene.getHandler().sendEmptyMessage(42);
		GLLooper.runAndWait(() -> { });
		assertTrue(calls.contains("message 42 on GLLooper"));

		calls.clear();
		render.onDestroy();
		// Destroying the render destroys the layers before the scene's finalization.
		assertEquals(List.of("layer destroyed", "finalization"), calls);
	}

	@Test
	public void groupsStartRowsOfFourAndItemsArePlacedByPosition() {
		// Group 0 fills positions 0 to 2 and leaves 3 empty, so position 3 maps to null. Group 1
		// starts the next row at 4 and its ten items take 4 to 13. Group 2 starts at 16, so
		// position 17 is item 2/1.
		Viewer viewer = wall(3, 10, 10, 10, 10);
		assertEquals(4, viewer.getPositionByItemIndex(1, 0));
		assertEquals(16, viewer.getPositionByItemIndex(2, 0));
		assertEquals(Pair.create(1, 0), viewer.getItemIndexFromPosition(4));
		assertEquals(Pair.create(2, 1), viewer.getItemIndexFromPosition(17));
		assertNull(viewer.getItemIndexFromPosition(3));

		// position 5: second row, second column
		BglVector at = viewer.getItemByIndex(1, 1).mB3D.getFixedPosition(1);
		// x is one column step, 2.38, to the right of the first column at -3.57, and z is one row
		// step, 3.5, below the first row's 5.31.
		assertEquals(-3.57f + 2.38f, MiniBgl.EGL_FloatFromFixed(at.getX()), 0.01f);
		assertEquals(5.31f - 3.5f, MiniBgl.EGL_FloatFromFixed(at.getZ()), 0.01f);
		// Group 4 lies far past the rows in view, so its item has no engine object.
		assertNull("far rows get no objects", viewer.getItemByIndex(4, 9).mB3D);
	}

	@Test
	public void dragAndFlingMoveTheCameraWithinTheRows() {
		Viewer viewer = wall(4, 4, 4, 4, 4, 4, 4, 4, 4, 4);
		List<String> ranges = new CopyOnWriteArrayList<String>();
		viewer.setVisibleRangeChangedListener((first, last) -> ranges.add(first + ".." + last));
		float start = cameraZ(viewer);

		// dragging the wall up brings later rows in
		touch(MotionEvent.ACTION_DOWN, new Point(400, 400));
		for (int y = 380; y >= 200; y -= 20) {
			touch(MotionEvent.ACTION_MOVE, new Point(400, y));
		}
		touch(MotionEvent.ACTION_UP, new Point(400, 200));
		frames(40);
		float dragged = cameraZ(viewer);
		assertTrue("the camera moved down the rows", dragged < start);
		assertFalse(ranges.isEmpty());
		assertTrue(viewer.getFirstVisiblePosition() > 0);

		// a fast, long fling runs on past the last rows and stops at them
		for (int i = 0; i < 5; i++) {
			touch(MotionEvent.ACTION_DOWN, new Point(400, 470));
			touch(MotionEvent.ACTION_MOVE, new Point(400, 440));
			touch(MotionEvent.ACTION_MOVE, new Point(400, 10));
			touch(MotionEvent.ACTION_UP, new Point(400, 0));
			frames(90);
		}
		float end = cameraZ(viewer);
		assertTrue(end < dragged);
		assertEquals(viewer.getPositionByItemIndex(9, 3), viewer.getLastVisiblePosition());

		// page scrolling back up stops at the upper boundary, two rows before the first
		for (int i = 0; i < 6; i++) {
			// (6, 7) pages back up. Six pages are enough to reach the top, where the camera rests
			// two row steps before start, mZNextPos being that step.
			viewer.setViewType(6, 7);
			frames(30);
		}
		float row = MiniBgl.EGL_FloatFromFixed(viewer.getInitData().mZNextPos);
		assertEquals(start - 2 * row, cameraZ(viewer), 0.01f);

		// and paging forward from there moves on by a page of three rows
		viewer.setViewType(6, 8);
		frames(30);
		assertEquals(start + row, cameraZ(viewer), 0.01f);
	}

	@Test
	public void aFarJumpLoadsOnlyTheRowsInViewAndAnEmptyGroupTakesNoRow() {
		// Group 1 is empty and takes no row, so group 2 starts at position 4. Twenty groups reach
		// far past the rows in view.
		Viewer viewer = wall(4, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4);
		assertEquals(4, viewer.getPositionByItemIndex(2, 0));
		assertNotNull(viewer.getItemByIndex(2, 0).mB3D);

		// After the jump, group 15's rows have objects and group 8, which lies between the two
		// ends, has none; it still has none after the jump back to 0.
		GLLooper.runAndWait(() -> viewer.setFirstCameraItem(viewer.getPositionByItemIndex(15, 0)));
		assertNotNull(viewer.getItemByIndex(15, 0).mB3D);
		assertNull(viewer.getItemByIndex(8, 0).mB3D);
		GLLooper.runAndWait(() -> viewer.setFirstCameraItem(0));
		assertNotNull(viewer.getItemByIndex(0, 0).mB3D);
		assertNull(viewer.getItemByIndex(8, 0).mB3D);
	}

	private static Item item(BGLObject object) {
		Item item = new Item();
		item.mB3D = object;
		return item;
	}

	@Test
	public void theListApiInsertsRemovesAndScrollsWithoutAnAdapter() {
		render.onSurfaceChanged(null, WIDTH, HEIGHT);
		frames(1);
		Viewer viewer = scene.viewer;
		// Everything here runs on the GLLooper thread, with no adapter set.
		GLLooper.runAndWait(() -> {
			BGLObject[] tiles = new BGLObject[40];
			for (int i = 0; i < tiles.length; i++) {
				tiles[i] = new BGLObject(viewer.getBGLWorld(), "4video.b3d");
			}
			BGLObject pad = new BGLObject(viewer.getBGLWorld(), "pad", false);
			// The padding item closes group 0 after two tiles, so tiles[2] opens group 1.
			assertTrue(viewer.insertPaddingList(new Item[] {item(tiles[0]), item(tiles[1]), item(pad), item(tiles[2])}, 4));
			assertSame(tiles[1], viewer.getItemByIndex(0, 1).mB3D);
			assertSame(tiles[2], viewer.getItemByIndex(1, 0).mB3D);

			assertTrue(viewer.insertItemByIndex(item(tiles[3]), 0, 2));
			assertSame(tiles[3], viewer.getItemByIndex(0, 2).mB3D);
			// Removing 0/0 moves tiles[1] into the first column, at x -3.57.
			assertTrue(viewer.removeItemByIndex(0, 0));
			assertEquals(-3.57f, MiniBgl.EGL_FloatFromFixed(tiles[1].getFixedPosition(1).getX()), 0.01f);

			Item[] rows = new Item[36];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = item(tiles[4 + i]);
			}
			// The 36 items become group 2, so item 2/20 is tiles[24]; it is still there after the
			// camera jumps to position 24 and back.
			viewer.insertList(rows);
			assertTrue(viewer.setFirstCameraItem(24));
			assertTrue(viewer.setFirstCameraItem(0));
			assertSame(tiles[4 + 20], viewer.getItemByIndex(2, 20).mB3D);
		});
	}

	@Test
	public void tapsAndLongPressesReachTheListeners() {
		// Group 0 holds 0/0 to 0/2 and group 1 holds four items; screenPointOf finds where each
		// one is on screen.
		Viewer viewer = wall(3, 4);
		List<String> clicks = new CopyOnWriteArrayList<String>();
		viewer.addOnItemClickListener((b3d, group, child) -> clicks.add("click " + group + "/" + child));
		viewer.setOnItemLongClickListener((parent, b3d, group, child) -> clicks.add("long " + group + "/" + child));

		Point tile = screenPointOf(viewer, 1, 2);
		touch(MotionEvent.ACTION_DOWN, tile);
		touch(MotionEvent.ACTION_UP, tile);
		assertEquals(List.of("click 1/2"), clicks);

		Point other = screenPointOf(viewer, 0, 1);
		touch(MotionEvent.ACTION_DOWN, other);
		// A real sleep past the long-press timeout, then a flush, so the long press fires before
		// the finger lifts. The lift then adds no click.
		SystemClock.sleep(ViewConfiguration.getLongPressTimeout() + 100);
		GLLooper.runAndWait(() -> { });
		touch(MotionEvent.ACTION_UP, other);
		assertEquals(List.of("click 1/2", "long 0/1"), clicks);

		Point notClickable = screenPointOf(viewer, 0, 2);
		touch(MotionEvent.ACTION_DOWN, notClickable);
		touch(MotionEvent.ACTION_UP, notClickable);
		// 0/2 is not clickable, so tapping it adds nothing.
		assertEquals(2, clicks.size());
	}

	@Test
	public void viewTypesEnterExitAndFade() {
		Viewer viewer = wall(4);
		BGLObject tile = viewer.getItemByIndex(0, 0).mB3D;
		assertNotNull(tile);

		// Type 2 takes effect at once; after the entry time the Viewer has moved on from it.
		viewer.setViewType(2, 0);
		assertEquals(2, viewer.getCurrentViewType());
		frames(viewer.getInitData().mControlTimesPerSecond + 2);
		assertFalse(viewer.getCurrentViewType() == 2);

		viewer.setViewType(1, 0);
		assertEquals(1, viewer.getCurrentViewType());
		frames(viewer.getInitData().mControlTimesPerSecond + 2);
		assertEquals(3, viewer.getCurrentViewType());

		FadingParam fadeOut = new FadingParam();
		fadeOut.mFadingType = 10;
		fadeOut.mSec = 330;
		// Type 5 fades the tiles with fading type 10 over 330. The tile is at half alpha after
		// five frames and at zero after eleven, and the Viewer is then back in view type 3.
		viewer.setViewType(5, fadeOut);
		assertEquals(5, viewer.getCurrentViewType());
		BglInt alpha = new BglInt();
		frames(5);
		MiniBgl.bglGetObjectAlpha(tile, alpha);
		assertEquals(0.5f, MiniBgl.EGL_FloatFromFixed(alpha.getValue()), 0.01f);
		frames(6);
		MiniBgl.bglGetObjectAlpha(tile, alpha);
		assertEquals(0, alpha.getValue());
		assertEquals(3, viewer.getCurrentViewType());
	}
}
