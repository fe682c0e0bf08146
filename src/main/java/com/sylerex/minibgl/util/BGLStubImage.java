/*
 * Draws a shared BGLImage with its own transform, alpha and key frame, so several stubs can show
 * one loaded image at different places and frames. Size, handle and image info come from the
 * wrapped image.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglImageInfo;
import com.sylerex.opengles.MiniBgl;

public class BGLStubImage extends BGLImage {

	private BGLImage mImage = null;

	public BGLStubImage(BGLImage image) {
		super();
		mImage = image;
		this.mKeyFrameLength = mImage.getKeyFrameLength();
		this.mTransform.keyFrame = 0;
	}
	
	@Override
	public void setKeyFrame(int frame) {
		mTransform.keyFrame = frame;
	}
	
	@Override
	public int getKeyFrame() {
		return mTransform.keyFrame;
	}
	
	@Override
	public BglImageInfo getImageInfo() {
		return mImage.getImageInfo();
	}
	
	@Override
	public void draw() {
		
		// The wrapped image is switched to this stub's frame for the draw and switched back
		// afterwards, so its own frame stays as it was.
		if(mImage != null && mImage.mImageLoaded && isVisisble) {
			final int oldFrame = mImage.getKeyFrame();
			final int frame = this.getKeyFrame();
			
			if(frame != oldFrame) {
				MiniBgl.bglSetImageFrame(mImage, frame);
			}
			// The pivot is scaled by the image size: width 100, pivot.x 0.5 and position.x 10 give
			// cX 50 and x 60.
			final float cX = mImage.getWidth() * mTransform.pivot.x;
			final float cY = mImage.getFrameHeight() * mTransform.pivot.y;
			final int x = (int)(mTransform.position.x + cX);
			final int y = (int)(mTransform.position.y + cY);
			
			MiniBgl.bglDrawRotateImage(mImage, x, y, (int)cX,
					(int)cY, MiniBgl.EGL_FixedFromFloat(mTransform.scale.x),
					MiniBgl.EGL_FixedFromFloat(mTransform.scale.y), mAlpha, MiniBgl.EGL_FixedFromFloat(mTransform.angle));
			
			if(frame != oldFrame) {
				MiniBgl.bglSetImageFrame(mImage, oldFrame);
			}
		}
	}
	
	@Override
	public int getKeyFrameLength() {
		return mImage.getKeyFrameLength();
	}

	@Override
	public int getHandle() {
		return mImage.getHandle();
	}
	
	@Override
	public void delete() {
		// Drops only the reference, and draw does nothing afterwards.
		mImage = null;
	}
}
