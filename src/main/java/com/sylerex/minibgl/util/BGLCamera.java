package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * A native camera: eye and look-at point, field of view and clip planes, over a viewport.
 */
public class BGLCamera extends BGLHandle {

	public BGLCamera(BglCameraInfo info, int width, int height) {
		if (0 != MiniBgl.bglNewCamera(info, width, height, this)) {
			throw new BGLError("could not create camera");
		}
	}

	public void delete() {
		MiniBgl.bglDeleteCamera(this);
	}

	/**
	 * A new vector each call, holding the eye position.
	 */
	public BglVector getFixedPosition() {
		BglVector v = new BglVector();
		MiniBgl.bglGetCameraPos(this, v);
		return v;
	}
}
