/*
 * Holds a set of beauty on/off switches and two int settings, and mirrors each one into a native
 * settings object. Each setter stores the value in its Java field and then passes the same value
 * to its matching native call, so a getter returns the last value set through this object. The
 * constructor only creates the native object and does not send the field defaults, so the getters
 * report these defaults while the native side holds whatever nativeCreate set up until a setter
 * runs. The native object is released in finalize.
 */
package com.renvozo.makeup.render;

import android.util.Log;

public class MakeupSetting {
	/**
	 * Java-side defaults: every b-prefixed switch starts true except bProtectMidEyebrow.
	 */
	private boolean bAutoContrast = true;
	private boolean bAdjustTune = true;
	private boolean bCleanFleck = true;
	private boolean bProtectMidEyebrow = false;
	private boolean bBrightEye = true;
	private boolean bDarkCircles = true;
	private boolean bCulateBeautify = true;
	private boolean bThinFace = true;
	private boolean bBigEye = true;
	private boolean bTune = true;
	private boolean bTeethWhiten = true;

	/**
	 * Sent to native code through nativeSetLocation by setBlocation.
	 */
	private int blocation = 0;
	/**
	 * Default of -1 is only a Java value until setnBeautyAlpha sends a value to native code.
	 */
	private int nBeautyAlpha = -1;

	/**
	 * These three flags start false and reach native code only when their setters are called.
	 */
	private boolean isHalfFace = false;
	private boolean isMakeupTest = false;

	private boolean isAddExtWhite = false;

	/**
	 * Assigned once in the constructor from nativeCreate and public, so other code can pass this
	 * native object along by its handle.
	 */
	public final long mNativeInstance;

	public MakeupSetting() {
		mNativeInstance = nativeCreate();
	}

	private static native long nativeCreate();

	private static native void finalizer(long nativeInstance);

	/**
	 * Each native setter takes the handle plus one value and has a Java setter that calls it with
	 * that same value.
	 */
	private static native void nativeAutoContrast(long nativeInstance,
			boolean isAutoContrast);

	private static native void nativeAdjustTune(long nativeInstance,
			boolean isAdjustTune);

	private static native void nativeCleanFleck(long nativeInstance,
			boolean isCleanFleck);

	private static native void nativeProtectMidEyebrow(long nativeInstance,
			boolean isProtectMidEyebrow);

	private static native void nativeBrightEye(long nativeInstance,
			boolean isBrightEye);

	private static native void nativeDarkCircles(long nativeInstance,
			boolean isDarkCircles);

	private static native void nativeCulateBeautify(long nativeInstance,
			boolean isCulateBeautify);

	private static native void nativeThinFace(long nativeInstance,
			boolean isThinFace);

	private static native void nativeBigEye(long nativeInstance, boolean isBigEye);

	private static native void nativeTune(long nativeInstance, boolean isTune);

	private static native void nativeTeethWhiten(long nativeInstance,
			boolean isTeethWhiten);

	private static native void nativeIsAddExtWhite(long nativeInstance,
			boolean isAddExtWhite);

	private static native void nativeIsHalfFace(long nativeInstance,
			boolean isHalfFace);

	private static native void nativeIsMakeupTest(long nativeInstance,
			boolean isMakeupTest);

	private static native void nativeSetBeautyAlpha(long nativeInstance,
			int nBeautyAlpha);

	private static native void nativeSetLocation(long nativeInstance,
			int nLocation);

	protected void finalize() throws Throwable {
		try {
			Log.e("lier", "java finalize render obj address=" + mNativeInstance);
			// Frees the native object on collection; super.finalize runs even if the native
			// release throws.
			finalizer(mNativeInstance);
		} finally {
			super.finalize();
		}
	}

	public boolean isbAutoContrast() {
		return bAutoContrast;
	}

	public void setbAutoContrast(boolean bAutoContrast) {
		// The field is written before the native call, so if that call throws, the getter already
		// reports the new value.
		this.bAutoContrast = bAutoContrast;

		nativeAutoContrast(mNativeInstance, bAutoContrast);
	}

	public boolean isbAdjustTune() {
		return bAdjustTune;
	}

	public void setbAdjustTune(boolean bAdjustTune) {
		this.bAdjustTune = bAdjustTune;

		nativeAdjustTune(mNativeInstance, bAdjustTune);
	}

	public boolean isbCleanFleck() {
		return bCleanFleck;
	}

	public void setbCleanFleck(boolean bCleanFleck) {
		this.bCleanFleck = bCleanFleck;

		nativeCleanFleck(mNativeInstance, bCleanFleck);
	}

	public boolean isbProtectMidEyebrow() {
		return bProtectMidEyebrow;
	}

	public void setbProtectMidEyebrow(boolean bProtectMidEyebrow) {
		this.bProtectMidEyebrow = bProtectMidEyebrow;

		nativeProtectMidEyebrow(mNativeInstance, bProtectMidEyebrow);
	}

	public boolean isbBrightEye() {
		return bBrightEye;
	}

	public void setbBrightEye(boolean bBrightEye) {
		this.bBrightEye = bBrightEye;

		nativeBrightEye(mNativeInstance, bBrightEye);
	}

	public boolean isbDarkCircles() {
		return bDarkCircles;
	}

	public void setbDarkCircles(boolean bDarkCircles) {
		this.bDarkCircles = bDarkCircles;

		nativeDarkCircles(mNativeInstance, bDarkCircles);
	}

	public boolean isbCulateBeautify() {
		return bCulateBeautify;
	}

	public void setbCulateBeautify(boolean bCulateBeautify) {
		this.bCulateBeautify = bCulateBeautify;

		nativeCulateBeautify(mNativeInstance, bCulateBeautify);
	}

	public boolean isbThinFace() {
		return bThinFace;
	}

	public void setbThinFace(boolean bThinFace) {
		// The same store-then-forward order holds for every setter in this class.
		this.bThinFace = bThinFace;

		nativeThinFace(mNativeInstance, bThinFace);
	}

	public boolean isbBigEye() {
		return bBigEye;
	}

	public void setbBigEye(boolean bBigEye) {
		this.bBigEye = bBigEye;

		nativeBigEye(mNativeInstance, bBigEye);
	}

	public boolean isbTeethWhiten() {
		return bTeethWhiten;
	}

	public void setbTeethWhiten(boolean bTeethWhiten) {
		this.bTeethWhiten = bTeethWhiten;

		nativeTeethWhiten(mNativeInstance, bTeethWhiten);
	}

	public boolean isbTune() {
		return bTune;
	}

	public void setbTune(boolean bTune) {
		this.bTune = bTune;

		nativeTune(mNativeInstance, bTune);
	}

	public boolean isAddExtWhite() {
		return isAddExtWhite;
	}

	public void setAddExtWhite(boolean isAddExtWhite) {
		this.isAddExtWhite = isAddExtWhite;

		nativeIsAddExtWhite(mNativeInstance, isAddExtWhite);
	}

	public int getnBeautyAlpha() {
		return nBeautyAlpha;
	}

	public void setnBeautyAlpha(int nBeautyAlpha) {
		// Passed to native code as given, with no range check in Java.
		this.nBeautyAlpha = nBeautyAlpha;

		nativeSetBeautyAlpha(mNativeInstance, nBeautyAlpha);
	}

	public boolean isHalfFace() {
		return isHalfFace;
	}

	public void setHalfFace(boolean isHalfFace) {
		this.isHalfFace = isHalfFace;

		nativeIsHalfFace(mNativeInstance, isHalfFace);
	}

	public boolean isMakeupTest() {
		return isMakeupTest;
	}

	public void setMakeupTest(boolean isMakeupTest) {
		this.isMakeupTest = isMakeupTest;

		nativeIsMakeupTest(mNativeInstance, isMakeupTest);
	}

	public int getBlocation() {
		return blocation;
	}

	public void setBlocation(int blocation) {
		// Setting 0 again still makes the native call; setters never skip a call when the value is
		// unchanged.
		this.blocation = blocation;

		nativeSetLocation(mNativeInstance, blocation);
	}
}
