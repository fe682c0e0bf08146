/*
 * Robolectric tests of BGLImage and its frame, stub and background variants. Each check reads
 * MiniBgl.bglGetLastDraw, which reports the latest draw with scale, alpha and angle in 16.16 fixed
 * point. They cover transforms and key frames, tap hit testing on plain and turned images, the
 * save and restore stack of transforms, and how derived images hand drawing to a shared or current
 * image.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BGLImageTest {
	/**
	 * 1.0 in 16.16 fixed point.
	 */
	private static final int ONE = 0x10000;

	private static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** What the engine was asked to draw last: x, y, pivot x, y, scale x, y, alpha, angle, frame. */
	private static int[] lastDraw(BGLImage image) {
		int[] drawn = new int[9];
		// The call is expected to return 0 and fill the nine slots in the order listed above.
		assertEquals(0, MiniBgl.bglGetLastDraw(image, drawn));
		return drawn;
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void anImageMovesScalesTurnsFadesAndChangesFrame() {
		// A 64x128 bitmap split into 4 frames gives frames 128 / 4 = 32 high.
		BGLImage image = new BGLImage(bitmap(64, 128), 4);
		assertEquals(64, image.getWidth());
		assertEquals(128, image.getHeight());
		assertEquals(32, image.getFrameHeight());

		image.setPosition(10, 20);
		image.setScale(2, 2);
		image.setRotate(90, 0.5f, 0.5f);
		image.setAlpha(0.5f);
		image.setKeyFrame(2);
		image.draw();
		// The drawn point is the position plus the pivot, measured on one 64x32 frame: 10 + 0.5 *
		// 64 = 42 and 20 + 0.5 * 32 = 36.
		assertArrayEquals(new int[] {42, 36, 32, 16, 2 * ONE, 2 * ONE, ONE / 2, 90 * ONE, 2}, lastDraw(image));

		// A hidden image is not drawn, so the last draw still reports x 42.
		image.setVisibility(false);
		image.setPosition(0, 0);
		image.draw();
		assertEquals(42, lastDraw(image)[0]);
	}

	@Test
	public void aTapOnTheImageClicksIt() {
		BGLImage image = new BGLImage(bitmap(100, 50));
		image.setPosition(10, 20);
		List<BGLClickable> clicked = new ArrayList<BGLClickable>();
		image.setOnClickListener(clicked::add);

		// The 100x50 image at (10, 20) spans x 10 to 110 and y 20 to 70, so (200, 200) misses and
		// (50, 40) hits.
		image.onTouchEvent(null, touch(MotionEvent.ACTION_DOWN, 200, 200));
		image.onTouchEvent(null, touch(MotionEvent.ACTION_UP, 200, 200));
		assertEquals(0, clicked.size());

		image.onTouchEvent(null, touch(MotionEvent.ACTION_DOWN, 50, 40));
		image.onTouchEvent(null, touch(MotionEvent.ACTION_UP, 50, 40));
		assertEquals(1, clicked.size());
		assertSame(image, clicked.get(0));

		// Once the image is not clickable, a tap inside it adds no click.
		image.setClickable(false);
		image.onTouchEvent(null, touch(MotionEvent.ACTION_DOWN, 50, 40));
		image.onTouchEvent(null, touch(MotionEvent.ACTION_UP, 50, 40));
		assertEquals(1, clicked.size());
	}

	@Test
	public void aTapOnATurnedImageHitsIt() {
		// turned a quarter about its centre, a 100x20 bar stands upright
		BGLImage bar = new BGLImage(bitmap(100, 20));
		// Turned about its centre (50, 10), the bar spans x 40 to 60 and y -40 to 60, so (50, 45)
		// hits while (90, 10), which lies inside the unturned bar, misses.
		bar.setRotate(90, 0.5f, 0.5f);
		assertTrue(bar.rayHitImage(50, 45));
		assertFalse(bar.rayHitImage(90, 10));

		// a strip of four 20x20 frames turns about the centre of the frame it shows
		BGLImage strip = new BGLImage(bitmap(20, 80), 4);
		strip.setPosition(100, 100);
		// The shown 20x20 frame at (100, 100), turned half a turn about (110, 110), still covers
		// 100 to 120 on both axes, so (105, 125), which lies inside the whole 80-high strip,
		// misses.
		strip.setRotate(180, 0.5f, 0.5f);
		assertTrue(strip.rayHitImage(105, 105));
		assertFalse(strip.rayHitImage(105, 125));
	}

	@Test
	public void restoringTakesBackTheTransformOfTheSave() {
		BGLImage image = new BGLImage(bitmap(10, 10));
		image.setPosition(1, 2);
		// saveTransform pushes the current transform, and restoreTransform pops it back.
		image.saveTransform();
		image.setPosition(3, 4);
		image.restoreTransform();
		assertEquals(1f, image.getPosition().x, 0f);

		// The returned count, 0 here, is taken before this push, so restoring to it undoes both
		// saves and puts the position back to (1, 2).
		int first = image.saveTransform();
		image.setPosition(5, 6);
		image.saveTransform();
		image.setPosition(7, 8);
		image.restoreTransformToCount(first);
		assertEquals(1f, image.getPosition().x, 0f);
		assertEquals(0, image.getSavedTransformCount());
	}

	@Test
	public void aFrameImageDrawsItsCurrentImage() {
		BGLImage first = new BGLImage(bitmap(16, 16));
		BGLImage second = new BGLImage(bitmap(32, 32));
		// The frame image draws whichever image its key frame selects, and takes that image's
		// handle and size.
		BGLFrameImage frames = new BGLFrameImage(new BGLImage[] {first, second});
		frames.setKeyFrame(1);
		frames.setPosition(0, 0);
		frames.draw();
		assertEquals(second.getHandle(), frames.getHandle());
		assertEquals(32, frames.getWidth());
		// With no rotation set, slot 2, the pivot x, is 16, half of second's 32 width.
		assertEquals(16, lastDraw(second)[2]);
	}

	@Test
	public void aStubDrawsItsFrameOfTheSharedImageAndRestoresIt() {
		BGLImage shared = new BGLImage(bitmap(20, 80), 4);
		shared.setKeyFrame(0);
		// The stub draws shared with its own frame and position, then puts shared's frame back:
		// frame 3 at x 100 + 10 (half the 20 width) is drawn, yet shared still holds frame 0.
		BGLStubImage stub = new BGLStubImage(shared);
		stub.setKeyFrame(3);
		stub.setPosition(100, 0);
		stub.draw();

		int[] drawn = lastDraw(shared);
		assertEquals(3, drawn[8]);
		assertEquals(110, drawn[0]);
		BglInt frame = new BglInt(-1);
		MiniBgl.bglGetImageFrame(shared, frame);
		assertEquals(0, frame.getValue());
	}

	@Test
	public void aBackgroundCoversTheScreen() {
		BGLBackgroundImage background = new BGLBackgroundImage(bitmap(800, 600));
		// Scaled by 800/600 so that its height fills the 800-high screen, the image is about 1067
		// wide, and centring it on a 480 width gives x (480 - 1067) / 2, about -293; a pivot of
		// 0,0 adds no offset.
		background.initWithScreenSize(480, 800);
		background.setRotate(0, 0, 0);
		background.draw();
		int[] drawn = lastDraw(background);
		assertEquals(-293, drawn[0]);
		assertEquals(0, drawn[1]);
		assertEquals(MiniBgl.EGL_FixedFromFloat(800f / 600f), drawn[4]);
	}
}
