/*
 * Exposes two native eye-processing operations, each for both Android Bitmap and NativeBitmap
 * targets. brightProc sends a radius and an intensity to native code and logs its timing.
 * autoBrightEyeOstu sends a face-data handle, an interpolated-point handle, an alpha and nine
 * tuning floats. Each operation has an overload that reads its numbers from an MteDict by key, and
 * autoBrightEyeOstu also has one that fills in the DEFAULT_ constants. Null inputs are caught in
 * Java and yield false before any native call.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class EyeBrightProcessor extends MBCCoreConfigJni{
	
	/**
	 * Native entry for NativeBitmap handles; its success flag is what brightProc passes back.
	 */
	private static native boolean nativeBrightEye(long bitmap, int radius, int intensity);
	private static native boolean nativeBrightEye_bitmap(Bitmap bitmap, int radius, int intensity);
	/**
	 * @brief 眼部亮化
	 * @attention default radius:16,default intensity:5
	 * @param target 输入图片
	 * @param radius 径向
	 * @param intensity 亮度程度
	 * @return true 成功，false 失败
	 */
	public static boolean brightProc(Bitmap target, int radius, int intensity) {
		// The native result is held in ret and returned after the timing log; a null target
		// returns false at once and skips the log.
		long start = System.currentTimeMillis();
		boolean ret;
		if(target != null){	
			ret = nativeBrightEye_bitmap(target, radius, intensity);
		}else{
			NDebug.e(NDebug.TAG, "ERROR:EyeBrightProcessor brightProc,input bitmap is null");
			return false;
		}
		long end = System.currentTimeMillis();
		NDebug.i(NDebug.TAG, "effectcore brightProc(" + target.getWidth()+ "*" +target.getHeight() +")" + " use" + (end - start) + " ms");
		return ret;
	}
	
	/**
	 * Looks up "radius" and "intensity" through MteDict.intValueForKey. A null dict returns false
	 * without touching the bitmap, and a null bitmap is caught by the overload it calls.
	 */
	public static boolean brightProc(Bitmap bitmap, MteDict params) {
		if(params != null){
			return brightProc(bitmap, params.intValueForKey("radius"), params.intValueForKey("intensity"));
		}
		return false;
	}
	
	
	/**
	 * @brief 眼部亮化
	 * @attention default radius:16,default intensity:5
	 * @param target 输入图片
	 * @param radius 径向
	 * @param intensity 亮度程度
	 * @return true 成功，false 失败
	 */
	public static boolean brightProc(NativeBitmap target, int radius, int intensity) {
		// Same flow as the Bitmap overload, but the native call receives the handle from
		// nativeInstance().
		long start = System.currentTimeMillis();
		boolean ret;
		if(target != null){		
			ret = nativeBrightEye(target.nativeInstance(), radius, intensity);
		}else{
			NDebug.e(NDebug.TAG, "ERROR:EyeBrightProcessor brightProc,input bitmap is null");
			return false;
		}
		long end = System.currentTimeMillis();
		NDebug.i(NDebug.TAG, "effectcore brightProc(" + target.getWidth()+ "*" +target.getHeight() +")" + " use" + (end - start) + " ms");
		return ret;
	}
	
	/**
	 * NativeBitmap counterpart of the MteDict overload above, using the same keys and null
	 * handling.
	 */
	public static boolean brightProc(NativeBitmap bitmap, MteDict params) {
		if(params != null){
			return brightProc(bitmap, params.intValueForKey("radius"), params.intValueForKey("intensity"));
		}
		return false;
	}
	

	/**
	 * Defaults for the four-argument autoBrightEyeOstu overloads. Both pupil values are zero, and
	 * every value is passed unchanged to native code.
	 */
	public static final float DEFAULT_DARKENPUPIL_VALUE = 0.0f;
	public static final float DEFAULT_DARKENPUPIL_SIZE = 0.0f;
	public static final float DEFAULT_WHITEEYES = 30.0f;
	public static final float DEFAULT_WHITECLEAN = 60.0f;
	public static final float DEFAULT_WHITEAREA = 73.0f;
	public static final float DEFAULT_IRISBRIGHT = 34.0f;
	public static final float DEFAULT_DETAILALPHA = 1.2f;
	public static final float DEFAULT_DETAILEMPHASIS = 3.0f;
	public static final float DEFAULT_DETAILSMOOTH = 0.5f;
	
	public static final int DEFAULT_BRIGHT_RADIUS = 16;
	public static final int DEFAULT_BRIGHT_INTENSITY = 5;

	//target输入Bitmap
	//face人脸信息
	//pupil瞳孔大小
	//darkpupil暗瞳程度 等效强度
	//whiteeyes喷白程度
	//whiteclean调白环境光（白眼周围）
	//whitearea白眼区域大小
	//irisbright虹膜亮度
	//detailalpha上下眼影程度
	//detailemphasissubdetail下颚kiri置强度
	//detailsmoothKiri忖宣面积

	private static native boolean nativeAutoBrightEyeOstu(long target, long mixedParams, long afcParams,
														   float alpha, float pupil, float darkpupil, float whiteeyes,
						  								   float whiteclean, float whitearea, float irisbright,
						  								   float detailalpha, float detailemphasis, float detailsmooth);
	/**
	 * Takes the Android Bitmap directly. The native slots mixedParams and afcParams receive
	 * face.nativeInstance() and mixedParams.nativeInstance() respectively, so the Java and native
	 * names do not line up.
	 */
	private static native boolean nativeAutoBrightEyeOstu_bitmap(Bitmap target, long mixedParams, long afcParams,
														   float alpha, float pupil, float darkpupil, float whiteeyes,
						  								   float whiteclean, float whitearea, float irisbright,
						  								   float detailalpha, float detailemphasis, float detailsmooth);

	/**
	 * DEFAULT_DARKENPUPIL_SIZE goes to pupil and DEFAULT_DARKENPUPIL_VALUE to darkpupil. This
	 * matches how the MteDict overload maps the keys darkenPupilSize and darkenPupilValue.
	 */
	public static boolean autoBrightEyeOstu(Bitmap target, FaceData face, InterFacePoint mixedParams, float alpha){
		return autoBrightEyeOstu(target, face, mixedParams, alpha, DEFAULT_DARKENPUPIL_SIZE, DEFAULT_DARKENPUPIL_VALUE,
				DEFAULT_WHITEEYES, DEFAULT_WHITECLEAN, DEFAULT_WHITEAREA, DEFAULT_IRISBRIGHT, DEFAULT_DETAILALPHA,
				DEFAULT_DETAILEMPHASIS, DEFAULT_DETAILSMOOTH);
	}

	/**
	 * @brief 自动眼部亮化
	 * @attention
	 * @param target 输入图片
	 * @param face 人脸信息
	 * @param pupil 瞳孔大小
	 * @param darkpupil 暗瞳程度
	 * @param whiteeyes 喷白程度
	 * @param whiteclean 喷白区域程度
	 * @param whitearea 白眼亮度程度
	 * @param irisbright 虹膜亮度程度
	 * @param detailalpha 数值越大，上眼睑对眼睛大小有忖拽作用
	 * @param detailemphasis 数值越大下颚皮区亮度越大
	 * @param detailsmooth kiri平滑程度
	 * @return true 成功
	 */
	public static boolean autoBrightEyeOstu(Bitmap target, FaceData face, InterFacePoint mixedParams, float alpha,
			float pupil, float darkpupil, float whiteeyes, float whiteclean, float whitearea,
			 float irisbright, float detailalpha, float detailemphasis, float detailsmooth){
		System.currentTimeMillis();
		// ret starts false, so a null target, face or mixedParams returns false after the error
		// log, with no native call.
		boolean ret = false;
		if(target != null && face != null && mixedParams != null){		
			// Argument order matters here: the face handle fills the native mixedParams slot and
			// the interpolated-point handle fills afcParams.
			ret = nativeAutoBrightEyeOstu_bitmap(target, face.nativeInstance(), mixedParams.nativeInstance(),
											   alpha, pupil, darkpupil, whiteeyes, whiteclean, whitearea, 
					                           irisbright, detailalpha, detailemphasis, detailsmooth);
		}else{
			NDebug.e(NDebug.TAG, "ERROR:autoBrightEyeOstu autoBrightEye,input bitmap is null");
		}
		return ret;
	}
	
	/**
	 * Reads the nine tuning floats by key; alpha comes from the argument, not the dict.
	 * darkenPupilSize feeds pupil and darkenPupilValue feeds darkpupil, then whiteEyes through
	 * detailSmooth follow the parameter order.
	 */
	public static boolean autoBrightEyeOstu(Bitmap bitmap, FaceData face, InterFacePoint mixedParams, MteDict params, float alpha){
		if(null == params){
			return false;
		}
		return autoBrightEyeOstu(bitmap, face, mixedParams, alpha, params.floatValueForKey("darkenPupilSize"), 
				params.floatValueForKey("darkenPupilValue"), params.floatValueForKey("whiteEyes"), params.floatValueForKey("whiteClean"), 
				params.floatValueForKey("whiteArea"), params.floatValueForKey("irisBright"), 
				params.floatValueForKey("detailAlpha"), params.floatValueForKey("detailEmphasis"), params.floatValueForKey("detailSmooth"));
	}

	/**
	 * NativeBitmap counterpart of the defaults overload, with the same pupil mapping.
	 */
	public static boolean autoBrightEyeOstu(NativeBitmap target, FaceData face, InterFacePoint mixedParams, float alpha){
		return autoBrightEyeOstu(target, face, mixedParams, alpha, DEFAULT_DARKENPUPIL_SIZE, DEFAULT_DARKENPUPIL_VALUE,
				DEFAULT_WHITEEYES, DEFAULT_WHITECLEAN, DEFAULT_WHITEAREA, DEFAULT_IRISBRIGHT, DEFAULT_DETAILALPHA,
				DEFAULT_DETAILEMPHASIS, DEFAULT_DETAILSMOOTH);
	}

	/**
	 * @brief 自动眼部亮化
	 * @attention
	 * @param target 输入图片
	 * @param face 人脸信息
	 * @param pupil 瞳孔大小
	 * @param darkpupil 暗瞳程度
	 * @param whiteeyes 喷白程度
	 * @param whiteclean 喷白区域程度
	 * @param whitearea 白眼亮度程度
	 * @param irisbright 虹膜亮度程度
	 * @param detailalpha 数值越大，上眼睑对眼睛大小有忖拽作用
	 * @param detailemphasis 数值越大下颚皮区亮度越大
	 * @param detailsmooth kiri平滑程度
	 * @return true 成功
	 */
	public static boolean autoBrightEyeOstu(NativeBitmap target, FaceData face, InterFacePoint mixedParams, float alpha,
			float pupil, float darkpupil, float whiteeyes, float whiteclean, float whitearea,
			 float irisbright, float detailalpha, float detailemphasis, float detailsmooth){
		System.currentTimeMillis();
		boolean ret = false;
		// Same null handling and handle order as the Bitmap overload; only the target is passed as
		// a NativeBitmap handle.
		if(target != null && face != null && mixedParams != null){		
			ret = nativeAutoBrightEyeOstu(target.nativeInstance(), face.nativeInstance(), mixedParams.nativeInstance(),
											   alpha, pupil, darkpupil, whiteeyes, whiteclean, whitearea, 
					                           irisbright, detailalpha, detailemphasis, detailsmooth);
		}else{
			NDebug.e(NDebug.TAG, "ERROR:autoBrightEyeOstu_bitmap autoBrightEye,input bitmap is null");
		}
		return ret;
	}
	
	/**
	 * NativeBitmap counterpart of the MteDict overload; a null dict returns false before target,
	 * face or mixedParams are checked.
	 */
	public static boolean autoBrightEyeOstu(NativeBitmap bitmap, FaceData face, InterFacePoint mixedParams, MteDict params, float alpha){
		if(null == params){
			return false;
		}
		return autoBrightEyeOstu(bitmap, face, mixedParams, alpha, params.floatValueForKey("darkenPupilSize"), 
				params.floatValueForKey("darkenPupilValue"), params.floatValueForKey("whiteEyes"), params.floatValueForKey("whiteClean"), 
				params.floatValueForKey("whiteArea"), params.floatValueForKey("irisBright"), 
				params.floatValueForKey("detailAlpha"), params.floatValueForKey("detailEmphasis"), params.floatValueForKey("detailSmooth"));
	}
}
