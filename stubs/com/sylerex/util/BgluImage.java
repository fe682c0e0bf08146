/*
 * Stand-in for the engine's image-buffer helper (bglu), which cannot be had here. Nothing fills a
 * buffer, so each call fails.
 */
package com.sylerex.util;

import com.sylerex.opengles.BglHandle;

/**
 * Creates engine images and textures from image buffers. A buffer holds no pixels the engine
 * could load, so each call fails with a nonzero status and leaves the handle at 0.
 */
public final class BgluImage {
	private static final int NO_PIXELS = -1;

	private BgluImage() {
	}

	public static int bgluNewImageFromImageBuffer(BglHandle image, BgluImageBuffer buffer) {
		return NO_PIXELS;
	}

	public static int bgluLoadTextureFromImageBuffer(BglHandle texture, BgluImageBuffer buffer) {
		return NO_PIXELS;
	}
}
