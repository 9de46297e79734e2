/*
 * Passes images and a face-data handle to native crop routines. One returns a cropped Android
 * Bitmap directly. The other fills a new NativeBitmap for a chosen Crop_ constant and yields null
 * if the source is null or native code reports failure.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

public class CropImageProcessor extends MBCCoreConfigJni{
	
	public static final int Crop_UnKnow = 0;
	public static final int Crop_1_1 = 1;
	public static final int Crop_3_4_3 = 2;
	public static final int Crop_16_9_16 = 3;
	public static final int Crop_18_9_18 = 4;
	
	/**
	 * Marker for cropType arguments; it declares no members, so the compiler does not limit
	 * callers to the Crop_ values.
	 */
	public @interface CropType{}

	 private native static Bitmap nCropImageTo16_9WithNativeFace(Bitmap cropbitmap, long face);
	 private native static boolean nCropImageWithNativeFace_nBitmap(long cropbitmap, long dstbitmap, long muHeadMaskInfo, int cropType);
	    /**
	     * 图片按16_9裁剪
	     *
	     * @param cropbitmap
	     * @return
	     */
	    public static Bitmap cropImageTo16_9WithNativeFace(Bitmap cropbitmap, FaceData muHeadMaskInfo) {
	        return nCropImageTo16_9WithNativeFace(cropbitmap, muHeadMaskInfo.nativeInstance());
	    }
	  
	public static NativeBitmap cropImageWithNativeFace_nBitmap(NativeBitmap bitmapSrc, FaceData face, @CropType int cropType){
		
		if (bitmapSrc == null){
			return null;
		}

		// The output is created before the native call, which fills it through its handle; on
		// failure null is returned in its place.
		NativeBitmap  outputCropBitmap = NativeBitmap.createBitmap();

		final boolean suc = nCropImageWithNativeFace_nBitmap(bitmapSrc.nativeInstance(),
				outputCropBitmap.nativeInstance(),
				face.nativeInstance(),
				cropType);

		if (!suc){
			return null;
		}

		return outputCropBitmap;
	}
	  
}
