package com.sylerex.minibgl.util.animation;

import android.view.animation.Interpolator;

/**
 * Plays an animation over a number of frames instead of a duration: frame i of N is at time
 * i / (N - 1), so the first frame is at 0 and the last at 1.
 */
public class KeyFrameInterpolator implements Interpolator {
	private final int mFrames;

	public KeyFrameInterpolator(int frames) {
		mFrames = frames;
	}

	public int getDurationFrameCount() {
		return mFrames;
	}

	public float getTimeStep() {
		return mFrames <= 1 ? 1f : 1f / (mFrames - 1);
	}

	/**
	 * The time is already a whole frame's, so it is kept as it is.
	 */
	@Override
	public float getInterpolation(float input) {
		return input;
	}
}
