/*
 * Loads the six native libraries the makeup engine uses, always in the same order. When the
 * application singleton has a context it uses ReLinker, logging through Makeup3XJNIConfig.logger;
 * otherwise it falls back to System.loadLibrary. Constructing any instance, including a subclass,
 * triggers the load.
 */
package com.renvozo.makeup;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.makeup.core.Makeup3XJNIConfig;

/**
 * 美妆 native 库的基类，负责加载 so
 */
public class MteMakeup3XNativeBaseClass {

    public MteMakeup3XNativeBaseClass() {
        // Each construction repeats the load sequence, so subclasses get the libraries before any
        // of their own native calls.
        loadMakeup3XLibrary();
    }


    public static void loadMakeup3XLibrary() {
        // ReLinker needs a Context, so the branch depends on whether MteApplication currently
        // holds one.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "android-skia");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "ffmpeg");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "gnustl_shared");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabmakeup");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "mtmakeup3");
        } else {
            // Without a context, the system loader is used with the same names in the same order
            // as the ReLinker branch.
            System.loadLibrary("mttypes");
            System.loadLibrary("android-skia");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mlabmakeup");
            System.loadLibrary("mtmakeup3");
        }
    }

}
