/*
 * On creation the activity starts EntranceActivity and finishes at once, so it shows no screen of
 * its own. It also holds a licence check. setInspector builds a MichelinInspector from
 * VideoConstants.SALT, the package name and the device's ANDROID_ID, shows a progress dialog and
 * runs the inspection on a new thread. TheInspectorCallback then closes the dialog and either
 * opens EntranceActivity, shows ShowErrorActivity or just finishes. A boolean under KEY_LVL in the
 * private PREF_LVL preferences stores a pass flag.
 */
package com.sylerex.videoviewer3d_free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.sylerex.michelin.AESEncryptor;
import com.sylerex.michelin.MichelinInspector;
import com.sylerex.michelin.MichelinInspectorCallback;
import com.sylerex.michelin.ServerManagedRule;
import com.sylerex.videoviewer3d.controller.VideoConstants;

public class LicenceActivity extends Activity {
	private static final String TAG = "AuthorityActivity";
	
	// Contains a handler to the authentication provider
	private MichelinInspector mInspector;

	// Callback receiving the result of the license inspection
	private MichelinInspectorCallback mLicenseCheckerCallback;
	
	private ProgressDialog myDialog = null;
	private static final String PREF_LVL = "PREF_LVL";
	private static final String KEY_LVL = "KEY_LVL";	
	private SharedPreferences mSharePreference = null;
	public static final boolean LITE_VERSION = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gotoEntranceActivity();
    }

	/**
	 * Returns the stored KEY_LVL flag. On first use the key is missing, so false is written and
	 * returned, which means the key exists after any call.
	 */
	private boolean checkSharePreference() {
		boolean ret = false;
		if (mSharePreference == null)
			mSharePreference = getSharedPreferences(PREF_LVL, Context.MODE_PRIVATE);
		if (mSharePreference.contains(KEY_LVL))
			ret = mSharePreference.getBoolean(KEY_LVL, false);
		else {
			SharedPreferences.Editor editor = mSharePreference.edit();
			editor.putBoolean(KEY_LVL, false);
			editor.commit();
		}
		return ret;
	}
	
	private void saveSharePreference(boolean isPassed) {
		// Writes only while the stored flag is false, so once true has been saved a later call
		// with false leaves it true.
		if (checkSharePreference() == false) {
			SharedPreferences.Editor editor = mSharePreference.edit();
			editor.putBoolean(KEY_LVL, isPassed);
			editor.commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	private void setInspector() {
	    String device_id =null;
	    device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 		
		
		mLicenseCheckerCallback = new TheInspectorCallback();
		String public_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC57QZpCyNR0Akxkf5tGtdKTpHovisKWpAWgTBBB29uFTlPPHveLjPa4dYe1TCzhPDbuMiXtVDNNAnGyj3mIUGLxMlZn2YDUObx6dmkJTA8welE9kEzUO4ao10wlDXoHye1ZGXh0IRC+yNAourn4oL3Vk6wOBDrnTSbFsJPNHlq1QIDAQAB";	
		
		mInspector = new MichelinInspector(this, new ServerManagedRule(this, new AESEncryptor(VideoConstants.SALT, getPackageName(), device_id)), public_key);
		
		// The dialog is indeterminate (last argument true) and stays up until a callback method or
		// the catch block below dismisses it.
		myDialog = ProgressDialog.show(this, getString(R.string.check_license), getString(R.string.checking_license), true);
		// inspect runs off the UI thread. If it throws, the dialog is closed and the activity
		// finishes without any message.
		new Thread(){
			public void run() {
				try{
					Log.d(TAG, "checking license");
					// Start to check the Licence
					mInspector.inspect(mLicenseCheckerCallback);
				} catch (Exception e) {
					e.printStackTrace();
					myDialog.dismiss();
					finish();
				}
			}
		}.start();
	}
	
	/**
	 * Finishing right after startActivity removes this activity from the back stack, so Back in
	 * EntranceActivity does not return here.
	 */
	private void gotoEntranceActivity() {
		Intent intent = new Intent();
		intent.setClass(this, EntranceActivity.class);
		startActivity(intent);
		finish();
	}
	 
	/**
	 * Each handler first returns if the activity is already finishing, so a late result does not
	 * touch the dialog or start another activity.
	 */
	private class TheInspectorCallback implements MichelinInspectorCallback {
		
		public void giveStar(int code) {
			if (isFinishing()) {
				// Don't update the Dialog_Checking...
				return;
			}
			myDialog.dismiss();
			Log.d(TAG, "Allow");
			gotoEntranceActivity();
		}

		public void doNothing(int code, int reason){
			if (isFinishing()) {
				// Don't update the Dialog_Checking...
				return;
			}
			myDialog.dismiss();
			Log.d(TAG, "Do Nothing");
			// doNothing closes the activity without showing an error or opening EntranceActivity.
			finish();
		}
		
		public void noStar(int code) {
			if (isFinishing()) {
				// Don't update the Dialog_Checking...
				return;
			}
			myDialog.dismiss();
			Log.d(TAG, "Do Not Allow");
			// The error screen is started before finish(), so it stays on top after this activity
			// closes.
			ShowErrorActivity.show(LicenceActivity.this, getString(R.string.unlicensed_title), getString(R.string.unlicensed_body), false);
			finish();
		}
		
		public void inspectionError(MichelinInspectorCallback.InspectionErrorCode errorCode) {
			if (isFinishing()) {
				// Don't update the Dialog_Checking...
				return;
			}
			Log.d(TAG, "inspection error");
			myDialog.dismiss();
			
			// String.format inserts errorCode through its string form, so the message shows the
			// enum constant where the format has its placeholder.
			String result = String.format(getString(R.string.application_error_body), errorCode);
			Log.d(TAG, result);
			ShowErrorActivity.show(LicenceActivity.this, "Error occurs", result, false);
			finish();
		}
	}
}
