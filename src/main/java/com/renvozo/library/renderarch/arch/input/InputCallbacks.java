package com.renvozo.library.renderarch.arch.input;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.renvozo.library.renderarch.arch.h.CapturedFrame;

/**
 * Callbacks of an input.
 */
public class InputCallbacks {

    /**
     * Captured frames, on the preview thread.
     */
    public static class CaptureCallback {

        /**
         * The original camera frame was captured.
         *
         * @param orientation device orientation at capture, in degrees
         */
        public void onOriginalFrameCaptured(@Nullable Bitmap bitmap, int orientation, @Nullable CapturedFrame.Extra extra) {
        }

        /**
         * The rendered (effect) frame was captured.
         */
        public void onEffectFrameCaptured(@Nullable Bitmap bitmap, int orientation, @Nullable CapturedFrame.Extra extra) {
        }
    }
}
