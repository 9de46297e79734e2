/*
 * Java entry points that run native spot removal on the pixels marked by a mask, for either an
 * Android Bitmap or a NativeBitmap, which is passed to native code by its handle. There are two
 * families. removeSpots takes search radii, an intensity and a pass count. removeSpots2 takes
 * patch, lookup and blend settings. Short overloads fill in defaults from the constants and
 * forward to the full overload. The full overload rejects a null image, times the native call,
 * logs the size and elapsed milliseconds, and returns the native result. autoRemoveSpots2 works
 * from detected face data instead of a caller-drawn mask and needs at least one face.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * @Description: 祛痘算法
 */

public class RemoveSpotsProcessor extends MBCCoreConfigJni {

    /**===============祛斑相关默认参数==============*/
    public static final int DEFAULT_REMOVESPOT_OTHERSEARCH = 20;
    /**
     * This group of defaults feeds only the short removeSpots2 overloads, one constant per native
     * parameter, in the same order as the native signature.
     */
    public static final boolean DEFAULT_LARGE_PATCH = true;
    public static final int DEFAULT_PATCH_SIZE = 5;
    public static final int DEFAULT_SAMPLE_RADIUS = 20;
    public static final int DEFAULT_LOOKUP_SIZE = 22;
    public static final float DEFAULT_LEVEL_RATE = 1.0f;
    /**
     * Sent as the lookupIncrement argument, which the native declaration receives in its
     * lookupDecrement slot.
     */
    public static final int DEFAULT_LOOKUP_INCREMENT = 2;
    public static final int DEFAULT_BLEND_SCALES = 10;
    public static final float DEFAULT_BLEND_THRESHOLD = 0.5f;
    public static final float DEFAULT_BLEND_DECAY = 0.02f;
    public static final int DEFAULT_BLEND_SIZE = 10;
    public static final boolean DEFAULT_BLEND_OUTER = true;

    /**===============去斑相关默认参数==============*/
    public static final int DEFAULT_REMOVESPOT_FIRSTSEARCH = 150;//先进行一次大范围查找
    /**
     * The short removeSpots overloads pass this value as the intensity argument, not as a radius.
     */
    public static final int MAX_SAMPLE_RADIUS = 20;
    /**
     * The short removeSpots overloads pass this value as maxPass.
     */
    public static final int MAX_PASS = 6;

    /**去痘/去痘毛**/
    private static native boolean nativeRemoveSpots_bitmap(Bitmap originBmp, Bitmap maskBmp, int firstSearchRadius, int otherSearchRadius, int intensity, int maxPass);
    /**
     * Same work as the Bitmap variant, but the image is identified by a NativeBitmap handle.
     */
    private static native boolean nativeRemoveSpots(long nativeInstance, Bitmap maskBmp, int firstSearchRadius, int otherSearchRadius, int intensity, int maxPass);
    /**
     * Native form of removeSpots2 for a NativeBitmap handle; removeSpots2 forwards its thirteen
     * values in this order.
     */
    private static native boolean nativeRemoveSpots2(long origin, Bitmap bitmap_mask, boolean largePatch, int smallPatchSize, int sampleRadius, int lookupSize, float levelrate, int lookupDecrement, int blendScales, float blendThreshold, float blendDecay, int blendSize, boolean blendOuter);
    private static native boolean nativeRemoveSpots2_bitmap(Bitmap originBmp, Bitmap bitmap_mask, boolean largePatch, int smallPatchSize, int sampleRadius, int lookupSize, float levelrate, int lookupDecrement, int blendScales, float blendThreshold, float blendDecay, int blendSize, boolean blendOuter);
    /**
     * @Description 去痘去必
     * @param originBmp
     * @param maskBmp
     */
    public static boolean removeSpots(final Bitmap originBmp, Bitmap maskBmp, int firstSearchRadius, int otherSearchRadius) {
        // Forwards with intensity 20 (MAX_SAMPLE_RADIUS) and maxPass 6 (MAX_PASS).
        return removeSpots(originBmp, maskBmp, firstSearchRadius, otherSearchRadius, MAX_SAMPLE_RADIUS, MAX_PASS);
    }
    public static boolean removeSpots(final Bitmap originBmp, Bitmap maskBmp, int firstSearchRadius, int otherSearchRadius, int intensity,
                                      int maxPass) {
        // The early return comes before timing, so the log line below can read the width and
        // height without a null check.
        if (originBmp == null) {
            NDebug.i(NDebug.TAG,"effectcore removeSpots bitmap is null.");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = false;
        // A null mask skips the native call, but the timing log still runs and false is returned.
        if (originBmp != null && maskBmp != null) {
            result = nativeRemoveSpots_bitmap(originBmp, maskBmp, firstSearchRadius, otherSearchRadius, intensity, maxPass);
        }
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore removeSpots(" + originBmp.getWidth() + "*" + originBmp.getHeight() + ") use" + (end - start) + " ms");
        return result;
    }
    public static boolean removeSpots(NativeBitmap origin, Bitmap mask, int firstSearchRadius, int otherSearchRadius) {
        // Same defaults as the Bitmap form: intensity 20, maxPass 6.
        return removeSpots(origin, mask, firstSearchRadius, otherSearchRadius, MAX_SAMPLE_RADIUS, MAX_PASS);
    }
    public static boolean removeSpots(NativeBitmap origin, Bitmap mask, int firstSearchRadius, int otherSearchRadius, int intensity,
                                      int maxPass) {
        if (origin == null) {
            NDebug.i(NDebug.TAG,"effectcore removeSpots bitmap is null.");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = false;
        // Only the NativeBitmap's handle crosses into native code.
        if (origin != null && mask != null) {
            result = nativeRemoveSpots(origin.nativeInstance(), mask, firstSearchRadius, otherSearchRadius, intensity, maxPass);
        }
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore removeSpots(" + origin.getWidth() + "*" + origin.getHeight() + ") use" + (end - start) + " ms");
        return result;
    }

    public static boolean removeSpots2(Bitmap origin, Bitmap mask) {
        // Forwards with large patches on, patch size 5, sample radius 20, lookup size 22, level
        // rate 1.0, lookup step 2, 10 blend scales, blend threshold 0.5, decay 0.02, blend size 10
        // and outer blending on.
        return removeSpots2(origin, mask, DEFAULT_LARGE_PATCH, DEFAULT_PATCH_SIZE, DEFAULT_SAMPLE_RADIUS, DEFAULT_LOOKUP_SIZE, DEFAULT_LEVEL_RATE, DEFAULT_LOOKUP_INCREMENT,DEFAULT_BLEND_SCALES,DEFAULT_BLEND_THRESHOLD,DEFAULT_BLEND_DECAY,DEFAULT_BLEND_SIZE,DEFAULT_BLEND_OUTER);
    }
    public static boolean removeSpots2(Bitmap origin, Bitmap mask, boolean largePatch, int smallPatchSize, int sampleRadius, int lookupSize, float levelRate, int lookupIncrement, int blendScales, float blendThreshold, float blendDecay, int blendSize,boolean blendOuter) {
        if (origin == null) {
            NDebug.i(NDebug.TAG,"effectcore removeSpots2 bitmap is null.");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = false;
        // As in removeSpots, a null mask yields false after the call is skipped.
        if (origin != null && mask != null) {
            result = nativeRemoveSpots2_bitmap(origin, mask, largePatch, smallPatchSize, sampleRadius, lookupSize, levelRate, lookupIncrement, blendScales, blendThreshold, blendDecay,blendSize,blendOuter);
        }
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore removeSpots2(" + origin.getWidth() + "*" + origin.getHeight() + ") use" + (end - start) + " ms");
        return result;
    }
    public static boolean removeSpots2(NativeBitmap origin, Bitmap mask) {
        return removeSpots2(origin, mask, DEFAULT_LARGE_PATCH, DEFAULT_PATCH_SIZE, DEFAULT_SAMPLE_RADIUS, DEFAULT_LOOKUP_SIZE, DEFAULT_LEVEL_RATE, DEFAULT_LOOKUP_INCREMENT, DEFAULT_BLEND_SCALES, DEFAULT_BLEND_THRESHOLD, DEFAULT_BLEND_DECAY, DEFAULT_BLEND_SIZE, DEFAULT_BLEND_OUTER);
    }
    public static boolean removeSpots2(NativeBitmap origin, Bitmap mask, boolean largePatch, int smallPatchSize, int sampleRadius, int lookupSize, float levelRate, int lookupIncrement, int blendScales, float blendThreshold, float blendDecay, int blendSize,boolean blendOuter) {
        if (origin == null) {
            NDebug.i(NDebug.TAG,"effectcore removeSpots2 bitmap is null.");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = false;
        if (origin != null && mask != null) {
            // The NativeBitmap handle replaces the Bitmap. All other arguments pass through
            // unchanged.
            result = nativeRemoveSpots2(origin.nativeInstance(), mask, largePatch, smallPatchSize, sampleRadius, lookupSize, levelRate, lookupIncrement, blendScales, blendThreshold, blendDecay,blendSize,blendOuter);
        }
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore removeSpots2(" + origin.getWidth() + "*" + origin.getHeight() + ") use" + (end - start) + " ms");
        return result;
    }

/**======================以下为自动查找痘痘或痘印接口===================**/
    private static native boolean nativeAutoRemoveSpots2(long origin, long originBmp, long maskBmp, boolean[] flags, long faceData, long pointAlgorithm, boolean slimMode, boolean needDark, boolean darkOnly, float blurPersent, float sharpPersent, boolean useSeg);
    /**
     * Defaults: slimMode on, needDark and darkOnly off, blur and sharpen amounts both 0.001.
     */
    public static boolean autoRemoveSpots2(NativeBitmap origin, NativeBitmap originBmp, NativeBitmap maskBmp, boolean[] flags, FaceData faceData, InterFacePoint pointAlgorithm, boolean useSeg){
        return autoRemoveSpots2(origin, originBmp, maskBmp, flags, faceData, pointAlgorithm, true, false, false, 0.001f, 0.001f, useSeg);
    }
    /**
     * Keeps the caller's mode flags but still fixes blur and sharpen at 0.001.
     */
    public static boolean autoRemoveSpots2(NativeBitmap origin, NativeBitmap originBmp, NativeBitmap maskBmp, boolean[] flags, FaceData faceData, InterFacePoint pointAlgorithm, boolean slimMode, boolean needDark, boolean darkOnly, boolean useSeg){
        return autoRemoveSpots2(origin, originBmp, maskBmp, flags, faceData, pointAlgorithm, slimMode, needDark, darkOnly, 0.001f, 0.001f, useSeg);
    }
    public static boolean autoRemoveSpots2(NativeBitmap origin, NativeBitmap originBmp, NativeBitmap maskBmp, boolean[] flags, FaceData faceData, InterFacePoint pointAlgorithm, boolean slimMode, boolean needDark, boolean darkOnly, float blurPersent, float sharpPersent, boolean useSeg){
        if (origin == null) {
            NDebug.i(NDebug.TAG,"effectcore autoRemoveSpots2 bitmap is null.");
            return false;
        }
        boolean success = false;
        long startTime = System.currentTimeMillis();
        // With no face data or zero faces, the native call is skipped, false is returned and the
        // timing is still logged.
        if (origin != null && faceData != null && faceData.getFaceCount()>0) {
            // When no point algorithm is given, a new one is created and run on this image and
            // face data before the native call. This instance stays local and is not handed back
            // to the caller.
            if(pointAlgorithm == null) {
                pointAlgorithm = new InterFacePoint();
                pointAlgorithm.run(origin, faceData);
            }
            // originBmp and maskBmp are optional: a null one is sent as handle 0L. The flags array
            // is passed as is.
            success = nativeAutoRemoveSpots2(origin.nativeInstance(), originBmp != null ? originBmp.nativeInstance() : 0L, maskBmp != null ? maskBmp.nativeInstance() : 0L, flags, faceData.nativeInstance(), pointAlgorithm.nativeInstance(), slimMode, needDark, darkOnly, blurPersent, sharpPersent, useSeg);
        }
        long endTime = System.currentTimeMillis();
        NDebug.e(NDebug.TAG, "effectcore autoRemoveSpots(" + origin.getWidth() + "*" + origin.getHeight() + ") use" + (endTime - startTime) + " ms");
        return success;
    }
/**======================以上为自动查找痘痘或痘印接口===================**/
}
