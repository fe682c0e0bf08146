package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.videoviewer3d_free.EntranceActivity;
import com.sylerex.videoviewer3d_free.R;

/**
 * List row for a group: icon, title text and an expand arrow. Call loadLayout once the row's
 * children have been inflated.
 */
public class GroupItemView extends RelativeLayout{
	
	private static final String TAG = "GroupItemView";
	    
    /**
     * The drawable showing the group 
     */ 
    private ImageView mImageView = null;
    
    /**
     * The drawable showing the arrow 
     */ 
    private ImageView mImageArrow = null;
    
    /**
     * The text showing on the title
     */
    private TextView  mTextView = null;
    
    /**
     * The drawable show while the item is normal 
     */ 
    private Drawable  mBackgroundNormal = null;

    /**
     * The drawable show while the item is pressed 
     */     
    private Drawable  mBackgroundPressed = null;

    /**
     * The icon show while the item is normal 
     */ 
    private Drawable  mIconNormal = null;

    /**
     * The icon show while the item is pressed 
     */     
    private Drawable  mIconPressed = null;
    
    /**
     * The arrow show while the item is normal 
     */ 
    private Drawable  mArrowNormal = null;

    /**
     * The arrow show while the item is pressed 
     */     
    private Drawable  mArrowPressed = null;

    
    /**
     * The group position
     */    
    private int mPosition;

	public GroupItemView(Context context) {
		super(context);
	}

	public GroupItemView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public GroupItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	
	/**
	 * Must run after the children are inflated, or the lookups return null. The context must be an
	 * EntranceActivity. Resolution codes other than 2, 3 and 4 keep the sizes from the layout XML.
	 */
	public void loadLayout(Context context)
	{	
        mImageView = (ImageView)findViewById(R.id.groupimage);
        mImageArrow = (ImageView)findViewById(R.id.arrowimage);
        mTextView = (TextView)findViewById(R.id.groupinfo);
        // The arrow stays hidden until expand() or setExpandable(true) is called.
        mImageArrow.setVisibility(View.GONE);
        
        EntranceActivity act = (EntranceActivity)context;
        if(act.getCurrentResolution() == 2)
        	adjustLayout();
        else if(act.getCurrentResolution() == 3)
        	adjustLayoutNormal();
        else if(act.getCurrentResolution() == 4)
        	adjustLayoutNormalEx();
	}
	
	/**
	 * Resizes the row to 540x120 px. The arrow sits at left 480 with width 48, so it ends at 528,
	 * inside the 540 px row.
	 */
	private void adjustLayoutNormalEx()
	{
		// This cast requires the row to already hold AbsListView.LayoutParams, so it must run
		// after the list has given the row its params.
		AbsListView.LayoutParams paramParent = (AbsListView.LayoutParams)getLayoutParams();
		paramParent.height = 120;	
		paramParent.width = 540;
		setLayoutParams(paramParent);		
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
		params.leftMargin = 18;		
		params.topMargin = 15;
		mImageView.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
		params1.leftMargin = 130;		
		params1.topMargin = 36;		
		mTextView.setLayoutParams(params1);
	    
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)mImageArrow.getLayoutParams();
		params2.leftMargin = 480;		
		params2.topMargin = 36;	
		params2.width = 48;
		params2.height = 48;
		mImageArrow.setLayoutParams(params2);	
	}
	
	/**
	 * Same offsets as code 4, but in a 480 px wide row. The arrow ends at 420 + 48 = 468, inside
	 * the row.
	 */
	private void adjustLayoutNormal()
	{
			AbsListView.LayoutParams paramParent = (AbsListView.LayoutParams)getLayoutParams();
			paramParent.height = 120;	
			paramParent.width = 480;
			setLayoutParams(paramParent);		
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
			params.leftMargin = 18;		
			params.topMargin = 15;
			mImageView.setLayoutParams(params);
			
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
			params1.leftMargin = 130;		
			params1.topMargin = 36;		
			mTextView.setLayoutParams(params1);
		    
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)mImageArrow.getLayoutParams();
			params2.leftMargin = 420;		
			params2.topMargin = 36;	
			params2.width = 48;
			params2.height = 48;
			mImageArrow.setLayoutParams(params2);			
	}
	
	/**
	 * Uses an 800x130 row. Only the arrow's margins change here; it keeps its width and height
	 * from the XML. The title sits lower (55) than in the 120 px rows (36).
	 */
	private void adjustLayout()
	{
		AbsListView.LayoutParams paramParent = (AbsListView.LayoutParams)getLayoutParams();
		paramParent.height = 130;	
		paramParent.width = 800;
		setLayoutParams(paramParent);		
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
		params.leftMargin = 18;		
		params.topMargin = 15;
		mImageView.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
		params1.leftMargin = 130;		
		params1.topMargin = 55;		
		mTextView.setLayoutParams(params1);
	    
	    
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)mImageArrow.getLayoutParams();
		params2.leftMargin = 712;		
		params2.topMargin = 36;	
		mImageArrow.setLayoutParams(params2);
	}
	
    /**
     * Shows the arrow. collapse() hides it again using GONE, so it takes no space.
     */
    public void expand()
    {
    	mImageArrow.setVisibility(View.VISIBLE);
    }
	
    public void collapse()
    {
    	mImageArrow.setVisibility(View.GONE);
    }    
	
	public void setBackgroundDrawable(Drawable normal,Drawable press)
	{
		mBackgroundNormal = normal;
		mBackgroundPressed = press;
	}
	
	public void setIcongroundDrawable(Drawable normal,Drawable press)
	{
		mIconNormal = normal;
		mIconPressed = press;
	}
	
	public void setArrowDrawable(Drawable normal,Drawable press)
	{
		mArrowNormal = normal;
		mArrowPressed = press;
	}

	
	/**
	 * Set a flag as if the group is able to be expanded
	 * 
	 * @param isExpand Sets true to show the arrow icon on the icon row that the user is able to click the icon to expand the items under it
	 */
	public void setExpandable(boolean isExpand)
	{
		if (isExpand)
		{
			mImageArrow.setVisibility(View.VISIBLE);
		}
		else
		{
			mImageArrow.setVisibility(View.GONE);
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
	 * Sets and show the message on the title
	 * 
	 * @param title Sets the title to show
	 */
    public void setText(String title) 
    {
    	// Throws if loadLayout has not run, because the text view is still null.
    	getTextView().setText(title);
    }	
	
    /**
     * Sets the group position of the item
     * 
     * @param position The group position of the item
     */
	public void setPosition(int position)
	{
		mPosition = position;
	}
	
	/**
	 * Gets the group position
	 */
	public int getPosition()
	{
		return mPosition;
	}
}
