/*
 * Renders text into bitmaps through TextBitmap with native graphics, white with a black outline on
 * a 180 by 32 bitmap. The result is judged only by whether any pixel has alpha and by comparing
 * whole bitmaps.
 */
package com.sylerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBitmapTest {

	private static Bitmap render(String text, TextBitmap.Align align, boolean clip) {
		TextBitmapParam param = new TextBitmapParam(180, 32, 17, TextBitmap.Style.NORMAL, align,
				TextBitmap.VAlign.VCENTER, text);
		if (clip) {
			param.setLineClip(TextBitmap.SingleLineClip.ELLIPSIS);
		}
		param.setColor(Color.WHITE);
		param.setOutlineColor(Color.BLACK);
		return TextBitmap.createTextBitmap(param);
	}

	/**
	 * Returns true at the first pixel with nonzero alpha, so a bitmap whose every pixel is fully
	 * transparent counts as empty.
	 */
	private static boolean drawn(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void drawsTheTextIntoABitmapOfTheAskedSize() {
		Bitmap bitmap = render("Holiday", TextBitmap.Align.CENTER, false);
		assertEquals(180, bitmap.getWidth());
		assertEquals(32, bitmap.getHeight());
		assertTrue(drawn(bitmap));
		// Empty text leaves every pixel transparent, so the background itself is not painted.
		assertFalse(drawn(render("", TextBitmap.Align.CENTER, false)));
	}

	@Test
	public void aTooLongLineIsCutWithAnEllipsis() {
		// The test needs this title wider than the 180-pixel bitmap, so that the ellipsis cut
		// falls before the words added in the second render.
		String longTitle = "A very long title of a holiday video that does not fit";
		// cut, the centred line ends in the same ellipsis whatever follows the cut
		assertTrue(render(longTitle, TextBitmap.Align.CENTER, true)
				.sameAs(render(longTitle + " at all", TextBitmap.Align.CENTER, true)));
		// uncut, the longer line is centred elsewhere
		assertFalse(render(longTitle, TextBitmap.Align.CENTER, false)
				.sameAs(render(longTitle + " at all", TextBitmap.Align.CENTER, false)));
	}
}
