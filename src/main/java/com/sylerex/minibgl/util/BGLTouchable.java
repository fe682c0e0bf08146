package com.sylerex.minibgl.util;

import android.view.MotionEvent;

/**
 * Something on screen that takes touch events.
 */
public interface BGLTouchable {
	interface OnTouchListener {
		/**
		 * @return true when the listener consumes the event.
		 */
		boolean onTouchEvent(BGLTouchable target, BGLCamera camera, MotionEvent event);
	}

	void setTouchable(boolean touchable);

	boolean isTouchable();

	void setOnTouchListener(OnTouchListener listener);

	/**
	 * @return true while the touch is still owned by this item.
	 */
	boolean onTouchEvent(BGLCamera camera, MotionEvent event);
}
