package com.renvozo.flymedia.glx.utils;

/**
 * Stand-in for the MTMV engine's library loader: loads the engine's native stand-in
 * (stubs/native/mtmvcore.c) once.
 */
public class NativeLibLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("mtmvcore");
            loaded = true;
        }
    }

    public static void loadLibraries() {
        load();
    }
}
