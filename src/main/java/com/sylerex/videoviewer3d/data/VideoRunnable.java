/*
 * Base task that loads one item's bitmaps on a loading thread. An instance carries either a video
 * data item or a group name, plus a target size and a create flag for subclasses to use. run()
 * first gets the ContentResolver from the current thread, then calls createThumbnail and then
 * createNameTexture, which subclasses implement to fill mBitmap and mTextBitmap. Callers read
 * those results through getBitmap and getTextBitmap.
 */
package com.sylerex.videoviewer3d.data;

import android.content.ContentResolver;
import android.graphics.Bitmap;

public abstract class VideoRunnable implements Runnable {
    private volatile boolean mIsCanceled = false;
    public static final int CREATE_THUMBNAIL = 1;
    /**
     * CREATE_DEFAULT has the same value as CREATE_THUMBNAIL (1), so a test for either flag matches
     * both.
     */
    public static final int CREATE_DEFAULT = CREATE_THUMBNAIL;
    public static final int CREATE_ORIGINAL = 2;
    public static final int CREATE_FITSCALE = 3;

    protected int mCreateFlag;
    protected int mTargetWidth;
    protected int mTargetHeight;
    protected String mGroupName;
    protected VideoDataHelper.VideoData mData;
    protected Bitmap mBitmap;
    protected Bitmap mTextBitmap;

    protected Object mTag;
    protected ContentResolver mContentResolver;

    public VideoRunnable(VideoDataHelper.VideoData data, int nWidth, int nHeight, int createflag) {
        mCreateFlag = createflag;
        mTargetWidth = nWidth;
        mTargetHeight = nHeight;
        mData = data;
        mIsCanceled = false;
    }

    /**
     * Group-name variant: mData stays null here, and isTitle() returns true whenever the name
     * passed in is non-null.
     */
    public VideoRunnable(String strGroupName, int nWidth, int nHeight, int createflag) {
        mCreateFlag = createflag;
        mTargetWidth = nWidth;
        mTargetHeight = nHeight;
        mGroupName = strGroupName;
        mIsCanceled = false;
    }

    public void setTag(Object obj) {
        this.mTag = obj;
    }

    public Object getTag() {
        return mTag;
    }

    public VideoDataHelper.VideoData getData() {
        return mData;
    }

    public boolean isTitle() {
        return (mGroupName != null);
    }

    public void setCanceled(boolean flag) {
        this.mIsCanceled = flag;
    }

    /**
     * Looked up once and then cached; the cast needs the caller to be running on a LoadingThread,
     * otherwise it throws ClassCastException.
     */
    public ContentResolver getContentResolver() {
        if (mContentResolver == null) {
            // Runnables are executed on a LoadingThread, which carries the context
            LoadingThread t = (LoadingThread) Thread.currentThread();
            mContentResolver = t.getUseContext().getContentResolver();
        }

        return mContentResolver;
    }

    @Override
    public void run() {
        // Resolved first so that createThumbnail and createNameTexture can use mContentResolver
        // directly; run() never calls createTitle.
        getContentResolver();

        createThumbnail();

        createNameTexture();
    }

    public abstract void createTitle();

    public abstract void createThumbnail();

    public abstract void createNameTexture();

    public abstract void release();

    public abstract void destroy();

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Bitmap getTextBitmap() {
        return mTextBitmap;
    }

}
