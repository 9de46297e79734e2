/*
 * Java handle for a native object. The constructor passes a pointer to native_setup, and the
 * static block loads the library and runs native_init before any instance exists. finalize throws
 * unless released has been set to true.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;

public class BaseTailFactory {
    @Keep
    protected long mNativeContext;
    protected boolean released = false;

    protected BaseTailFactory(long ptr) {
        native_setup(ptr);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            throw new RuntimeException("BaseTailFactory native res leak, please call func `release`");
        }
        super.finalize();
    }

    private native void native_finalize();

    private static native void native_init();

    private native void native_setup(long ptr);

    static {
        NativeLibLoader.load();
        native_init();
    }
}
