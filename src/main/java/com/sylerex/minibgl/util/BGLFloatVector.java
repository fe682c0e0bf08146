/*
 * Holds three floats and converts to and from the engine's fixed-point vector through MiniBgl's
 * float/fixed helpers. The mutating methods change this vector in place and return it, so calls
 * can be chained. asBglVector builds a new fixed-point vector.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * A float 3-vector; BglVector is its 16.16 fixed-point counterpart.
 */
public class BGLFloatVector {
	private float mX, mY, mZ;

	public BGLFloatVector() {
	}

	public BGLFloatVector(float x, float y, float z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public float getZ() { return mZ; }

	/**
	 * Overwrites all three components with the fixed-point values converted to float.
	 */
	public BGLFloatVector setAs(BglVector v) {
		mX = MiniBgl.EGL_FloatFromFixed(v.getX());
		mY = MiniBgl.EGL_FloatFromFixed(v.getY());
		mZ = MiniBgl.EGL_FloatFromFixed(v.getZ());
		return this;
	}

	public BGLFloatVector add(BGLFloatVector v) {
		mX += v.mX;
		mY += v.mY;
		mZ += v.mZ;
		return this;
	}

	/**
	 * Unlike add, this takes the engine's fixed-point type and converts each component before
	 * subtracting.
	 */
	public BGLFloatVector substract(BglVector v) {
		mX -= MiniBgl.EGL_FloatFromFixed(v.getX());
		mY -= MiniBgl.EGL_FloatFromFixed(v.getY());
		mZ -= MiniBgl.EGL_FloatFromFixed(v.getZ());
		return this;
	}

	public BGLFloatVector scale(float s) {
		mX *= s;
		mY *= s;
		mZ *= s;
		return this;
	}

	public BglVector asBglVector() {
		return new BglVector(MiniBgl.EGL_FixedFromFloat(mX), MiniBgl.EGL_FixedFromFloat(mY), MiniBgl.EGL_FixedFromFloat(mZ));
	}
}
