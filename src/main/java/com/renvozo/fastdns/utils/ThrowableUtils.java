/*
 * Unwraps executor and reflection wrapper exceptions.
 */
package com.renvozo.fastdns.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

public class ThrowableUtils {
    /**
     * 去掉 ExecutionException / InvocationTargetException 的包装，返回真正的异常
     */
    public static Throwable unwrap(Throwable t) {
        // E.g. an ExecutionException wrapping an InvocationTargetException wrapping an IOException
        // yields the IOException; a wrapper with no cause is returned itself, and null returns
        // null.
        while ((t instanceof ExecutionException || t instanceof InvocationTargetException) && t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }
}
