package com.sylerex.opengl.renderer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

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

	/**
	 * Runs the work on the GLLooper thread and returns once it is done; what it throws is thrown
	 * here.
	 */
	public static void runAndWait(Runnable work) {
		Looper looper = getLooper();
		if (Looper.myLooper() == looper) {
			work.run();
			return;
		}
		FutureTask<Void> task = new FutureTask<Void>(work, null);
		new Handler(looper).post(task);
		try {
			task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
