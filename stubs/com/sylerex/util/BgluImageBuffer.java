/*
 * Stand-in for the engine's image-buffer helper (bglu), which cannot be had here.
 */
package com.sylerex.util;

/**
 * An image buffer for BgluImage. Nothing in the app fills one, so it holds no pixels.
 */
public class BgluImageBuffer {
}
