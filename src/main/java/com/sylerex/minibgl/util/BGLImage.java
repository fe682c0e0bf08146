package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.sylerex.opengles.BglImageInfo;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BgluImage;
import com.sylerex.util.BgluImageBuffer;

import java.util.Stack;

/**
 * A lightweight image used as a 2D layer.
 *
 */
public class BGLImage extends BGLAbstractAnimatable implements BGLClickable {

	private static final String TAG = "BGLImage";
	/**
	 * One scratch holder shared by every instance; getKeyFrame reads it straight after the native
	 * call fills it.
	 */
	private static BglInt sTempInt = new BglInt();
	
	protected int mAlpha;
	protected Rect mRect;
	protected ImageTransform mTransform;
	protected BglImageInfo mInfo;
	private boolean isTouching;
	private BGLClickable.OnClickListener mOnClickListener;
	private BGLTouchable.OnTouchListener mOnTouchListener;
	
	protected int mKeyFrameLength;
	private Object mTag;
	
	protected BGLImage (){
		isVisisble = true;
		// 0x10000 is 1.0 in 16.16 fixed point, so a new image starts fully opaque, in the same
		// form setAlpha stores.
		mAlpha = 0x10000;
		mRect = new Rect(0, 0, 0, 0);
		mTransform = new ImageTransform();
		mInfo = null;
		isTouching = false;
		mOnClickListener = null;
		mOnTouchListener = null;
		// A default of 1 makes getFrameHeight return the whole height and keeps its division away
		// from zero.
		mKeyFrameLength = 1;
		mTag = null;
		isClickable = true;
		isTouchable = true;
		mTransformStack = null;
		mImageLoaded = false;
	}
	
	/**
	 * Create BGLImage from bitmap
	 * @param bitmap Bitmap
	 */
	public BGLImage(Bitmap bitmap){
		this();
		// A native result of 0 means success; anything else leaves the image unloaded and the
		// constructor throws.
		int ret = MiniBgl.bglNewImageFromBitmap(bitmap, 1, this);
		mImageLoaded = ret == 0;
		if(!mImageLoaded){
			throw new RuntimeException("create bgl image from bitmap failed!");
		}
	}
	
	/**
	 * Create BGLImage from bitmap
	 * @param bitmap Bitmap
	 * @param keyFrameLength keyframe length
	 */
	public BGLImage(Bitmap bitmap, int keyFrameLength){
		this();
		int ret = MiniBgl.bglNewImageFromBitmap(bitmap, keyFrameLength, this);
		// Stored as given: a keyFrameLength of 0 makes every later getFrameHeight throw
		// ArithmeticException.
		mKeyFrameLength = keyFrameLength;
		mImageLoaded = ret == 0;
		if(!mImageLoaded){
			throw new RuntimeException("create bgl image from bitmap failed!");
		}
	}
	
	/**
	 * Create Image from ImageBuffer
	 * @param buffer the image buffer
	 */
	public BGLImage(BgluImageBuffer buffer){
		this();
		int ret = BgluImage.bgluNewImageFromImageBuffer(this, buffer);
		mImageLoaded = ret == 0;
		if(!mImageLoaded){
			throw new RuntimeException("create bgl image from bitmap failed!");
		}
	}
	
	/**
	 * Create BGLImage from an image file.
	 * @param imageName file name
	 */
	public BGLImage(String imageName){
		this();
		int ret = MiniBgl.bglNewImage(imageName, this);
		mImageLoaded = ret == 0;
		if(!mImageLoaded){
			throw new RuntimeException("image : " + imageName + " does not exist!");
		}
	}
	
	/**
	 * Create BGLImage from an image file.
	 * @param imageName file name
	 * @param keyFrameLength keyframe length
	 */
	public BGLImage(String imageName, int keyFrameLength){
		this();
		int ret = MiniBgl.bglNewImageEx(imageName, keyFrameLength, this);
		mKeyFrameLength = keyFrameLength;
		mImageLoaded = ret == 0;
		if(!mImageLoaded){
			throw new RuntimeException("image : " + imageName + " does not exist!");
		}
	}
	
	/**
	 * Free the bgl image. If the image is loaded properly then this method will release
	 * the native resources of the image. 
	 * Use this method only if you're pretty sure that the resource in native is used no
	 * more!
	 */
	public void delete(){
		// The flag makes a second delete do nothing instead of freeing the native image twice.
		if(mImageLoaded){
			MiniBgl.bglDeleteImage(this);
			mImageLoaded = false;
		}
	}
		
	/**
	 * Set image keyframe.
	 * @param frameNumber frameNumber with range [0..keyframe)
	 * @see BGLImage#getKeyFrameLength()
	 */
	public void setKeyFrame(int frameNumber){
		 MiniBgl.bglSetImageFrame(this, frameNumber);
		 // Caching the frame here lets getKeyFrame skip the native query.
		 mTransform.keyFrame = frameNumber;
	}
	
	/**
	 * Get keyframe length of this image.
	 * @return the keyframe length. 
	 */
	public int getKeyFrameLength(){
		return mKeyFrameLength;
	}
	
	/**
	 * Get current image keyframe. If the keyframe had ever been set using setKeyFrame, then
	 * the keyframe set before will always be returned for this efficient call. However, the
	 * BGL drawing engine may switch keyframe of the image by itself, and in this case, this
	 * class has no way to track the actual keyframe in BGL drawing engine. This may bring the 
	 * wrong keyframe returned by this method.
	 * @return cached current keyframe
	 */
	public int getKeyFrame(){
		// -1 means nothing cached yet. Once a value is cached, frame changes made by the engine
		// itself are not seen.
		if(mTransform.keyFrame == -1){
			MiniBgl.bglGetImageFrame(this, sTempInt);
			mTransform.keyFrame = sTempInt.getValue();
		}
		return mTransform.keyFrame;
	}
	
	
	/**
	 * Set the image's scale factor.
	 * @param sx x scalefactor
	 * @param sy y scalefactor
	 */
	public void setScale(float sx, float sy){
		mTransform.scale.set(sx, sy);
	}
	
	/**
	 * Set the image's angle and rotate pivot offset.
	 * Note that the pivot percent value x, y is thought to be with range (0.0f..1.0f).
	 * @param angle rotation angle.
	 * @param pivotX pivot x.
	 * @param pivotY pivot y.
	 */
	public void setRotate(float angle, float pivotX, float pivotY){
		mTransform.angle = angle;
		mTransform.pivot.x = pivotX;
		mTransform.pivot.y = pivotY;
	}
	
	@Override
	/**
	 * Sets the opacity of this 2d image
	 * @param opacity opacity value, with range (0.0f..1.0f).
	 */
	public void setAlpha(float opacity){
		// Stored in fixed point because draw passes mAlpha to the engine unconverted.
		mAlpha = MiniBgl.EGL_FixedFromFloat(opacity);
	}
	
	public void setVisibility(boolean visisble){
		this.isVisisble = visisble;
	}
	
	public boolean isVisible(){
		return isVisisble;
	}
		
	public boolean isLoaded(){
		return mImageLoaded;
	}
	
	/**
	 * Get image info. Returns null if the image is not created properly. 
	 * @return The image information
	 */
	public BglImageInfo getImageInfo(){
		BglImageInfo img;
		if(mImageLoaded){
			// One BglImageInfo is reused and refreshed from native on every call, so earlier
			// returned values change too.
			if(mInfo == null){			
				mInfo = new BglImageInfo();
			}
			img = mInfo;
			int ret = MiniBgl.bglGetImageInfo(this, mInfo);
			if(ret != 0){
				throw new RuntimeException("get image info of handle : " + getHandle() + " failed!");
			}
		}else{
			img = null;	
		}
		return img;
	}
	
	/**
	 * Returns the width of the bitmap in pixels
	 * @return the width. 
	 */
	public int getWidth(){
		// Requires a loaded image: getImageInfo returns null otherwise and this throws
		// NullPointerException.
		return getImageInfo().m_width;
	}
	
	/**
	 * Returns the (whole) height of the bitmap in pixels. <br>
	 * Note that when this image is a group-image with mutable keyframe, the returned value will
	 * still be the whole height. Use getFrameHeight to get the height of a keyframe.
	 * @return The height.
	 */
	public int getHeight(){
		return getImageInfo().m_height;
	}
		
	/**
	 * Returns the height of one keyframe in pixels. <br>
	 * Note that when this image is a group image with mutable keyframe, the returned value 
	 * will be whole-height / key-frame-length. If this image is not a key frame image,
	 * then the return value is the same to getHeight.
	 * The result is truncated by integer division.
	 * @return The frame height
	 */
	public int getFrameHeight(){
		// Example: height 300 and keyFrameLength 4 give 75; height 301 also gives 75.
		return getImageInfo().m_height / mKeyFrameLength;
	}
	
	/**
	 * Get the image bounding rect, with position and scale applied. This is normally used
	 * when calculating the touch event hit information. <br>
	 * The rect info returned should not be modified. This method will always
	 * return the same instance of mRect with it's information updated. This is also the same
	 * instance as it's previous returned value.
	 * @return the image bounding rect.
	 */
	public Rect getBoundingRect() {
		// Rotation and pivot are ignored and position is the top-left corner. Example: position
		// (10,20), width 100, frame height 50 and scale 2 give (10,20,210,120).
		int x = (int) mTransform.position.x;
		int y = (int) mTransform.position.y;
		int w = (int) (getWidth() * mTransform.scale.x);
		int h = (int) (getFrameHeight() * mTransform.scale.y);
		mRect.set(x, y, x + w, y + h);
		return mRect;
	}
		
	public ImageTransform getTransform(){
		return mTransform;
	}
		
	public void draw(){
		if(mImageLoaded && isVisisble){
			// The pivot fraction becomes pixels, and the drawing point is shifted by it. Example:
			// width 100, pivot 0.5 and x 10 give pivotX 50 and x 60.
			float pivotX = getWidth() * mTransform.pivot.x;
			float pivotY = getFrameHeight() * mTransform.pivot.y;
			int x = (int) (mTransform.position.x + pivotX);
			int y = (int) (mTransform.position.y + pivotY);
			MiniBgl.bglDrawRotateImage(this, 
					x, y, 
					(int)pivotX, (int)pivotY,
					MiniBgl.EGL_FixedFromFloat(mTransform.scale.x), 
					MiniBgl.EGL_FixedFromFloat(mTransform.scale.y), 
					mAlpha, 
					MiniBgl.EGL_FixedFromFloat(mTransform.angle));
		}
	}
		
	@Override
	public boolean equals(Object o){
		boolean result = false;
		if(o instanceof BGLImage){
			BGLImage img = (BGLImage) o;
			// Equality is by native handle, so two wrappers of the same handle compare equal.
			result = img.getHandle() == getHandle();
		}else{
			result = super.equals(o);
		}
		return result;
	}
	
	/**
	 * Set an object as this image's tag. So that later we may easily know this image's identity.
	 * @param tag the tag object.
	 */
	public void setTag(Object tag){
		mTag = tag;
	}
	
	/**
	 * Get this image's tag if any.
	 * @return the tag object or null if the tag is not set or set for null.
	 */
	public Object getTag(){
		return mTag;
	}
	
	
	@Override
	public void setPosition(BGLFloatVector pos, int flag){
		// Only flag 1 sets an absolute position; any other value offsets the current one.
		if(flag == 1){
			mTransform.position.set(pos.getX(), pos.getY());
		}else{
			mTransform.position.offset(pos.getX(), pos.getY());
		}
	}
	
	/**
	 * Set image's position. This method is for efficiency since it pass the x, y value directly.
	 * @param x
	 * @param y
	 */
	public void setPosition(float x, float y){
		mTransform.position.set(x, y);
	}
	
	public PointF getPosition(){
		// Returns the live PointF, so changing it moves the image.
		return mTransform.position;
	}
	
	@Override
	public void control(){
		onAnimationControl();
	}
	
	/**
	 * A container for image calculation.
	 *
	 */
	public static class ImageTransform{
		
		public PointF scale;
		public float angle;
		public PointF position;
		public PointF pivot;
		public int keyFrame;
		
		public ImageTransform(){
			scale = new PointF(1.0f, 1.0f);
			angle = 0;
			position = new PointF(0,0);
			pivot = new PointF(0.5f, 0.5f);
			keyFrame = -1;
		}
		
		/**
		 * New PointFs are allocated so a saved copy never shares points with the transform it came
		 * from.
		 */
		public ImageTransform(ImageTransform copy){
			scale = new PointF();
			scale.set(copy.scale);
			angle = copy.angle;
			position = new PointF();
			position.set(copy.position);
			pivot = new PointF();
			pivot.set(copy.pivot);
			keyFrame = copy.keyFrame;
		}
		
		/**
		 * Copies values into the existing PointFs, keeping references obtained from getPosition
		 * valid.
		 */
		public void set(ImageTransform t) {
			scale.set(t.scale);
			angle = t.angle;
			position.set(t.position);
			pivot.set(t.pivot);
			keyFrame = t.keyFrame;
		}
	}
	
	protected boolean isClickable;
	boolean isTouchable;
	protected boolean isVisisble;
	protected boolean mImageLoaded;
	
	/**
	 * Set whether this image reacts to clicks.
	 * @param clickable Whether the click listener is called.
	 */
	@Override
	public void setClickable(boolean clickable){
		isClickable = clickable;
	}
	
	/**
	 * Get whether this image is clickable.
	 * @return true if the click listener is called on click.
	 */
	@Override
	public boolean isClickable(){
		return isClickable;
	}
	
	/**
	 * Set the OnClickListener for this image
	 * @param listener
	 */
	@Override
	public void setOnClickListener(BGLClickable.OnClickListener listener){
		mOnClickListener = listener;
	}

	/**
	 * Set the OnTouchListener for this image
	 * @param listener
	 */
	@Override
	public void setOnTouchListener(BGLTouchable.OnTouchListener listener){
		mOnTouchListener = listener;
	}

	/**
	 * 
	 * @param c
	 * @param event
	 * @return true if the touch is still in this item.
	 */
	@Override
	public boolean onTouchEvent(BGLCamera c, MotionEvent event) {
	
		boolean result = true;
		// An invisible image reports false and leaves isTouching as it was.
		if(!isVisisble){
			result=false;
		}else{
			// A listener returning true consumes the event: the built-in click tracking is skipped
			// and isTouching is not updated, even on ACTION_UP.
			if(mOnTouchListener != null && isTouchable && mOnTouchListener.onTouchEvent(this, c, event)){
				result = true;
			}else{
		
				int x = (int)event.getX();
				int y = (int)event.getY();
				switch(event.getAction())	{
				case MotionEvent.ACTION_DOWN:
					// Only ACTION_DOWN decides whether this image owns the gesture; later events
					// just report that decision.
					isTouching = rayHitImage(x,y);
					result = isTouching;
					break;
				case MotionEvent.ACTION_MOVE:
					result = isTouching;
					break;
				case MotionEvent.ACTION_UP:
					if(isTouching && isClickable && mOnClickListener != null){
						// A click needs the release to land on the image as well as the press.
						if(rayHitImage(x, y))
							mOnClickListener.onClick(this);
					}
					result = isTouching;
					isTouching = false;
					break;
				default:
					result = isTouching;
					break;
				}
			}
		}
				
		return result;
	}
	
	public boolean rayHitImage(int x, int y) {
		BglImageInfo info = getImageInfo();
		float cx = mTransform.position.x + info.m_width * mTransform.pivot.x;
		float cy = mTransform.position.y + getFrameHeight() * mTransform.pivot.y;
		// The angle is kept in degrees, as draw() passes it.
		float angle = (float) Math.toRadians(mTransform.angle);
		float cos = (float) Math.cos(-angle);
		float sin = (float) Math.sin(-angle);
		x = (int) (x - cx);
		y = (int) (y - cy);
		// The point is turned back about the centre, then compared with the unturned rect.
		float rx = (x * cos - y * sin) + cx;
		float ry = (x * sin + y * cos) + cy;
			
		// Rect.intersects with a zero-size rect needs left < rx < right and top < ry < bottom, so
		// points on the edges miss.
		return isTouchable && getBoundingRect().intersects((int)rx, (int)ry, (int)rx, (int)ry);
	}

	// Saved transforms; the bottom entry is the original transform.
	Stack<ImageTransform> mTransformStack = null;
	
	@Override
	public void setTouchable(boolean touchable) {
		isTouchable = touchable;
	}

	@Override
	public boolean isTouchable() {
		return isTouchable;
	}

	@Override
	public int saveTransform() {
		// The current transform is pushed as saved, and a copy becomes current, so the stack
		// holds only saved transforms and restoring pops one back.
		if(mTransformStack==null){
			mTransformStack = new Stack<BGLImage.ImageTransform>();
		}		
		mTransformStack.push(mTransform);
		mTransform = new ImageTransform(mTransform);
		// Example: the first save leaves one entry and returns 0, the count that
		// getSavedTransformCount gave before it and that restoreTransformToCount takes back.
		return mTransformStack.size()-1;
	}
	
	@Override
	public int getSavedTransformCount() {
		return mTransformStack==null?0:mTransformStack.size();
	}

	@Override
	public void restoreTransform() {
		if(mTransformStack!=null){
			mTransform = mTransformStack.pop();
			if(mTransformStack.isEmpty()){
				mTransformStack = null;
			}
		}
	}

	@Override
	public void restoreTransformToCount(int count) {
		if(mTransformStack!=null){
			ImageTransform e = null;
			// The last entry popped becomes current. A count at or above the size pops nothing and
			// keeps mTransform.
			while(mTransformStack.size()>count){
				e = mTransformStack.pop();
			}
			if(e!=null)mTransform = e;
			if(mTransformStack.isEmpty()){
				mTransformStack = null;
			}
		}
	}

	@Override
	public void discardTransform() {
		if(mTransformStack!=null){
			// Pops without touching mTransform; the stack is dropped once empty.
			mTransformStack.pop();
			if(mTransformStack.isEmpty()){
				mTransformStack = null;
			}
		}
	}

	@Override
	public void discardTransformToCount(int count) {
		if(mTransformStack!=null){
			while(mTransformStack.size()>count){
				mTransformStack.pop();
			}
			if(mTransformStack.isEmpty()){
				mTransformStack = null;
			}
		}
	}
}
