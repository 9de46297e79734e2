/*
 * Sets up the native effects library: each ndkInit overload gets the app's AssetManager and
 * installed APK path, makes sure the temp directory exists, and hands them to a native init call.
 * Before that, both overloads run the native security check and, when it reports false, a native
 * debug check whose errors are ignored. Because the class extends NativeBaseClass, the shared
 * libraries are loaded by that class's static initializer before any native method here runs. One
 * shared object comes from instance(), and setMaterialDir, getNativeVersion and isApplicationLegal
 * forward to native code.
 */
package com.renvozo.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.renvozo.core.types.NDebug;

import java.io.File;

public class JNIConfig extends NativeBaseClass {

    private static final String TAG = "JNIConfig";
    /**
     * Must equal the first '|'-separated field of the native version string in checkNativeVersion.
     */
    public static final String NATIVE_VERSION = "1.1";
    /**
     * Parsed as an integer and compared as a lower bound on the second field of the native version
     * string.
     */
    public static final String NATIVE_MIN_REVISION_VERSION = "1";
    /**
     * Set only by instance(), on its first call.
     */
    private static JNIConfig makeupJNIConfig = null;

    private static native boolean nInit(Context context, AssetManager mgr, String apkPath, String tempPath);

    private static native boolean nInit2(Context context, AssetManager mgr, String apkPath, String tempPath, boolean materialFlag);

    private static native boolean nCheckDebug(Context context);

    private static native boolean nCheckSecurity();

    private static native boolean nSetMaterialDir(String materialDir);

    private static native String nGetNativeVersion();

    // 获取nativeVersion
    public String getNativeVersion() {
        return nGetNativeVersion();
    }

    public boolean ndkInit(Context context, String tempPath) {
        AssetManager assetManager = null;
        if (context == null) {
            NDebug.e(TAG, "ndkInit error: context is null");
        } else {
            assetManager = context.getAssets();
        }
        // A false security result triggers the debug check; any Throwable from it, including a
        // link error, is swallowed so initialization goes on.
        if (!nCheckSecurity())
            try {
                nCheckDebug(context);
            } catch (Throwable e) {
            }

        // A null tempPath or context returns false without calling native init.
        if (tempPath != null && context != null) {
            // create temp directory
            try {
                // Directory creation failures are only printed; native init is still attempted
                // with this path.
                File mp = new File(tempPath);
                if (!mp.exists()) {
                    mp.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String apk = null;
            PackageManager pm = context.getPackageManager();
            ApplicationInfo pai;
            try {
                // Flags 0 ask for basic info only; sourceDir is the installed APK path given to
                // native code, left null if no info comes back.
                pai = pm.getApplicationInfo(context.getPackageName(), 0);
                if (pai != null) {
                    apk = pai.sourceDir;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            boolean b = false;
            // Exceptions from native init are printed and reported as false; Errors are not caught
            // and reach the caller.
            try {
                b = nInit(context, assetManager, apk, tempPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        } else {
            return false;
        }

    }

    /**
     * Unlike the first overload, a null tempPath or a missing package throws, a null context
     * returns false only after the directory is made, and materialFlag goes to nInit2.
     */
    public boolean ndkInit(Context context, String tempPath, boolean materialFlag) {
        AssetManager assetManager = null;
        if (context == null) {
            NDebug.e(TAG, "ndkInit error: context is null");
        } else {
            assetManager = context.getAssets();
        }

        if (!nCheckSecurity())
            try {
                nCheckDebug(context);
            } catch (Throwable e) {
            }

        if (tempPath != null) {
            // create temp directory
            File mp = new File(tempPath);
            if (!mp.exists()) {
                mp.mkdirs();
            }

            if (context == null) {
                return false;
            }
            String apk = null;
            PackageManager pm = context.getPackageManager();
            ApplicationInfo pai;
            try {
                pai = pm.getApplicationInfo(context.getPackageName(), 0);
                if (pai != null) {
                    apk = pai.sourceDir;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("Unable to locate assets, aborting...");
            }

            boolean b = false;
            try {
                b = nInit2(context, assetManager, apk, tempPath, materialFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        } else {
            throw new RuntimeException("ndkInit error: tempPath is null");
        }
    }

    /**
     * Creates the shared object on first call and returns that same object on later calls.
     */
    public static JNIConfig instance() {
        if (makeupJNIConfig == null) {
            makeupJNIConfig = new JNIConfig();
        }
        return makeupJNIConfig;
    }

    // 获取应用的AssetManager
    public static AssetManager getAssetManager() {
        // Uses the context held by MteApplication, not one passed by the caller.
        return MteApplication.getInstance().getContext().getAssets();
    }

    // 设置素材目录，不存在时创建
    public boolean setMaterialDir(String tempPath) {
        // A null path throws before any native call; otherwise the result is whatever the native
        // setter returns.
        if (tempPath != null) {
            // create temp directory
            File mp = new File(tempPath);
            if (!mp.exists()) {
                mp.mkdirs();
            }
        } else {
            throw new RuntimeException("ndkInit error: dir is null");
        }
        return nSetMaterialDir(tempPath);
    }

    static private void checkNativeVersion() {
        // Expects at least three fields, e.g. "1.1|3|abc" passes (3 ≥ 1) and logs "Native Version:
        // 1.1.3[abc]", while "1.0|5|x" throws; fewer fields or a non-numeric revision raise their
        // own exceptions.
        String[] strVer = nGetNativeVersion().split("\\|");
        boolean bSucc = false;
        if (strVer[0].equals(NATIVE_VERSION) && Integer.parseInt(strVer[1]) >= Integer.parseInt(NATIVE_MIN_REVISION_VERSION)) {
            bSucc = true;
        }
        if (bSucc) {
            NDebug.i(NDebug.TAG, "Native Version: " + strVer[0] + "." + strVer[1] + "[" + strVer[2] + "]");
        } else {
            throw new RuntimeException("Native Version ERROR:require min version:"
                    + NATIVE_VERSION + "." + NATIVE_MIN_REVISION_VERSION
                    + " ,current is " + strVer[0] + "." + strVer[1] + "[" + strVer[2] + "]");
        }
    }

    /**
     * Returns the native security check result directly, with no debug check.
     */
    public static boolean isApplicationLegal() {
        return nCheckSecurity();
    }
}
