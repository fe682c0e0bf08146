package com.sylerex.minibgl.util;

import android.view.animation.AnimationUtils;

import com.sylerex.minibgl.util.animation.BGLAnimation;

/**
 * An animatable engine object that runs its animation one step each time control() is called.
 */
public abstract class BGLAbstractAnimatable extends BGLHandle implements BGLAnimatable {
	private BGLAnimation<BGLAnimatable> mAnimation = null;

	protected BGLAbstractAnimatable() {
	}

	public abstract void control();

	/**
	 * Runs the animation from the next control() on, in place of any running one.
	 */
	@SuppressWarnings("unchecked")
	public void startAnimation(BGLAnimation<? extends BGLAnimatable> animation) {
		mAnimation = (BGLAnimation<BGLAnimatable>) animation;
		mAnimation.start();
	}

	/**
	 * Applies the animation at the current animation time, and drops it once it is done.
	 */
	protected void onAnimationControl() {
		if (mAnimation != null && !mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), this)) {
			mAnimation = null;
		}
	}
}
