/*
 * Builds the poster bitmap and the title label texture for one video entry. createThumbnail first
 * tries the thumbnail file path stored on the entry and decodes it with getBitmapFromFile. When
 * that path is empty or the file is gone, it falls back to getThumbFromDatabase, which asks
 * MediaStore for a mini thumbnail, scales it, saves it as a JPEG under external storage and
 * records the new path through VideoDataHelper.updateThumbNails. Both paths scale to the target
 * size with the same three create-flag rules and leave the result, or null, in mBitmap.
 * createNameTexture separately draws the title into mTextBitmap.
 */
package com.sylerex.videoviewer3d.data;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.sylerex.util.TextBitmap;
import com.sylerex.util.TextBitmapParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailRunnable extends VideoRunnable
{
	private static final String TAG = "ThumbnailRunnable";
	public ThumbnailRunnable(VideoDataHelper.VideoData data, int width, int height, int flag)
	{
		super(data, width, height, flag);
	}
	@Override
	public void release()
	{
	}
	@Override
	public void createThumbnail()
	{
		String filename = mData.mThumbData;
		// The previous bitmap is recycled before any new one is made, so a caller still holding
		// the old reference must not draw it after this call.
		if(mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		// A null or empty path, or a path whose file no longer exists, goes to MediaStore; only an
		// existing file is decoded directly.
		if(filename == null || filename.equals(""))
		{
			getThumbFromDatabase();
		}
		else
		{
			File file = new File(filename);
			if(file == null || !file.exists())
			{
				getThumbFromDatabase();
			}
			else
			{
				mBitmap = getBitmapFromFile(mData.mThumbData);
			}
		}
		// Leaves mBitmap either usable or null, never recycled, so callers need only a null check.
		if(mBitmap == null || mBitmap.isRecycled())
		{
			mBitmap = null;
		}
	}
	@Override
	public void createTitle()
	{
	}
	/**
	 * Decodes the video path itself as an image and saves the scaled result as a quality-90 JPEG
	 * whose name is the current time in milliseconds.
	 */
	private void createThumbFromFile()
	{
		String filename = mData.mVideoData;
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		String filepath = storage + "/DCIM/.thumbnails/"+System.currentTimeMillis()+".jpg";
		mBitmap = getBitmapFromFile(filename);
		if(mBitmap != null)
		{
			// isok becomes true only when createNewFile made the file, so if the path already
			// exists the old file is deleted and the method returns without writing.
			boolean isok = false;
			File f = new File(filepath);
			if(f.exists())
			{
				f.delete();
			}
			else
			{
				try
				{
					isok = f.createNewFile();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(isok)
			{
				// mThumbId is set to the video id because updateThumbNails matches rows by
				// VIDEO_ID; the row is pointed at the new path before the JPEG is written.
				mData.mThumbId = mData.mId;
				mData.mThumbData = filepath;
				VideoDataHelper.updateThumbNails(mContentResolver, mData);
			}
			else
			{
				return;
			}
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(mData.mThumbData);
				if(fos != null)
				{
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				}
			}catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(fos != null)
				{
					try
					{
						fos.flush();
						fos.close();
					}catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Returns a bitmap decoded from filename and scaled by mCreateFlag, or null when the file is
	 * absent or empty, cannot be decoded, or the scaled copy fails.
	 */
	private Bitmap getBitmapFromFile(String filename)
	{
		Bitmap b 				= null;
		Bitmap bmp				= null;
		File file 				= new File(filename);
		int width 				= 0;
		int height 				= 0;
		float sx 				= 0;
		float sy 				= 0;
		float scale 			= 0;
		Matrix m 				= null;
		BitmapFactory.Options op = null;
		if(file != null && file.exists() && file.length() > 0)
		{
			op = new BitmapFactory.Options();
			// This first decode only fills outWidth and outHeight; the second, with the flag
			// cleared, decodes the pixels.
			op.inJustDecodeBounds = true;
			try
			{
				bmp = BitmapFactory.decodeFile(filename,op);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			op.inJustDecodeBounds = false;
			try
			{
				bmp = BitmapFactory.decodeFile(filename, op);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(bmp != null && op.outWidth > 0 && op.outHeight > 0)
			{
				width = op.outWidth;
				height = op.outHeight;
				sx = (float)mTargetWidth / (float)width;
				sy = (float)mTargetHeight / (float)height;
				scale = Math.min(sx, sy);
				m = new Matrix();
				// CREATE_FITSCALE fits the image uniformly. For 640x480 into 256x256, sx is 0.4 and
				// sy is 0.533, so scale is 0.4 and the result is 256x192. CREATE_ORIGINAL copies at
				// source size. Any other flag stretches to exactly the target size.
				if(mCreateFlag == CREATE_FITSCALE)
				{
					width = (int)(mTargetWidth*scale);
					height = (int)(mTargetHeight*scale);
					m.setScale(scale, scale);
				}
				else if(mCreateFlag == CREATE_ORIGINAL)
				{
					width = mTargetWidth;
					height = mTargetHeight;
					m.setScale(1,1);
				}
				else
				{
					width = mTargetWidth;
					height = mTargetHeight;
					m.setScale(sx,sy);
				}
				try
				{
					// the whole source image is transformed by the matrix
					b = Bitmap.createBitmap(bmp, 0, 0, op.outWidth, op.outHeight, m, true);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				// createBitmap can return the source bitmap itself when the matrix is identity and
				// the full bounds are requested (CREATE_ORIGINAL). The source is therefore recycled
				// only when a new bitmap was made.
				if(b != bmp)
				{
					bmp.recycle();
				}
			}
		}
		else
		{
			Log.e(TAG, "getBitmapFromFile ERROR");
		}
		return b;
	}
	/**
	 * Fetches the MediaStore mini thumbnail for mData.mId and scales it into mBitmap by the same
	 * rules as getBitmapFromFile. It then saves the result as a quality-100 JPEG at a new
	 * time-named path under DCIM/.thumbnails and stores that path on the entry and in the
	 * thumbnail rows. Nothing is written when there is no resolver or no bitmap results.
	 */
	private void getThumbFromDatabase()
	{
		Bitmap b				= null;
		int width 				= 0;
		int height 				= 0;
		float sx 				= 0;
		float sy 				= 0;
		float scale 			= 0;
		Matrix m 				= null;
		BitmapFactory.Options op = null;

		op = new BitmapFactory.Options();
		// A sample size of 1 keeps the thumbnail's full resolution before scaling.
		op.inSampleSize = 1;
		
		ContentResolver resolver = getContentResolver();
		if(resolver != null)
		{
			try
			{
				b = MediaStore.Video.Thumbnails.getThumbnail(resolver, mData.mId, MediaStore.Video.Thumbnails.MINI_KIND, op);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(b != null)
			{
				width = b.getWidth();
				height = b.getHeight();
				sx = (float)mTargetWidth / (float)width;
				sy = (float)mTargetHeight / (float)height;
				scale = Math.min(sx, sy);
				m = new Matrix();
				if(mCreateFlag == CREATE_FITSCALE)
				{
					width = (int)(mTargetWidth*scale);
					height = (int)(mTargetHeight*scale);
					m.setScale(scale, scale);
				}
				else if(mCreateFlag == CREATE_ORIGINAL)
				{
					width = mTargetWidth;
					height = mTargetHeight;
					m.setScale(1,1);
				}
				else
				{
					width = mTargetWidth;
					height = mTargetHeight;
					m.setScale(sx,sy);
				}
				try
				{
					// the whole source image is transformed by the matrix
					mBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				// An identity matrix gives back b itself, which is then the result.
				if(mBitmap != b)
				{
					b.recycle();
				}
			}
			// The save is skipped when mBitmap is null, for example after createBitmap threw, so
			// no row is pointed at a file that was never written.
			resolver = getContentResolver();
			if(mBitmap != null && resolver != null)
			{
				String filename = mData.mVideoData;
				String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
				String filepath = storage + "/DCIM/.thumbnails/"+System.currentTimeMillis()+".jpg";
				mData.mThumbId = mData.mId;
				mData.mThumbData = filepath;
				VideoDataHelper.updateThumbNails(resolver, mData);
				FileOutputStream fos = null;
				try
				{
					fos = new FileOutputStream(mData.mThumbData);
					if(fos != null)
					{
						try
						{
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(fos != null)
					{
						try
						{
							fos.flush();
							fos.close();
						}catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * Clears only mContentResolver. After this, createThumbFromFile passes null to
	 * updateThumbNails, which logs an error and updates nothing.
	 */
	@Override
	public void destroy()
	{
		mContentResolver = null;
	}
	/**
	 * Renders the title into a 256x32 transparent ARGB texture. The text is laid out in a
	 * 180-pixel-wide box drawn at x = 38, which centres it because (256 - 180) / 2 = 38. A null
	 * title leaves mTextBitmap null. Any exception is only printed, which can leave a blank
	 * texture.
	 */
	@Override
	public void createNameTexture()
	{
		if(mTextBitmap != null)
		{
			mTextBitmap.recycle();
			mTextBitmap = null;
		}
		
		String title = mData.mTitle;
		Canvas canvas = new Canvas();
		try
		{
			if(title != null && canvas != null)
			{
				mTextBitmap = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
				mTextBitmap.eraseColor(Color.TRANSPARENT);
				canvas.setBitmap(mTextBitmap);
				TextBitmapParam param = null;
				// Titles of 15 or more characters are left-aligned and shorter ones are centred;
				// both are clipped to a single line with an ellipsis.
				if(title.length() >= 15)
				{
					param = new TextBitmapParam(
							180, 32,
							17,
							TextBitmap.Style.NORMAL,
							TextBitmap.Align.LEFT,
							TextBitmap.VAlign.VCENTER,
							title);
				}
				else
				{
					param = new TextBitmapParam(
							180, 32,
							17,
							TextBitmap.Style.NORMAL,
							TextBitmap.Align.CENTER,
							TextBitmap.VAlign.VCENTER,
							title);
				}
				param.setLineClip(TextBitmap.SingleLineClip.ELLIPSIS);
				param.setBlod(false);
				param.setColor(Color.WHITE);
				param.setOutlineColor(Color.BLACK);
				Bitmap bmp = TextBitmap.createTextBitmap(param);
				Paint PT = new Paint();
				canvas.drawBitmap(bmp, 38, 0, PT);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
