package com.sylerex.lib.widget;

/**
 * Counts the frames drawn, for a frame rate.
 */
public class FrameCounter {
}
