/*
 * Fetches the long[] of callback values that the native library supplies, with no processing here.
 */
package com.renvozo.core.mbccore;

public class RegisterMBCFunctionsJni {

    /** 获取mbc回调方法 */
    public static long[] getCallBackFunctions() {
        return nativeGetCallBackFunctions();
    }

    private static native long[] nativeGetCallBackFunctions();
}
