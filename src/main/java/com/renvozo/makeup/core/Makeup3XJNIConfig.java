/*
 * Loads the makeup native libraries when the class initializes and wraps native setup: version
 * check, security check, engine initialization and material directories. ndkInit keeps the
 * application context in a static field, which getAssetManager later prefers over MteApplication's
 * context. It then resolves the APK path and passes it with the cache directory to nativeInit. All
 * state is static; the lazily created instance is only a handle for the instance methods.
 */
package com.renvozo.makeup.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.makeup.MteMakeup3XNativeBaseClass;

import java.io.File;

/**
 * 美妆底层JNI 加载 & 配置
 */
@Keep
public class Makeup3XJNIConfig {
    private static final String TAG = "Makeup3XJNIConfig";

    /**
     * checkNativeVersion requires the first native version field to equal NATIVE_VERSION and the
     * second to be at least NATIVE_MIN_REVISION_VERSION.
     */
    public final static String NATIVE_VERSION = "1.0";
    public final static String NATIVE_MIN_REVISION_VERSION = "0";

    /**
     * Routes ReLinker's load messages to NDebug under the "relinker" tag;
     * MteMakeup3XNativeBaseClass passes this logger to every ReLinker load.
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String message) {
            NDebug.d("relinker", message);
        }

    };


    //加载 SO
    static {
        // The libraries load before any native method declared here can be reached.
        MteMakeup3XNativeBaseClass.loadMakeup3XLibrary();
    }


    private static Makeup3XJNIConfig configInstance = null;

    @Nullable
    private static Context applicationContext;

    private Makeup3XJNIConfig() {
    }

    /**
     * Created on the first call and reused afterwards; the constructor does no work.
     */
    public static Makeup3XJNIConfig instance() {
        if (configInstance == null) {
            configInstance = new Makeup3XJNIConfig();
        }
        return configInstance;
    }

    // ---------------------安全验证 接口----------------------

    private static void checkNativeVersion() {
        // The string is split on a literal '|' (escaped because split takes a regex) and needs at
        // least three fields. For example, "1.0|3|x" passes (1.0 matches, 3 >= 0) and logs "Native
        // Version: 1.0.3[x]". Fewer fields cause an index exception, and a non-numeric revision
        // causes a NumberFormatException.
        String natitveVersion = nativeGetNativeVersion();
        String[] checkIt = natitveVersion.split("\\|");
        boolean checkOK = false;
        if (checkIt[0].equals(NATIVE_VERSION) && Integer.parseInt(checkIt[1]) >= Integer.parseInt(NATIVE_MIN_REVISION_VERSION)) {
            checkOK = true;
        }
        if (checkOK) {
            NDebug.i(NDebug.TAG, "Native Version: " + checkIt[0] + "." + checkIt[1] + "[" + checkIt[2] + "]");
        } else {
            throw new RuntimeException("Native Version ERROR:require min version:" + NATIVE_VERSION + "." + NATIVE_MIN_REVISION_VERSION + " ,current is " + checkIt[0] + "." + checkIt[1] + "[" + checkIt[2] + "]");
        }
    }

    public static boolean isApplicationLegal() {
        // Returns the native security check result directly, with no Java-side handling.
        return nativeCheckSecurity();
    }



	// ---------------------安全验证 接口 END----------------------

    private static native boolean nativeCheckSecurity();

    private static native boolean nativeInit(Context context, String sourceDir, String materialCacheDir);

    private static native boolean nativeCheckDebug(Context context);

    private static native boolean nativeSetMaterialDir(String materialDir);

    private static native boolean nativeSetCustomMaterialDir(String key, String materialDir);

    private static native String nativeGetNativeVersion();


    /**
     * Before ndkInit has stored a context, this falls back to MteApplication's context. It returns
     * null when neither is available.
     */
    public static AssetManager getAssetManager() {
        if (applicationContext == null) {
            if (MteApplication.getInstance() != null && MteApplication.getInstance().getContext() != null) {
                return MteApplication.getInstance().getContext().getAssets();
            }
            return null;
        }
        return applicationContext.getAssets();
    }

    public boolean ndkInit(@Nullable Context context, @Nullable String materialCacheDir) {

        // A null context is only logged, not rejected; applicationContext then keeps whatever an
        // earlier call stored.
        if (context == null) {
            NDebug.e(TAG, "ndkInit error: context is null");
        } else {
            applicationContext = context.getApplicationContext();
        }

        // When the security check fails, the debug check runs and any Throwable from it is
        // discarded, so initialization still continues.
        if (!nativeCheckSecurity()) {
            try {
                nativeCheckDebug(context);
            } catch (Throwable t) {
            }
        }

        boolean result = false;
        // With a null cache directory nativeInit is never called and false is returned, although
        // the context has already been stored.
        if (materialCacheDir != null) {
            try {
                File makeupCacheDirectory = new File(materialCacheDir);
                // The result of mkdirs is ignored, and any exception is printed and swallowed, so
                // a missing directory does not stop initialization.
                if (!makeupCacheDirectory.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    makeupCacheDirectory.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (context == null) {
                return result;
            }
            String apkPath = null;
            PackageManager pm = context.getPackageManager();
            // The APK path comes from PackageManager. If that throws, it falls back to the
            // context's own ApplicationInfo, and if that also throws the method returns false. A
            // null info leaves apkPath null, which is passed on as is.
            try {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                if (info != null)
                    apkPath = info.sourceDir;
            } catch (Exception packageException) {
                try {
                    apkPath = context.getApplicationInfo().sourceDir;
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
            try {
                // An exception from native initialization is reported as false instead of
                // propagating.
                result = nativeInit(context, apkPath, materialCacheDir);
            } catch (Exception initException) {
                initException.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    public boolean setMaterialDir(@Nullable String materialDir) {
        // A null directory throws rather than returning false. The directory is created if absent,
        // the mkdirs result is ignored, and the native result is returned.
        if (materialDir == null)
            throw new RuntimeException("ndkInit error: dir is null");
        File dirExist = new File(materialDir);
        if (!dirExist.exists()) {//不存在 创建
            //noinspection ResultOfMethodCallIgnored
            dirExist.mkdirs();
        }
        return nativeSetMaterialDir(materialDir);
    }

    public boolean setCustomMaterialDir(String key, @Nullable String materialDir) {
        // Same rules as setMaterialDir, with the key passed to native alongside the directory.
        if (materialDir == null)
            throw new RuntimeException("ndkInit error: dir is null");
        File dirExist = new File(materialDir);
        if (!dirExist.exists()) {//不存在 创建
            //noinspection ResultOfMethodCallIgnored
            dirExist.mkdirs();
        }
        return nativeSetCustomMaterialDir(key, materialDir);
    }

    public String getNativeVersion() {
        // Returns the raw "|"-separated string without the parsing or checking done in
        // checkNativeVersion.
        return nativeGetNativeVersion();
    }
}
