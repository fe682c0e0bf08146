/*
 * Serves fixed media rows through the content provider API. addVideo stores a video row and a
 * thumbnail row under the same id in static lists. query returns them in a MatrixCursor, and it
 * uses the thumbnail table only for the video thumbnails URI. The write methods change nothing.
 */
package com.sylerex.videoviewer3d_free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, for the tests: video rows and their thumbnail rows.
 */
public class MediaStoreProvider extends ContentProvider {
	static final List<Object[]> videos = new ArrayList<Object[]>();
	static final List<Object[]> thumbnails = new ArrayList<Object[]>();

	/**
	 * The id goes into both rows, so a thumbnail query for video_id N finds the thumbnail of video
	 * N. The lists are static, so added rows stay across provider instances.
	 */
	static void addVideo(long id, String path, String title, String bucket, String thumbnail) {
		videos.add(new Object[] {id, path, 1000, title + ".mp4", "video/mp4", title, bucket, 0L, 0L});
		thumbnails.add(new Object[] {id, thumbnail, 96, 96});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		boolean thumbs = uri.equals(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI);
		String[] columns = thumbs
				? new String[] {"video_id", "_data", "width", "height"}
				: new String[] {"_id", "_data", "_size", "_display_name", "mime_type", "title",
						"bucket_display_name", "date_modified", "date_added"};
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : thumbs ? thumbnails : videos) {
			// the thumbnail query selects "video_id = N"
			if (!thumbs || selection.endsWith(" " + row[0])) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
