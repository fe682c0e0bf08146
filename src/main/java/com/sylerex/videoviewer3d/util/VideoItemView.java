package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.videoviewer3d.data.VideoDataHelper;
import com.sylerex.videoviewer3d_free.EntranceActivity;
import com.sylerex.videoviewer3d_free.R;

/**
 * List row for one video: a thumbnail and path text. It holds its VideoData and its group and
 * child positions.
 */
public class VideoItemView extends RelativeLayout{

    /**
     * The image of the item
     */ 
    private ImageView mImageView = null;
    
    /**
     * The text showing on the title
     */
    private TextView  mTextView = null;
    
    /**
     * The group position
     */    
    private int mGroupPosition;
    
    /**
     * The child position
     */    
    private int mChildPosition;
    
    /**
     * Whether the item uses the even background
     */
    private boolean mIsEven = false;
    
    private VideoDataHelper.VideoData mData;

	public VideoItemView(Context context) {
		super(context);		
	}

	public VideoItemView(Context context, AttributeSet attrs) {
		super(context,attrs);		
	}

	public VideoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}	
	
	/**
	 * Must run after the children are inflated, with an EntranceActivity context. Codes other than
	 * 2, 3 and 4 keep the XML sizes.
	 */
	public void loadLayout(Context context)
	{		
        mImageView = (ImageView)findViewById(R.id.videoimage);
        mTextView = (TextView)findViewById(R.id.videopath);
        // Draws the thumbnail above the text where the two overlap.
        mImageView.bringToFront();
        
        EntranceActivity act = (EntranceActivity)context;
        if(act.getCurrentResolution() == 2)
        	adjustLayout();
        else if(act.getCurrentResolution() == 3)
        	adjustLayoutNormal();
        else if(act.getCurrentResolution() == 4)
        	adjustLayoutNormalEx();
	}
	
	private void adjustLayoutNormalEx()
	{
		AbsListView.LayoutParams paramParent = (AbsListView.LayoutParams)getLayoutParams();
		paramParent.height = 120;	
		paramParent.width = 540;	
		setLayoutParams(paramParent);			
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
		params.leftMargin = 69;			
		params.topMargin = 26;
		mImageView.setLayoutParams(params);	
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
		params1.leftMargin = 160;			
		params1.topMargin = 55;	
		mTextView.setLayoutParams(params1);
	}
	
	private void adjustLayoutNormal()
	{
		AbsListView.LayoutParams paramParent = (AbsListView.LayoutParams)getLayoutParams();
		paramParent.height = 120;	
		paramParent.width = 480;	
		setLayoutParams(paramParent);			
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
		params.leftMargin = 69;			
		params.topMargin = 26;
		mImageView.setLayoutParams(params);	
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
		params1.leftMargin = 160;			
		params1.topMargin = 55;	
		mTextView.setLayoutParams(params1);		
	}
	
	private void adjustLayout()
	{
		AbsListView.LayoutParams paramParent = (AbsListView.LayoutParams)getLayoutParams();
		paramParent.height = 130;
		paramParent.width = 800;			
		setLayoutParams(paramParent);		
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
		params.leftMargin = 69;			
		params.topMargin = 26;
		mImageView.setLayoutParams(params);		

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
		params1.leftMargin = 180;			
		params1.topMargin = 54;	
		// Adds to the current width, so each call widens the text by another 180 px.
		params1.width += 180;
		mTextView.setLayoutParams(params1);			
	}
	
	/**
	 * Uses the same gray 0x323232 as odd rows, but at alpha 0xd8 (about 85% opaque) versus 0x80
	 * (about 50%), so adjacent rows alternate in shade.
	 */
	public void setEvenImageBackground() 
	{
		setBackgroundColor(0xd8323232);
		mIsEven = true;
	}

	public void setOddImageBackground() 
	{
		setBackgroundColor(0x80323232);
		mIsEven = false;
	}
	
	public void setDrawable(Drawable d)
	{
    	// Does nothing before loadLayout has run.
    	if(mImageView != null)
    	{
    		mImageView.setImageDrawable(d);
    	}		
	}
    
	/**
	 * Gets the text view
	 */	    
	public TextView getTextView() 
    {
        return mTextView;
    }
    
	/**
	 * Gets the image view
	 */
	public ImageView getImageView() 
    {
        return mImageView;
    }
    
    /**
     * Sets the bitmap of the item
     * 
     * @param bitmap The bitmap to set
     */
    public void setBitmap(Bitmap bitmap) 
    {
    	// The current drawable must be a BitmapDrawable or null, or the cast throws. This applies
    	// after setDrawable has set another drawable type.
    	if(mImageView != null)
    	{
	        // Get old bitmap
	        BitmapDrawable bd  = (BitmapDrawable)mImageView.getDrawable();
	        if (bd != null) 
	        {
	            final Bitmap old = bd.getBitmap();
	            if((old != null) && (!old.isRecycled()) && (bitmap != null) && (!bitmap.isRecycled()))
	            {
	            	// Recycling is posted to the view's queue so it runs after the bitmap is
	            	// swapped out below. Recycling a bitmap that is still drawn makes the next
	            	// draw throw.
	            	mImageView.post(new Runnable(){
						@Override
						public void run() {
							old.recycle();
						}
	            	});
	            }
	        }
	        
	        // A null or recycled bitmap is not set, and the shown one is kept. Pass a bitmap
	        // other than the one shown, because the shown one gets recycled.
	        if((bitmap != null) && (!bitmap.isRecycled()))
	        	mImageView.setImageBitmap(bitmap);
    	}
    }
    
    /**
     * Gets the data 
     */    	
    public VideoDataHelper.VideoData getData()
    {
    	return mData;
    }
    
    /**
     * Sets the video data
     */	
    public void setData(VideoDataHelper.VideoData data)
    {
    	mData = data;
    }
	
	/**
	 * Sets and show the message on the title
	 * 
	 * @param title Sets the title to show
	 */
    public void setText(String title) 
    {
    	getTextView().setText(title);
    }
    
    /**
     * Get the id of the data
     * 
     */
    public long getID()
    {
    	// Returns -1 when no data has been set.
    	return (mData != null)? mData.mId : -1;
    }
    
    /**
     * Sets the position of the item
     * 
     * @param groupPosition The group position of the item
     * @param childPosition The row position in a group of the item
     */
	public void setPosition(int groupPosition,int childPosition)
	{
		mGroupPosition = groupPosition;
		mChildPosition = childPosition;
	}
	
	/**
	 * Gets the group position of the item
	 */
	public int getGroupPosition()
	{
		return mGroupPosition;
	}
	
	/**
	 * Gets the child position of the item
	 */
	public int getChildPosition()
	{
		return mChildPosition;
	}
}
