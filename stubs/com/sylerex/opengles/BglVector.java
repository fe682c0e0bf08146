/*
 * Part of the stand-in for the MiniBgl engine (see MiniBgl): a vector of three 16.16 fixed-point
 * values.
 */
package com.sylerex.opengles;

public class BglVector {
	private int mX, mY, mZ;

	public BglVector() {
	}

	public BglVector(int x, int y, int z) {
		setXYZ(x, y, z);
	}

	public BglVector(BglVector v) {
		setAs(v);
	}

	public int getX() { return mX; }
	public int getY() { return mY; }
	public int getZ() { return mZ; }
	public void setX(int x) { mX = x; }
	public void setY(int y) { mY = y; }
	public void setZ(int z) { mZ = z; }

	public void setXYZ(int x, int y, int z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	public void setAs(BglVector v) {
		setXYZ(v.mX, v.mY, v.mZ);
	}

	public void subtract(BglVector v) {
		setXYZ(mX - v.mX, mY - v.mY, mZ - v.mZ);
	}
}
