/*
 * Null-aware equality: two nulls are equal, otherwise the result is a.equals(b).
 */
package com.renvozo.library.analytics.sdk.utils;

public class ObjectUtils {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
