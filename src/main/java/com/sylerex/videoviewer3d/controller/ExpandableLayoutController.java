/*
 * Inflates the expandable list layout into the activity's main frame layout, styles the list, and
 * sizes its top image, list and bottom image in pixels according to the resolution code the
 * activity reports. init must run before the fade, list and visibility methods; uninit detaches
 * the layout and drops the references. startFadeIn and startFadeOut share two flags with
 * onAnimationEnd, which uses them to leave the layout visible or gone once a 100 ms fade finishes.
 * As the list's recycler listener, it also clears the thumbnail of each VideoItemView row sent to
 * the scrap heap.
 */
package com.sylerex.videoviewer3d.controller;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylerex.videoviewer3d.util.VideoItemView;
import com.sylerex.videoviewer3d_free.EntranceActivity;
import com.sylerex.videoviewer3d_free.R;

/**
 * One object is both the listener of its own two fades and the list's recycler listener, so all of
 * those callbacks act on the fields below.
 */
public class ExpandableLayoutController implements Animation.AnimationListener, AbsListView.RecyclerListener {
	private static final String TAG = ExpandableLayoutController.class.getSimpleName();
	private RelativeLayout mRelativeLayout = null;
	private ExpandableListView mListView = null;
	private EntranceActivity mActivity;
	private Bitmap mDefaultListBitmap = null;
	private FrameLayout mMainLayout;
	private Drawable mSelectorDrawable;
	private Animation mAlphaFadeIn, mAlphaFadeOut;
	/**
	 * The start methods set these so that at most one is true; onAnimationEnd reads both and then
	 * clears them.
	 */
	private boolean mIsFadeIn = false;
	private boolean mIsFadeOut = false;
	private ImageView mTopImage = null;
	private ImageView mBottomImage = null;

	/**
	 * Only captures the activity and its main layout; nothing is inflated until init.
	 */
	public ExpandableLayoutController(EntranceActivity act) {
		mActivity = act;
		mMainLayout = mActivity.getMainLayout();
	}

	public void init() {
		XmlResourceParser parser = mActivity.getResources().getLayout(R.layout.expandable);
		// Inflating against mMainLayout with attachToRoot false builds the root's layout params
		// for that parent; the view is attached by hand once the list is found.
		mRelativeLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(parser, mMainLayout, false);
		if (mRelativeLayout != null) {
			mListView = (ExpandableListView) mRelativeLayout.findViewById(R.id.expandableview);
			mMainLayout.addView(mRelativeLayout);
			mRelativeLayout.setBackgroundColor(Color.BLACK);
			mListView.setBackgroundColor(Color.BLACK);
			// A zero cache color hint stops the list from filling its background with a solid hint
			// color while scrolling.
			mListView.setCacheColorHint(0);
			// A null indicator removes the default expand and collapse arrow from group rows.
			mListView.setGroupIndicator(null);
			// Makes onMovedToScrapHeap run for each row the list recycles.
			mListView.setRecyclerListener(this);
			mListView.setSelectionAfterHeaderView();
			mTopImage = (ImageView) mRelativeLayout.findViewById(R.id.topimage);
			mBottomImage = (ImageView) mRelativeLayout.findViewById(R.id.bottomimage);
			mSelectorDrawable=mActivity.getResources().getDrawable(R.drawable.listitemp);
			mListView.setSelector(mSelectorDrawable);
			float density=mActivity.getResources().getDisplayMetrics().density;
			Log.d(TAG, "density = " + density);
			// 50 dp converted to pixels and truncated, e.g. density 1.5 gives 75. Every branch
			// below uses it as the top image's top margin.
			int offSetHeight=(int) (50*density);
			// Codes 2, 3 and 4 pick fixed widths of 800, 480 and 540 px. Any other code only moves
			// and resizes the top image.
			if (mActivity.getCurrentResolution()==2) {				
				adjustLayout(offSetHeight);			
			} else if (mActivity.getCurrentResolution()==3) {
				adjustLayoutNormal(offSetHeight);
			}else if (mActivity.getCurrentResolution()==4) {
				adjustLayoutNormalEx(offSetHeight);
			}else{
				adjustListView(offSetHeight);
			}		
		}
		// Both fades last 100 ms and report to this object; they are built even if inflation
		// returned null.
		mAlphaFadeIn = new AlphaAnimation(0.0f, 1.0f);
		mAlphaFadeIn.setDuration(100);

		mAlphaFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mAlphaFadeOut.setDuration(100);

		// when animation starts, it will call onAnimationStart(), repeat will
		// call onAnimationRepeat() and when finish, it will call onAnimationEnd
		mAlphaFadeIn.setAnimationListener(this);
		mAlphaFadeOut.setAnimationListener(this);
	}
	
	/**
	 * Keeps the top image's width and the XML sizes of the list and bottom image, setting only a
	 * 16 px height and the offset top margin.
	 */
	private void adjustListView(int offSetHeight){
		RelativeLayout.LayoutParams paramsTopImage = (RelativeLayout.LayoutParams) mTopImage.getLayoutParams();
		paramsTopImage.width = paramsTopImage.width;
		paramsTopImage.height =16;
		paramsTopImage.topMargin=offSetHeight;
		mTopImage.setLayoutParams(paramsTopImage);		
	}
	/**
	 * Fixes the panel, top image, list and bottom image at 540 px wide, with a 960 px list, a 16
	 * px top strip placed offSetHeight down, and a 15 px bottom strip with a 15 px bottom margin.
	 */
	public void adjustLayoutNormalEx(int offSetHeight) {
		ViewGroup.LayoutParams paramsParent = mRelativeLayout.getLayoutParams();
		paramsParent.width = 540;
		mRelativeLayout.setLayoutParams(paramsParent);
		RelativeLayout.LayoutParams paramsTopImage = (RelativeLayout.LayoutParams) mTopImage.getLayoutParams();
		paramsTopImage.width = 540;
		paramsTopImage.height =16;
		paramsTopImage.topMargin=offSetHeight;
		mTopImage.setLayoutParams(paramsTopImage);
		RelativeLayout.LayoutParams paramsList = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		paramsList.width = 540;
		paramsList.height = 960;
		paramsList.topMargin=0;
		mListView.setLayoutParams(paramsList);
		RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) mBottomImage.getLayoutParams();
		paramsBottom.width = 540;
		paramsBottom.height =15;
		paramsBottom.bottomMargin=15;
		mBottomImage.setLayoutParams(paramsBottom);
	}
	
	/**
	 * Same pattern as adjustLayoutNormalEx, at 480 px wide with an 800 px list.
	 */
	public void adjustLayoutNormal(int offSetHeight) {
		ViewGroup.LayoutParams paramsParent = mRelativeLayout.getLayoutParams();
		paramsParent.width = 480;
		mRelativeLayout.setLayoutParams(paramsParent);
		RelativeLayout.LayoutParams paramsTopImage = (RelativeLayout.LayoutParams) mTopImage.getLayoutParams();
		paramsTopImage.width = 480;
		paramsTopImage.height =16;
		paramsTopImage.topMargin=offSetHeight;
		mTopImage.setLayoutParams(paramsTopImage);
		RelativeLayout.LayoutParams paramsList = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		paramsList.width = 480;
		paramsList.height = 800;
		paramsList.topMargin=0;
		mListView.setLayoutParams(paramsList);
		RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) mBottomImage.getLayoutParams();
		paramsBottom.width = 480;
		paramsBottom.height =15;
		paramsBottom.bottomMargin=15;
		mBottomImage.setLayoutParams(paramsBottom);
	}
	
	/**
	 * Same pattern at 800 px wide with a 1170 px list, using 14 px for both strips and for the
	 * bottom margin.
	 */
	public void adjustLayout(int offSetHeight) {
		ViewGroup.LayoutParams paramsParent = mRelativeLayout.getLayoutParams();
		paramsParent.width = 800;
		mRelativeLayout.setLayoutParams(paramsParent);
		RelativeLayout.LayoutParams paramsTopImage = (RelativeLayout.LayoutParams) mTopImage.getLayoutParams();
		paramsTopImage.width = 800;
		paramsTopImage.height =14;
		paramsTopImage.topMargin=offSetHeight;
		mTopImage.setLayoutParams(paramsTopImage);
		RelativeLayout.LayoutParams paramsList = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		paramsList.width = 800;
		paramsList.height = 1170;
		paramsList.topMargin=0;
		mListView.setLayoutParams(paramsList);
		RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) mBottomImage.getLayoutParams();
		paramsBottom.width = 800;
		paramsBottom.height =14;
		paramsBottom.bottomMargin=14;
		mBottomImage.setLayoutParams(paramsBottom);
	}

	public void startFadeIn() {
		mRelativeLayout.startAnimation(mAlphaFadeIn);
		// Set after starting; onAnimationEnd reads it to leave the layout visible. A fade-out
		// this one replaces never ends, so its flag is cleared.
		mIsFadeIn = true;
		mIsFadeOut = false;
	}

	/**
	 * Mirrors startFadeIn: the fade-out flag is the one onAnimationEnd acts on, so the layout ends
	 * GONE.
	 */
	public void startFadeOut() {
		mRelativeLayout.startAnimation(mAlphaFadeOut);
		mIsFadeOut = true;
		mIsFadeIn = false;
	}

	/**
	 * Null before init and after uninit.
	 */
	public ExpandableListView getListView() {
		return mListView;
	}

	/**
	 * Empties and detaches the panel, then nulls the layout references so that setVisibilty
	 * becomes a no-op.
	 */
	public void uninit() {
		if (mRelativeLayout != null) {
			mRelativeLayout.removeAllViews();
			mMainLayout.removeView(mRelativeLayout);
		}
		mListView = null;
		mRelativeLayout = null;
		mMainLayout = null;
	}

	/**
	 * Expects a View visibility constant; does nothing when no layout is inflated.
	 */
	public void setVisibilty(int Visibility) {
		if (mRelativeLayout != null) {
			mRelativeLayout.setVisibility(Visibility);
		}
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		// The last fade started decides: fade-out leaves the layout GONE. Without this,
		// clearAnimation would show it again at full opacity.
		if (mIsFadeOut) {
			mRelativeLayout.setVisibility(View.GONE);
		} else if (mIsFadeIn) {
			mRelativeLayout.setVisibility(View.VISIBLE);
		}
		mRelativeLayout.clearAnimation();
		// Cleared so that an end callback with no new start changes nothing but the animation.
		mIsFadeOut = false;
		mIsFadeIn = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Drops the thumbnail drawable of a VideoItemView row as it is recycled, so a scrapped row
	 * holds no image and a reused row shows none until it is bound again; other views are left
	 * alone.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		if (view instanceof VideoItemView) {
			VideoItemView videoItem = (VideoItemView) view;
			videoItem.getImageView().setImageDrawable(null);
		}

	}
}
