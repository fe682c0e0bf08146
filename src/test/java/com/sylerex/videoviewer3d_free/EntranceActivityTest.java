/*
 * Drives the whole browser end to end under Robolectric. A content provider registered under the
 * media store authority lists videos written to a temporary folder, the app is started from its
 * licence screen, and the renderer taken out of the GLSurfaceView is run by hand. Each test waits
 * with runUntil, which interleaves drawn frames, main-looper tasks and real time for the loader
 * threads. It then acts through touches on the GL view, list item clicks, rotations, broadcasts
 * and key presses, and reads the results from the wall's adapter, tile textures, shown views and
 * started intents.
 */
package com.sylerex.videoviewer3d_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.MediaStore;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.opengl.renderer.GLLooper;
import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.data.VideoDataHelper;
import com.sylerex.videoviewer3d.util.VideoItemView;
import com.sylerex.widget.viewer.Viewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Native graphics are needed for the PNG thumbnails and text textures; landscape 800 by 480 dp at
 * mdpi makes dp equal pixels, which the 800 by 480 surface size and the pick scan in screenPointOf
 * assume.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EntranceActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<EntranceActivity> entrance;
	/**
	 * The app's renderer, read from GLSurfaceView by reflection; the tests call its surface and
	 * frame callbacks themselves on the test thread.
	 */
	private GLSurfaceView.Renderer render;

	@Before
	public void registerMediaStore() {
		// The provider's lists are static, so they are emptied before each test or an earlier
		// test's videos would appear again.
		MediaStoreProvider.videos.clear();
		MediaStoreProvider.thumbnails.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// the user has let the app read videos
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
	}

	@After
	public void stop() {
		if (entrance != null) {
			// Torn down in lifecycle order; entrance stays null if launch failed before building
			// it.
			entrance.pause().stop().destroy();
		}
	}

	/**
	 * Writes an empty .mp4 into a folder named after the bucket and registers it; the .png path is
	 * registered even when no thumbnail is written, so a false flag leaves the video pointing at a
	 * missing file.
	 */
	private File video(long id, String bucket, String title, boolean thumbnail) throws Exception {
		File dir = new File(folder.getRoot(), bucket);
		dir.mkdirs();
		File video = new File(dir, title + ".mp4");
		video.createNewFile();
		File thumb = new File(dir, title + ".png");
		if (thumbnail) {
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(thumb)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		MediaStoreProvider.addVideo(id, video.getPath(), title, bucket, thumb.getPath());
		return video;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Starts the app from its launcher, and the GL view's surface as the device would. */
	private EntranceActivity launch() throws Exception {
		// The licence activity is the launcher entry: it must start EntranceActivity and finish,
		// and its intent is reused so EntranceActivity gets what the launcher path passes.
		ActivityController<LicenceActivity> licence = Robolectric.buildActivity(LicenceActivity.class).setup();
		Intent next = shadowOf(licence.get()).getNextStartedActivity();
		assertEquals(EntranceActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(licence.get().isFinishing());
		entrance = Robolectric.buildActivity(EntranceActivity.class, next).setup();
		GLSurfaceView view = entrance.get().findViewById(R.id.glview);
		render = field(view, GLSurfaceView.class, "mRenderer");
		// The created and changed callbacks are called once by hand before any frame, with the
		// view's laid-out size or 800 by 480 when it has none yet.
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, view.getWidth() > 0 ? view.getWidth() : 800, view.getHeight() > 0 ? view.getHeight() : 480);
		return entrance.get();
	}

	/** Runs frames, the main looper and the loader threads until the condition holds. */
	private void runUntil(BooleanSupplier condition) throws Exception {
		// At most 2000 rounds with a 5 ms sleep each, so about ten seconds plus the frames' work
		// before the final assert fails; the sleep lets the real loader threads progress between
		// frames.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			render.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	private VideoRootController root() throws Exception {
		return field(entrance.get(), EntranceActivity.class, "mRootController");
	}

	/** The wall once the videos are read and bound, the viewer viewing. */
	private Viewer idleWall(int groups) throws Exception {
		runUntil(() -> {
			Viewer v = viewerOrNull();
			// Idle means the adapter has the expected number of folders, the viewer reports view
			// type 3 and no dialog is showing, so the busy dialog is gone.
			return v != null && v.getAdapter() != null && v.getAdapter().getGroupCount() == groups
					&& v.getCurrentViewType() == 3 && !(ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing());
		});
		return viewerOrNull();
	}

	private Viewer viewerOrNull() {
		try {
			// Checked exceptions from the reflection become AssertionError so this can be called
			// inside BooleanSupplier lambdas.
			return root().getVideoViewer();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static BGLTexture texture(BGLObject tile, String material) {
		return tile.getMaterialByName(material).getTexture();
	}

	/** Where the engine draws the tile: a screen point whose pick ray hits its icon. */
	private static Point screenPointOf(Viewer viewer, BGLObject tile) {
		// Scans the 800 by 480 screen in 4-pixel steps, row by row from the top left, shooting a
		// ray from the camera's fixed position through each point; the first point whose ray hits
		// the tile's icon01 child, where the call returns 0, is returned.
		BglHandle icon = new BglHandle();
		MiniBgl.bglGetObjectByName(tile, "icon01", icon);
		BglVector eye = viewer.getBGLCamera().getFixedPosition();
		BglVector ray = new BglVector();
		for (int y = 0; y < 480; y += 4) {
			for (int x = 0; x < 800; x += 4) {
				MiniBgl.bglGetShootingVector(viewer.getBGLCamera(), x, y, ray);
				if (MiniBgl.bglRayHitObject(eye, ray, icon, null, 1) == 0) {
					return new Point(x, y);
				}
			}
		}
		throw new AssertionError("the tile is not on screen");
	}

	private void tap(Point p) {
		GLSurfaceView view = entrance.get().findViewById(R.id.glview);
		long now = SystemClock.uptimeMillis();
		// Down and up at the same time and place with no moves between, so the view sees a tap and
		// not a drag.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/** Drags a finger along the GL view from (x, fromY) to (x, toY). */
	private void drag(int x, int fromY, int toY) {
		GLSurfaceView view = entrance.get().findViewById(R.id.glview);
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Moves go in 10-pixel steps and stop when y equals toY, so the distance must be a
		// multiple of 10: from 100 to 400 gives moves at 100, 110 up to 390, then the up at 400.
		for (int y = fromY; y != toY; y += Integer.signum(toY - fromY) * 10) {
			view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, toY, 0));
	}

	private Intent nextStarted() {
		// peek leaves the intent queued, so runUntil can test it repeatedly;
		// getNextStartedActivity takes it off.
		return shadowOf(entrance.get()).peekNextStartedActivity();
	}

	@Test
	public void theLauncherOpensTheBrowserWhichGoesBusyThenIdle() throws Exception {
		video(1, "Holiday", "beach", true);
		launch();
		// busy: the loading cursor shows while the videos are read; idle: it is gone
		runUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Viewer wall = idleWall(1);
		assertEquals("Holiday", wall.getAdapter().getGroup(0));
		// Two children: the title tile at index 0 and the one video.
		assertEquals(2, wall.getAdapter().getChildrenCount(0));
	}

	@Test
	public void theWallHasARowGroupPerFolderWithItsTitleAndLoadedTiles() throws Exception {
		video(1, "Holiday", "beach", true);
		video(2, "Holiday", "alps", true);
		video(3, "Camera", "cat", true);
		launch();
		Viewer wall = idleWall(2);
		// Folders and videos come back sorted by name, not by id or insertion order: Camera before
		// Holiday, alps before beach.
		assertEquals("Camera", wall.getAdapter().getGroup(0));
		assertEquals("Holiday", wall.getAdapter().getGroup(1));
		assertNull("child 0 is the folder's title tile", wall.getAdapter().getChild(1, 0));
		assertEquals("alps", ((VideoDataHelper.VideoData) wall.getAdapter().getChild(1, 1)).mTitle);
		assertEquals("beach", ((VideoDataHelper.VideoData) wall.getAdapter().getChild(1, 2)).mTitle);

		BGLObject title = wall.getItemByIndex(1, 0).mB3D;
		// The title tile's video texture is 256 by 128; a video tile's word texture, once loaded,
		// is 256 by 32.
		assertEquals(256, texture(title, "video").getWidth());
		assertEquals(128, texture(title, "video").getHeight());
		BGLObject alps = wall.getItemByIndex(1, 1).mB3D;
		runUntil(() -> texture(alps, "word") != null && texture(alps, "word").getHeight() == 32);
		assertEquals(256, texture(alps, "word").getWidth());
		assertTrue("the thumbnail replaces the grey placeholder", texture(alps, "video").getWidth() > 4);
	}

	@Test
	public void tappingATilePlaysTheFlipThenTheVideo() throws Exception {
		// alps gets the higher id but sorts first, so it is child 1 and beach child 2.
		File alps = video(2, "Holiday", "alps", true);
		File beach = video(1, "Holiday", "beach", true);
		launch();
		Viewer wall = idleWall(1);
		BGLObject tile = wall.getItemByIndex(0, 1).mB3D;
		runUntil(() -> ((VideoDataHelper.VideoData) wall.getAdapter().getChild(0, 1)).isLoaded());

		tap(screenPointOf(wall, tile));
		runUntil(() -> nextStarted() != null);
		// Taking the intent off the queue leaves it empty, so the later peek sees only the second
		// start.
		Intent play = shadowOf(entrance.get()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(alps), play.getData());

		// back from the player, a tap as soon as the wall takes taps again flips and plays
		VideoRootController root = root();
		runUntil(() -> {
			try {
				return !(Boolean) field(root, VideoRootController.class, "mIsPlayAnimation");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		tap(screenPointOf(wall, wall.getItemByIndex(0, 2).mB3D));
		runUntil(() -> nextStarted() != null);
		assertEquals(Uri.fromFile(beach), nextStarted().getData());
	}

	/** Waits for the tile's title, taps it and finds the warning box up and no player started. */
	private void tapShowsTheWarning(Viewer wall, int group, int child) throws Exception {
		VideoDataHelper.VideoData data = (VideoDataHelper.VideoData) wall.getAdapter().getChild(group, child);
		// A video registered without a thumbnail must load and be marked unsupported before the
		// tap.
		runUntil(() -> data.isLoaded() && data.IsUnSupportFormat());

		tap(screenPointOf(wall, wall.getItemByIndex(group, child).mB3D));
		GLLooper.runAndWait(() -> { });
		// the box fades in and out again within 2.5 s, so the main looper runs one task at a time
		View warning = entrance.get().findViewById(R.id.msgEx_title);
		// Ten tasks at most; the loop stops the moment the box shows.
		for (int i = 0; i < 10 && !warning.isShown(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(warning.isShown());
		assertEquals(entrance.get().getString(R.string.file_warning),
				((TextView) entrance.get().findViewById(R.id.msgEx_title)).getText().toString());
		assertNull(nextStarted());
		// 3 s outlasts the fade, so the box is hidden again; otherwise a following call would find
		// it shown at once and its loop would prove nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void anUnsupportedTileShowsItsTitleAndTheWarningInEveryFolder() throws Exception {
		// the first folder is long, so the wall loads nothing of the next ones at first
		for (int i = 0; i < 24; i++) {
			// Ids 10 to 33, titles a0 to a23.
			video(10 + i, "A folder", "a" + i, true);
		}
		video(1, "B folder", "broken", false);
		video(2, "C folder", "damaged", false);
		launch();
		idleWall(3);
		// the list opens the second folder and marks its video first; only the wall sees the third
		runUntil(() -> listShowsTheFirstFolderOpenAndRow(0));
		// The first folder starts open, so clicking it closes it; clicking the second then opens
		// it, with its unsupported video at list child 0.
		clickRow(ExpandableListView.getPackedPositionForGroup(0));
		clickRow(ExpandableListView.getPackedPositionForGroup(1));
		runUntil(() -> rowMarkedUnsupported(1, 0));

		// Back on the wall, whose children start with the title tile, each folder's video is child
		// 1.
		rotateTo(Configuration.ORIENTATION_LANDSCAPE, 800, 480);
		Viewer wall = idleWall(3);
		tapShowsTheWarning(wall, 1, 1);
		tapShowsTheWarning(wall, 2, 1);
	}

	@Test
	public void aFarJumpOnTheWallLoadsOnlyTheThumbnailsAroundIt() throws Exception {
		for (int i = 0; i < 63; i++) {
			video(100 + i, "Long", String.format("v%02d", i), true);
		}
		launch();
		Viewer wall = idleWall(1);
		// Child 0 is the title tile, so child 36 is v35 and child 60 is v59; the zero-padded
		// titles sort in number order.
		VideoDataHelper.VideoData middle = (VideoDataHelper.VideoData) wall.getAdapter().getChild(0, 36);
		VideoDataHelper.VideoData far = (VideoDataHelper.VideoData) wall.getAdapter().getChild(0, 60);

		// The camera jumps straight to child 52 through GLLooper.runAndWait; the tile 8 past it
		// gets its thumbnail while the one 16 before it, passed over, is still without one when it
		// does.
		GLLooper.runAndWait(() -> wall.setFirstCameraItem(wall.getPositionByItemIndex(0, 52)));
		runUntil(() -> far.mBitmap != null);
		assertNull(middle.mBitmap);
	}

	private ExpandableListView list() {
		return entrance.get().findViewById(R.id.expandableview);
	}

	/** The list's row at the position, or null while the list has no adapter or the row is off screen. */
	private View row(long packedPosition) {
		ExpandableListView list = list();
		if (list.getExpandableListAdapter() == null) {
			return null;
		}
		// The list view holds only the rows on screen, so the flat position is taken relative to
		// the first visible one; ViewGroup.getChildAt gives null outside its range.
		return list.getChildAt(list.getFlatListPosition(packedPosition) - list.getFirstVisiblePosition());
	}

	/** The list is up with its first folder open, as each rebuild leaves it, and the folder's row is laid out. */
	private boolean listShowsTheFirstFolderOpenAndRow(int group) {
		return list().isShown() && row(ExpandableListView.getPackedPositionForGroup(group)) != null
				&& list().isGroupExpanded(0);
	}

	/** The list has laid out the video's row and marked it unsupported. */
	private boolean rowMarkedUnsupported(int group, int child) {
		View row = row(ExpandableListView.getPackedPositionForChild(group, child));
		return row instanceof VideoItemView && ((VideoItemView) row).getData().IsUnSupportFormat();
	}

	private void clickRow(long packedPosition) {
		ExpandableListView list = list();
		int flat = list.getFlatListPosition(packedPosition);
		// The row view, flat position and id are passed as a real click would pass them; idling
		// afterwards lets the expand or collapse and any posted work finish before the caller
		// asserts.
		list.performItemClick(row(packedPosition), flat, list.getItemIdAtPosition(flat));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void theListExpandsAFolderAndPlaysATappedVideo() throws Exception {
		// In the list Holiday's children have no title row: alps is child 0 and broken child 1,
		// unlike the wall's adapter.
		video(1, "Camera", "cat", true);
		File alps = video(2, "Holiday", "alps", true);
		video(3, "Holiday", "broken", false);
		launch();
		idleWall(2);
		runUntil(() -> listShowsTheFirstFolderOpenAndRow(1));

		// Opening the second folder closes the first; a second click closes it and a third opens
		// it again.
		clickRow(ExpandableListView.getPackedPositionForGroup(1));
		assertTrue(list().isGroupExpanded(1));
		assertFalse(list().isGroupExpanded(0));
		clickRow(ExpandableListView.getPackedPositionForGroup(1));
		assertFalse(list().isGroupExpanded(1));
		clickRow(ExpandableListView.getPackedPositionForGroup(1));
		runUntil(() -> rowMarkedUnsupported(1, 1));

		clickRow(ExpandableListView.getPackedPositionForChild(1, 1));
		// In the list an unsupported video shows the warning as a toast, not the box the wall
		// uses.
		assertEquals(entrance.get().getString(R.string.file_warning), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// a row asked to show no thumbnail keeps the one it shows
		VideoItemView alpsRow = (VideoItemView) row(ExpandableListView.getPackedPositionForChild(1, 0));
		Bitmap shown = Bitmap.createBitmap(94, 68, Bitmap.Config.RGB_565);
		alpsRow.setBitmap(shown);
		alpsRow.setBitmap(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isRecycled());

		clickRow(ExpandableListView.getPackedPositionForChild(1, 0));
		Intent play = nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(Uri.fromFile(alps), play.getData());
	}

	@Test
	public void withoutVideosTheNoDataNoticeShows() throws Exception {
		launch();
		runUntil(() -> entrance.get().findViewById(R.id.nodata_text).isShown());
		assertTrue(root().isNodata());
		// In portrait the notice stays and the list stays hidden.
		rotateTo(Configuration.ORIENTATION_PORTRAIT, 480, 800);
		runUntil(() -> entrance.get().findViewById(R.id.nodata_text).isShown());
		assertFalse(list().isShown());
	}

	@Test
	public void theVideosAreReadAgainOnceTheUserAllowsIt() throws Exception {
		// With the permission denied at start, launch must ask for it and show the no-data notice.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
		EntranceActivity activity = launch();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_MEDIA_VIDEO, asked.requestedPermissions[0]);
		runUntil(() -> entrance.get().findViewById(R.id.nodata_text).isShown());

		// The video is added only after the denied start, so a wall with one folder proves the
		// videos were read again after the grant result.
		video(1, "Holiday", "beach", true);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		idleWall(1);
	}

	/** Turns the device: orientation and screen size change, which the activity handles itself. */
	private void rotateTo(int orientation, int width, int height) {
		// Copied from the current configuration so only orientation and the dp size change; at
		// mdpi these dp are also the pixel size given to the renderer.
		Configuration turned = new Configuration(entrance.get().getResources().getConfiguration());
		turned.orientation = orientation;
		turned.screenWidthDp = width;
		turned.screenHeightDp = height;
		entrance.configurationChange(turned);
		// With no real surface, the new size is given to the renderer by hand.
		render.onSurfaceChanged(null, width, height);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void rotatingCarriesTheFocusedFolderBetweenTheListAndTheWall() throws Exception {
		for (int i = 0; i < 4; i++) {
			for (int folder = 0; folder < 5; folder++) {
				// A char plus a String concatenates, giving A folder to E folder; ids 10 times
				// folder plus i stay distinct, and titles run v00 to v43.
				video(10 * folder + i, (char) ('A' + folder) + " folder", "v" + folder + i, true);
			}
		}
		launch();
		Viewer wall = idleWall(5);
		runUntil(() -> listShowsTheFirstFolderOpenAndRow(0));
		clickRow(ExpandableListView.getPackedPositionForGroup(0));
		// a second tap on the third folder closes it, a third opens it again
		clickRow(ExpandableListView.getPackedPositionForGroup(2));
		assertTrue(list().isGroupExpanded(2));
		clickRow(ExpandableListView.getPackedPositionForGroup(2));
		assertFalse(list().isGroupExpanded(2));
		clickRow(ExpandableListView.getPackedPositionForGroup(2));
		assertTrue(list().isGroupExpanded(2));

		rotateTo(Configuration.ORIENTATION_LANDSCAPE, 800, 480);
		// Landscape hides the list and shows the wall.
		runUntil(() -> !list().isShown());
		// the folder's title tile is the first one shown
		runUntil(() -> wall.getFirstVisiblePosition() == wall.getPositionByItemIndex(2, 0));

		// dragged to the top of the wall, the folder there opens in the list
		drag(400, 100, 400);
		// Dragging down by 300 pixels scrolls the wall back to its first item.
		runUntil(() -> wall.getFirstVisiblePosition() == 0);
		rotateTo(Configuration.ORIENTATION_PORTRAIT, 480, 800);
		runUntil(() -> list().isShown());
		// Back in portrait the list opens the folder the wall shows at its top and closes the
		// third.
		assertTrue(list().isGroupExpanded(0));
		assertFalse(list().isGroupExpanded(2));
	}

	@Test
	public void thePlayersHomeButtonEndsTheBrowserAndReturnDoesNot() throws Exception {
		EntranceActivity activity = launch();
		// The return broadcast leaves the activity running; the home broadcast finishes it.
		activity.sendBroadcast(new Intent(VideoPlayerActivity.ACTION_PRESS_BACK_BUTTON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.sendBroadcast(new Intent(VideoPlayerActivity.ACTION_PRESS_HOME_BUTTON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBackKeyRunsTheExitAndFinishes() throws Exception {
		video(1, "Holiday", "beach", true);
		EntranceActivity activity = launch();
		idleWall(1);
		// The back key starts an exit that finishes the activity only after more frames and looper
		// work, not within onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		runUntil(activity::isFinishing);
	}
}
