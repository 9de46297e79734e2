/*
 * Base class for the native wrappers: its static initializer loads the native libraries, so a
 * subclass has them bound before its own native methods run. Loading goes through ReLinker when
 * MteApplication has a context and through System.loadLibrary otherwise, in the same fixed order
 * with mbccore last. The two C++ runtime loads are each tried on their own, and on the ReLinker
 * path their failures clear the flags that getARM reports. ndkInit hands a context and its
 * AssetManager to native code and keeps the application context for getAssetManager.
 */
package com.renvozo.core.mbccore;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;

/**
 * mbccore config
 * setLogLevel
 * ndkInit
 */
public class MBCCoreConfigJni {
    private static Context applicationContext;
    /**
     * Both flags start true and are cleared only when the matching runtime library fails to load
     * through ReLinker; the System.loadLibrary path never changes them.
     */
    private static boolean isARM32 = true;
    private static boolean isARM64 = true;

    public static final int MBCCORE_LOG_LEVEL_ALL = 0;
    public static final int MBCCORE_LOG_LEVEL_VERBOSE = 1;
    public static final int MBCCORE_LOG_LEVEL_DEBUG = 2;
    public static final int MBCCORE_LOG_LEVEL_INFO = 3;
    public static final int MBCCORE_LOG_LEVEL_WARN = 4;
    public static final int MBCCORE_LOG_LEVEL_ERROR = 5;
    public static final int MBCCORE_LOG_LEVEL_FATAL = 6;
    public static final int MBCCORE_LOG_LEVEL_OFF = 7;

    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String message) {
            NDebug.d("relinker", message);
        }
    };

    public @interface MBCCoreLogLevel {
    }

    static {
        loadMBCCoreLibrary();
    }


    /**
     * Exactly one true flag names that case, while both true or both false give unKnown; for
     * example, if gnustl_shared fails and c++_shared loads, isARM32 is false and isARM64 true,
     * giving isARM64.
     */
    public static String getARM() {
        if (isARM32 && !isARM64) {
            return "isARM32";
        }
        if (isARM64 && !isARM32) {
            return "isARM64";
        }
        return "unKnown";
    }


    public static void hook() {
        nHook();
    }

    private static void loadMBCCoreLibrary() {
            if (MteApplication.getInstance().getContext() != null) {
            try {
                // A failure here is caught and recorded in isARM32 instead of stopping the load;
                // the c++_shared attempt below does the same with isARM64.
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "gnustl_shared");
            } catch (Throwable throwable) {
                isARM32 = false;
                throwable.printStackTrace();
            }

            try {
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "c++_shared");
            } catch (Throwable throwable) {
                isARM64 = false;
                throwable.printStackTrace();
            }

            Log.i("dev2", "loadMBCCoreLibrary: isARM64 = " + isARM64 + ",isARM32 = " + isARM32);

            // These loads have no catch, so a failure propagates out of the static initializer and
            // the class fails to initialize.
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "yuv");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtnn");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "MTSkin");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtimageloader");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mbccore");

        } else {
                // Same library order without ReLinker; runtime-library failures are only printed,
                // and the flags keep their initial true.
                try {
                    System.loadLibrary("gnustl_shared");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                try {
                    System.loadLibrary("c++_shared");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                System.loadLibrary("yuv");
                System.loadLibrary("mtnn");
                System.loadLibrary("MTSkin");
                System.loadLibrary("mttypes");
                System.loadLibrary("mtimageloader");
                System.loadLibrary("mbccore");
            }

    }

    public static AssetManager getAssetManager() {
        final Context context;
        // Prefers the context saved by ndkInit, then MteApplication's context, and returns null if
        // neither exists.
        if (applicationContext == null) {
            if (MteApplication.getInstance().getContext() == null) {
                return null;
            } else {
                context = MteApplication.getInstance().getContext();
            }
        } else {
            context = applicationContext;
        }

        return context.getAssets();
    }

    /**
     * Runs once and, on any Throwable, reloads the libraries and runs the same runnable again from
     * the start; a second failure propagates to the caller.
     */
    public static void trySyncRunNativeMethod(Runnable runnable) {
            try {
                runnable.run();
            } catch (Throwable throwable) {
                loadMBCCoreLibrary();
                runnable.run();
            }
    }


    private static native void nHook();

    /**
     * 初始化assets
     */
    public static boolean ndkInit(Context context) {
        if (context != null) {
            // Stored before nInit, so getAssetManager can use it even if nInit returns false or
            // throws.
            applicationContext = context.getApplicationContext();
            AssetManager assetManager;
            try {
                assetManager = context.getAssets();
                return nInit(context, assetManager);
            }catch (Exception e){
                loadMBCCoreLibrary();
                assetManager = context.getAssets();
                return nInit(context, assetManager);
            }
        } else {
            return false;
        }
    }

    private static native boolean nInit(Context context, AssetManager assetManager);

    /**
     * 设置日志级别
     *
     * @param level
     */
    public static void setLogLevel(@MBCCoreLogLevel int level) {
        // level is not range-checked here; it goes to native code unchanged, meant to be one of
        // the MBCCORE_LOG_LEVEL codes 0 to 7.
        nSetLogLevel(level);
    }

    private static native void nSetLogLevel(int level);
}
