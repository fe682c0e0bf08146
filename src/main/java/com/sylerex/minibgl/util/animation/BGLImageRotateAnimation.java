package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.sylerex.minibgl.util.BGLImage;

/**
 * An animation that rotates a {@link BGLImage} around a pivot point.
 */
public class BGLImageRotateAnimation extends BGLAnimation<BGLImage> {

    /**
     * Pivot in fractions of the image size; 0.5, 0.5 is the centre.
     */
    private PointF mPivot = new PointF();

    private float mStartDegree, mDegreeDiff;

    /**
     * Rotates from {@code startDegree} to {@code endDegree} around the given pivot.
     *
     * @param startDegree
     * @param endDegree
     * @param pivotPercentX
     * @param pivotPercentY
     */
    public BGLImageRotateAnimation(float startDegree, float endDegree,
            float pivotPercentX, float pivotPercentY) {
        mStartDegree = startDegree;
        // Storing the span makes each frame start plus span times progress.
        mDegreeDiff = endDegree - startDegree;
        mPivot.set(pivotPercentX, pivotPercentY);
    }

    /**
     * Rotates from {@code startDegree} to {@code endDegree} around the image centre.
     *
     * @param startDegree
     * @param endDegree
     */
    public BGLImageRotateAnimation(float startDegree, float endDegree) {
        this(startDegree, endDegree, 0.5f, 0.5f);
    }

    public BGLImageRotateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, BGLImage handle) {
        // Example: 30 to 90 degrees at interpolated time 0.5 gives 60.
        float targetDegree = mStartDegree + mDegreeDiff * interpolatedTime;
        handle.setRotate(targetDegree, mPivot.x, mPivot.y);
    }
}
