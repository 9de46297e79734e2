/*
 * Hands a Context and its AssetManager to native code once per process; the sInited flag turns
 * later init calls into no-ops.
 */
package com.renvozo.mtmvcore.application;

import android.content.Context;
import android.content.res.AssetManager;

public class NativeHelper {
    private static boolean sInited = false;

    public static void init(Context context) {
        if (!sInited) {
            nativeSetContext(context, context.getAssets());
            sInited = true;
        }
    }

    private static native void nativeSetContext(Context context, AssetManager assetManager);
}
