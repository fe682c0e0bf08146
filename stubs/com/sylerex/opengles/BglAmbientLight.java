/*
 * Part of the stand-in for the MiniBgl engine (see MiniBgl): a world's ambient light, its colour
 * as unsigned bytes and a 16.16 fixed-point multiplier.
 */
package com.sylerex.opengles;

public class BglAmbientLight {
	public static class BglColor {
		public byte m_R;
		public byte m_G;
		public byte m_B;
	}

	public BglColor m_Color = new BglColor();
	public int m_Multiplier;
}
