package com.renvozo.core;

import android.content.Context;

/**
 * Holds the application Context for the effect cores, which load their models and libraries
 * through it.
 */
public class MteApplication {

    private static final MteApplication INSTANCE = new MteApplication();
    private Context context;

    public static MteApplication getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
