/*
 * Wraps an Android CountDownTimer and turns its remaining time into whole seconds elapsed for the
 * listener, then reports the end. The listener can be set or replaced at any time, even while the
 * timer runs. Ticks and the finish are dropped while the listener is null.
 */
package com.renvozo.oxygen.selfie.util;

import android.os.CountDownTimer;

/**
 * A countdown that tells its listener each second passed and the end.
 */
public class TickCountDownTimer {

    public interface CountDownCallback {
        void onFinished();

        void onSecondTick(int pastSeconds);
    }

    private final long totalMs;
    private final CountDownTimer timer;
    private CountDownCallback listener;

    public TickCountDownTimer(long totalMs, long intervalMs) {
        this.totalMs = totalMs;
        timer = new CountDownTimer(totalMs, intervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    // Elapsed time is truncated. With totalMs 3000 and 2400 ms left, it reports 0.
                    // With 1900 ms left, it reports 1.
                    listener.onSecondTick((int) ((TickCountDownTimer.this.totalMs - millisUntilFinished) / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        };
    }

    public void setListener(CountDownCallback listener) {
        this.listener = listener;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
