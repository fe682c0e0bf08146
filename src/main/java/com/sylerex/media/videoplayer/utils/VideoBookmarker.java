package com.sylerex.media.videoplayer.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class VideoBookmarker {
	private static final String TAG = "VideoBookmarker";
	
	/**
	 *	The bookmarks will be saved in shared private memory space of this application,
	 *	user can access it by MODE_PRIVATE. 
	 */
	private Context	mContext;
	
	/**
	 *	Save at most this amount of video name and bookmark pairs.
	 */
	private static final int AMOUNT_BOOKMARKS = 10;
	
	/**
	 *	Bookmarks data of recently played videos will be saved in this file.
	 */
	private static final String FILENAME_BOOKMARKS = "VideoPlayerBookmarks.txt";
	
	/**
	 *	Each bookmark will be saved in two lines, first line is the video name,
	 *	second line is the position of last played.
	 */
	private ArrayList<VideoBookmarkObject> mVideoBookmarks = new ArrayList<VideoBookmarkObject>();
	
	/**
	 *	System property key of the platform line separator, written after
	 *	each line of the bookmarks file.
	 */
	private static final String LINE_SEPARATOR = "line.separator";
	
	public VideoBookmarker(Context context) {
		mContext = context;
	}
	
	/**
	 * When a video is ready to play, we call this function 
	 * to check if we have last played position before.
	 * 
	 * @param currentVideoName
	 * @return 0 if nothing is found.
	 */
	public int readBookmarksOfRecentlyPlayedVideos(String currentVideoName) {
		// A missing file, a video with no entry and a saved position of 0 all return 0.
		return (readBookmarksFile() == -1) ? 0 : getBookmarkByVideoName(currentVideoName);
	}
	
	/**
	 * When a user quit playing a video, we save the records in bookmark,
	 * and when the user choose to play the same video again, we start
	 * playing the video from the position defined in bookmark.
	 * In this way, a user can choose to play bookmarked video and resume
	 * viewing interrupted movies.
	 *  
	 * @param currentVideoName
	 * @param currentPosition
	 */
	public void writeBookmarksOfRecentlyPlayedVideos(String currentVideoName, int currentPosition) {
		// Reloads the list first, because the whole list is written back below and would otherwise
		// lose the saved entries.
		readBookmarksFile();
		boolean isFoundPreviousBookmark = false;
		// The size is taken before any removal, so the full-list check below sees the count as
		// read, which is at most AMOUNT_BOOKMARKS.
		int bookmarksNum = mVideoBookmarks.size();
		
		// Check if we have an old position of currently playing video.
		for (int i = 0; i < bookmarksNum; ++i) {
			if (mVideoBookmarks.get(i).getVideoName().equals(currentVideoName)) {
				isFoundPreviousBookmark = true;
				// Removing inside the loop is fine only because of the break right after it. A
				// matching entry is moved to the end, not updated in place.
				mVideoBookmarks.remove(i);
				break;
			}
		}
		
		/*
		 *	If can not find previous record of current video, and
		 *	the bookmark file is full, we remove the oldest one.
		 */
		if (!isFoundPreviousBookmark && bookmarksNum == AMOUNT_BOOKMARKS) {
			// Index 0 is the oldest because new entries are always appended. For example, with 10
			// entries and a new name, the first is dropped and the list stays at 10.
			mVideoBookmarks.remove(0);
		}
		
		// New bookmark.
		VideoBookmarkObject vbo = new VideoBookmarkObject();
		vbo.setVideoName(currentVideoName);
		vbo.setBookmark(currentPosition);
		mVideoBookmarks.add(vbo);
		writeBookmarksFile();
	}
	
	/**
	 * Check if any bookmarks saved in file
	 * If any, record current data in Array.
	 * 
	 * @return -1 when bookmarks not found.
	 * 			0 when found.
	 */
	private int readBookmarksFile() {
		FileInputStream fis = null;
		BufferedReader 	reader = null;
		String 	videoName = null;
		String	videoBookmark = null;
		int		errorTableId = 0;
		// Cleared first so the list holds only what this read yields. After a failure it may be
		// empty or partial.
		mVideoBookmarks.clear();
		
		try {
			fis = mContext.openFileInput(FILENAME_BOOKMARKS);
			reader = new BufferedReader(new InputStreamReader(fis));
			
			// Reads at most AMOUNT_BOOKMARKS name/position pairs and ignores any lines after them.
			for (int i = 0; i < AMOUNT_BOOKMARKS; ++i) {
				videoName = reader.readLine();
				videoBookmark = reader.readLine();
				if (videoName != null && videoBookmark != null) {
					// A pair with an empty line is skipped but still uses up one of the reads.
					if (videoName.length() > 0 && videoBookmark.length() > 0) {
						VideoBookmarkObject vbo = new VideoBookmarkObject();
						vbo.setVideoName(videoName);
						// A non-numeric position throws and ends the read. Pairs parsed before it
						// are kept, and 0 is still returned.
						vbo.setBookmark(Integer.parseInt(videoBookmark));
						mVideoBookmarks.add(vbo);
					}
				} else {
					break;
				}
			}
		} catch (FileNotFoundException fileNotFoundException) {
			// Only a missing file gives -1. Other failures return 0.
			errorTableId = -1;
		} catch (IOException IOException) {
			IOException.printStackTrace();
		} catch (NumberFormatException numberFormatException) {
			numberFormatException.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException IOException) {
				IOException.printStackTrace();
			}
		}
		
		return errorTableId;
	}
	
	/**
	 * Write bookmarks data from mVideoBookmarks Array to file.
	 */
	private void writeBookmarksFile() {
		FileOutputStream 	fos = null;
		BufferedWriter		writer = null;
		
		try {
			// MODE_PRIVATE replaces the file contents, so the whole list is written each time.
			fos = mContext.openFileOutput(FILENAME_BOOKMARKS, Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(fos));
			
			int bookmarksNum = mVideoBookmarks.size();
			for (int i = 0; i < bookmarksNum; ++i) {
				// Each entry takes two lines, name then position, as readBookmarksFile expects. A
				// name containing a line break would shift every later pair.
				writer.write(mVideoBookmarks.get(i).getVideoName() + System.getProperty(LINE_SEPARATOR));
				writer.write(mVideoBookmarks.get(i).getBookmark() + System.getProperty(LINE_SEPARATOR));
			}
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					// Closing the writer flushes its buffer into fos. Without this the file could
					// be left empty.
					writer.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException IOException) {
				IOException.printStackTrace();
			}
		}
	}

	/**
	 * The caller should call readBookmarksFile() firstly,
	 * to make sure mVideoBookmarks Array is valid.
	 * 
	 * @param videoName
	 * @return last played position of the video.
	 */
	private int getBookmarkByVideoName(String videoName) {
		for (VideoBookmarkObject vbo : mVideoBookmarks) {
			if (vbo.getVideoName().equals(videoName)) {
				return vbo.getBookmark();
			}
		}
		return 0;
	}

}
