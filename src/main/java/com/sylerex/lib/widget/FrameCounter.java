package com.sylerex.lib.widget;

/**
 * A frame counter, which VideoRender only holds: it counts nothing and has no members.
 */
public class FrameCounter {
}
