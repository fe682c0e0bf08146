/*
 * Stand-in for the AdWhirl ad banner, an ad service that is not rebuilt here. It only shows and
 * hides the banner views of the player's layout; it loads no ad.
 */
package com.sylerex.videoviewer3d_free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdWhirlBannerController {
	private ViewGroup mParent;
	private final int mAdvertiseId;
	private boolean mHasNetwork = false;

	public AdWhirlBannerController(Activity activity, ViewGroup parent, int advertiseId, int adViewId, int backViewId) {
		mParent = parent;
		mAdvertiseId = advertiseId;
	}

	public void show(boolean hasNetwork) {
		mHasNetwork = hasNetwork;
	}

	public void show() {
		setVisibility(mHasNetwork ? View.VISIBLE : View.GONE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void destroy() {
		hide();
		mParent = null;
	}

	private void setVisibility(int visibility) {
		View banner = (mParent == null) ? null : mParent.findViewById(mAdvertiseId);
		if (banner != null) {
			banner.setVisibility(visibility);
		}
	}
}
