/*
 * Checks BglBitmapKeeper's bookkeeping of thumbnail jobs and held bitmaps, both keyed by video id,
 * using a LoadingThread that is built but not started here.
 */
package com.sylerex.videoviewer3d.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BglBitmapKeeperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aRowsJobIsRemovedAndAGoneBitmapQueuesItAgain() {
		LoadingThread thread = new LoadingThread(app, new Handler(Looper.getMainLooper()), null);
		BglBitmapKeeper keeper = new BglBitmapKeeper(thread);
		VideoDataHelper.VideoData data = new VideoDataHelper.VideoData();
		data.mId = 7;
		// Packed position of child 1 in group 0, the list row the job belongs to.
		long row = ExpandableListView.getPackedPositionForChild(0, 1);

		assertTrue(keeper.addRunnable(7, data, row));
		keeper.removeRunnable(7);
		// After the removal the same id is accepted once more, while a second add with the job
		// still queued returns false.
		assertTrue(keeper.addRunnable(7, data, row));
		assertFalse(keeper.addRunnable(7, data, row));

		Bitmap thumbnail = Bitmap.createBitmap(94, 68, Bitmap.Config.RGB_565);
		keeper.addBitmap(7, thumbnail);
		// A kept bitmap recycled from outside is not handed back: getBitmap answers null, and the
		// id can be queued again to reload it.
		thumbnail.recycle();
		assertNull(keeper.getBitmap(7));
		assertTrue(keeper.addRunnable(7, data, row));
	}
}
