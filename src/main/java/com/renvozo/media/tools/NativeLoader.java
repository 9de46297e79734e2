/*
 * Loads the media tool libraries at most once per process and logs, rather than throws, when a
 * library is missing.
 */
package com.renvozo.media.tools;

import com.renvozo.media.tools.utils.debug.Logger;

public class NativeLoader {
    /**
     * Set before any load attempt, so a failed load is never retried by a later call.
     */
    private static boolean mLoaded = false;
    private static boolean mDisabled = false;

    public synchronized static void loadLibraries() {
        if (mLoaded) {
            return;
        }

        mLoaded = true;
        // When disabled, the first call still marks loading as done, so no later call loads
        // anything.
        if (mDisabled) {
            System.out.println("Native loading is disabled.");
            return;
        }
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("ffmpegfilter");
            System.loadLibrary("mmtools");
        } catch (UnsatisfiedLinkError e) {
            Logger.error("System.loadLibrary failed");
            e.printStackTrace();
        }

        // Each runtime library is tried in its own block, so a missing one does not stop the next.
        // The first block stops at its first failure and skips the libraries listed after it.
        try {
            System.loadLibrary("c++_shared");
        } catch (UnsatisfiedLinkError e) {
            Logger.error("System.loadLibrary c++_shared failed");
        }

        try {
            System.loadLibrary("gnustl_shared");
        } catch (UnsatisfiedLinkError e) {
            Logger.error("System.loadLibrary gnustl_shared failed");
        }
    }
}
