/*
 * Part of the stand-in for the MiniBgl engine (see MiniBgl): a camera's eye and look-at points and
 * its field of view (degrees) and clip planes, all 16.16 fixed point.
 */
package com.sylerex.opengles;

public class BglCameraInfo {
	public BglVector m_From = new BglVector();
	public BglVector m_At = new BglVector();
	public int m_Fov;
	public int m_Near_Clip;
	public int m_Far_Clip;
}
