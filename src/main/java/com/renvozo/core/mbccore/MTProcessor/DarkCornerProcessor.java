/*
 * Hands an image to native code together with one per-style JPEG under assets/style, the shared
 * PSMultiply100.png asset and an alpha. Two parallel overloads, one for Android Bitmap and one for
 * NativeBitmap handles, use a switch to map integer style codes to asset paths. The two-argument
 * overloads fill in alpha 1. A further NativeBitmap overload skips the switch and takes the style
 * asset path from the caller. The code-based methods time the native call and log the image size,
 * type and elapsed milliseconds.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class DarkCornerProcessor extends MBCCoreConfigJni{

    /** 暗角样式 **/
    public static final int TYPE_ANJIAO_1 = 1;
    /**
     * Codes 3, 9 and 10 are not defined. Each defined code N selects asset AN.jpg with N
     * zero-padded to two digits, e.g. TYPE_ANJIAO_4 maps to A04.jpg.
     */
    public static final int TYPE_ANJIAO_2 = 2;
    public static final int TYPE_ANJIAO_4 = 4;
    public static final int TYPE_ANJIAO_5 = 5;
    public static final int TYPE_ANJIAO_6 = 6;
    public static final int TYPE_ANJIAO_7 = 7;
    public static final int TYPE_ANJIAO_8 = 8;
    
    /**
     * Codes 11 to 19 form a second contiguous run; a code outside the listed values matches no
     * case in either switch, so no native call is made.
     */
    public static final int TYPE_ANJIAO_11 = 11;
    public static final int TYPE_ANJIAO_12 = 12;
    public static final int TYPE_ANJIAO_13 = 13;
    public static final int TYPE_ANJIAO_14 = 14;
    public static final int TYPE_ANJIAO_15 = 15;
    public static final int TYPE_ANJIAO_16 = 16;
    public static final int TYPE_ANJIAO_17 = 17;
    public static final int TYPE_ANJIAO_18 = 18;
    public static final int TYPE_ANJIAO_19 = 19;
    
    /**
     * Passed as the second asset argument to every native call in this class, next to the
     * per-style JPEG or caller-supplied path.
     */
    private static final String SUCAI_BLEND = "assets/style/PSMultiply100.png";    
    private static final String SUCAI_ANJIAO_1 = "assets/style/A01.jpg";
    private static final String SUCAI_ANJIAO_2 = "assets/style/A02.jpg";
    private static final String SUCAI_ANJIAO_4 = "assets/style/A04.jpg";
    private static final String SUCAI_ANJIAO_5 = "assets/style/A05.jpg";
    private static final String SUCAI_ANJIAO_6 = "assets/style/A06.jpg";
    private static final String SUCAI_ANJIAO_7 = "assets/style/A07.jpg";
    private static final String SUCAI_ANJIAO_8 = "assets/style/A08.jpg";
    private static final String SUCAI_ANJIAO_11 = "assets/style/A11.jpg";
    private static final String SUCAI_ANJIAO_12 = "assets/style/A12.jpg";
    private static final String SUCAI_ANJIAO_13 = "assets/style/A13.jpg";
    private static final String SUCAI_ANJIAO_14 = "assets/style/A14.jpg";
    private static final String SUCAI_ANJIAO_15 = "assets/style/A15.jpg";
    private static final String SUCAI_ANJIAO_16 = "assets/style/A16.jpg";
    private static final String SUCAI_ANJIAO_17 = "assets/style/A17.jpg";
    private static final String SUCAI_ANJIAO_18 = "assets/style/A18.jpg";
    private static final String SUCAI_ANJIAO_19 = "assets/style/A19.jpg";
    
    /**
     * Alpha used by the two-argument overloads; it is passed unchanged to native code, which
     * decides its meaning and range.
     */
    private final static float DEFAULT_ALPHA = 1f;

    /**
     * Works on the native image behind a NativeBitmap handle; its boolean result is read only by
     * the path-based overload.
     */
    private native static boolean nativeDarkCorner(long bmpInstance, String config, String scale, float alpha);
    /**
     * Same operation on an Android Bitmap passed directly; no caller here reads its boolean
     * result.
     */
    private native static boolean nativeDarkCorner_bitmap(Bitmap bmpInstance, String config, String scale, float alpha);

    /**
     * Returns false only when bitmap is null; otherwise it returns true whatever the native
     * outcome and whether type matched a case, so true does not show that the bitmap changed.
     * Example: type 3 runs no native code, logs, and still returns true.
     */
    public static boolean darkCorner(Bitmap bitmap, int type, float alpha) {
        
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore darkCorner bitmap is null.");
            return false;
        }
        
        // The timer starts just before the switch, so the logged duration covers the dispatch and
        // the native call only.
        long start = System.currentTimeMillis();
        if (bitmap != null){
            // The cases differ only in the style asset. To add a style, add a constant, an asset
            // path and a case here and in the NativeBitmap overload, keeping both switches in
            // step.
            switch (type) {
            case TYPE_ANJIAO_1:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_1, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_2:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_2, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_4:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_4, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_5:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_5, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_6:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_6, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_7:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_7, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_8:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_8, SUCAI_BLEND, alpha);
                break;
                
            case TYPE_ANJIAO_11:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_11, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_12:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_12, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_13:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_13, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_14:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_14, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_15:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_15, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_16:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_16, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_17:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_17, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_18:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_18, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_19:
                nativeDarkCorner_bitmap(bitmap, SUCAI_ANJIAO_19, SUCAI_BLEND, alpha);
                break;
            }
        }
        long end = System.currentTimeMillis();
        // bitmap is non-null here because of the early return, so reading its size for the log
        // cannot fail on null.
        NDebug.i(NDebug.TAG, "effectcore darkCorner(" + bitmap.getWidth()+ "*" +bitmap.getHeight() +")  type="+type+" use" + (end - start) + " ms");
        return true;
    }

    /**
     * Convenience overload that applies DEFAULT_ALPHA of 1.
     */
    public static boolean darkCorner(Bitmap bitmap, int type) {
        return darkCorner(bitmap, type, DEFAULT_ALPHA);
    }

    /**
     * Mirrors the Bitmap overload with the same null check, the same code-to-asset mapping and the
     * same true result after the switch. The native side receives the handle from
     * nativeInstance().
     */
    public static boolean darkCorner(NativeBitmap bitmap, int type, float alpha) {
        	
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore darkCorner bitmap is null.");
            return false;
        }
        
        long start = System.currentTimeMillis();
        if (bitmap != null){
            switch (type) {
            case TYPE_ANJIAO_1:
            	nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_1, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_2:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_2, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_4:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_4, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_5:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_5, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_6:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_6, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_7:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_7, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_8:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_8, SUCAI_BLEND, alpha);
                break;
                
            case TYPE_ANJIAO_11:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_11, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_12:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_12, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_13:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_13, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_14:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_14, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_15:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_15, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_16:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_16, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_17:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_17, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_18:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_18, SUCAI_BLEND, alpha);
                break;
            case TYPE_ANJIAO_19:
                nativeDarkCorner(bitmap.nativeInstance(), SUCAI_ANJIAO_19, SUCAI_BLEND, alpha);
                break;
            }
        }
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore darkCorner(" + bitmap.getWidth()+ "*" +bitmap.getHeight() +")  type="+type+" use" + (end - start) + " ms");
        return true;
    }
    
    /**
     * Convenience overload that applies DEFAULT_ALPHA.
     */
    public static boolean darkCorner(NativeBitmap bitmap, int type) {
        return darkCorner(bitmap, type, DEFAULT_ALPHA);
    }
    
    /**
     * The caller's path goes straight to native code as the style asset, and the native boolean is
     * returned. bitmap must be non-null, since nativeInstance() is called without a check.
     */
    public static boolean darkCorner(NativeBitmap bitmap, String filenameMultiplyBlendSubScriptPath, float alpha) {
    	return nativeDarkCorner(bitmap.nativeInstance(), filenameMultiplyBlendSubScriptPath, SUCAI_BLEND, alpha);
    }
    
}
