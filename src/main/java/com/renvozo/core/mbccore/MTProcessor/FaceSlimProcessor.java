/*
 * Forwards slim-face warps on an image to native code. renderProc works along one drag from a
 * start point to an end point. autoSlimFace works from face landmark handles and seven tuning
 * values. Each operation has an android Bitmap variant and a NativeBitmap variant. Before calling
 * native, renderProc shortens the drag so neither axis exceeds 0.1. The short autoSlimFace
 * overloads fill the tuning values from class defaults or an MteDict and call the full overload,
 * which calls native and logs elapsed time.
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

public class FaceSlimProcessor extends MBCCoreConfigJni {
    /**
     * Defaults for the seven tuning values. The short overloads pass them in the order outer,
     * middle and inner power, then points 6886, 7084, 7381 and 77, which matches the native
     * parameter order.
     */
    public static final float DEFAULT_POINT_6886 = 0.2f;
    public static final float DEFAULT_POINT_7084 = 0.4f;
    public static final float DEFAULT_POINT_7381 = 0.3f;
    public static final float DEFAULT_POINT_77 = 0.01f;
    public static final float DEFAULT_POWER_INNER = 0.6f;
    public static final float DEFAULT_POWER_MIDDLE = 0.9f;
    public static final float DEFAULT_POWER_OUTER = 1.0f;

    /**
     * Returns the native result, or false when bmp is null (logged) or when either point is null
     * (not logged and not sent to native).
     */
    public static boolean renderProc(Bitmap bmp, PointF ptStart, PointF ptEnd, float power, float radius) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
            return ret;
        }
        long begin = System.currentTimeMillis();
        if (!(bmp == null || ptStart == null || ptEnd == null)) {
            float maxDistance = 0.1f;
            float coeff = 1.0f;
            float deltaX = ptEnd.x - ptStart.x;
            float deltaY = ptEnd.y - ptStart.y;
            float delta = deltaX > 0.0f ? deltaX : -deltaX;
            // Largest absolute component of the drag, used to limit its length
            float maxDelta = deltaY > 0.0f ? deltaY : -deltaY;
            if (delta > maxDelta) {
                maxDelta = delta;
            }
            // Scales both components by the same coeff, so the direction is kept and the longer
            // axis becomes exactly 0.1. Example: start (0.5, 0.5) and end (0.8, 0.6) give deltas
            // 0.3 and 0.1 and coeff 0.1/0.3, so the end sent is about (0.6, 0.533). A drag of 0.05
            // by -0.02, or no drag at all, keeps coeff 1 and the end unchanged. The division
            // happens only when maxDelta is above 0.1, so it is never by zero.
            if (maxDelta > maxDistance) {
                coeff = maxDistance / maxDelta;
            }
            float tempX = (deltaX * coeff) + ptStart.x;
            float tempY = ptStart.y + (deltaY * coeff);
            // Native receives the original start and the clamped end, not ptEnd itself.
            ret = nativeSlimFace_bitmap(bmp, ptStart.x, ptStart.y, tempX, tempY, power, radius);
            long use = System.currentTimeMillis() - begin;
            NDebug.i(NDebug.TAG, "effectcore FaceSlim(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        }
        return ret;
    }

    /**
     * Same clamp and call as the Bitmap variant, with the image passed as its native handle.
     */
    public static boolean renderProc(NativeBitmap bmp, PointF ptStart, PointF ptEnd, float power, float radius) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
            return ret;
        }
        long begin = System.currentTimeMillis();
        if (!(bmp == null || ptStart == null || ptEnd == null)) {
            float maxDistance = 0.1f;
            float coeff = 1.0f;
            float deltaX = ptEnd.x - ptStart.x;
            float deltaY = ptEnd.y - ptStart.y;
            float delta = deltaX > 0.0f ? deltaX : -deltaX;
            // Largest absolute component of the drag, used to limit its length
            float maxDelta = deltaY > 0.0f ? deltaY : -deltaY;
            if (delta > maxDelta) {
                maxDelta = delta;
            }
            if (maxDelta > maxDistance) {
                coeff = maxDistance / maxDelta;
            }
            float tempX = ptStart.x + (deltaX * coeff);
            float tempY = ptStart.y + (deltaY * coeff);
            ret = nativeSlimFace(bmp.nativeInstance(), ptStart.x, ptStart.y, tempX, tempY, power, radius);
            long use = System.currentTimeMillis() - begin;
            NDebug.i(NDebug.TAG, "effectcore FaceSlim(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        }
        return ret;
    }

    /**
     * Shortcut using the defaults. For example, intensity 0.7 reaches native as 0.7, 1.0, 0.9,
     * 0.6, 0.2, 0.4, 0.3, 0.01.
     */
    public static boolean autoSlimFace(Bitmap bitmap, InterFacePoint interPoint, FaceData faceData, float intensity) {
        return autoSlimFace(bitmap, interPoint, faceData, intensity, DEFAULT_POWER_OUTER, DEFAULT_POWER_MIDDLE, DEFAULT_POWER_INNER, DEFAULT_POINT_6886, DEFAULT_POINT_7084, DEFAULT_POINT_7381, DEFAULT_POINT_77);
    }

    /**
     * Only a null bmp returns early. A null faceData or interPoint skips native, but the timing is
     * still logged and the result stays false.
     */
    public static boolean autoSlimFace(Bitmap bmp, InterFacePoint interPoint, FaceData faceData, float intensity, float infValue150161, float infValue150162, float infValue150163, float infValue150164, float infValue150165, float infValue150166, float infValue150167) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore autoSlimFace bitmap is null.");
            return ret;
        }
        long begin = System.currentTimeMillis();
        if (!(bmp == null || faceData == null || interPoint == null)) {
            ret = nativeAutoSlimFace_bitmap(bmp, interPoint.nativeInstance(), faceData.nativeInstance(), intensity, infValue150161, infValue150162, infValue150163, infValue150164, infValue150165, infValue150166, infValue150167);
        }
        long use = System.currentTimeMillis() - begin;
        NDebug.i(NDebug.TAG, "effectcore autoSlimFace(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        return ret;
    }

    /**
     * Reads the seven values from mteDict under the keys powerOut, powerMiddle, powerInner, f6886,
     * f7084, f7381 and f77, in the same order as the defaults. A null dict returns false with no
     * log.
     */
    public static boolean autoSlimFace(Bitmap bitmap, InterFacePoint interPoint, FaceData faceData, MteDict mteDict, float intensity) {
        if (mteDict == null) {
            return false;
        }
        return autoSlimFace(bitmap, interPoint, faceData, intensity, mteDict.floatValueForKey("powerOut"), mteDict.floatValueForKey("powerMiddle"), mteDict.floatValueForKey("powerInner"), mteDict.floatValueForKey("f6886"), mteDict.floatValueForKey("f7084"), mteDict.floatValueForKey("f7381"), mteDict.floatValueForKey("f77"));
    }

    /**
     * NativeBitmap shortcut with the same defaults and argument order.
     */
    public static boolean autoSlimFace(NativeBitmap bmp, InterFacePoint interPoint, FaceData faceData, float intensity) {
        return autoSlimFace(bmp, interPoint, faceData, intensity, DEFAULT_POWER_OUTER, DEFAULT_POWER_MIDDLE, DEFAULT_POWER_INNER, DEFAULT_POINT_6886, DEFAULT_POINT_7084, DEFAULT_POINT_7381, DEFAULT_POINT_77);
    }

    /**
     * Same guards and always-on timing log as the Bitmap form. The parameter names differ, but
     * each position maps onto the same native parameter.
     */
    public static boolean autoSlimFace(NativeBitmap bmp, InterFacePoint interPoint, FaceData faceData, float intensity, float infValue150, float infValue150161, float infValue150162, float infValue150163, float infValue150164, float infValue150165, float infValue150166) {
        boolean ret = false;
        if (bmp == null) {
            NDebug.i(NDebug.TAG, "effectcore autoSlimFace bitmap is null.");
            return ret;
        }
        long begin = System.currentTimeMillis();
        if (!(bmp == null || faceData == null || interPoint == null)) {
            ret = nativeAutoSlimFace(bmp.nativeInstance(), interPoint.nativeInstance(), faceData.nativeInstance(), intensity, infValue150, infValue150161, infValue150162, infValue150163, infValue150164, infValue150165, infValue150166);
        }
        long use = System.currentTimeMillis() - begin;
        NDebug.i(NDebug.TAG, "effectcore autoSlimFace(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + use + " ms");
        return ret;
    }

    /**
     * Same key lookup and order as the Bitmap MteDict overload.
     */
    public static boolean autoSlimFace(NativeBitmap bitmap, InterFacePoint interPoint, FaceData faceData, MteDict mteDict, float intensity) {
        if (mteDict == null) {
            return false;
        }
        return autoSlimFace(bitmap, interPoint, faceData, intensity, mteDict.floatValueForKey("powerOut"), mteDict.floatValueForKey("powerMiddle"), mteDict.floatValueForKey("powerInner"), mteDict.floatValueForKey("f6886"), mteDict.floatValueForKey("f7084"), mteDict.floatValueForKey("f7381"), mteDict.floatValueForKey("f77"));
    }

    private static native boolean nativeAutoSlimFace(long nativeBitmap, long interPoint, long faceData, float intensity, float powerOuter, float powerMiddle, float powerInner, float point6886, float point7084, float point7381, float point77);

    private static native boolean nativeAutoSlimFace_bitmap(Bitmap bitmap, int interPoint, long faceData, float intensity, float powerOuter, float powerMiddle, float powerInner, float point6886, float point7084, float point7381, float point77);

    private static native boolean nativeAutoSlimFace_bitmap(Bitmap bitmap, long interPoint, long faceData, float intensity, float powerOuter, float powerMiddle, float powerInner, float point6886, float point7084, float point7381, float point77);

    private static native boolean nativeSlimFace(long nativeBitmap, float startX, float startY, float endX, float endY, float power, float radius);

    private static native boolean nativeSlimFace_bitmap(Bitmap bitmap, float startX, float startY, float endX, float endY, float power, float radius);
}
