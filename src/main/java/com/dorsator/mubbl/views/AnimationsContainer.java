/*
 * Plays a list of drawable resources as a frame animation on an ImageView by having a Handler
 * repost one Runnable until the frames run out. The singleton container hands out
 * FramesSequenceAnimation objects for the splash frame array. start posts the Runnable, while stop
 * only clears a flag that the next tick reads. The tick that reaches the end or sees the flag
 * calls the AnimationEndListener.
 */
package com.dorsator.mubbl.views;

import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class AnimationsContainer {

    private static AnimationsContainer mInstance;

    public static AnimationsContainer getInstance() {
        if (mInstance == null)
            mInstance = new AnimationsContainer();

        return mInstance;
    }

    // Animation frames for the splash screen
    private int[] mSplashAnimFrames = new int[0];

    private AnimationsContainer() {
    }

    /**
     * With the empty frame array, the first tick gets -1 from getNext and the listener fires at
     * once.
     */
    public FramesSequenceAnimation createSplashAnim(ImageView iv, AnimationsContainer.AnimationEndListener listener) {
        return new FramesSequenceAnimation(iv, mSplashAnimFrames, listener);
    }

    public class FramesSequenceAnimation {
        private int[] mFrames; // animation frames
        private int mIndex; // current frame
        private boolean mShouldRun; // if false, will stop the animation
        private boolean mIsRunning; // if true, animation is currently running
        private SoftReference<ImageView> mSoftReferenceImageView; // Used to
                                                                  // prevent
        // holding ImageView when it destroyed.
        private Handler mHandler;
        private int mDelayMillis;
        private AnimationEndListener mListener;

        public FramesSequenceAnimation(ImageView imageView, int[] frames, AnimationEndListener listener) {
            mListener = listener;
            // Handler() binds to the Looper of the thread running this constructor, so every tick
            // runs on that thread.
            mHandler = new Handler();
            mFrames = frames;
            // Starts at -1 because getNext increments before reading. The index is never reset, so
            // a finished animation ends on its first tick if it is started again.
            mIndex = -1;
            mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
            mShouldRun = false;
            mIsRunning = false;
            mDelayMillis = 5;
        }

        /**
         * Starts the animation
         */
        public synchronized void start() {
            // The flag is set before the running check, so calling start during a run cancels a
            // pending stop instead of posting a second Runnable.
            mShouldRun = true;
            if (mIsRunning) {
                return;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mSoftReferenceImageView.get();
                    int imageRes = getNext();
                    if (imageRes == -1 || !mShouldRun || imageView == null) {
                        stop();

                        mIsRunning = false;

                        if (mListener != null)
                            mListener.animationEnded();

                        return;
                    }

                    mIsRunning = true;
                    // A frame is used up even when the view is not shown, so the sequence keeps
                    // advancing while the view is hidden.
                    if(imageView.isShown())
                        imageView.setBackgroundResource(imageRes);

                    mHandler.postDelayed(this, mDelayMillis);
                }
            };

            mHandler.post(runnable);
        }

        /**
         * Gets the next frame
         *
         * @return the next frame resource, or -1 after the last frame
         */
        private int getNext() {
            mIndex++;
            if (mIndex >= mFrames.length)
                return -1;
            return mFrames[mIndex];
        }

        public synchronized void stop() {
            mShouldRun = false;
        }
    }

    public interface AnimationEndListener {

        public void animationEnded();
    }
}
