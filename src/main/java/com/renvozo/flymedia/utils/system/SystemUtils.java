/*
 * Exposes the running platform level as ready-made boolean flags, each computed once when the
 * class is initialised, plus a checked exception type for utility failures.
 */
package com.renvozo.flymedia.utils.system;

import android.os.Build;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SystemUtils {
    // Each flag is true when SDK_INT is at or above its threshold, so a newer device sees every
    // earlier flag as true as well.
    public static final boolean hasEclair = android.os.Build.VERSION.SDK_INT >= 5;
    public static final boolean hasFroyo = android.os.Build.VERSION.SDK_INT >= 8;
    public static final boolean hasGingerbread = android.os.Build.VERSION.SDK_INT >= 9;
    public static final boolean hasHoneycomb = android.os.Build.VERSION.SDK_INT >= 11;
    public static final boolean hasIceCreamSandwich = android.os.Build.VERSION.SDK_INT >= 14;
    public static final boolean hasJellyBeanMr2 = android.os.Build.VERSION.SDK_INT >= 18;
    public static final boolean hasKitKat = android.os.Build.VERSION.SDK_INT >= 19;
    public static final boolean hasLollipop = Build.VERSION.SDK_INT >= 21;

    public static class SystemUtilsException extends Exception {
        private static final long serialVersionUID = -7256483361095147596L;

        public SystemUtilsException() {
        }

        public SystemUtilsException(Throwable throwable) {
            super(throwable);
        }
    }

}
