/*
 * Part of the stand-in for the MiniBgl engine (see MiniBgl): an int out-parameter.
 */
package com.sylerex.opengles;

public class BglInt {
	private int mValue;

	public BglInt() {
	}

	public BglInt(int value) {
		mValue = value;
	}

	public int getValue() { return mValue; }
	public void setValue(int value) { mValue = value; }
}
