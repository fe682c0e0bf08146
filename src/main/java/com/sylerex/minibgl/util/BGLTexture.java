/*
 * Wraps native textures and keeps two static registries. One maps a native handle to its canonical
 * BGLTexture, so loading the same image again returns the same instance; the other maps each
 * texture to a reference count. Loaders fill a scratch texture or a new one through native calls,
 * then register it with count 0. retain and release move the count, and release unloads the native
 * texture and drops the entry when the count returns to 0.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BgluImage;
import com.sylerex.util.BgluImageBuffer;

import java.util.HashMap;

public class BGLTexture extends BGLHandle {
	private static HashMap<Integer,BGLTexture> sTextures = new HashMap<Integer,BGLTexture>();
	private static HashMap<BGLTexture,Integer> sTextureManager = new HashMap<BGLTexture,Integer>();
	/**
	 * Reusable out-parameter holders for native queries, fetched with get() before each call.
	 */
	private static TLBglInt sXStore = new TLBglInt();
	private static TLBglInt sYStore = new TLBglInt();
	private static TLBglInt sRefStore = new TLBglInt();
	
	/**
	 * Scratch out-parameter for native lookups. It is replaced by a fresh instance whenever it
	 * becomes a registered texture, so later lookups can't overwrite the registered one.
	 */
	private static BGLTexture mTempTexture = new BGLTexture();
	
	protected String mImageName = null;
	private boolean isUnload = false;
	
	private Point mSize = null;
	
	private static final String TAG = "BGLTexture";
	
	public static class BGLTextureLoadError extends BGLError {
		private static final long serialVersionUID = 3952348029703756291L;
		public BGLTextureLoadError(String detailMessage) {
			super(detailMessage);
		}
	}
	
	public static class BGLTextureUnloadError extends BGLError {
		private static final long serialVersionUID = 4318599938594417608L;
		public BGLTextureUnloadError(String detailMessage) {
			super(detailMessage);
		}
	}
	
	public static class BGLTextureAlreadyUnloadError extends BGLError {
		private static final long serialVersionUID = -8045988365834134964L;
		public BGLTextureAlreadyUnloadError(String detailMessage) {
			super(detailMessage);
		}
	}

	BGLTexture() {}
	
	/**
	 * Only finds textures already registered here; a failed query, or a native texture without an
	 * entry, gives null.
	 */
	static BGLTexture loadTexture(BGLMaterial material) {
		BGLTexture t = mTempTexture;
		int ret = MiniBgl.bglGetMaterialTexture(material, t);
		int handle = t.getHandle();
		return ret == 0 && handle != 0 && sTextures.containsKey(handle)
				? sTextures.get(handle) : null;
	}
	
	public static BGLTexture loadTexture(String imageName) {
		BGLTexture t = mTempTexture;
		int ret = MiniBgl.bglGetTextureByName(imageName, t);
		int handle = t.getHandle();
		
		// The name is looked up first, so an image loaded before returns its existing instance
		// without a new native load.
		if(ret == 0 && handle != 0 && sTextures.containsKey(handle)) {
			t = sTextures.get(handle);
		} else {
		
			if(0 == MiniBgl.bglLoadTexture(imageName, t)) {
				sTextures.put(t.getHandle(),t);
				
				t.mImageName = imageName;
				
				t.initCount();
				
				//生成Mipmap
				int w = t.getWidth();
				int h = t.getHeight();
				// Mipmaps are generated only for power-of-two sizes: 256 passes since 255 & 256 is
				// 0, while 300 fails since 299 & 300 is 296.
				if(0 != w && 0 == ((w - 1) & w) && 0 != h && 0 == ((h - 1) & h)) {
						MiniBgl.bglGenTextureMipmap(t);
				}
				
				mTempTexture = new BGLTexture();
				
			} else {
				throw new BGLTextureLoadError("could not load texture from image : " + imageName);
			}
		}
		
		return t;
	}
	
	public static BGLTexture loadTexture(Bitmap bitmap) {
		BGLTexture t = null;
		
		// An unusable bitmap (null, recycled or with a zero size) returns null without an error,
		// while a native failure throws.
		if(bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
		} else {
			t = new BGLTexture();
			int ret = MiniBgl.bglLoadTextureFromBitmap(bitmap, t);
			
			if(0 == ret) {
			
				final int handle = t.getHandle();
				
				// If the native side returns a handle that is already registered, the existing
				// instance wins and the new wrapper is dropped.
				if(sTextures.containsKey(handle)) {
					t = sTextures.get(handle);
				} else {
					sTextures.put(handle, t);
					
					t.initCount();
					
					mTempTexture = new BGLTexture();
				}
			} else {
				throw new BGLTextureLoadError("could not load texture from bitmap!");
			}
		}
		
		return t;
	}
	
	public static BGLTexture loadTexture(Drawable d) {
		// Renders at intrinsic size, so the drawable must report a positive width and height;
		// Bitmap.createBitmap rejects the -1 reported by drawables that have none.
		final Bitmap bitmap = Bitmap.createBitmap(
				d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(bitmap);
		d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		d.draw(c);
		return loadTexture(bitmap);
	}
	
	public static BGLTexture loadTexture(BgluImageBuffer buffer) {
		BGLTexture t = null;

		if(buffer == null) {
		} else {
			t = new BGLTexture();
			int ret = BgluImage.bgluLoadTextureFromImageBuffer(t, buffer);

			if(0 == ret) {

				final int handle = t.getHandle();

				if(sTextures.containsKey(handle)) {
					t = sTextures.get(handle);
				} else {
					sTextures.put(handle, t);

					t.initCount();

					mTempTexture = new BGLTexture();
				}
			} else {
				throw new BGLTextureLoadError("could not load texture from bitmap!");
			}
		}

		return t;
	}
	
	public boolean isUnloaded() {
		return isUnload;
	}
	
	public String getName() {
		return mImageName;
	}
	
	@Deprecated
	public boolean unloadTexture() {
		boolean result = true;
		// The count entry is removed first, so a second call normally finds none and returns
		// false. The native unload runs only while the native reference count is above 0.
		Integer count = sTextureManager.remove(this);
		
		if(count != null && count >= 0) {
			final int nativeRef = getNativeRefCount();
			
			if(isUnload) {
				throw new BGLTextureAlreadyUnloadError("texture unload second time, handle : "
						+ getHandle() + ", count : " + count + ", native count : " + nativeRef + ", was unload : " + isUnload);
			} else {

				int ret = 0;

				if(nativeRef > 0) {
					ret = MiniBgl.bglUnloadTexture(this);
				
					if(0 != ret) {
						throw new BGLTextureUnloadError("unable to unload texture of handle : " + this.getHandle());
					}

				}
				
				isUnload = 0 == ret ? true : false;
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	public int getWidth() {
		Point size = getNativeSize();
		return size.x;
	}
	
	public int getHeight() {
		Point size = getNativeSize();
		return size.y;
	}
	
	public Point getNativeSize() {
		// Queried once and cached, so later calls reuse the first native answer.
		if(mSize == null) {
			BglInt x = sXStore.get();
			BglInt y = sYStore.get();
			MiniBgl.bglGetTextureInfo(this, x, y, null);
			mSize = new Point(x.getValue(), y.getValue());
		}
		return mSize;
	}
	
	public int getNativeRefCount() {
		BglInt ref = sRefStore.get();
		MiniBgl.bglGetTextureInfo(this, null, null, ref);
		return ref.getValue();
	}
	
	public void retain() {
		incrementCount();
	}
	
	public void release() {
		// Counting starts at 0 on load: retain, retain, release, release gives 1, 2, 1, 0. Only
		// the release that reaches exactly 0 unloads and unregisters, and releasing an untracked
		// texture returns -1 and does nothing.
		int count = decrementCount();
		
		if(count == 0) {
			unloadTexture();
			
			if(sTextures.containsKey(getHandle())) {
				sTextures.remove(getHandle());
			}
		}
	}
	
	public int getRefCount() {
		Integer count = sTextureManager.get(this);
		// -1 means untracked: the texture was never registered, or unloadTexture removed its
		// entry.
		return count != null ? count : -1;
	}
	
	private final void initCount() {
		if(!sTextureManager.containsKey(this)) {
			sTextureManager.put(this, 0);
		}
	}
	
	private final int incrementCount() {
		// Untracked textures are not added here; both counters return -1 for them.
		int count = -1;
		if(sTextureManager.containsKey(this)) {
			Integer c = sTextureManager.get(this);
			count = ++c;
			sTextureManager.put(this, c);
		}
		return count;
	}
	
	private final int decrementCount() {
		int count = -1;
		if(sTextureManager.containsKey(this)) {
			Integer c = sTextureManager.get(this);
			count = --c;
			sTextureManager.put(this, c);
		}
		
		return count;
	}
}
