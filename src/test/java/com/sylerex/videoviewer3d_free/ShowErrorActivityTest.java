/*
 * Checks the error screen as a caller reaches it. showFrom calls ShowErrorActivity.show from a
 * plain activity, takes the intent that call started, and builds the screen from that intent, so
 * each test sees what show put in it. The tests then read the message view and its text size for
 * each screen size, and check how the leave button and the back key close the screen.
 */
package com.sylerex.videoviewer3d_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShowErrorActivityTest {

	private ActivityController<ShowErrorActivity> showFrom(String message) {
		Activity caller = Robolectric.setupActivity(Activity.class);
		ShowErrorActivity.show(caller, "title", message, false);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(ShowErrorActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShowErrorActivity.class, intent).setup();
	}

	@Test
	public void showsTheMessageAndLeaveCloses() {
		ShowErrorActivity activity = showFrom("licence refused").get();
		TextView content = activity.findViewById(R.id.content);
		assertEquals("licence refused", content.getText().toString());
		// 800x480 and other screens take lvl_dialog_nor, whose text is 16sp
		assertEquals(16f, content.getTextSize(), 0.01f);

		activity.findViewById(R.id.lvl_leave).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyClosesWithChainResult() {
		ShowErrorActivity activity = showFrom("error").get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Besides finishing, the back key leaves result code 100 for the caller.
		assertEquals(100, shadowOf(activity).getResultCode());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void a1280ScreenTakesTheLargeLayout() {
		ShowErrorActivity activity = showFrom("error").get();
		assertEquals(26f, ((TextView) activity.findViewById(R.id.content)).getTextSize(), 0.01f);
	}
}
