/*
 * Loads a native library from a settable absolute path; the path must be set before load is
 * called.
 */
package com.renvozo.mtlab.hmacsha;

public class SoPathUtils {

    private static String soPath = "";

    public static void load() {
        System.load(soPath);
    }

    public static void setSoPath(String soPath) {
        SoPathUtils.soPath = soPath;
    }
}
