package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the app's assets readable as files, for the engine.
 */
public class BGTAssets {
	private static final String TAG = "BGTAssets";
	private final Context mContext;

	BGTAssets(Context context) {
		mContext = context;
	}

	/**
	 * Copies the asset to a private file of the same name.
	 *
	 * @return the file's absolute path, or null when the asset cannot be copied.
	 */
	public String prepareAssetFile(String assetName) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = mContext.getAssets().open(assetName);
			out = mContext.openFileOutput(assetName, Context.MODE_PRIVATE);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot prepare asset " + assetName, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mContext.getFileStreamPath(assetName).getAbsolutePath();
	}
}
