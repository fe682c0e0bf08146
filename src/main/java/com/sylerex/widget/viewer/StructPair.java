package com.sylerex.widget.viewer;

/**
 * A point of a touch gesture: when it happened and its y.
 */
class StructPair {
	final long mTime;
	final int mY;

	StructPair(long time, int y) {
		mTime = time;
		mY = y;
	}
}
