/*
 * Part of the stand-in for the MiniBgl engine (see MiniBgl): the size of a 2D image, all its key
 * frames stacked in the height.
 */
package com.sylerex.opengles;

public class BglImageInfo {
	public int m_width;
	public int m_height;
}
