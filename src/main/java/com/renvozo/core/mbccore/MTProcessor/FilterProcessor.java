/*
 * Applies filters to an image through native code, either by numeric id with optional face data or
 * from a LUT file path, each with an alpha value. The Bitmap and NativeBitmap variants make the
 * same checks. The short overloads pass a randomId of 1 and, when omitted, no face data. Each path
 * returns the native boolean, or false for a null image (or a null LUT path), and logs the elapsed
 * time after native runs.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class FilterProcessor extends MBCCoreConfigJni {
    /**
     * Equals the literal 1 that the short renderProc overloads pass as randomId.
     */
    public static final int DEFAULT_RANDOM_ID = 1;
    protected static final float DEFAULT_ALPHA = 1.0f;
    public static final int STATE_RENDER_FAILED = 0;
    public static final int STATE_RENDER_OK = 1;
    public static final int STATE_RENDER_UPDATE = -1;
    protected static String asset_sucai_path = "style";

    public static boolean renderProc(Bitmap bmp, int id, float alpha) {
        return renderProc(bmp, null, id, alpha, 1);
    }

    /**
     * faceData is optional: null is sent to native as handle 0. Example: renderProc(bmp, 3, 0.8f)
     * becomes nativeRenderBitmap(bmp, 0, 3, 1, 0.8f). Native takes randomId before alpha, the
     * reverse of this signature.
     */
    public static boolean renderProc(Bitmap bmp, FaceData faceData, int id, float alpha, int randomId) {
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
            return false;
        }
        long begin = System.currentTimeMillis();
        boolean ret = nativeRenderBitmap(bmp, faceData == null ? 0L : faceData.nativeInstance(), id, randomId, alpha);
        long use = System.currentTimeMillis() - begin;
        NDebug.i(NDebug.TAG, "effectcore FilterProcessor(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        return ret;
    }

    /**
     * Both bmp and lutPath must be non-null. If either is missing, it logs one shared message and
     * returns false without calling native.
     */
    public static boolean renderLutProc(Bitmap bmp, String lutPath, float alpha) {
        if (bmp == null || lutPath == null) {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap or lut is null.");
            return false;
        }
        long begin = System.currentTimeMillis();
        boolean ret = nativeRenderBitmapLut(bmp, lutPath, alpha);
        long use = System.currentTimeMillis() - begin;
        NDebug.i(NDebug.TAG, "effectcore FilterProcessor(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        return ret;
    }

    public static boolean renderProc(NativeBitmap bmp, int id, float alpha) {
        return renderProc(bmp, null, id, alpha, 1);
    }

    /**
     * Face-aware NativeBitmap shortcut with randomId 1.
     */
    public static boolean renderProc(NativeBitmap bmp, FaceData faceData, int id, float alpha) {
        return renderProc(bmp, faceData, id, alpha, 1);
    }

    /**
     * Same as the Bitmap form, but passes the image's native handle. A null faceData again becomes
     * 0.
     */
    public static boolean renderProc(NativeBitmap bmp, FaceData faceData, int id, float alpha, int randomId) {
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
            return false;
        }
        long begin = System.currentTimeMillis();
        boolean ret = nativeRenderNativeBitmap(bmp.nativeInstance(), faceData == null ? 0L : faceData.nativeInstance(), id, randomId, alpha);
        long use = System.currentTimeMillis() - begin;
        NDebug.i(NDebug.TAG, "effectcore FilterProcessor(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        return ret;
    }

    /**
     * Same checks as the Bitmap LUT form, with the image passed as its native handle.
     */
    public static boolean renderLutProc(NativeBitmap bmp, String lutPath, float alpha) {
        if (bmp == null || lutPath == null) {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap or lut is null.");
            return false;
        }
        long begin = System.currentTimeMillis();
        boolean ret = nativeRenderNativeBitmapLut(bmp.nativeInstance(), lutPath, alpha);
        long use = System.currentTimeMillis() - begin;
        NDebug.i(NDebug.TAG, "effectcore FilterProcessor(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        return ret;
    }

    private static native boolean nativeRenderBitmap(Bitmap bitmap, long faceData, int id, int randomId, float alpha);

    private static native boolean nativeRenderBitmapLut(Bitmap bitmap, String lutPath, float alpha);

    private static native boolean nativeRenderNativeBitmap(long nativeBitmap, long faceData, int id, int randomId, float alpha);

    private static native boolean nativeRenderNativeBitmapLut(long nativeBitmap, String lutPath, float alpha);
}
