/*
 * Bridges hair and background drawing to native code by turning Java objects into native handles
 * and MteDict settings into positional float arrays. Both draw overloads null-check seven inputs,
 * flatten the config with changeDictToFloatArray and pass the handles plus that array to
 * nativeDraw. DrawBackground builds its array with changeBackgroundDictToFloatArray and reads slot
 * 0 as a mode flag. With 0 it calls the four-argument native overload; with 1 it also needs a path
 * array from changeBackgroundDictToStringArray. OneMaskToThreeMask passes one source mask handle
 * and three destination mask handles to native code.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;

public class MteHairDrawProcessor extends MBCCoreConfigJni {

    /**
     * The two nativeDraw overloads differ only in whether the source image arrives as a Bitmap
     * object or as a long handle; both take the same 35-slot float layout.
     */
    private static native boolean nativeDraw(Bitmap srcBmp, long faceDataInstance, long pointsDataInstance, long srcMask, long dstMask, long hairMask, float[] floatArray);

    private static native boolean nativeDraw(long srcBmpInstance, long faceDataInstance, long pointsDataInstance, long srcMask, long dstMask, long hairMask, float[] floatArray);

    /**
     * Used for the plain background mode, when slot 0 of the float array is 0 and no file paths
     * are needed.
     */
    private static native boolean nativeDrawBackground(long srcBmpInstance, long backgroundMaskInstance, long backgroundMaskInstance1, float[] floatArray);

    /**
     * Used for the flower-box mode, with a five-float array led by 1 and a path array whose slot 0
     * holds the mask path.
     */
    private static native boolean nativeDrawBackground(long srcBmpInstance, long backgroundMaskInstance, long backgroundMaskInstance1, float[] floatArray, String[] masks);

    private static native boolean nativeOneMaskToThreeMask(long srcMaskInstance, long dstMaskInstance, long dst2MaskInstance, long dst3MaskInstance);

    /**
     * All seven arguments must be non-null; if any is null, this returns false before the dict is
     * read.
     */
    public static boolean draw(Bitmap srcBmp, FaceData faceInstance, InterFacePoint pointsInstance, NativeBitmap srcMask, NativeBitmap dstMask, NativeBitmap hairMask, MteDict config) {
        if (srcBmp == null || faceInstance == null || pointsInstance == null || srcMask == null || dstMask == null || hairMask == null || config == null) {
            return false;
        }
        // A dict with fewer than 35 entries yields null here, so the method returns false without
        // calling native code.
        float[] paramArr = changeDictToFloatArray(config);
        if (paramArr == null) {
            return false;
        }
        return nativeDraw(srcBmp, faceInstance.nativeInstance(), pointsInstance.nativeInstance(), srcMask.nativeInstance(), dstMask.nativeInstance(), hairMask.nativeInstance(), paramArr);
    }

    public static boolean draw(NativeBitmap srcBmp, FaceData faceInstance, InterFacePoint pointsInstance, NativeBitmap srcMask, NativeBitmap dstMask, NativeBitmap hairMask, MteDict config) {
        if (srcBmp == null || faceInstance == null || pointsInstance == null || srcMask == null || dstMask == null || hairMask == null || config == null) {
            return false;
        }
        float[] paramArr = changeDictToFloatArray(config);
        if (paramArr == null) {
            return false;
        }
        return nativeDraw(srcBmp.nativeInstance(), faceInstance.nativeInstance(), pointsInstance.nativeInstance(), srcMask.nativeInstance(), dstMask.nativeInstance(), hairMask.nativeInstance(), paramArr);
    }

    /**
     * filePath is read only when the dict sets bFlowerBox; the plain mode ignores it.
     */
    public static boolean DrawBackground(NativeBitmap srcBmp, NativeBitmap padBmp, NativeBitmap dstMask, MteDict dict, String filePath) {
        if (srcBmp == null || padBmp == null || dstMask == null || dict == null) {
            return false;
        }
        float[] paramArr = changeBackgroundDictToFloatArray(dict);
        if (paramArr != null) {
            // Slot 0 is 0 only when bFlowerBox is false, so this path sends the four floats (0,
            // BpRaid, ssRaid, yhRaid) and no paths.
            if (paramArr[0] == 0) {
                return nativeDrawBackground(srcBmp.nativeInstance(), padBmp.nativeInstance(), dstMask.nativeInstance(), paramArr);
            }
            // In flower-box mode a missing scPath sub-dict makes srcPaths null, and the method
            // falls through to return false.
            String[] srcPaths = changeBackgroundDictToStringArray(dict, filePath);
            if (srcPaths != null) {
                return nativeDrawBackground(srcBmp.nativeInstance(), padBmp.nativeInstance(), dstMask.nativeInstance(), paramArr, srcPaths);
            }
        }
        return false;
    }

    /**
     * The three destination handles are passed to native code in parameter order: dstBmpR,
     * dstBmpG, dstBmpB.
     */
    public static boolean OneMaskToThreeMask(NativeBitmap srcMask, NativeBitmap dstBmpR, NativeBitmap dstBmpG, NativeBitmap dstBmpB) {
        if (srcMask == null || dstBmpR == null || dstBmpG == null || dstBmpB == null) {
            return false;
        }
        return nativeOneMaskToThreeMask(srcMask.nativeInstance(), dstBmpR.nativeInstance(), dstBmpG.nativeInstance(), dstBmpB.nativeInstance());
    }

    /**
     * Fills 35 slots in a fixed key order that native code reads by position, so inserting,
     * removing or reordering a line shifts every later value.
     */
    private static float[] changeDictToFloatArray(MteDict dict) {
        if (dict == null) {
            return null;
        }
        final int count = dict.size();
        // Only the entry count is checked, not which keys are present; a 40-entry dict gives a
        // 40-float array whose last 5 slots stay 0.0f.
        if (count < 35) {
            return null;
        }
        float[] attr = new float[count];
        int offset = 0;
        // Integer settings are widened to float, while the keys read with floatValueForKey keep
        // their fractional values.
        attr[offset++] = dict.intValueForKey("tempR");
        attr[offset++] = dict.intValueForKey("tempG");
        attr[offset++] = dict.intValueForKey("tempB");
        attr[offset++] = dict.intValueForKey("fcH");
        attr[offset++] = dict.intValueForKey("fcW");
        attr[offset++] = dict.intValueForKey("ddH");
        attr[offset++] = dict.intValueForKey("ddW");
        attr[offset++] = dict.intValueForKey("zcH");
        attr[offset++] = dict.intValueForKey("zcW");
        attr[offset++] = dict.intValueForKey("ddLight");
        attr[offset++] = dict.floatValueForKey("ddAlpha");
        attr[offset++] = dict.intValueForKey("ddNum");
        attr[offset++] = dict.intValueForKey("fcLight");
        attr[offset++] = dict.floatValueForKey("fcAlpha");
        attr[offset++] = dict.intValueForKey("fcNum");
        attr[offset++] = dict.intValueForKey("zcLight");
        attr[offset++] = dict.floatValueForKey("zcAlpha");
        attr[offset++] = dict.intValueForKey("zcNum");
        attr[offset++] = dict.intValueForKey("xxW");
        attr[offset++] = dict.floatValueForKey("xxAlpha");
        attr[offset++] = dict.intValueForKey("xxNum");
        attr[offset++] = dict.intValueForKey("Hair_Low");
        attr[offset++] = dict.intValueForKey("Hair_Mid");
        attr[offset++] = dict.intValueForKey("Face_Mid");
        attr[offset++] = dict.floatValueForKey("ggArea");
        attr[offset++] = dict.intValueForKey("ggLight");
        attr[offset++] = dict.floatValueForKey("ggAlpha");
        attr[offset++] = dict.intValueForKey("yhRaid");
        attr[offset++] = dict.intValueForKey("rsRaid");
        attr[offset++] = dict.floatValueForKey("DB_Alpha");
        attr[offset++] = dict.intValueForKey("BpRaid");
        attr[offset++] = dict.intValueForKey("ssRaid");
        attr[offset++] = dict.intValueForKey("rhRaid");
        attr[offset++] = dict.floatValueForKey("rhExtent");
        attr[offset++] = dict.intValueForKey("rhTh");
        return attr;
    }

    /**
     * Builds the paths as filePath + "/" + name: slot 0 holds maskPath, then one slot per scPath
     * entry. For example, filePath "/a", maskPath "m.png" and scPath entries "x", "y" give
     * ["/a/m.png", "/a/x", "/a/y"].
     */
    private static String[] changeBackgroundDictToStringArray(MteDict dict, String filePath) {
        if (dict == null && filePath == null) {
            return null;
        }
        String[] srcPath = null;
        // The result stays null unless bFlowerBox is true and the scPath sub-dict exists.
        if (dict.booleanValueForKey("bFlowerBox")) {
            MteDict subDict = dict.dictForKey("scPath");
            if (subDict != null) {
                int count = subDict.size();
                srcPath = new String[count + 1];
                srcPath[0] = filePath + "/" + dict.stringValueForKey("maskPath");
                // i runs from 1 to count and reads index i - 1, so the sub-dict entries sit one
                // slot after the mask path.
                for (int i = 1; i < count + 1; i++) {
                    srcPath[i] = filePath + "/" + subDict.stringValueForIndex(i - 1);
                }
            }
        }
        return srcPath;
    }

    /**
     * Returns one of two layouts: [1, FlowerWidth, FlowerHeight, FlowerLeft, FlowerRight] when
     * bFlowerBox is set, otherwise [0, BpRaid, ssRaid, yhRaid]. DrawBackground branches on slot 0.
     */
    private static float[] changeBackgroundDictToFloatArray(MteDict dict) {
        if (dict == null) {
            return null;
        }
        if (dict.booleanValueForKey("bFlowerBox")) {
            float[] attr = new float[5];
            int offset = 0;
            attr[offset++] = 1;
            attr[offset++] = dict.intValueForKey("FlowerWidth");
            attr[offset++] = dict.intValueForKey("FlowerHeight");
            attr[offset++] = dict.intValueForKey("FlowerLeft");
            attr[offset++] = dict.intValueForKey("FlowerRight");
            return attr;
        } else {
            float[] attr = new float[4];
            int offset = 0;
            attr[offset++] = 0;
            attr[offset++] = dict.intValueForKey("BpRaid");
            attr[offset++] = dict.intValueForKey("ssRaid");
            attr[offset++] = dict.intValueForKey("yhRaid");
            return attr;
        }
    }

}
