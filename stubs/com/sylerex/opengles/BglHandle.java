/*
 * Part of the stand-in for the MiniBgl engine (see MiniBgl): the handle of a native engine object.
 * 0 means no native object; the engine writes the handle.
 */
package com.sylerex.opengles;

public class BglHandle {
	int mHandle = 0;

	public BglHandle() {
	}

	public int getHandle() {
		return mHandle;
	}
}
