/*
 * Logs a one-shot snapshot of memory use at debug level. The figures are free system memory from
 * ActivityManager, the Java heap from Runtime, the native heap from Debug, and dirty page counts
 * per category from Debug.MemoryInfo. It returns nothing and keeps no state, so any code that has
 * a Context can call it.
 */
package com.sylerex.videoviewer3d_free;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

public class MemoryInfoUtil {
	private static final String TAG = "MemoryInfoUtil";
	
	public static void printMemoryStatus(Context context) {
		ActivityManager.MemoryInfo activityManagerMemoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(activityManagerMemoryInfo);
		// Total available memory on system:
		Log.d(TAG, "Total available memory on system: " + activityManagerMemoryInfo.availMem / 1024 + "(K)");
		// Dalvik VM heap information:
		Runtime dalvikRuntime = Runtime.getRuntime(); 
		// Runtime values are in bytes, and dividing by 1024 gives whole kilobytes with the
		// remainder dropped. For example, 1,500,000 bytes logs as 1464(K).
		Log.d(TAG, "Dalvik VM total memory size: " + dalvikRuntime.totalMemory() / 1024 + "(K)");
		Log.d(TAG, "Dalvik VM free memory size: " + dalvikRuntime.freeMemory() / 1024 + "(K)");
		// Heap from native OS memory:
		long nativeTotalMemorySize = Debug.getNativeHeapSize() / 1024;
		// The Debug native heap sizes are also in bytes and are cut down to kilobytes the same
		// way.
		long nativeAllocatedMemorySize = Debug.getNativeHeapAllocatedSize() / 1024;
		long nativeFreeMemorySize = Debug.getNativeHeapFreeSize() / 1024;
		// Heap info. with Debug
		Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
		// Debug.MemoryInfo fields are already in kilobytes, so they are logged below without
		// division.
		Debug.getMemoryInfo(debugMemoryInfo);
		
		Log.d(TAG, "Heap from native OS memory:");
		Log.d(TAG, "Native heap size: " + nativeTotalMemorySize + "(K)");
		Log.d(TAG, "Native heap allocated size: " + nativeAllocatedMemorySize + "(K)");
		Log.d(TAG, "Native heap free size:" + nativeFreeMemorySize + "(K)");
		
		Log.d(TAG, "Info from Debug.MemoryInfo");
		Log.d(TAG, "Private dirty pages used by native heap: " + debugMemoryInfo.nativePrivateDirty + "(K)");
		Log.d(TAG, "Shared dirty pages used by native heap: " + debugMemoryInfo.nativeSharedDirty + "(K)");
		Log.d(TAG, "Private dirty pages used by Dalvik: " + debugMemoryInfo.dalvikPrivateDirty + "(K)");
		Log.d(TAG, "Shared dirty pages used by Dalvik: " + debugMemoryInfo.dalvikSharedDirty + "(K)");
		Log.d(TAG, "Private dirty pages used by everything else: " + debugMemoryInfo.otherPrivateDirty + "(K)");
		Log.d(TAG, "Shared dirty pages used by everything else: " + debugMemoryInfo.otherSharedDirty + "(K)");
	}
}
