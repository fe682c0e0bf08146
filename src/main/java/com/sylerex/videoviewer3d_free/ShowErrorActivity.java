/*
 * Shows an error message in a dialog-style screen whose layout is chosen from the display size.
 * Callers use the static show, which puts the message in the intent extras and starts this
 * activity for a result. onStart reads the message into the content view and keeps a copy, so
 * onConfigurationChanged can rebuild the layout and restore the text. The leave button just
 * finishes, while the Back key finishes with RESULTCODE_CHAIN_CLOSE.
 */
package com.sylerex.videoviewer3d_free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylerex.videoviewer3d.controller.VideoConstants;

public class ShowErrorActivity extends Activity {
	private final String TAG = "ShowErrorActivity";
	private Button mLeaveButton = null;
	private TextView mContent;
	private String mResultString = null;
	private static final String KEY_MSG = "error msg";

	private void initLayout(){
		// get the screen Display Metrics 
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		// Both dimensions are checked so the match holds in either orientation. A display with no
		// side equal to 1280 or 1024 gets the normal layout: 1280x800 gives lvl_dialog_ex, and
		// 960x540 gives lvl_dialog_nor.
		if (width == 1280 || height==1280){
			setContentView(R.layout.lvl_dialog_ex);
			Log.e(TAG,"1280X 800");
		}
		else if(width==1024 || height==1024){
			setContentView(R.layout.lvl_dialog);
			Log.e(TAG,"1024X 600");
		}
		else {
			setContentView(R.layout.lvl_dialog_nor);
			Log.e(TAG,"800 X 480");
		}	

		mLeaveButton = (Button) findViewById(R.id.lvl_leave);
		mContent = (TextView) findViewById(R.id.content);
		mLeaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowErrorActivity.this.finish();
			}
		});
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // setContentView replaces every view, so the button listener and mContent are set up again
      // and the saved message is put back.
      this.initLayout();
      mContent.setText(mResultString);
    }
    
    public static void show(Activity activity, String title, String errMsg, boolean isShowOKButton) {
    	Intent intent = new Intent(activity, ShowErrorActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString(KEY_MSG, errMsg);
    	intent.putExtras(bundle);
    	// The request code lets the starting activity recognise this screen's result in
    	// onActivityResult.
    	activity.startActivityForResult(intent, VideoConstants.ERROR_MESG_ACTIVITY);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout();
    }
    
	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle =	getIntent().getExtras();
		// onStart runs each time the activity becomes visible, and each time it re-reads the same
		// extra.
		String result = bundle.getString(KEY_MSG);
		mContent.setText(result);
		mResultString = result;
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Log.d(TAG,"chain close");
			// Back sets a result code the caller can check, whereas the leave button finishes with
			// the default cancelled result.
			this.setResult(VideoConstants.RESULTCODE_CHAIN_CLOSE);
			this.finish();
			ret = true;
		}
		else 
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
}
