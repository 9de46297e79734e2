package com.renvozo.mtlab.arkernelinterface.core;

import android.content.Context;

/**
 * Stand-in for the AR kernel's global settings (native AR engine): it keeps them.
 */
public class ARKernelGlobalInterfaceJNI {

    private static int logLevel;
    private static Context context;
    private static String builtinDirectory;
    private static boolean soundService;

    public static void setInternalLogLevel(int level) {
        logLevel = level;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static void setBuiltinDirectory(String directory) {
        builtinDirectory = directory;
    }

    public static boolean startSoundService() {
        soundService = true;
        return true;
    }

    public static void stopSoundService() {
        soundService = false;
    }
}
