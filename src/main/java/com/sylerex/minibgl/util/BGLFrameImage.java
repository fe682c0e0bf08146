/*
 * Holds an array of images as frames and draws or reports on whichever one the current key frame
 * selects, so changing the key frame switches what is shown. It is marked loaded on construction
 * and starts at frame 0; callers must keep the key frame within 0 to frame count minus 1.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglImageInfo;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;

public class BGLFrameImage extends BGLImage {
	private BGLImage[] mImages;
	
	public BGLFrameImage(BGLImage[] images) {
		super();
		mImageLoaded = true;
		mImages = new BGLImage[images.length];
		// Copies the array so later changes to the caller's array do not swap frames.
		System.arraycopy(images, 0, mImages, 0, images.length);
		mKeyFrameLength = images.length;
		mTransform.keyFrame = 0;
	}

	public BGLFrameImage(ArrayList<BGLImage> images) {
		super();
		mImageLoaded = true;
		mImages = new BGLImage[images.size()];
		images.toArray(mImages);
		mKeyFrameLength = images.size();
		mTransform.keyFrame = 0;
	}
	
	@Override
	public void setKeyFrame(int keyFrame) {
		mTransform.keyFrame = keyFrame;
	}
	
	@Override
	public int getKeyFrame() {
		return mTransform.keyFrame;
	}

	@Override
	public int getFrameHeight() {
		return getHeight(); 
	}

	@Override
	public void draw() {
		if (mImageLoaded && isVisisble) {
			// The pivot fraction of the frame size becomes an offset that is added to the position
			// and also passed as the rotation centre.
			float offsetX = getWidth() * mTransform.pivot.x;
			float offsetY = getFrameHeight() * mTransform.pivot.y;
		
			int x = (int)(mTransform.position.x + offsetX);
			int y = (int)(mTransform.position.y + offsetY);
			
			MiniBgl.bglDrawRotateImage(mImages[mTransform.keyFrame],
						x,
						y, 
						(int)offsetX,
						(int)offsetY,
						MiniBgl.EGL_FixedFromFloat(mTransform.scale.x),
						MiniBgl.EGL_FixedFromFloat(mTransform.scale.y),
						mAlpha,
						MiniBgl.EGL_FixedFromFloat(mTransform.angle));
		}
	}
	
	@Override
	public int getHandle() {
		return mImages[mTransform.keyFrame].getHandle();
	}
	
	@Override
	public BglImageInfo getImageInfo() {
		if (mImageLoaded) {
			return mImages[mTransform.keyFrame].getImageInfo();
		} else {
			return null;
		}
	}
}
