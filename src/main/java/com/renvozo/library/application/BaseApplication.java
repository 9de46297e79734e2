package com.renvozo.library.application;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application: keeps the running instance for code that has no Context at hand.
 */
public class BaseApplication extends Application {

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }
}
