/*
 * Holds what TextBitmap.createTextBitmap reads. Size, text size and text are fixed when the object
 * is built, while clipping, bold, fill colour and outline colour start as no clip, not bold, white
 * and transparent, and setters may change them before drawing.
 */
package com.sylerex.util;

import android.graphics.Color;

/**
 * What TextBitmap.createTextBitmap draws: the text, the bitmap's size, the text size, style,
 * alignment, clipping and colours.
 */
public class TextBitmapParam {
	final int mWidth;
	final int mHeight;
	final float mTextSize;
	final TextBitmap.Style mStyle;
	final TextBitmap.Align mAlign;
	final TextBitmap.VAlign mVAlign;
	final String mText;
	/**
	 * Left null, the text is drawn whole even if it is wider than the bitmap.
	 */
	TextBitmap.SingleLineClip mLineClip = null;
	boolean mBold = false;
	int mColor = Color.WHITE;
	/**
	 * While this colour stays fully transparent, TextBitmap draws no outline.
	 */
	int mOutlineColor = Color.TRANSPARENT;

	public TextBitmapParam(int width, int height, float textSize, TextBitmap.Style style,
			TextBitmap.Align align, TextBitmap.VAlign valign, String text) {
		mWidth = width;
		mHeight = height;
		mTextSize = textSize;
		mStyle = style;
		mAlign = align;
		mVAlign = valign;
		mText = text;
	}

	public void setLineClip(TextBitmap.SingleLineClip clip) {
		mLineClip = clip;
	}

	public void setBlod(boolean bold) {
		mBold = bold;
	}

	public void setColor(int argb) {
		mColor = argb;
	}

	public void setOutlineColor(int argb) {
		mOutlineColor = argb;
	}
}
