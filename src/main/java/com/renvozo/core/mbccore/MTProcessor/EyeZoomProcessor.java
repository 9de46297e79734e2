/*
 * Forwards eye-zoom requests on an image to native code. renderProc works at one given point.
 * autoZoomEye and autoZoomEyeMultiple take face landmark handles and three tuning values. Each
 * operation has an android Bitmap variant and a NativeBitmap variant, which passes the image's
 * native handle instead. The short overloads fill the tuning values from class defaults or from an
 * MteDict, then call the full overload. The full overload checks for null, calls native and logs
 * the elapsed milliseconds. The result is the native boolean, or false when inputs are missing.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class EyeZoomProcessor extends MBCCoreConfigJni {
    /**
     * Defaults for the short overloads, passed in the native order eyesMax, degree, waiwei:
     * DEFAULT_EYEMAX first, then DEFAULT_DEGREE, then DEFAULT_WAIWEI.
     */
    public static final float DEFAULT_DEGREE = 0.2F;
    public static final float DEFAULT_EYEMAX = 0.9F;
    public static final float DEFAULT_WAIWEI = 1.0F;

    /**
     * Returns the native result, or false when bmp is null (logged) or when pt is null (not
     * logged, and native is not called).
     */
    public static boolean renderProc(Bitmap bmp, PointF pt, float power, int type) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
            return ret;
        }
        // The timer starts before pt is checked, but the timing log is written only when native
        // actually ran.
        long begin = System.currentTimeMillis();
        if (!(bmp == null || pt == null)) {
            ret = nativeZoomEye_bitmap(bmp, pt.x, pt.y, power, type);
            long use = System.currentTimeMillis() - begin;
            NDebug.i(NDebug.TAG, "effectcore ZoomEye(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        }
        return ret;
    }

    /**
     * Same as the Bitmap variant, but native receives the handle from nativeInstance() instead of
     * a Java Bitmap.
     */
    public static boolean renderProc(NativeBitmap bmp, PointF pt, float power, int type) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
            return ret;
        }
        long begin = System.currentTimeMillis();
        if (!(bmp == null || pt == null)) {
            ret = nativeZoomEye(bmp.nativeInstance(), pt.x, pt.y, power, type);
            long use = System.currentTimeMillis() - begin;
            NDebug.i(NDebug.TAG, "effectcore ZoomEye(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        }
        return ret;
    }

    /**
     * Shortcut using the class defaults. For example, intensity 0.5 reaches native as 0.5, 0.9,
     * 0.2, 1.0.
     */
    public static boolean autoZoomEye(Bitmap bitmap, InterFacePoint interPoint, FaceData faceData, float intensity) {
        return autoZoomEye(bitmap, interPoint, faceData, intensity, DEFAULT_EYEMAX, DEFAULT_DEGREE, DEFAULT_WAIWEI);
    }

    /**
     * A null interPoint returns false without logging. The faceData handle is read with no null
     * check, so callers must supply it.
     */
    public static boolean autoZoomEye(Bitmap bmp, InterFacePoint interPoint, FaceData faceData, float intensity, float infValue150161, float infValue150162, float infValue150163) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore autoZoomEye bitmap is null.");
            return ret;
        } else if (!(bmp == null || interPoint == null)) {
            long begin = System.currentTimeMillis();
            ret = nativeAutoZoomEye_bitmap(bmp, interPoint.nativeInstance(), faceData.nativeInstance(), intensity, infValue150161, infValue150162, infValue150163);
            long use = System.currentTimeMillis() - begin;
            NDebug.i(NDebug.TAG, "effectcore autoZoomEye(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        }
        return ret;
    }

    /**
     * Reads the three values from mteDict under the keys eyesMax, fdegree and waiweicanshu and
     * passes them in that order, so they reach native as eyesMax, degree and waiwei. A null dict
     * returns false before any work.
     */
    public static boolean autoZoomEye(Bitmap bitmap, InterFacePoint interPoint, FaceData faceData, MteDict mteDict, float intensity) {
        if (mteDict == null) {
            return false;
        }
        // These locals shadow the class constants with the same names, so the class defaults play
        // no part in this overload.
        float DEFAULT_EYEMAX = mteDict.floatValueForKey("eyesMax");
        float DEFAULT_WAIWEI = mteDict.floatValueForKey("fdegree");
        float DEFAULT_DEGREE = mteDict.floatValueForKey("waiweicanshu");
        NDebug.i("info: autoZoomEye params: eyesMax = " + DEFAULT_EYEMAX + "; fdegree = " + DEFAULT_WAIWEI + "; waiweicanshu = " + DEFAULT_DEGREE);
        return autoZoomEye(bitmap, interPoint, faceData, intensity, DEFAULT_EYEMAX, DEFAULT_WAIWEI, DEFAULT_DEGREE);
    }

    /**
     * NativeBitmap shortcut with the same defaults and argument order as the Bitmap one.
     */
    public static boolean autoZoomEye(NativeBitmap bmp, InterFacePoint interPoint, FaceData faceData, float infValue) {
        return autoZoomEye(bmp, interPoint, faceData, infValue, DEFAULT_EYEMAX, DEFAULT_DEGREE, DEFAULT_WAIWEI);
    }

    /**
     * Same guards and logging as the Bitmap form, with the image passed as its native handle.
     */
    public static boolean autoZoomEye(NativeBitmap bmp, InterFacePoint interPoint, FaceData faceData, float infValue150, float infValue150161, float infValue150162, float infValue150163) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore autoZoomEye bitmap is null.");
            return ret;
        } else if (!(bmp == null || interPoint == null)) {
            long begin = System.currentTimeMillis();
            ret = nativeAutoZoomEye(bmp.nativeInstance(), interPoint.nativeInstance(), faceData.nativeInstance(), infValue150, infValue150161, infValue150162, infValue150163);
            long use = System.currentTimeMillis() - begin;
            NDebug.i(NDebug.TAG, "effectcore autoZoomEye(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        }
        return ret;
    }

    /**
     * Same key lookup and argument order as the Bitmap MteDict overload. The three values are
     * logged before the call.
     */
    public static boolean autoZoomEye(NativeBitmap bitmap, InterFacePoint interPoint, FaceData faceData, MteDict mteDict, float infValue) {
        if (mteDict == null) {
            return false;
        }
        float eyeLeftMax = mteDict.floatValueForKey("eyesMax");
        float degree = mteDict.floatValueForKey("fdegree");
        float coeff = mteDict.floatValueForKey("waiweicanshu");
        NDebug.i("info: autoZoomEye params: eyesMax = " + eyeLeftMax + "; fdegree = " + degree + "; waiweicanshu = " + coeff);
        return autoZoomEye(bitmap, interPoint, faceData, infValue, eyeLeftMax, degree, coeff);
    }

    public static boolean autoZoomEyeMultiple(NativeBitmap bmp, InterFacePoint interPoint, FaceData faceData, float infValue) {
        return autoZoomEyeMultiple(bmp, interPoint, faceData, infValue, DEFAULT_EYEMAX, DEFAULT_DEGREE, DEFAULT_WAIWEI);
    }

    /**
     * Same guards and timing as the NativeBitmap autoZoomEye, but it calls the separate native
     * Multiple entry point.
     */
    public static boolean autoZoomEyeMultiple(NativeBitmap bmp, InterFacePoint interPoint, FaceData faceData, float infValue150, float infValue150161, float infValue150162, float infValue150163) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore autoZoomEyeMultiple bitmap is null.");
            return ret;
        } else if (!(bmp == null || interPoint == null)) {
            long begin = System.currentTimeMillis();
            ret = nativeAutoZoomEyeMultiple(bmp.nativeInstance(), interPoint.nativeInstance(), faceData.nativeInstance(), infValue150, infValue150161, infValue150162, infValue150163);
            long use = System.currentTimeMillis() - begin;
            NDebug.i(NDebug.TAG, "effectcore autoZoomEyeMultiple(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        }
        return ret;
    }

    /**
     * The long arguments are handles from nativeInstance(). The float order intensity, eyesMax,
     * degree, waiwei must match what the Java overloads pass.
     */
    private static native boolean nativeAutoZoomEye(long nativeBitmap, long interPoint, long faceData, float intensity, float eyesMax, float degree, float waiwei);

    private static native boolean nativeAutoZoomEyeMultiple(long nativeBitmap, long interPoint, long faceData, float intensity, float eyesMax, float degree, float waiwei);

    private static native boolean nativeAutoZoomEye_bitmap(Bitmap bitmap, long interPoint, long faceData, float intensity, float eyesMax, float degree, float waiwei);

    private static native boolean nativeZoomEye(long nativeBitmap, float x, float y, float power, int type);

    private static native boolean nativeZoomEye_bitmap(Bitmap bitmap, float x, float y, float power, int type);
}
