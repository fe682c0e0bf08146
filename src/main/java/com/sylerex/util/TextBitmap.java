/*
 * Renders a TextBitmapParam into a new ARGB_8888 bitmap of the param's width and height. The text
 * can be shortened with an ellipsis to fit the width, is placed at the left or centred across the
 * width, and is centred vertically. It is then drawn twice: first as an outline stroke when the
 * outline colour is not fully transparent, then filled in the main colour.
 */
package com.sylerex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Draws one line of text into a new transparent bitmap of the asked size. Safe on any thread.
 */
public final class TextBitmap {
	public enum Style { NORMAL }

	public enum Align { LEFT, CENTER }

	public enum VAlign { VCENTER }

	public enum SingleLineClip { ELLIPSIS }

	private static final float OUTLINE_WIDTH = 2f;

	private TextBitmap() {
	}

	public static Bitmap createTextBitmap(TextBitmapParam param) {
		Bitmap bitmap = Bitmap.createBitmap(param.mWidth, param.mHeight, Bitmap.Config.ARGB_8888);
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(param.mTextSize);
		paint.setTypeface(Typeface.defaultFromStyle(param.mBold ? Typeface.BOLD : Typeface.NORMAL));

		String text = param.mText;
		if (param.mLineClip == SingleLineClip.ELLIPSIS) {
			text = TextUtils.ellipsize(text, paint, param.mWidth, TextUtils.TruncateAt.END).toString();
		}
		// Any Align other than CENTER starts at x 0; for example, width 100 and text 60 wide give
		// x (100 - 60) / 2 = 20.
		float x = param.mAlign == Align.CENTER ? (param.mWidth - paint.measureText(text)) / 2 : 0;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Centres the ascent-to-descent box in the height, then moves down by the negative ascent
		// to reach the baseline: height 40, ascent -28 and descent 8 give (40 - 36) / 2 + 28 = 30.
		float y = (param.mHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;

		Canvas canvas = new Canvas(bitmap);
		if (Color.alpha(param.mOutlineColor) != 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(OUTLINE_WIDTH);
			paint.setColor(param.mOutlineColor);
			canvas.drawText(text, x, y, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		// The fill is drawn after the stroke, so it covers the inner half of the outline.
		paint.setColor(param.mColor);
		canvas.drawText(text, x, y, paint);
		return bitmap;
	}
}
