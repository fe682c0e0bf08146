/*
 * Vertical seek bar whose thumb follows a curved track read from a detection map bitmap. The
 * constructor decodes that map from styled attribute 0, and calcPoints records, row by row, where
 * the track's white pixels begin. The thumb is then placed at that x for its row. Touches between
 * y 0 and 181 map linearly to a position from 100 at the top to 0 at the bottom, which is stored
 * in mPos and reported to the listener. setPos moves the thumb from a position without calling the
 * listener.
 */
package com.sylerex.media.videoplayer.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sylerex.videoviewer3d_free.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VPScrollBar extends View {
	static final String TAG="VPScrollBar";
	private static final int WHITE_COLOR_NOT_EXIST_IN_THIS_ROW = -1;
	private static final int WIDTH_SEEK_BAR_DETECTION_AREA = 66;
	private static final int TOP_BOUND = 0;
	private static final int BOTTOM_BOUND = 181;

	private BitmapDrawable mThumb = null;
	/**
	 * One entry per map row, indexed by y: the leftmost white x minus 3, or -1 for a row with no
	 * white.
	 */
	private ArrayList<Integer> mXLeftPosList = null;
	private boolean mTouchLocked = false;
	/**
	 * Last position from 0 to 100, set by touches and by setPos.
	 */
	private int mPos = 0;
	private OnVPSeekBarChangeListener mListener = null;
	
	public interface OnVPSeekBarChangeListener {
	    void onStartTrackingTouch(VPScrollBar seekBar);

	    void onStopTrackingTouch(VPScrollBar seekBar);

	    void onSeekBarChanged(VPScrollBar seekBar, int pos, boolean fromUser);
	}

	public void setOnVPSeekBarChangeListener(OnVPSeekBarChangeListener l) {
		mListener = l;
	}

	public VPScrollBar(Context context) {
		this(context, null);
	}

	public VPScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VPScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VPSeekBar);

		InputStream in = context.getResources().openRawResource(R.drawable.ic_thumb);
		mThumb = new BitmapDrawable(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// attribute 0 is the detection map drawable
		Log.d("VPScrollBar","detectmap is " + a.getString(0));
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				a.getResourceId(0, 0));
		a.recycle();
		calcPoints( bitmap );
	}

	
	// For each row, records the leftmost white pixel of the detection map; without a map no row has one
	private void calcPoints( Bitmap bitmap ) {
		mXLeftPosList = new ArrayList<Integer>();
		if (bitmap == null) return;

		int imgW = bitmap.getWidth();
		int imgH = bitmap.getHeight();
		int[] imgPxArray = new int[imgW * imgH];
			
		bitmap.getPixels(imgPxArray, 0, imgW, 0, 0, imgW, imgH);

		int xLeft = WIDTH_SEEK_BAR_DETECTION_AREA;
		int xRight = 0;
		int row = 0;
		boolean isExist = false;
		for (int y = 0; y < imgH; y++) {
			xLeft = WIDTH_SEEK_BAR_DETECTION_AREA;
			xRight = 0;
			row = y * imgW;
			isExist = false;
			for (int x = 0; x < imgW; x++) {
				// Only fully opaque white counts as track.
				if (imgPxArray[row + x] == 0xFFFFFFFF) {
					isExist = true;
					if (x > xRight) {
						xRight = x;
					}
					if (x < xLeft) {
						xLeft = x;
					}
				}
			}
			if (isExist) {
				mXLeftPosList.add(new Integer(xLeft - 3 ));
			} else {
				mXLeftPosList.add(new Integer(WHITE_COLOR_NOT_EXIST_IN_THIS_ROW));
			}
		}
	}
	
	protected void updateThumb(int top) {
		// h is half the thumb bitmap height. Example: a 40-pixel-high thumb gives h 20 and gap 17,
		// so top is held between 17 and 164.
		int w = mThumb.getBitmap().getWidth();
		int h = mThumb.getBitmap().getHeight()/2;
		int gap = h-3;
		int left;
		
		// Clamps so the thumb's half-height minus 3 stays within 0..181.
		if( top < (TOP_BOUND+gap) ) top = TOP_BOUND+gap;
		else if( top > (BOTTOM_BOUND-gap) )top = BOTTOM_BOUND-gap;
		
		left = top < mXLeftPosList.size() ? mXLeftPosList.get(top).intValue() : WHITE_COLOR_NOT_EXIST_IN_THIS_ROW;
		// Rows without white, or beyond the map, leave the thumb bounds unchanged.
		if( left != WHITE_COLOR_NOT_EXIST_IN_THIS_ROW){
			// The thumb is shifted one pixel right and four down from the map row, and its bounds
			// span h above and below the shifted top.
			left = left+1;	
			top+=4;
			mThumb.setBounds(left , top - h, left + w, top + h);
		}
	}
	
	protected void update(int percentage) {
     
		// 100 is the top of the track, as in update(x, y). Example: 50 gives round(90.5) = 91.
		int top = Math.round(TOP_BOUND + (100 - percentage) * (BOTTOM_BOUND - TOP_BOUND)/100.0f);

		updateThumb( top );
		
	}
	
	protected void update(int x, int y) {
		if (y < TOP_BOUND)
			y = TOP_BOUND;
		else if (y > BOTTOM_BOUND)
			y = BOTTOM_BOUND;
		updateThumb(y);
		
		// mPos ranges from 0 to 100
		mPos = 100 - ((y - TOP_BOUND) * 100 / (BOTTOM_BOUND - TOP_BOUND));
		
		if (mListener != null) {
			mListener.onSeekBarChanged(this, mPos, true);
		}
				
		invalidate();
	}

	public int getPos() {
		return mPos;
	}

	public void setPos(int pos) {
		if (pos > 100) pos = 100;
		if (pos < 0) pos = 0;

		// update(int) only moves the thumb and calls no listener; mPos is then assigned from the
		// clamped value.
		update( pos );
		mPos = pos;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("debug","draw : "+mThumb.getBounds().toShortString());
		mThumb.draw(canvas);
		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside 0 to 181 still returns true below but does not lock tracking, so
			// later moves in that gesture are ignored.
			if (isTouchTrack(x, y)) {
				mTouchLocked = true;
				update(x, y);
				
				if (mListener != null) {
					mListener.onStartTrackingTouch(this);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchLocked) {
				update(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Stop is reported only for a locked press, so it pairs with the start callback.
			if (mTouchLocked && mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			mTouchLocked = false;
		}
		return true;
	}

	private boolean isTouchTrack(int x, int y) {

		// x plays no part; only the vertical band decides whether a press hits the track.
		if (y >= TOP_BOUND && y <= BOTTOM_BOUND) {
			return true;
		}
		
		return false;
	}
}
