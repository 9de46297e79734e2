package com.renvozo.library.util.ui.activity;

import android.os.SystemClock;

/**
 * Keeps the time at which its activity was last paused.
 */
class PauseHelper {

    long pausedAt;

    void pause() {
        pausedAt = SystemClock.elapsedRealtime();
    }
}
