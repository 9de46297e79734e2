/*
 * Holds a native subtitle handle in mNativeContext and forwards text, color, alpha, scale,
 * rotation, position, timing and visibility settings straight to native methods. The static
 * initializer loads the libraries and runs native_init before any native call. native_setup takes
 * the text, font, start time and duration. finalize treats an instance whose mReleased is still
 * false as leaked and throws.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;

public class MTSubtitle {

    protected boolean mReleased;

    @Keep
    private long mNativeContext;

    static {
        // Library loading comes first because native_init is itself a native method that needs the
        // libraries linked.
        NativeLibLoader.loadLibraries();
        native_init();
    }

    private native void native_setup(
            String text, String font, long start_time, long duration);

    private native void native_finalize();

    private native void native_cleanup();

    private static native void native_init();

    public native void setAlpha(float alpha);

    public native float getWidth();

    public native float getHeight();

    public native void setTextAlphaPremultiplied(boolean premultiplied);

    public native void setTextUseColor(boolean use_color);

    public native void setTextColor(int r, int g, int b);

    public native void setFlip(int flip);

    public native void setStartPos(long start_pos_int_ms);

    public native void setDuration(long duration_in_ms);

    public native void setTextWidthAndHeight(int width, int height);

    public native void setScaleType(int scale_type);

    public native void setScale(float scale_x, float scale_y);

    public native void setScale(float scale);

    public native void setRotateAngle(float angle);

    public native void updateText(String text);

    public native void updateText(String text, int duration, int start_pos);

    public native void setCenter(float x, float y);

    public native void setVisible(boolean visible);

    public native void recycle();

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            throw new RuntimeException(
                    "MTSubtitle native res leak, please call func `release`");
        }
        super.finalize();
    }

}
