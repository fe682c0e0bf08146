/*
 * Shows a title message as an overlay on the activity's main frame layout. Each constructor
 * inflates the layout from the app's own resources, adds it to that frame, loads the background
 * drawable, places the background and caption for the current resolution, and sets the text. An
 * exception during this setup is printed and construction goes on. start() plays a fade-in and
 * fade-out that ends by calling stop(), which hides the overlay. destroy() removes it and drops
 * the held references. Only the Context constructor makes the overlay visible right away.
 */
package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.videoviewer3d_free.EntranceActivity;
import com.sylerex.videoviewer3d_free.R;
import com.sylerex.videoviewer3d_free.VideoRender;

public class MessageBoxEx implements Animation.AnimationListener{
    private static final String TAG = "MessageBoxEx";
    private static final int FADEIN_TIME = 1000;
    private static final int FADEOUT_TIME = 1000;

    private String mTitleString = null;
    private Resources mResource = null;// resources of this application
    private RelativeLayout mRootLayout = null;
    private ImageView mBackgroundImageView = null;
    private TextView mTitleCaption = null;

    // drawable
    private Drawable mBackgroundDrawable = null;

    private Context mContext = null;
    private FrameLayout mMainLayout = null;

    private AlphaAnimation mFadeInAnimation = null;
    private AlphaAnimation mFadeOutAnimation = null;
    private AnimationSet   mAnimationSet = null;
	
    public MessageBoxEx(Context context,String titleString)
    {
    	mContext = context;
    	// The context must be an EntranceActivity, since the cast supplies the frame layout the
    	// overlay is added to.
    	mMainLayout = ((EntranceActivity)context).getMainLayout();
    	mTitleString = titleString;
    	try {
    		// Resources are looked up through the package manager under this application's own
    		// package name. The layout and drawable are read from them.
    		mResource = mContext.getPackageManager().getResourcesForApplication(mContext.getApplicationInfo().packageName);
			XmlResourceParser p = mResource.getLayout(R.layout.msgboxex);
			mRootLayout  = (RelativeLayout) LayoutInflater.from(mContext).inflate(p, null);
			mMainLayout.addView(mRootLayout);
			// loadDrawable must run before loadViews, because loadViews puts mBackgroundDrawable
			// into the background image view. setText needs the caption that loadViews finds.
			loadDrawable();	
	    	loadViews();	
			setText(mTitleString);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        setVisble(true);
    }
    
    public  MessageBoxEx(VideoRender render,String titleString)
    {
    	mContext = render.getActivity();
		mMainLayout = ((EntranceActivity)render.getActivity()).getMainLayout();
    	mTitleString = titleString;
    	try {
    		mResource = mContext.getPackageManager().getResourcesForApplication(mContext.getApplicationInfo().packageName);
			XmlResourceParser p = mResource.getLayout(R.layout.msgboxex);
			mRootLayout  = (RelativeLayout) LayoutInflater.from(mContext).inflate(p, null);
			mMainLayout.addView(mRootLayout);
			loadDrawable();	
	    	loadViews();	
			setText(mTitleString);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Each call starts the same animation set again from the beginning.
     */
    public void start()
    {
        if(mRootLayout != null)
        {
        	addAnimation();
        	mRootLayout.startAnimation(mAnimationSet);
            setVisble(true);
        }
    }

    /**
     * Clearing the animation before hiding cuts off any fade that is still running.
     */
    public void stop()
    {
        if(mRootLayout != null)
        {
        	mRootLayout.clearAnimation();
            setVisble(false);
        }
    }

    public void setVisble(boolean vis)
    {
    	if(vis)
    		mRootLayout.setVisibility(View.VISIBLE);
    	else
    		mRootLayout.setVisibility(View.GONE);    	
    }
    
    private void addAnimation()
    {
        // The set is built only on the first start() and then reused.
        if(mAnimationSet == null)
       	{
            Log.e(TAG,"addAnimation");	
        	// With false, each fade keeps its own interpolator instead of sharing the set's.
        	mAnimationSet = new AnimationSet(false);
			
        	mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);	
        	mFadeInAnimation.setDuration(FADEIN_TIME);
        	
        	mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);  
    		mFadeOutAnimation.setDuration(FADEOUT_TIME);	
    		// The fade-out waits 1000 + 500 = 1500 ms and runs 1000 ms. So the message fades in
    		// until 1000 ms, stays fully shown until 1500 ms, and is gone at 2500 ms.
    		mFadeOutAnimation.setStartOffset(FADEOUT_TIME+500);
    		
    		mAnimationSet.addAnimation(mFadeInAnimation);
    		mAnimationSet.addAnimation(mFadeOutAnimation);  
    		// When the set ends, onAnimationEnd calls stop(), which hides the overlay.
    		mAnimationSet.setAnimationListener(this);
       	}  
    }

    private Drawable getDrawable(int id)
    {
        return mResource.getDrawable(id);
    }

    public void destroy()
    {
    	// After this, mRootLayout is null, so start() and stop() do nothing.
    	mFadeInAnimation = null;
    	mFadeOutAnimation = null;
    	mAnimationSet = null;
        if(mRootLayout != null)
        {
        	mMainLayout.removeView(mRootLayout);
        }
        
        mContext = null;
        mMainLayout = null;
        mRootLayout = null;
        mResource = null;
    }
	
    public void keyEvent(int keyCode,int stKeyUpDown)
    {

	}

    private void setText(String titleString)
    {
        mTitleCaption.setText(titleString);
        mTitleString = titleString;
    }

    private void loadViews()
    {
        mBackgroundImageView = (ImageView)mRootLayout.findViewById(R.id.msgEx_bg);
        mTitleCaption = (TextView)mRootLayout.findViewById(R.id.msgEx_title);
        mBackgroundImageView.setImageDrawable(mBackgroundDrawable);
        
        int res = ((EntranceActivity)mContext).getCurrentResolution();
        if(res == 2)//1280x800
        { 	
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBackgroundImageView.getLayoutParams();
        	// Centers the background on a 1280x800 screen; for example, a width of 600 gives a
        	// left margin of (1280 - 600) / 2 = 340. The caption is then placed 62 and 93 pixels
        	// inside the background.
        	int left = (1280 - params.width) / 2;
        	int top = (800 - params.height) / 2;
        	params.leftMargin = left;
        	params.topMargin = top;
        	mBackgroundImageView.setLayoutParams(params);   
        	
        	RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mTitleCaption.getLayoutParams();
        	params1.leftMargin = left + 62;
        	params1.topMargin = top + 93;
        	mTitleCaption.setLayoutParams(params1);  	
        }
        else if(res == 3)//WVGA
        {
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBackgroundImageView.getLayoutParams();
        	int left = (800 - params.width) / 2;
        	// Centers on 800x480 and then raises the box by 20. The caption moves up another 10
        	// inside it. For any other resolution value, the inflated layout stays as it is.
        	int top = (480 - params.height) / 2 - 20;
        	params.leftMargin = left;
        	params.topMargin = top;
        	mBackgroundImageView.setLayoutParams(params);
        	
        	RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mTitleCaption.getLayoutParams();
        	params1.leftMargin = left + 62;
        	params1.topMargin = top + 93 - 10;
        	mTitleCaption.setLayoutParams(params1);        	
        }        
    }

    private void loadDrawable()
    {
        mBackgroundDrawable = getDrawable(R.drawable.dialogbg);
    }
    
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		stop();
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		
	}
}
