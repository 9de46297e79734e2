package com.renvozo.library.application;

import android.app.Application;

/**
 * Base of the app's Application: keeps the running instance for code that has no Context at hand.
 */
public class BaseApplication extends Application {

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
