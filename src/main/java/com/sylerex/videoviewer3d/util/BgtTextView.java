package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title text of the app's control bar.
 */
public class BgtTextView extends TextView {

	public BgtTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
