/*
 * Robolectric tests of VPScrollBar's touch-to-position mapping, run with native graphics so that
 * drawing yields real pixels. With a detection map drawable, a touch at the top gives 100, and
 * setPos moves the drawn thumb back to where that touch left it. Without a map, a touch still sets
 * a position.
 */
package com.sylerex.media.videoplayer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sylerex.videoviewer3d_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VPScrollBarTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends one event at x 20 and the given y, with its down time and event time both set to now.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, y, 0));
	}

	/**
	 * Renders the view into a bitmap of its laid-out size, so that two positions can be compared
	 * pixel by pixel.
	 */
	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void setPosPutsTheThumbWhereATouchGivesThatPosition() {
		int map = app.getResources().getIdentifier("detectmap_track", "drawable", app.getPackageName());
		VPScrollBar bar = new VPScrollBar(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.detectmap, "@drawable/detectmap_track").build());
		assertTrue(map != 0);
		// The bar has no parent, so its 40x190 bounds are set by hand.
		bar.layout(0, 0, 40, 190);

		touch(bar, MotionEvent.ACTION_DOWN, 0);
		touch(bar, MotionEvent.ACTION_UP, 0);
		assertEquals(100, bar.getPos());
		Bitmap top = drawn(bar);
		// Moving to 0 must change the picture, and moving back to 100 must reproduce it exactly.
		bar.setPos(0);
		assertFalse(top.sameAs(drawn(bar)));
		bar.setPos(100);
		assertTrue(top.sameAs(drawn(bar)));
	}

	@Test
	public void withoutADetectionMapTheBarStillReportsTouches() {
		VPScrollBar bar = new VPScrollBar(app);
		bar.setPos(50);
		// With no map, y 181 is expected to give position 0 even though setPos set 50.
		touch(bar, MotionEvent.ACTION_DOWN, 181);
		assertEquals(0, bar.getPos());
	}
}
