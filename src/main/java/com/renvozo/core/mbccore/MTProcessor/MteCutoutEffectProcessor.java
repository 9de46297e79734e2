/*
 * Runs a native outline-and-crop effect on a source image with a mask of the same size, driven by
 * a configuration dictionary and an optional material file. readConfig turns the dictionary into a
 * 20-slot int array with fixed slot positions. Each processLineWithMaskCrop variant builds that
 * array and the material path, calls native code with a 4-float rectangle buffer, then rounds the
 * buffer into the caller's Rect. One variant takes an Android Bitmap and returns a Bitmap; the
 * other takes a NativeBitmap by handle and returns a boolean.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;

/**
 * 抠图描边效果处理类
 */
public class MteCutoutEffectProcessor extends MBCCoreConfigJni{

    private native boolean nativeProcessLineWithMaskCrop(long srcBitmap, Bitmap maskBitmap,
                                                                   String suCaiPath, int[] configArray,float[] rect);
    private native Bitmap nativeProcessLineWithMaskCrop_bitmap(Bitmap srcBitmap, Bitmap maskBitmap,
                                                         String suCaiPath, int[] configArray,float[] rect);

    /**
     * Each key falls back to a default when objectForKey gives null: 0 for most slots, 250 for the
     * three internally* values, true for isNeedCutout and isLToR, and false for
     * isNeedExternalExpansion. Local names do not follow the keys (R holds "outer" and lands in
     * slot 2), so go by slot index when changing this. An empty dictionary gives 0 in slots 0–13,
     * 1 in slot 14, 250 in slots 15–17, 0 in slot 18 and 1 in slot 19.
     */
    private int[] readConfig(MteDict dict)
    {
        int lStyle = 0;
        if(dict.objectForKey("type") != null){ lStyle = dict.intValueForKey("type");}
        int lColor = 0;
        if(dict.objectForKey("threshold") != null){lColor = dict.intValueForKey("threshold");}
        int R = 0;
        if(dict.objectForKey("outer") != null){R = dict.intValueForKey("outer");}
        int G = 0;
        if(dict.objectForKey("lineWidth") != null){G = dict.intValueForKey("lineWidth");}
        int B = 0;
        if(dict.objectForKey("smootLevel") != null){B = dict.intValueForKey("smootLevel");}
        int threshold2 = 0;
        if(dict.objectForKey("threshold2") != null){threshold2 = dict.intValueForKey("threshold2");}
        int RValue = 0;
        if(dict.objectForKey("RValue") != null){RValue = dict.intValueForKey("RValue");}
        int GValue = 0;
        if(dict.objectForKey("GValue") != null){GValue = dict.intValueForKey("GValue");}
        int BValue = 0;
        if(dict.objectForKey("BValue") != null){BValue = dict.intValueForKey("BValue");}
        int suCaiSize = 0;
        if(dict.objectForKey("suCaiSize") != null){suCaiSize = dict.intValueForKey("suCaiSize");}
        int pointOuter = 0;
        if(dict.objectForKey("pointOuter") != null){pointOuter = dict.intValueForKey("pointOuter");}
        int RValue1 = 0;
        if(dict.objectForKey("RValue1") != null){RValue1 = dict.intValueForKey("RValue1");}
        int GValue1 = 0;
        if(dict.objectForKey("GValue1") != null){GValue1 = dict.intValueForKey("GValue1");}
        int BValue1 = 0;
        if(dict.objectForKey("BValue1") != null){BValue1 = dict.intValueForKey("BValue1");}
        boolean isNeedCutout = true;
        if(dict.objectForKey("isNeedCutout") != null){isNeedCutout = dict.booleanValueForKey("isNeedCutout");}
        int iRValue = 250;
        if(dict.objectForKey("internallyRValue") != null){iRValue = dict.intValueForKey("internallyRValue");}
        int iGValue = 250;
        if(dict.objectForKey("internallyGValue") != null){iGValue = dict.intValueForKey("internallyGValue");}
        int iBValue = 250;
        if(dict.objectForKey("internallyBValue") != null){iBValue = dict.intValueForKey("internallyBValue");}
        boolean isNeedExternalExpansion = false;
        if(dict.objectForKey("isNeedExternalExpansion") != null){isNeedExternalExpansion = dict.booleanValueForKey("isNeedExternalExpansion");}
        boolean isLToR = true;
        if(dict.objectForKey("isLToR") != null){isLToR = dict.booleanValueForKey("isLToR");}

        int[] configArray = new int[20];

        configArray[0] = lStyle;
        configArray[1] = lColor;
        configArray[2] = R;
        configArray[3] = G;
        configArray[4] = B;
        configArray[5] = threshold2;
        configArray[6] = RValue;
        configArray[7] = GValue;
        configArray[8] = BValue;
        configArray[9] = suCaiSize;
        configArray[10] = pointOuter;
        configArray[11] = RValue1;
        configArray[12] = GValue1;
        configArray[13] = BValue1;
        // Booleans are stored as 1 for true and 0 for false, so the whole config fits in one int
        // array.
        configArray[14] = isNeedCutout == true ? 1 : 0;;
        configArray[15] = iRValue;
        configArray[16] = iGValue;
        configArray[17] = iBValue;
        configArray[18] = isNeedExternalExpansion == true ? 1 : 0;
        configArray[19] = isLToR == true ? 1 : 0;

        return configArray;
    }

    public Bitmap processLineWithMaskCrop(final Bitmap srcBitmap,final Bitmap maskBitmap,final MteDict configDict,
                                                 final String materialFolder,Rect r)
    {
        // The mask must match the source exactly in width and height; otherwise null is returned
        // before any native call.
        if (srcBitmap.getWidth() != maskBitmap.getWidth()|| srcBitmap.getHeight() != maskBitmap.getHeight()){
            return null;
        }
        String suCaiPath = null;
        int[] configArray = null;
        // With no dictionary, the config array and the material path both stay null and are passed
        // to native code as null.
        if (configDict != null){
            configArray = readConfig(configDict);
            final String suCaiName = configDict.stringValueForKey("suCaiName");
            // An empty name is kept as the empty string; any other name is joined to the folder
            // with a slash, e.g. folder "mat" and name "line.png" give "mat/line.png".
            suCaiPath = "".equals(suCaiName) ? suCaiName : materialFolder + "/" + suCaiName;
        }

        // A fresh buffer for each call; after the native call it is read as left, top, width and
        // height.
        float[] rect = new float[4];
        final Bitmap result_b = nativeProcessLineWithMaskCrop_bitmap(srcBitmap,maskBitmap,suCaiPath,configArray,rect);
        if (r != null){
            // Each value is rounded by adding 0.5 and truncating, and right and bottom are built
            // from the rounded left and top, e.g. left 10.6 and width 20.4 give left 11 and right
            // 31.
            r.left = (int)(rect[0] + 0.5f);
            r.top = (int)(rect[1] + 0.5f);
            r.right = r.left + (int)(rect[2] + 0.5f);
            r.bottom = r.top + (int)(rect[3] + 0.5f);
        }
      // The Bitmap from native code is returned as is, and r has been filled whether or not that
      // result is null.
      return result_b;
    }


    public boolean processLineWithMaskCrop(final NativeBitmap srcBitmap,final Bitmap maskBitmap,final MteDict configDict,
                                                  final String materialFolder,Rect r)
    {
        // Same size rule as the Bitmap variant, but a mismatch returns false.
        if (srcBitmap.getWidth() != maskBitmap.getWidth()|| srcBitmap.getHeight() != maskBitmap.getHeight()){
            return false;
        }
        String suCaiPath = null;
        int[] configArray = null;
        if (configDict != null){
            configArray = readConfig(configDict);
            final String suCaiName = configDict.stringValueForKey("suCaiName");
            suCaiPath = "".equals(suCaiName) ? suCaiName : materialFolder + "/" + suCaiName;
        }
        float[] rect = new float[4];
        // The source goes to native code by handle, and the native boolean is returned with no
        // result bitmap.
        final boolean result_b = nativeProcessLineWithMaskCrop(srcBitmap == null ? 0 :  srcBitmap.nativeInstance(),maskBitmap,suCaiPath,configArray,rect);
        // r is filled the same way as in the Bitmap variant, even when the native call returns
        // false.
        if (r != null){
            r.left = (int)(rect[0] + 0.5f);
            r.top = (int)(rect[1] + 0.5f);
            r.right = r.left + (int)(rect[2] + 0.5f);
            r.bottom = r.top + (int)(rect[3] + 0.5f);
        }
        return result_b;
    }
}
