/*
 * Computes a signature string in the native MtlabSign library and strips whitespace from it. The
 * static initializer loads the library once, when the class is first used. Both public
 * getSignResult overloads turn the time into a decimal string, call the native getSign, and pass
 * its result through stringFormat.
 */
package com.renvozo.mtlab.hmacsha;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;

import java.util.regex.Pattern;

public class HmacSHA1Sign {
    static {
        // A load failure is only logged, so the class still initializes and the first getSign call
        // then fails with UnsatisfiedLinkError.
        try {
            Context context = MteApplication.getInstance().getContext();
            if (context != null) {
                // With a context the library is loaded through ReLinker; without one, LoadSTLLib loads
                // it directly.
                ReLinker.force().loadLibrary(MteApplication.getInstance().getContext(), "MtlabSign");
            } else {
                LoadSTLLib();
            }
        } catch (Throwable e) {
            Log.e("HmacSHA1Sign", "载入库失败" + e.getMessage());
        }
    }

    /**
     * Loads the C++ runtime that matches the device's primary ABI (armeabi-v7a or arm64-v8a)
     * before MtlabSign; any other ABI is logged, and MtlabSign is still loaded.
     */
    static private void LoadSTLLib() {
        String abi = "";
        // Below API 21 only CPU_ABI exists; from API 21 on, SUPPORTED_ABIS[0] is the preferred
        // ABI.
        if (Build.VERSION.SDK_INT < 21) {
            abi = Build.CPU_ABI;
        } else {
            abi = Build.SUPPORTED_ABIS[0];
        }
        if (abi.equals("armeabi-v7a")) {
            System.loadLibrary("gnustl_shared");
        } else if (abi.equals("arm64-v8a")) {
            System.loadLibrary("c++_shared");
        } else {
            Log.e("HmacSHA1Sign", "当前abi=" + abi);
        }
        System.loadLibrary("MtlabSign");
    }

    private HmacSHA1Sign() {
    }

    private static native String getSign(String baidu, String key, String secret, String time);

    public static String getSignResult(String key, String secret, long time) {
        // Passes null as the first native argument; a time of 12345 is sent as the string "12345".
        return stringFormat(getSign(null, key, secret, time + ""));
    }

    public static String getSignResult(String baidu, String key, String secret, long time) {
        return stringFormat(getSign(baidu, key, secret, time + ""));
    }

    /**
     * Removes every whitespace character, tabs and line breaks included; a null native result
     * becomes an empty string.
     */
    private static String stringFormat(String s) {
        if (s != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            java.util.regex.Matcher m = p.matcher(s);
            return m.replaceAll("");
        }
        return "";
    }
}
