/*
 * Loads the native libraries the effect classes need, in the static initializer, which runs once
 * when this class or any subclass is first used. With a context from MteApplication it loads
 * through ReLinker, which logs via NDebug under the "relinker" tag. Without one it falls back to
 * System.loadLibrary, using the same names in the same order.
 */
package com.renvozo.core;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.types.NDebug;

public class NativeBaseClass {

    static public ReLinker.Logger logger;

    static {
        logger = new ReLinker.Logger() {
            @Override
            public void log(String s) {
                NDebug.d("relinker", s);
            }
        };
        loadImageEffectsLibrary();
    }
    
    private static void loadImageEffectsLibrary() {
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "gnustl_shared");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "fftw3");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtimageloader");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabsegment");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "effect_core");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("fftw3");
            System.loadLibrary("mttypes");
            System.loadLibrary("mtimageloader");
            System.loadLibrary("mlabsegment");
            System.loadLibrary("effect_core");
        }
    }

    /**
     * Runs the native call on the calling thread; if the retry after reloading fails again, that
     * error reaches the caller.
     */
    public static void trySyncRunNativeMethod(Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError ule) {
            // 本地方法未链接时重新加载so库后再试一次
            loadImageEffectsLibrary();
            runnable.run();
        }
    }

}
