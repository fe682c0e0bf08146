/*
 * Robolectric tests of VideoBookmarker. A position written under a name is read back by a new
 * instance on the same context, and a name never written reads 0. At most ten names are kept, and
 * the least recently written name is dropped first.
 */
package com.sylerex.media.videoplayer.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoBookmarkerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void positionIsReadBackByName() {
		VideoBookmarker bookmarker = new VideoBookmarker(context);
		assertEquals(0, bookmarker.readBookmarksOfRecentlyPlayedVideos("file:///a.mp4"));

		bookmarker.writeBookmarksOfRecentlyPlayedVideos("file:///a.mp4", 1234);
		bookmarker.writeBookmarksOfRecentlyPlayedVideos("file:///b.mp4", 99);
		// A fresh instance reads the same values, so they are kept outside the object.
		VideoBookmarker another = new VideoBookmarker(context);
		assertEquals(1234, another.readBookmarksOfRecentlyPlayedVideos("file:///a.mp4"));
		assertEquals(99, another.readBookmarksOfRecentlyPlayedVideos("file:///b.mp4"));
		assertEquals(0, another.readBookmarksOfRecentlyPlayedVideos("file:///never.mp4"));
	}

	@Test
	public void oldestOfTenIsDroppedAndRewrittenNameMovesToNewest() {
		VideoBookmarker bookmarker = new VideoBookmarker(context);
		// Fills the list with v0 to v9 at positions 100 to 109.
		for (int i = 0; i < 10; i++) {
			bookmarker.writeBookmarksOfRecentlyPlayedVideos("v" + i, 100 + i);
		}
		// v0 is rewritten: it becomes the newest, so v1 is now the oldest
		bookmarker.writeBookmarksOfRecentlyPlayedVideos("v0", 500);
		// An eleventh name drops the oldest, v1, while v2 keeps its 102.
		bookmarker.writeBookmarksOfRecentlyPlayedVideos("v10", 110);

		assertEquals(500, bookmarker.readBookmarksOfRecentlyPlayedVideos("v0"));
		assertEquals(0, bookmarker.readBookmarksOfRecentlyPlayedVideos("v1"));
		assertEquals(102, bookmarker.readBookmarksOfRecentlyPlayedVideos("v2"));
		assertEquals(110, bookmarker.readBookmarksOfRecentlyPlayedVideos("v10"));
	}
}
