/*
 * Image button whose background is a StateListDrawable built from three given drawables.
 */
package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button drawn from a normal, a focused and a pressed image.
 */
public class BgtButton extends ImageButton {

	public BgtButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListDrawable(Drawable normal, Drawable focused, Drawable pressed) {
		// States are matched in the order they are added, so pressed wins over focused, and the
		// empty state set, added last, matches every other state.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, pressed);
		states.addState(new int[] {android.R.attr.state_focused}, focused);
		states.addState(new int[] {}, normal);
		setBackgroundDrawable(states);
	}
}
