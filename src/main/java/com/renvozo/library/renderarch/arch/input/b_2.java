package com.renvozo.library.renderarch.arch.input;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.renvozo.library.renderarch.arch.h.a_2;

/**
 * Callbacks of an input.
 */
public class b_2 {

    /**
     * Captured frames, on the preview thread.
     */
    public static class c {

        /**
         * The original camera frame was captured.
         *
         * @param orientation device orientation at capture, in degrees
         */
        public void a(@Nullable Bitmap bitmap, int orientation, @Nullable a_2.a_3 extra) {
        }

        /**
         * The rendered (effect) frame was captured.
         */
        public void b(@Nullable Bitmap bitmap, int orientation, @Nullable a_2.a_3 extra) {
        }
    }
}
