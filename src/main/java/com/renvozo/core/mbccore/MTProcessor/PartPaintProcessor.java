/*
 * Sends a NativeBitmap handle, an overlay Bitmap, an int paint mask, a channel selector and a gray
 * flag to native code that builds a part-paint mask; it returns false if either image is null.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class PartPaintProcessor extends MBCCoreConfigJni {
    private static native boolean nativeCreatePartPaintMask(long bitmapInstance, Bitmap overlyMask, int paintMask, int paintType, boolean hasGray);

    /**
     * Channel indices for paintType: 0 is red, 1 green, 2 blue and 3 alpha.
     */
    public static final int MT_RED = 0;
    public static final int MT_GREEN = 1;
    public static final int MT_BLUE = 2;
    public static final int MT_ALPHA = 3;

    /**
     * The annotation has no members and no retention or target; it only marks paintType in the
     * signature, and nothing here checks that the value lies in 0 to 3.
     */
    public @interface MtChannelType {
    }

    /**
     * paintMask is a plain int and passes to native code without any check.
     */
    public static boolean createPartPaintMask(NativeBitmap srcBmp, Bitmap overlyMask, int paintMask, @MtChannelType int paintType, boolean hasGray) {
        if (overlyMask == null || srcBmp == null) {
            NDebug.e(NDebug.TAG, "effectcore createPartPaintMask paintMask or overlyMask is null.");
            return false;
        }

        return nativeCreatePartPaintMask(srcBmp.nativeInstance(), overlyMask, paintMask, paintType, hasGray);
    }
}
