/*
 * Drives the video player screen on Robolectric's media player shadow. registerMedia makes a 60 s
 * file known and keeps the newest MediaPlayer in player. start opens the screen on that file and
 * creates its surface by hand, and the tests then tap, press keys and touch it. Posted work such
 * as seeks runs only when idle or idleFor turns the main looper, so each step that posts is
 * followed by one of them. Controller views come from the latest popup window, laid out at a fixed
 * size so that touch points on its arcs land on known values.
 */
package com.sylerex.videoviewer3d_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sylerex.media.videoplayer.controller.VPNewScrollBar;
import com.sylerex.media.videoplayer.utils.VideoBookmarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private static final int DURATION = 60000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Uri uri = Uri.fromFile(new File("/sdcard/Movies/holiday.mp4"));
	private MediaInfo info;
	private MediaPlayer player;

	@Before
	public void registerMedia() {
		info = new MediaInfo(DURATION, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), info);
		// Each new player replaces the last, so after a second start, player is the second
		// screen's player.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
	}

	/** Starts the player as EntranceActivity does, then creates the surface as the device would. */
	private ActivityController<VideoPlayerActivity> start() {
		Intent intent = new Intent(app, VideoPlayerActivity.class).setData(uri);
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		VideoPlayerActivity activity = controller.get();
		SurfaceView surface = activity.findViewById(R.id.SurfaceView);
		// No real surface is created here, so surfaceCreated is called directly, and idle then
		// runs the tasks it posted.
		activity.surfaceCreated(surface.getHolder());
		idle();
		return controller;
	}

	private VideoPlayerActivity play() {
		return start().get();
	}

	/** Runs what the main looper holds now, such as the player's seeks; fails if its tasks keep posting more at once. */
	private static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The cap of 1000 tasks keeps a task that reposts itself from hanging the test; the
		// assertion below then fails instead.
		for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
		assertTrue("the main looper spins", looper.isIdle());
	}

	private void seek(int position) {
		// Seeks finish in a posted task, so idle runs it before any position is read.
		player.seekTo(position);
		idle();
	}

	private View controllerView(int id) {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View content = popup.getContentView();
		// A fixed 330 by 330 layout puts the centre at 165, so the arc touch points below map to
		// known fractions.
		content.measure(View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 330, 330);
		return content.findViewById(id);
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at one point and one time make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void playsTheUriAndTapsToggleTheController() {
		VideoPlayerActivity activity = play();
		assertTrue(player.isPlaying());
		View surface = activity.findViewById(R.id.SurfaceView);

		surface.performClick();
		idle();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ReturnButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.advertise).getVisibility());

		surface.performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.HomeButton).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ReturnButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.advertise).getVisibility());

		// shown again, it hides itself after 3 s; then one tap brings it back, Home with it
		surface.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		surface.performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.HomeButton).getVisibility());
	}

	@Test
	public void theMenuKeyShowsThenHidesTheController() {
		VideoPlayerActivity activity = play();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.advertise).getVisibility());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.advertise).getVisibility());
	}

	@Test
	public void controlsPlayPauseStepSeekAndSetVolume() {
		VideoPlayerActivity activity = play();
		activity.findViewById(R.id.SurfaceView).performClick();

		controllerView(R.id.playpause).performClick();
		assertFalse(player.isPlaying());
		controllerView(R.id.playpause).performClick();
		assertTrue(player.isPlaying());
		// The third press leaves the player paused, so the positions below are those the seeks and
		// steps set, not moved on by playback.
		controllerView(R.id.playpause).performClick();

		seek(3000);
		// From 3000, a 15 s step back would go below zero, so it stops at 0. From 20000 it gives
		// 15000, and a step forward then gives 30000.
		controllerView(R.id.backward).performClick();
		idle();
		assertEquals(0, player.getCurrentPosition());
		seek(20000);
		controllerView(R.id.backward).performClick();
		idle();
		assertEquals(15000, player.getCurrentPosition());
		controllerView(R.id.forward).performClick();
		idle();
		assertEquals(30000, player.getCurrentPosition());

		// the time arc runs clockwise from 180 to 0 degrees: its top is 50 %
		touch(controllerView(R.id.seekbar_time), 165, 23);
		idle();
		assertEquals(DURATION / 2, player.getCurrentPosition());

		// the volume arc runs counter-clockwise from 150 to 30 degrees: its bottom is 50 %
		VPNewScrollBar volume = (VPNewScrollBar) controllerView(R.id.seekbar_volume);
		// This is the bottom centre of the square. The expected volume is half the stream maximum,
		// rounded: with a maximum of 15, round(7.5) gives 8.
		touch(volume, 165, 307);
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ImageView level = (ImageView) controllerView(R.id.volume_level);
		// At half volume the level icon shows the middle drawable.
		assertEquals(R.drawable.ic_volume_middle_unpressed, shadowOf(level.getDrawable()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theVolumeThumbShowsTheCurrentLevelSoTouchingItKeepsIt() {
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		// A fifth of the maximum, set before the screen opens, so the bar starts at that level.
		int level = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
		play().findViewById(R.id.SurfaceView).performClick();

		// finds the thumb where the bar draws it
		View volume = controllerView(R.id.seekbar_volume);
		// Native graphics mode makes draw fill real pixels that can be scanned.
		Bitmap drawn = Bitmap.createBitmap(volume.getWidth(), volume.getHeight(), Bitmap.Config.ARGB_8888);
		volume.draw(new Canvas(drawn));
		int sumX = 0, sumY = 0, count = 0;
		for (int y = 0; y < drawn.getHeight(); y++) {
			for (int x = 0; x < drawn.getWidth(); x++) {
				if (Color.alpha(drawn.getPixel(x, y)) != 0) {
					sumX += x;
					sumY += y;
					count++;
				}
			}
		}
		// The centroid of all pixels with any alpha, found with integer division, stands for the
		// thumb's centre. Touching there must leave the level unchanged.
		touch(volume, sumX / count, sumY / count);
		assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void leavingSavesThePositionAndTheEndSavesZero() {
		ActivityController<VideoPlayerActivity> first = start();
		// Pausing at 42000 closes the screen, and the second start reads that position back for
		// the same URI.
		seek(42000);
		first.pause();
		assertTrue(first.get().isFinishing());

		ActivityController<VideoPlayerActivity> second = start();
		assertEquals(42000, player.getCurrentPosition());

		// Advancing the clock by the whole duration plays the file to its end, which closes the
		// screen; the bookmark read after the pause is then 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		assertTrue(second.get().isFinishing());
		second.pause();
		assertEquals(0, new VideoBookmarker(app).readBookmarksOfRecentlyPlayedVideos(uri.toString()));
	}

	@Test
	public void aPlaybackErrorShowsTheDialogWhoseOkCloses() {
		// The shadow raises an unknown error one second into playback, and the idleFor below
		// reaches it.
		info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		VideoPlayerActivity activity = play();
		// Kept before later steps, so the state check applies to the player that failed.
		MediaPlayer failed = player;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.error_title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.error_play), shadowOf(dialog).getMessage().toString());

		// Pressing it releases the player, whose shadow state becomes END, and finishes the
		// screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeAndReturnButtonsBroadcastAndClose() {
		VideoPlayerActivity activity = play();
		// Each button is pressed on its own screen, because the press finishes that screen. Both
		// broadcasts are then looked for among all intents the application sent.
		touch(activity.findViewById(R.id.ReturnButton), 5, 5);
		assertTrue(activity.isFinishing());
		VideoPlayerActivity other = play();
		touch(other.findViewById(R.id.HomeButton), 5, 5);
		assertTrue(other.isFinishing());

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> VideoPlayerActivity.ACTION_PRESS_BACK_BUTTON.equals(i.getAction())));
		assertTrue(sent.stream().anyMatch(i -> VideoPlayerActivity.ACTION_PRESS_HOME_BUTTON.equals(i.getAction())));
	}

	@Test
	public void withoutAUriItClosesAtOnce() {
		// Only create runs; with no data URI the screen is already finishing at that point.
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(app, VideoPlayerActivity.class)).create().get();
		assertTrue(activity.isFinishing());
	}
}
