/*
 * A RelativeLayout that paints one line of text on top of its own drawing. Callers push new text
 * through updateTimeText, which asks for a redraw only when the text differs. onDraw then paints
 * it after the layout's own content.
 */
package com.sylerex.media.videoplayer.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root view of the round media controller; it draws the playing time at its centre top.
 */
public class VPCustomizedRelativeLayout extends RelativeLayout {
	private final Paint mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mTimeText = "";

	public VPCustomizedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTimePaint.setColor(Color.WHITE);
		mTimePaint.setTextSize(24);
		mTimePaint.setTextAlign(Paint.Align.CENTER);
		// A ViewGroup skips onDraw by default, so without this line the text would never be
		// painted.
		setWillNotDraw(false);
	}

	public void updateTimeText(String text) {
		// Passing the same text again skips invalidate, so repeated updates with unchanged text
		// cost no redraw.
		if (!mTimeText.equals(text)) {
			mTimeText = text;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// CENTER alignment centres the text on x, the view's horizontal middle. y is the baseline,
		// a quarter of the way down: 100 px for a view 400 px tall.
		canvas.drawText(mTimeText, getWidth() / 2f, getHeight() / 4f, mTimePaint);
	}
}
