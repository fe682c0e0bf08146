package com.sylerex.minibgl.util.animation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.sylerex.minibgl.util.BGLAnimatable;
import com.sylerex.opengl.renderer.GLLooper;

/**
 * An animation that animates the changing of a certain element of the target
 * object. This is an abstract class. Subclasses will implement animations
 * performing specific operations. To apply an animation to a target object, developer should
 * call method {@link #getTransformation(long, BGLAnimatable)} in certain time period with
 * increased {@code currentTime} parameter and handle {@link BGLAnimatable} to get the animation
 * to start/complete. An animation is considered complete when the elapsed
 * time is greater than the duration. {@link #hasStarted()} and {@link #hasEnded()}
 * returns the current state of the animation; a developer could do animation
 * start preparation or something immediately in {@link BGLAnimationListener#onAnimationStart(BGLAnimation)} and
 * {@link BGLAnimationListener#onAnimationEnd(BGLAnimation)} callback method.
 *
 * @see BGLAnimationUtils
 */
public abstract class BGLAnimation<T extends BGLAnimatable> {

    /**
     * setRepeatCount stores any negative value as this.
     */
    public static final int INFINITE = -1;

    public static final int RESTART = 1;

    public static final int REVERSE = 2;

    long mDuration;

    long mStartOffset;

    Interpolator mInterpolator;

    boolean mEnded = false;

    boolean mStarted = false;

    boolean mCycleFlip = false;

    boolean mInitialized = false;

    boolean mApplyBefore = false;

    boolean mApplyAfter = true;

    boolean mApplyEnabled = false;

    long mStartTime = -1;

    int mCurrentFrame = 0;

    int mStartFrameOffset = 0;

    int mRepeatCount = 0;

    int mRepeated = 0;

    int mRepeatMode = RESTART;

    BGLAnimationListener mListener = null;

    AnimatingCallback<T> mCallback = null;

    Handler mHandler;

    /**
     * false once the animation reports it is done.
     */
    private boolean mMore = true;

    /**
     * Allows one extra true return after finishing.
     */
    private boolean mOneMoreTime = true;

    protected boolean doReverse = false;

    protected boolean isReverse = false;

    /**
     * Normalized time at or below which backward play counts as expired; set on each reversal.
     */
    protected float mReverseExpireCheck = 0;

    /**
     * Creates a new animation with the specified parameters set
     * in the specified context.
     *
     * @param context
     * @param attrs
     */
    public BGLAnimation(Context context, AttributeSet attrs) {
        // Attributes are read without a namespace. With no context or attributes, all defaults
        // stay.
        if (context != null && attrs != null) {
            setDuration(attrs.getAttributeIntValue(null, "duration", 0));

            setStartOffset(attrs.getAttributeIntValue(null, "startOffset", 0));

            setApplyEnabled(attrs.getAttributeBooleanValue(null, "applyEnabled", mApplyEnabled));

            setApplyBefore(attrs.getAttributeBooleanValue(null, "applyBefore", mApplyBefore));
            setApplyAfter(attrs.getAttributeBooleanValue(null, "applyAfter", mApplyAfter));

            int resID = attrs.getAttributeResourceValue(null, "interpolator", 0);
            // 0 means no interpolator attribute was given.
            if (resID > 0) {
                setInterpolator(BGLAnimationUtils.loadInterpolator(context, resID));
            }

            setRepeatCount(attrs.getAttributeIntValue(null, "repeatCount", mRepeatCount));
            setRepeatMode(attrs.getAttributeIntValue(null, "repeatMode", RESTART));
        }

        // Guarantees an interpolator, so getInterpolation never sees null.
        ensureInterpolator();
    }

    /**
     * Creates an animation with default parameters.
     */
    public BGLAnimation() {
        this(null, null);
    }

    /**
     * Resets this animation and marks it as initialized.
     */
    public void initialize() {
        reset();
        mInitialized = true;
    }

    /**
     * Make this animation invalid and clear its repeat state.
     */
    public void reset() {
        mInitialized = false;

        mCycleFlip = false;
        mRepeated = 0;
        mMore = true;
        mOneMoreTime = true;
    }

    /**
     * Cancel the animation. Cancelling an animation invokes the animation
     * listener, if set, to notify the end of the animation.
     *
     * If you cancel an animation manually, you must call {@link #reset()}
     * before starting the animation again.
     *
     * @see #reset()
     * @see #start()
     * @see #startNow()
     */
    public void cancel() {
        // Only a running animation reports its end, so cancelling twice or after the end sends no
        // second callback.
        if (mStarted && !mEnded) {
            if (null != mListener) {
                postAnimationEndCallback(mListener);
            }

            mEnded = true;
        }

        // Make sure we move pointer back to the starting point
        mStartTime = Long.MIN_VALUE;

        // Make sure we send onAnimationEnd() just once
        mOneMoreTime = false;
        mMore = false;
    }

    /**
     * Only when the final state is neither kept nor extended: forward play snaps back to time 0,
     * backward play to time 1, so the target returns to where it began. Without a listener, and
     * so without its handler, this is posted to the GL looper.
     */
    protected void postEndTransformation(final T handle) {
        if (!mApplyAfter && !mApplyEnabled) {
            Handler handler = mHandler != null ? mHandler : new Handler(GLLooper.getLooper());
            if (isReverse) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyEndTransformation(handle);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyStartTransformation(handle);
                    }
                });
            }
        }
    }

    /**
     * onAnimationEnd is posted to the listener's looper, while start and repeat are called
     * directly on the calling thread.
     */
    protected void postAnimationEndCallback(final BGLAnimationListener listener) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationEnd(BGLAnimation.this);
                }
            });
        }
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getStartOffset() {
        return mStartOffset;
    }

    public int getStartFrameOffset() {
        return mStartFrameOffset;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }

    public boolean isApplyBefore() {
        return mApplyBefore;
    }

    public boolean isApplyAfter() {
        return mApplyAfter;
    }

    /**
     * Start the animation on the nextFrame that will be draw. If you want
     * the animation to start now, use startNow()
     */
    public void start() {
        // -1 is the marker that makes the next getTransformation call take its currentTime as the
        // start.
        setStartTime(-1);
    }

    /**
     * Set the start time to the current animation time.
     * Cancel any currently running animation.
     */
    public void startNow() {
        setStartTime(AnimationUtils.currentAnimationTimeMillis());
    }

    /**
     * Set the interpolator of the animation.
     *
     * @param i The interpolator which defines the rate of change of an animation
     *
     * @see Interpolator
     */
    public void setInterpolator(Interpolator i) {
        mInterpolator = i;
    }

    public void setStartTime(long startTimeMillis) {
        mStartTime = startTimeMillis;
        mEnded = mStarted = mCycleFlip = false;
        mRepeated = 0;
        mMore = true;
        mCurrentFrame = 0;

        // Backward key-frame play must start from the last frame, not frame 0.
        if (mDuration == 0 && isReverse && mInterpolator instanceof KeyFrameInterpolator) {
            KeyFrameInterpolator castedInterpolator = (KeyFrameInterpolator)mInterpolator;
            // It's not frame 0 when we want to play backward, but the last, after the start frame offset
            mCurrentFrame = castedInterpolator.getDurationFrameCount() - 1 + mStartFrameOffset;
        }

        if (doReverse) {
            mRepeated = mRepeatCount - mRepeated;

            if (mDuration != 0) {
                long animTimeExcess =
                        mStartOffset + mDuration;
                // Threshold for a reversal made before playing: offset 200 and duration 1000 give
                // -1.2.
                mReverseExpireCheck = -(float) animTimeExcess / mDuration;
            } else if (mInterpolator instanceof KeyFrameInterpolator) {
                KeyFrameInterpolator castedInterpolator = (KeyFrameInterpolator)mInterpolator;
                // Key-frame threshold: start frame offset times time step, negated.
                mReverseExpireCheck = -(float) getStartFrameOffset() * castedInterpolator.getTimeStep();
            }

            doReverse = false;
        }
    }

    /**
     * With no looper given, callbacks are posted to the GL looper.
     */
    public void setAnimationListener(BGLAnimationListener listener) {
        setAnimationListener(listener, GLLooper.getLooper());
    }

    public void setAnimationListener(BGLAnimationListener listener, Looper looper) {
        mListener = listener;

        if (mListener != null) {
            // A handler exists only while a listener is set; setting a null listener drops it.
            mHandler = new Handler(looper);
        } else {
            mHandler = null;
        }
    }

    public void setAnimatingCallback(AnimatingCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * When this animation should start relative to the start time.
     *
     * @param startOffset When this Animation should start, in milliseconds from
     *                    the start time.
     */
    public void setStartOffset(long startOffset) {
        mStartOffset = startOffset;
    }

    /**
     * Set an animation to start on a certain frame. This is only applied when you configure an animation to
     * be a mere "time step" animation (time duration = 0).
     *
     * @param framesOffset
     */
    public void setStartFrameOffset(int framesOffset) {
        mStartFrameOffset = framesOffset;
   }

    /**
     * How long this animation should last. The duration cannot be negative.
     *
     * @param durationMillis Duration in milliseconds
     *
     * @throws java.lang.IllegalArgumentException if the duration is &lt; 0
     */
    public void setDuration(long durationMillis) {
        if (durationMillis < 0) {
            throw new IllegalArgumentException("Animation duration cannot be negative");
        }
        mDuration = durationMillis;
    }

    /**
     * Sets a frame count as the length of this animation.
     * It sets a new instance of KeyFrameInterpolator to this instance, and setDuration(0).
     *
     * @param frames
     */
    public void setKeyFrameDuration(int frames) {
        // Duration 0 with a KeyFrameInterpolator switches getTransformation to frame counting.
        setDuration(0);
        setInterpolator(new KeyFrameInterpolator(frames));
    }

    /**
     * Defines what this animation should do when it reaches the end. This
     * setting is applied only when the repeat count is either greater than
     * 0 or {@link #INFINITE}. Defaults to {@link #RESTART}.
     *
     * @param repeatMode {@link #RESTART} or {@link #REVERSE}
     */
    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    /**
     * Sets how many times the animation should be repeated. If the repeat
     * count is 0, the animation is never repeated. If the repeat count is
     * greater than 0 or {@link #INFINITE}, the repeat mode will be taken
     * into account. The repeat count is 0 by default.
     *
     * @param repeatCount the number of times the animation should be repeated
     */
    public void setRepeatCount(int repeatCount) {
        // Any negative count means INFINITE.
        if (repeatCount < 0) {
            repeatCount = INFINITE;
        }
        mRepeatCount = repeatCount;
    }

    /**
     * Sets whether the normalized time is clamped only after the before/after
     * checks, so that transformations outside the animation range are applied.
     *
     * @param apply Whether applying outside the animation range is enabled
     */
    public void setApplyEnabled(boolean apply) {
        mApplyEnabled = apply;
    }

    /**
     * Sets whether the transformation is applied before the animation starts.
     *
     * @param applyBefore Whether applying before animation start is enabled
     */
    public void setApplyBefore(boolean applyBefore) {
        mApplyBefore = applyBefore;
    }

    /**
     * Sets whether the transformation is kept after the animation ends.
     *
     * @param applyAfter Whether applying after animation end is enabled
     */
    public void setApplyAfter(boolean applyAfter) {
        mApplyAfter = applyAfter;
    }

    protected void ensureInterpolator() {
        if (mInterpolator == null) {
            mInterpolator = new AccelerateDecelerateInterpolator();
        }
    }

    /**
     * @return {@code true} if this animation has started before, {@code false} otherwise.
     */
    public boolean hasStarted() {
        return mStarted;
    }

    /**
     * @return {@code true} if this animation has ended, {@code false} otherwise
     */
    public boolean hasEnded() {
        return mEnded;
    }

    /**
     * <p>Reverses the playing direction of this animation from its current position,
     * like rewinding a timeline instead of swapping the source and target attributes.</p>
     */
    public void reverse() {
        isReverse = !isReverse;
        doReverse = true;
    }

    /**
     * Gets the transformation to apply at a specified point in time. This is the main transformation
     * method involving a target handle. The handle is transformed depending on
     * the elapsed time (in ms). The listener will be notified for the animation states of
     * this animation by calling {@link com.sylerex.minibgl.util.animation.BGLAnimation.BGLAnimationListener#onAnimationStart(BGLAnimation)} once and
     * {@link com.sylerex.minibgl.util.animation.BGLAnimation.BGLAnimationListener#onAnimationEnd(BGLAnimation)} once. If the animation
     * loops / repeats, {@link com.sylerex.minibgl.util.animation.BGLAnimation.BGLAnimationListener#onAnimationRepeat(BGLAnimation)} will
     * get called.
     *
     * <p>A new start time is taken from {@code currentTime} when the start time is -1,
     * as set by {@link #start()} or on each repeat.</p>
     *
     * @param currentTime The current animation time in milliseconds.
     * @param handle Target animating object of this animation.
     *
     * @return True if the animation is still running, false if the animation is done
     */
    public boolean getTransformation(long currentTime, T handle) {
        long startOffset = getStartOffset();
        long duration = mDuration;
        float normalizedTime;

        if (mStartTime == -1) {
            // Every cycle restarts the frame counter at its first frame, or its last when playing
            // backward.
            mCurrentFrame = 0;

            if (mDuration == 0 && isReverse && mInterpolator instanceof KeyFrameInterpolator) {
                KeyFrameInterpolator castedInterpolator = (KeyFrameInterpolator)mInterpolator;
                // It's not frame 0 when we want to play backward, but the last, after the start frame offset
                mCurrentFrame = castedInterpolator.getDurationFrameCount() - 1 + mStartFrameOffset;
            }

            mStartTime = currentTime;

            // The first cycle starts with mRepeated 0, so only later cycles report a repeat.
            // INFINITE reports on every start, including the first.
            if ((mRepeatCount < 0 || mRepeatCount > 0 && mRepeated > 0) && mListener != null) {
                mListener.onAnimationRepeat(this);
            }
        }

        if (doReverse) {
            // Turns repeats done into repeats left for the new direction: count 3 with 1 done
            // becomes 2.
            mRepeated = mRepeatCount - mRepeated;

            if (mDuration != 0) {
                // Mirrors the start time so the reversed formula continues from the same
                // normalized value. Example: duration 1000, offset 0, start 0, reversing at 300
                // gives excess 700, new start -400, normalized still 0.3, expiry threshold -0.7.
                long animTimeExcess =
                        mStartTime + startOffset + duration - currentTime;
                mStartTime = currentTime - animTimeExcess;
                mReverseExpireCheck = -(float) animTimeExcess / mDuration;
            } else if (mInterpolator instanceof KeyFrameInterpolator) {
                KeyFrameInterpolator castedInterpolator = (KeyFrameInterpolator)mInterpolator;
                mReverseExpireCheck = -(float) getStartFrameOffset() * castedInterpolator.getTimeStep();
            }

            doReverse = false;
        }

        if (duration != 0) {
            if (isReverse) {
                // Backward play: the value falls as currentTime grows.
                normalizedTime = (float) (mStartTime + duration - currentTime) / duration;
            } else {
                normalizedTime = (float)(currentTime - (mStartTime + startOffset)) / duration;
            }
        } else if (mInterpolator instanceof KeyFrameInterpolator) {
            KeyFrameInterpolator castedInterpolator = (KeyFrameInterpolator)mInterpolator;
            // Key-frame mode: forward, frames before the start frame offset hold at 0, later ones
            // scale by the interpolator's time step. Backward play runs on below 0 to the
            // threshold set at reversal, so the offset's frames are held at the end.
            int startTempFrame = mCurrentFrame - mStartFrameOffset;

            if (startTempFrame < 0 && !isReverse) {
                normalizedTime = 0.0f;
            } else {
                normalizedTime = startTempFrame * castedInterpolator.getTimeStep();
            }
        } else {
            // Duration 0 without key frames jumps straight to its end, 1 forward or 0 backward, and
            // expires on the first call, unless forward play's currentTime is before the start time.
            if (isReverse || currentTime < mStartTime) {
                normalizedTime = 0.0f;
            } else {
                normalizedTime = 1.0f;
            }
        }

        final boolean expired;
        if (isReverse) {
            // Backward play expires on reaching the threshold worked out at reversal, not at 0.
            expired = normalizedTime <= mReverseExpireCheck;
        } else {
            expired = normalizedTime >= 1.0f;
        }

        mMore = !expired;

        // With applying outside the range disabled, the value is clamped before the range check
        // below, so that check always passes.
        if (!mApplyEnabled) {
            normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);
        }

        // Outside [0, 1] the transformation is applied only if applyBefore or applyAfter allows
        // it. onAnimationStart fires on the first applied call, not on the first call.
        if ((normalizedTime >= 0.0f || mApplyBefore) && (normalizedTime <= 1.0f || mApplyAfter)) {
            if (!mStarted) {
                if (mListener != null){
                    mListener.onAnimationStart(this);
                }

                mStarted = true;
            }

            // With it enabled, the unclamped value was tested against applyBefore/applyAfter; it
            // is clamped only now, before interpolation.
            if (mApplyEnabled) {
                normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);
            }

            // In REVERSE repeat mode every other cycle runs from 1 back to 0.
            if (mCycleFlip) {
                normalizedTime = 1.0f - normalizedTime;
            }

            final float interpolatedTime = mInterpolator.getInterpolation(normalizedTime);

            if (mCallback != null) {
                mCallback.onPreAnimating(handle);
            }

            applyTransformation(interpolatedTime, handle);

            if (mCallback != null) {
                mCallback.onPostAnimating(handle);
            }

            // Advance the key frame counter in the playing direction.
            if (mStarted) {
                // Key-frame progress counts applied calls, not elapsed time, so its speed follows
                // how often getTransformation is called.
                mCurrentFrame += isReverse ? -1 : 1;
            }
        }

        if (expired) {
            // Forward play ends when mRepeated reaches mRepeatCount; backward play counts down and
            // ends at 0. With INFINITE, mRepeated stays 0 and never equals -1, so forward play
            // never ends.
            final boolean realEnd = isReverse ? mRepeated == 0 : mRepeatCount == mRepeated;

            if (realEnd) {
                // mEnded keeps the end work to one run even if later calls still see the animation
                // expired.
                if (!mEnded) {
                    mEnded = true;

                    if (mCallback != null) {
                        mCallback.onPreAnimating(handle);
                    }

                    // Posted to the listener's handler, so it runs after this call returns.
                    postEndTransformation(handle);

                    if (mCallback != null) {
                        mCallback.onPostAnimating(handle);
                    }

                    if (mListener != null) {
                        postAnimationEndCallback(mListener);
                    }
                }
            } else {
                if (mRepeatCount > 0) {
                    // Only finite counts advance; with INFINITE the counter stays put.
                    mRepeated += isReverse ? -1 : 1;
                }

                if (mRepeatMode == REVERSE) {
                    mCycleFlip = !mCycleFlip;
                }

                // -1 makes the next call take currentTime as the new start and fire
                // onAnimationRepeat.
                mStartTime = -1;
                mMore = true;
            }
        }

        // The call that first finds the animation finished still returns true once, so the caller
        // draws one more frame; later calls return false. cancel() clears the flag so no extra
        // frame follows, and reset() arms it again.
        if (!mMore && mOneMoreTime) {
            mOneMoreTime = false;
            return true;
        }

        return mMore;
    }

    protected void applyTransformation(float interpolatedTime, T handle) {
        // Intended blank
    }

    protected void applyStartTransformation(T handle) {
        applyTransformation(0, handle);
    }

    protected void applyEndTransformation(T handle) {
        applyTransformation(1f, handle);
    }

    /**
     * An animation listener receives notifications from an animation.
     * Notifications indicate animation related events, such as the end or the
     * repetition of the animation.
     *
     */
    public static interface BGLAnimationListener {
        /**
         * <p>Notifies the start of the animation.</p>
         *
         * @param animation The started animation.
         */
        void onAnimationStart(BGLAnimation<?> animation);

        /**
         * <p>Notifies the end of the animation. This callback is not invoked
         * for animations with repeat count set to INFINITE.</p>
         *
         * @param animation The animation which reached its end.
         */
        void onAnimationEnd(BGLAnimation<?> animation);

        /**
         * <p>Notifies the repetition of the animation.</p>
         *
         * @param animation The animation which was repeated.
         */
        void onAnimationRepeat(BGLAnimation<?> animation);
    }

    /**
     * An animating callback supplies event data of this animation
     * in the stage before and after operation.
     *
     */
    public interface AnimatingCallback<T> {
        /**
         * The animation running event before applying transformation.
         *
         * @param handle target animating object.
         */
        void onPreAnimating(T handle);

        /**
         * The animation running event after applying transformation.
         *
         * @param handle target animating object.
         */
        void onPostAnimating(T handle);
    }
}
