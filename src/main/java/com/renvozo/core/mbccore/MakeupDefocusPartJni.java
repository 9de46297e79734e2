/*
 * Holds one native handle for a defocus effect: it is created in the constructor, or again by
 * createInstance after destroyInstance, configured from a JSON file, given face data and a body
 * mask, and drawn per frame on a texture id. Every method passes the handle it holds at that
 * moment straight to native code, and finalize destroys it.
 */
package com.renvozo.core.mbccore;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 魔颜的虚化对
 */
public class MakeupDefocusPartJni {

    /**
     * Native handle; 0 means none is held, which createInstance and destroyInstance both test.
     */
    private long mNativeInstance = 0;  //native指针

    public MakeupDefocusPartJni() {
        mNativeInstance = nCreateInstance();
    }

    private static native long nCreateInstance();

    private static native void nDestroyInstance(long nativeInstance);

    private static native boolean nReadConfig(long nativeInstance, String jsonFileName);

    private static native int nDrawFrame(long nativeInstance, int faceID, int nWidth, int nHeight, int nImageTextureId, int nHasPerson, int nHasMouth, float d_range);

    private static native void nSetFaceData(long mNativeInstance, int face_deepth_need, float[] faceData);

    private static native void nSetBodyMask(long mNativeInstance, ByteBuffer mask_value, int w, int h, int channel, int bytes);

    /**
     * Creates a handle only when none is held, so repeated calls return the same handle; after
     * destroyInstance, a call makes a new one.
     */
    public long createInstance() {
        if (mNativeInstance == 0) {
            mNativeInstance = nCreateInstance();
        }
        return mNativeInstance;
    }

    /**
     * The handle is reset to 0 here, so a later call from finalize does nothing.
     */
    public void destroyInstance() {
        if (mNativeInstance != 0) {
            nDestroyInstance(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    public boolean readConfig(String jsonFileName) {
        return nReadConfig(mNativeInstance, jsonFileName);
    }

    public int drawFrame(int faceID, int nWidth, int nHeight, int nImageTextureId, int nHasPersonDraw, int nHasMouth, float d_mRange) {
        // Logs through Log.e on every call, that is once per drawn frame.
        Log.e("dev1", "MakeupDefocusPartJni drawFrame.");
        return nDrawFrame(mNativeInstance, faceID, nWidth, nHeight, nImageTextureId, nHasPersonDraw, nHasMouth, d_mRange);
    }

    public void setFaceData(int facesNumNeed, float[] faceData_buf) {
        nSetFaceData(mNativeInstance, facesNumNeed, faceData_buf);
    }

    public void setBodyMask(ByteBuffer maskData, int w, int h, int channel, int bytes) {
        nSetBodyMask(mNativeInstance, maskData, w, h, channel, bytes);
    }

    @Override
    protected void finalize() {
        destroyInstance();
    }
}
