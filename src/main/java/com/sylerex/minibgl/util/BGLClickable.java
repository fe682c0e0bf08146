package com.sylerex.minibgl.util;

/**
 * A touchable item that can be clicked: pressed and released on it.
 */
public interface BGLClickable extends BGLTouchable {
	interface OnClickListener {
		void onClick(BGLClickable target);
	}

	void setClickable(boolean clickable);

	boolean isClickable();

	void setOnClickListener(OnClickListener listener);
}
