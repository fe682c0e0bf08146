/*
 * A thin pass-through to Android's AnimationUtils for loading interpolators.
 */
package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Loads what BGLAnimation reads from resources.
 */
public class BGLAnimationUtils {
	public static Interpolator loadInterpolator(Context context, int resId) {
		// resId must name an interpolator resource.
		return AnimationUtils.loadInterpolator(context, resId);
	}
}
