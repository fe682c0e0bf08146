package com.sylerex.widget.viewer;

/**
 * How the viewer fades: type 9 fades the objects in, 10 fades them out, over mSec milliseconds.
 */
public class FadingParam {
	public int mFadingType;
	public int mSec;
}
