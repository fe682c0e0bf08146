/*
 * Draws a draggable thumb on a circular arc and turns touches into a percentage along it. The
 * constructor reads the arc's start degree, end degree and direction from styled attributes.
 * onLayout then fixes the arc's rectangle, derives a padded touch rectangle from it and places the
 * thumb. A press inside that rectangle starts tracking, and each press or move snaps the thumb to
 * the nearest whole degree of the arc and reports the matching percentage to the listener.
 * setPercentage goes the other way, from a percentage to a degree, without calling the listener.
 */
package com.sylerex.media.videoplayer.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sylerex.videoviewer3d_free.R;

import java.io.IOException;
import java.io.InputStream;

public class VPNewScrollBar extends View {
	static final String TAG="VPScrollBar";
	private static final int WHITE_COLOR_NOT_EXIST_IN_THIS_ROW = -1;
	private static final int WIDTH_SEEK_BAR_DETECTION_AREA = 66;
	private static final int TOP_BOUND = 0;
	private static final int BOTTOM_BOUND = 181;

	private BitmapDrawable mThumb = null;
	/**
	 * Set only by a press inside mHitRect, so moves from gestures that began elsewhere are
	 * ignored.
	 */
	private boolean mTouchLocked = false;
	/**
	 * Empty until onLayout fills it, so every press before the first layout is rejected.
	 */
	private Rect mHitRect = new Rect();
	/**
	 * Null before the first layout; both point helpers then return their destination unchanged.
	 */
	private RectF mArcRect = null;
	/**
	 * Current thumb angle in whole degrees, 0 to 359, measured as in getPointFromDegree.
	 */
	private int mDegree = 0;
	/**
	 * Scratch point reused by update and computeHitRect so no object is allocated per touch or per
	 * degree.
	 */
	private PointF mPointF = new PointF();
	private Point mPoint = new Point();
	private OnVPSeekBarChangeListener mListener = null;

	private int mStartDegree;
	private int mEndDegree;
	private boolean isClockwise = true;
	
	public interface OnVPSeekBarChangeListener {
		void onStartTrackingTouch(VPNewScrollBar seekBar);

		void onStopTrackingTouch(VPNewScrollBar seekBar);

		void onSeekBarChanged(VPNewScrollBar seekBar, int pos, boolean fromUser);
	}

	public void setOnVPSeekBarChangeListener(OnVPSeekBarChangeListener l) {
		mListener = l;
	}

	public VPNewScrollBar(Context context) {
		this(context, null);
	}

	public VPNewScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VPNewScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VPSeekBar);

		InputStream in = context.getResources().openRawResource(
				R.drawable.ic_thumb);
		mThumb = new BitmapDrawable(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mThumb.setBounds(0, 0, mThumb.getIntrinsicWidth(),
				mThumb.getIntrinsicHeight());
		Log.i("debug", "thumb bound : " + mThumb.getBounds().toShortString());

		// start degree, end degree and direction of the arc
		mStartDegree = a.getInteger(2, 0);
		mEndDegree = a.getInteger(3, 360);
		isClockwise = a.getBoolean(4, true);
		a.recycle();
		// The thumb starts at the arc's start until a touch or setPercentage moves it.
		mDegree = mStartDegree;
	}

	protected void update(int x, int y) {
		float f = Float.MAX_VALUE;
		PointF pf = mPointF;
		int degree;
		int targetDegree = 0;

		// Arc span in degrees walking in the chosen direction; wrapping a negative adds 360, so
		// clockwise from 300 to 60 spans 120.
		int maxDegree = isClockwise ? mEndDegree - mStartDegree : mStartDegree - mEndDegree;
		
		if (maxDegree < 0)
			maxDegree += 360;
		int i = isClockwise ? 1 : -1;
		
		// pick the degree on the arc closest to the touch point
		for (int j = 0; j <= maxDegree; j++) {
			// Adding 360 before the modulo keeps counterclockwise steps past 0 non-negative, e.g.
			// start 10 and j 20 give 350.
			degree = (mStartDegree + (i * j) + 360) % 360;
			pf = getPointFromDegree(degree, pf);
			// Offsetting by the negated touch point turns the arc point into the vector from the
			// touch, so its length is the distance.
			pf.offset(-x, -y);
			float dis = pf.length();
			// The strict comparison keeps the first of equally close degrees.
			if (dis < f) {
				f = dis;
				targetDegree = degree;
			}
		}
		mDegree = targetDegree;

		updatePoint();

		if (mListener != null) {
			mListener.onSeekBarChanged(this, convertDegreeToPercentage(mDegree), true);
		}
		invalidate();
	}

	private void updatePoint() {
		Point p = mPoint;
		// Uses the integer variant, which truncates coordinates and leaves out the extra pixel of
		// radius that the float variant used for touch matching adds.
		p = getPointFromDegree(mDegree, p);
		int half_width = mThumb.getIntrinsicWidth() / 2;
		int half_height = mThumb.getIntrinsicHeight() / 2;
		mThumb.setBounds(p.x - half_width, p.y - half_height,
				p.x + half_width, p.y + half_height);
	}

	/**
	 * Unlike update, this calls no listener, so moves made from code are not reported as changes.
	 */
	public void setPercentage(int percentage) {
		mDegree = convertPercentageToDegree(percentage);
		updatePoint();
		invalidate();
	}

	private int convertPercentageToDegree(int percentage) {
		int d = isClockwise ? mEndDegree - mStartDegree : mStartDegree - mEndDegree;
		
		if (d < 0)
			d += 360;
		// Example: clockwise from 0 to 270, 50 percent gives 135; counterclockwise from 90 to 0,
		// 50 percent gives -45 before the wrap, then 45.
		float d2 = (float) percentage * d / 100.0f;
		int result = (int) (isClockwise ? d2 : -d2);
		result = (mStartDegree + result + 360) % 360;
		return result;
	}

	private int convertDegreeToPercentage(int degree) {
		int p;
		p = isClockwise ? degree - mStartDegree : mStartDegree - degree;
		if (p < 0)
			p += 360;
		int maxDegree = isClockwise ? mEndDegree - mStartDegree : mStartDegree - mEndDegree;
		
		if (maxDegree < 0)
			maxDegree += 360;
		// Inverse of the mapping above, truncated: clockwise from 300 to 60, degree 0 gives p 60
		// of 120, so 50.
		int result = (int) (p * 100.0f / maxDegree);
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mThumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for presses outside leaves the rest of that gesture to other views.
			if (mHitRect.contains(x, y)) {
				mTouchLocked = true;
				if (mListener != null) {
					mListener.onStartTrackingTouch(this);
				}
				update(x, y);
			} else {
				return false;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchLocked) {
				update(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Tracking ends on release or cancel, and the stop callback fires whether or not the
			// press was locked.
			mTouchLocked = false;
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
		}
		return true;
	}

	private boolean isTouchTrack(int x, int y) {
		if (y >= TOP_BOUND && y <= BOTTOM_BOUND) {
			return true;
		}

		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int width = right - left;
		int height = bottom - top;
		// Each side is inset by the same fraction of its length; a 200 by 200 view gives an inset
		// of about 13.9 on every edge.
		float arcOffsetX = width * 0.06969697f / 1;
		float arcOffsetY = height * 0.06969697f / 1;

		RectF f1 = new RectF();
		RectF f2 = new RectF(arcOffsetX, arcOffsetY, width - arcOffsetX,
				height - arcOffsetY);

		mArcRect = f2;

		f1 = computeHitRect(mArcRect, f1);
		f1.round(mHitRect);

		// Places the thumb again now that the arc exists, since before layout there was no arc to
		// follow.
		updatePoint();

		super.onLayout(changed, left, top, right, bottom);
	}

	PointF getPointFromDegree(int degree, PointF dst) {
		if (mArcRect != null) {
			dst.set(mArcRect.centerX(), mArcRect.centerY());
			// Half the shorter side keeps the path a circle even in a non-square view.
			float radius = Math.min(mArcRect.width(), mArcRect.height()) / 2f + 1;
			double rad = Math.toRadians((double) degree);
			// Screen y grows downward, so angles grow clockwise on screen, with 0 at the right and
			// 90 at the bottom.
			dst.offset((float) (radius * Math.cos(rad)),
					(float) (radius * Math.sin(rad)));
		}

		return dst;
	}

	Point getPointFromDegree(int degree, Point dst) {
		if (mArcRect != null) {
			dst.set((int) (mArcRect.centerX()), (int) (mArcRect.centerY()));
			float radius = Math.min(mArcRect.width(), mArcRect.height()) / 2f;
			double radian = Math.toRadians(degree);
			dst.offset((int) (radius * Math.cos(radian)),
					(int) (radius * Math.sin(radian)));
		}

		return dst;
	}

	RectF computeHitRect(RectF arcRect, RectF dst) {
		PointF pf = mPointF;
		// Starting from inverted extremes lets the first arc point set every edge.
		dst.set(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
				Integer.MIN_VALUE);

		int maxDegree = isClockwise ? mEndDegree - mStartDegree : mStartDegree - mEndDegree;
		
		if (maxDegree < 0)
			maxDegree += 360;
		
		// bounding box of all points on the arc
		int i = isClockwise ? 1 : -1;
		for (int j = 0; j <= maxDegree; j++) {
			int degree = (mStartDegree + (i * j) + 360) % 360;
			pf = getPointFromDegree(degree, pf);
			dst.left = Math.min(dst.left, pf.x);
			dst.top = Math.min(dst.top, pf.y);
			dst.right = Math.max(dst.right, pf.x);
			dst.bottom = Math.max(dst.bottom, pf.y);
		}
		// padding around the arc for touch detection
		float f = 30 + 5f;
		// 35 pixels of slack on each side let presses slightly off the arc still start tracking.
		dst.left -= f;
		dst.top -= f;
		dst.right += f;
		dst.bottom += f;
		return dst;
	}
 
}
