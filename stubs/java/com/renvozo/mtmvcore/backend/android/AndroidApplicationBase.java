package com.renvozo.mtmvcore.backend.android;

import android.content.Context;
import android.view.WindowManager;

import com.renvozo.flymedia.glx.Application;

import java.util.ArrayList;

/**
 * Stand-in for the GL backend's application base: what AndroidGraphics asks of its host.
 */
public interface AndroidApplicationBase extends Application {
    Context getContext();

    ArrayList<Runnable> getRunnables();

    ArrayList<Runnable> getExecutedRunnables();

    WindowManager getWindowManager();
}
