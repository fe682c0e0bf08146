package com.sylerex.util;

/**
 * An image buffer for BgluImage. Nothing in the app fills one, so it holds no pixels.
 */
public class BgluImageBuffer {
}
