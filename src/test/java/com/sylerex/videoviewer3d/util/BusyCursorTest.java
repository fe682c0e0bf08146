/*
 * Checks that a running BusyCursor adds one view to the layout it was given, and that destroy
 * takes the view away and tells the listener.
 */
package com.sylerex.videoviewer3d.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusyCursorTest {

	@Test
	public void destroyingARunningCursorRemovesItAndTellsTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout main = new FrameLayout(activity);
		BusyCursor cursor = new BusyCursor(activity, main);
		List<String> told = new ArrayList<String>();
		cursor.setListener(new BusyCursor.BusyCursorListener() {
			public void onStop() { told.add("stop"); }
			public void onDestroy() { told.add("destroy"); }
		});
		cursor.start();
		assertEquals(1, main.getChildCount());

		cursor.destroy();
		assertEquals(0, main.getChildCount());
		// Only onDestroy is told; destroying a running cursor does not also report a stop.
		assertEquals(List.of("destroy"), told);
	}
}
