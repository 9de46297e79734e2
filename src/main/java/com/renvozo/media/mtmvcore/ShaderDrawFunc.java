/*
 * Wraps a native shader draw function pointer. DEFAULT holds the pointer returned by
 * GetSampleCFunc.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;

public final class ShaderDrawFunc {
    static {
        NativeLibLoader.loadLibraries();
    }

    public ShaderDrawFunc(long func) {
        mNativeContext = func;
    }

    @Keep
    private long mNativeContext;

    private native static long GetSampleCFunc();

    /**
     * Declared after the static block, so the libraries are loaded before GetSampleCFunc runs in
     * this initializer.
     */
    public final static ShaderDrawFunc DEFAULT = new ShaderDrawFunc(GetSampleCFunc());
}
