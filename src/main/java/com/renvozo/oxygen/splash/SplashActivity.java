/*
 * Shows a splash screen, then opens the selfie camera after a channel-dependent delay and closes
 * itself. onResume schedules that hand-off on a main-thread Handler and onPause clears it. As a
 * result, no launch happens while the screen is paused, and the full delay starts again each time
 * it returns to the foreground.
 */
package com.renvozo.oxygen.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.oxygen.common.helper.AnalyticsInitializer;
import com.renvozo.oxygen.framework.common.activity.BaseActivity;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.selfie.util.SelfieCameraLauncher;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity
{
    /**
     * Shared by onResume, which posts the launch, and onPause, which cancels it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A/B codes are asked for while the splash shows; the camera screen's exit resets this
        AnalyticsInitializer.initAbTesting();
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        String channel = AppEnvironment.getChannel();

        // Default wait in milliseconds. For example, channel "xm" waits 2000 and an unknown or
        // null channel keeps 1000.
        int delay = 1000;
        if ("zhy".equals(channel) || "bao360".equals(channel) || "m9".equals(channel))
        {
            delay = 1500;
        }
        else if ("xm".equals(channel))
        {
            delay = 2000;
        }

        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run ()
            {
                SelfieCameraLauncher.startSelfieCamera(SplashActivity.this);
                finish();
                overridePendingTransition(0,0);
            }
        } , delay);
    }

    @Override
    protected void onPause ()
    {
        super.onPause();
        // A null token removes every pending callback, so the camera never opens while paused.
        mHandler.removeCallbacksAndMessages(null);
    }

}
