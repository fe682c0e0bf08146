package com.sylerex.media.videoplayer.utils;

/**
 * One bookmark of a recently played video: its name and the last played position in ms.
 */
public class VideoBookmarkObject {
	private String mVideoName = "";
	private int mBookmark = 0;

	public void setVideoName(String name) {
		mVideoName = name;
	}

	public String getVideoName() {
		return mVideoName;
	}

	public void setBookmark(int position) {
		mBookmark = position;
	}

	public int getBookmark() {
		return mBookmark;
	}
}
