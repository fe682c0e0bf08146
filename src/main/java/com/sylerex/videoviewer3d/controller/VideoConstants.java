/*
 * Holds the message codes the controllers share, each one MSG_BASE plus an offset, along with two
 * thumbnail dimensions, activity result codes, file names and key strings.
 */
package com.sylerex.videoviewer3d.controller;

public class VideoConstants {
	/**
	 * 0x9000 is 36864, so MSG_BACK_PRESSED is 36866 and MSG_WAIT is 37136. Offsets are not
	 * declared in order, but they must stay distinct because VideoViewerController switches on
	 * these values.
	 */
	public static final int MSG_BASE = 0x9000;
	public static final int MSG_BACK_PRESSED = MSG_BASE + 2;
	public static final int MSG_BACK = MSG_BASE + 8;
	public static final int MSG_START_UPDATE = MSG_BASE + 17;
	public static final int MSG_FINISH_UPDATE = MSG_BASE + 18;
	public static final int MSG_NODATA = MSG_BASE + 16;
	public static final int MSG_IDLE = MSG_BASE + 5;
	public static final int MSG_BUSY = MSG_BASE + 6;
	public static final int MSG_WAIT = MSG_BASE + 272;
	public static final int MSG_CHECKDATA = MSG_BASE + 9;
	public static final int MSG_SHOW_DIALOG = MSG_BASE + 264;
	public static final int MSG_HIDE_DIALOG = MSG_BASE + 265;
	// Start -- messages from storage service
	public static final int MSG_STORAGE_ONMOUNTED = MSG_BASE + 257;
	public static final int MSG_STORAGE_UNMOUNTED = MSG_BASE + 258;
	public static final int MSG_STORAGE_START_SCAN = MSG_BASE + 259;
	public static final int MSG_STORAGE_STOP_SCAN = MSG_BASE + 260;
	public static final int MSG_STORAGE_RETRY = MSG_BASE + 261;

	public static final int MSG_PLAY_VIDEO = MSG_BASE + 262;
	public static final int MSG_TRANSITION = MSG_BASE + 263;
	// End -- messages from storage service
	
	public static final int MSG_GROUPINDEX_CHANGE = MSG_BASE +  274; 
	public static final int MSG_LISTINDEX_CHANGE = MSG_BASE +  273; 
	
	public static final int MSG_ENTER = MSG_BASE + 3;
	public static final int MSG_EXIT = MSG_BASE + 4;
	

	
	public static final int LIST_THUMB_HEIGHT=68;
	public static final int LIST_THUMB_WIDTH=94;
	
	//switch between landscape and portrait
	public static final int MSG_SWITCH_LAND = MSG_BASE +  277; 
	public static final int MSG_SWITCH_PORT = MSG_BASE +  278; 	
	

	public static final int MSG_SCROLLING = MSG_BASE + 275;
	public static final int MSG_STORAGE_DATABASECHANGE = MSG_BASE +  276; 


	public static final String DUMMY = "dummy";
	/**
	 * MSG_HOME_PRESSED takes offset 1, declared apart from the rest. Offsets in use are 1 to 6, 8,
	 * 9, 16 to 18, 257 to 265 and 272 to 278.
	 */
	public static final int MSG_HOME_PRESSED = MSG_BASE + 1;
	public static final boolean MODE_DEMO = false;
	public static final int KEY_UNSUPPORT =	1325;

	/**
	 * Mutable and static, so one value is shared across the process; B3Z_FILE below is likewise
	 * not final.
	 */
	public static boolean G_SENSOR = false;

	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	
	public static final int ERROR_MESG_ACTIVITY = 99;
	public static String B3Z_FILE = "VIDEOPLAYER.B3Z";
	public static final String B3D_NAME = "4video.b3d";
	/**
	 * Result codes 99 to 102 are all distinct, so a receiver can tell them apart.
	 */
	public static final int RESULTCODE_CHAIN_CLOSE = 100;
	public static final int RESULTCODE_AUTOBIND_FINISH = 101;
	public static final int RESULTCODE_AGREE_EULA = 102;
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final String TEST_PUBLIC_KEY = "YOUR_TEST_PUBLIC_KEY";

}
