/*
 * Checks that releasing a VideoDataKeeper drops its finish notice even when its fetch thread ran
 * to its end before the release.
 */
package com.sylerex.videoviewer3d.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDataKeeperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aFetchReleasedBeforeItsResultIsPostedTellsNoOne() throws Exception {
		List<String> told = new ArrayList<String>();
		VideoDataKeeper keeper = new VideoDataKeeper(app, new Handler(Looper.getMainLooper()), new VideoDataKeeper.Listener() {
			public void onRunFinish() { told.add("finished"); }
		});
		keeper.start();
		// join waits for the fetch thread to end, so any result it posts is already queued before
		// release runs.
		keeper.join();
		keeper.release();
		// Running the queued tasks after the release must leave the listener untold.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, told.size());
	}
}
