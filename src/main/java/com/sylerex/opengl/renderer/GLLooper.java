package com.sylerex.opengl.renderer;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one thread on which all scene work runs; the first call starts it.
 */
public final class GLLooper {
	private static HandlerThread sThread = null;

	private GLLooper() {
	}

	public static synchronized Looper getLooper() {
		if (sThread == null || !sThread.isAlive()) {
			sThread = new HandlerThread("GLLooper");
			sThread.start();
		}
		return sThread.getLooper();
	}
}
