/*
 * Scales a background image uniformly until it covers the whole screen, then centres it so any
 * overflow is cropped equally on both sides.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;

import com.sylerex.opengles.BglImageInfo;
import com.sylerex.util.BgluImageBuffer;

public class BGLBackgroundImage extends BGLImage {
	public BGLBackgroundImage(Bitmap bmp) {
		super(bmp);
	}
	
	public BGLBackgroundImage(String name) {
		super(name);
	}
	
	public BGLBackgroundImage(BgluImageBuffer imageBuf) {
		super(imageBuf);
	}
	
	public void initWithScreenSize(int screenWidth, int screenHeight) {
		BglImageInfo imageInfo = getImageInfo();
		if (imageInfo != null) {
			float imageWidth = imageInfo.m_width;
			float imageHeight = imageInfo.m_height;
			
			float wScale = screenWidth / imageWidth;
			float hScale = screenHeight / imageHeight;
			// The larger factor covers both axes: an 800x480 screen and a 400x400 image give 2 and
			// 1.2, so scale 2 and yPos -160.
			float scale = Math.max(wScale, hScale);

			setScale(scale, scale);
			
			float xPos = (screenWidth - imageWidth * scale) / 2;
			float yPos = (screenHeight - imageHeight * scale) / 2;
			setPosition(new BGLFloatVector(xPos, yPos, 0), 1);
		}
	}
}
