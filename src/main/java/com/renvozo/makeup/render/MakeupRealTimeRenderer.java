/*
 * Wraps one native makeup rendering engine in a Java object. The constructor creates a native
 * handle, and each public method forwards its arguments to a static native method along with that
 * handle. The Java side does a few jobs of its own. It packs MakeupData lists into arrays of their
 * native handles, maps camera rotation and facing to small orientation codes, and flattens gesture
 * rectangles and points into float arrays. It also keeps a copy of the last valid rectangle. init
 * registers this object with the engine and release clears that registration, while finalize hands
 * the handle to the native finalizer; messages coming back reach an optional listener through
 * processARMessageCallback.
 */
package com.renvozo.makeup.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.Log;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.makeup.MteMakeup3XNativeBaseClass;
import com.renvozo.makeup.parse.MakeupData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns exactly one native handle, created at construction and held for the object's
 * whole lifetime, so two renderers never share engine state.
 */
public class MakeupRealTimeRenderer extends MteMakeup3XNativeBaseClass {

    /**
     * Handle returned by nativeCreate in the constructor; being final, one object always talks to
     * the same native engine, and it is the first argument of every instance native call.
     */
    private final long nativeInstance;

    /**
     * Optional receiver for AR messages; it is null until setProcessARMessageCallback is called,
     * and while it is null incoming messages are only logged.
     */
    private ListenerProcessARMessageCallback mProcessARMessageCallback;

    /**
     * Java-side copy of the values last given to either setValidRect overload, read back by
     * getValidRect; all six stay 0 until one of those overloads runs.
     */
    private int displayWidth;
    private int displayHeight;
    private int left;
    private int top;
    private int width;
    private int height;

    public MakeupRealTimeRenderer() {
        // The native engine is created here, before init, because every other method, init
        // included, needs this handle.
        nativeInstance = nativeCreate();
    }

    private static native long nativeCreate();

    /**
     * Reached only from finalize, with this object's own handle.
     */
    private static native void nativeFinalizer(long nativeInstance);


    private static native int nativeOnDrawFrame(long nativeInstance,int currentBufferIndex, int texTure, int w, int h, int rotate, int readTexture);

    private static native boolean nativeIsNeedHumanActionDetector(long nativeInstance);

    private static native boolean nativeisNeedRtHairSegemntDetector(long nativeInstance);

    private static native boolean nativeIsNeedSlamDetector(long nativeInstance);

    private static native boolean nativeIsNeedRtGenderDetector(long nativeInstance);

    private static native boolean nativeisNeedAnimalDetect(long nativeInstance);

    private static native boolean nativeIsNeedRtBodySegemntDetector(long nativeInstance);

    private static native boolean nativeIsNeedSlamReset(long nativeInstance);

    private static native boolean nativeIsNeedTouchListener(long nativeInstance);

    private static native boolean nativeIsNeedRtFaceDetector(long nativeInstance);

    /**
     * The orientation argument receives the code computed in updateFaceData, and the face handle
     * is 0 when no FaceData is given.
     */
    private static native void nativeUpdateFaceData(long nativeInstance, byte[] datas, int bufferLength, long dataNativeInstance, int cameraIndex, int dataIndex, int orientation);

    /**
     * ByteBuffer counterpart of nativeUpdateFaceData, fed by the ByteBuffer overload of
     * updateFaceData with the same orientation code and face handle rules.
     */
    private static native void nativeUpdateFaceDataWithByteBuffer(long nativeInstance, ByteBuffer datas, int bufferLength, long dataNativeInstance, int nFaceCountInputed, int fmt, int orientation);

    private static native void nativeSetDeviceOrientation(long nativeInstance, int orientation);

    /**
     * makeupOptions is 0 whenever the call comes through a loadMakeupEffect overload without an
     * int argument.
     */
    private static native void nativeLoadMakeupEffect(long nativeInstance, long[] makeupDatasNativeInstance, int makeupOptions);

    private static native void nativeResetAR(long nativeInstance);


    private static native boolean nativeIsUndoEnabled(long nativeInstance);

    private static native void nativeOnTouchBegin(long nativeInstance, int touchID, int x, int y);

    private static native void nativeUndoDraw(long nativeInstance);

    private static native void nativeOnTouchMove(long nativeInstance, int touchID, int x, int y);

    private static native void nativeOnTouchEnd(long nativeInstance, int touchID, int x, int y);

    private static native void nativeOnSurfaceChanged(long nativeInstance, int screenWidth, int screenHeight);

    private static native void nativeInit(long nativeInstance);

    private static native void nativeStartRecord(long nativeInstance);

    private static native void nativeStopRecord(long nativeInstance);

    private static native void nativeSetSoundEnable(long nativeInstance, boolean enable);

    private static native void nativeSetSoundVolume(long nativeInstance, float volume);

    private static native void nativeRelease(long nativeInstance);

    private static native void nativeFastLoadStaticMakeupEffect(long nativeInstance, long[] makeupDatasNativeInstance);

    private static native void nativeLoadBackGroundFigure(long nativeInstance, long[] makeupDatasNativeInstance);

    private static native void nativeSetPause(long nativeInstance, boolean pause);

    private static native void nativeResetTrigger(long nativeInstance);

    /**
     * Display size arrives as a two-element array and the valid rectangle as four ints: left, top,
     * width, height.
     */
    private static native void nativeSetValidRect(long nativeInstance, int[] displayRectArray, int[] validRectArray);

    private static native void nativeSetSceneEffectVisible(long nativeInstance, boolean show);

    private static native void nativeSetTextureOrientation(long nativeInstance, int cropType);

    private static native void nativePauseBGM(long nativeInstance);

    /**
     * rect holds four floats per gesture and pt two, in the layout that setGestureConfigure
     * builds.
     */
    private static native void nativeSetGestureConfigure(long nativeInstance, int gestureCnt, float[] rect, float[] pt, long[] types, float[] ext);

    private static native void nativeResetBGM(long nativeInstance);

    private static native void nativeSetLipstickModeSmooth(long nativeInstance, int effectID);

    private static native void nativeSetStrokeEffectVisible(long nativeInstance, boolean show);

    private static native void nativeResumeBGM(long nativeInstance);

    private static native void nativeSetInputInfoWithKey(long nativeInstance, String key, String value);

    private static native void nativeLoadMakeupColorFilter(long nativeInstance, long[] makeupDatasNativeInstance);

    private static native void nativeSetRendererCallBackObj(long nativeInstance, RealtimeRendererCallBack callBack);

    private static native void nativeClearRendererCallBackObj(long nativeInstance);

    private static native void nativeResetSlamEngine(long nativeInstance);

    private static native boolean nativeIsQuaternionCorrect(float[] quaternion);

    private static native void nativeSetAutoRemoveSports(long nativeInstance, boolean enable, boolean isFrontCamera);

    private static native void nativeSetParam(long nativeInstance, String key, String value);

    private static native void nativeSetHairMaskTexture(long nativeInstance, int texture, int width, int height);

    private static native void nativeSetBodyMaskTexture(long nativeInstance, int texture, int width, int height);

    private static native void nativeSetBodyMaskBitmap(long nativeInstance, Bitmap maskBitmap);

    private static native void nativeSetBodyMaskProcessEnabled(long nativeInstance, boolean enabled);

    private static native void nativeClearRendererCallBackTag(long nativeInstance);

    private static native void nativeSetRendererCallBackTag(long nativeInstance, Object objectTag, boolean needUpdateFuncs);

    private static native void nativeSetHaveOutFilter(long nativeInstance, boolean postFilter);

    private static native void nativeSetStaticMakeupAlpha(long nativeInstance, float alpha);

    private static native void nativeChangeEachFaceEffectByOrder(long nativeInstance);

    /**
     * Registers this Java renderer with the native side; nativeClearRealTimeRender below drops
     * that registration again.
     */
    private static native void nativeSetRealTimeRender(long  nativeInstance, MakeupRealTimeRenderer render);

    private static native void nativeClearRealTimeRender(long  nativeInstance);

    private static native void nativePreSetStaticMakeupAlpha(long nativeInstance,float bAlpha);

    /**
     * Receives nine long values, filled by registerFunc_O2Cam straight from array slots 0 to 8.
     */
    private static native void nativeSetCallBackFunc_O2Cam(long nativeInstance, long setImplFunc, long setBeautifyImplFunc, long refreshEffectsImplFunc, long setEffectImplFunc, long stopPreviewImplFunc, long takePicImplFunc, long refreshMusicListFunc, long applyImplFunc, long isPreviewReadyImplFunc);

    private static native void nativeLoadMakeupEffect_O2Cam(long nativeInstance, long[] makeupDatasToArray, int makeupOptions, int effectId);

    private static native void nativeRemoveMakeupEffect_O2Cam(long nativeInstance, int effectId);

    private static native void nativeApplyEffect_O2Cam(long nativeInstance);

    private static native void nativeSetEffectAlpha_O2Cam(long nativeInstance, int effectId, float alpha);

    private static native void nativeSetRenderFrameIsForImageCapture(long nativeInstance, boolean bRender);

    private static native int nativeGetCurrenMakeupSuitCount(long nativeInstance);

    private static native void nativeSetGyroscopeInfo(long nativeInstance, float[] xyzw);

    private static native void nativeSetTrackPointsVisible( long nativeInstance,boolean isVisible);

    private static native void nativeSetBeautifyAlpha( long nativeInstance,float alpha);

    private static native void nativeSetSlamCameraViewMatrix( long nativeInstance,float[] m_uiMat_camera_view_pgl);

    private static native void nativeSetSlamProjMatrix( long nativeInstance,float[] m_uiMat_proj_pgl);

    private static native void nativeSetFaceLiftParam( long nativeInstance,int liftType,float maxRatio);

    private static native void nativeUpdateAnimalFaceData(long nativeInstance, float[] animalFacePoints, float[] animalFaceAngles, int animalFaceCount, int[] animalFaceTypes, int srcImgWidth, int dstImgHeight);

    /**
     * Called from init with this, which gives the native engine a reference to this Java object;
     * ClearRealTimeRender undoes it during release.
     */
    private void SetRealTimeRender(MakeupRealTimeRenderer paramMakeupRealTimeRenderer) {
        nativeSetRealTimeRender(this.nativeInstance, paramMakeupRealTimeRenderer);
    }

    private void ClearRealTimeRender() {
        nativeClearRealTimeRender(this.nativeInstance);
    }

    /**
     * Absolute-difference test with a 1e-08 tolerance. A float near 1.0 has a spacing of about
     * 1.2e-07, so for such values this acts as exact equality, and it only tolerates differences
     * very close to 0. For example, 5e-09 counts as equal to 0 but 1e-07 does not.
     */
    static boolean FloatEquation(float paramFloat1, float paramFloat2) {
        return Math.abs(paramFloat1 - paramFloat2) < 1e-08;
    }

    /**
     * 检查四元数 (x, y, z, w)：w 在 (0, 1] 内，x、y、z 在 [-1, 1] 内且不全为 0
     */
    public static boolean isQuaternionCorrect(float[] quaternion) {
        // The array must hold at least four elements, read as x, y, z, w; a shorter array makes
        // indexing throw.
        float x = quaternion[0];
        float y = quaternion[1];
        float z = quaternion[2];
        float w = quaternion[3];
        // w must not be within 1e-08 of 0 and must lie in [0, 1]. At least one of x, y, z must
        // differ from 0 by 1e-08 or more, and all three must stay inside [-1, 1]. Example: (0, 0,
        // 0, 1) fails because x, y and z are all zero, (0.5, 0, 0, -0.5) fails on the negative w,
        // and (0.5, 0, 0, 0.8) passes.
        return !FloatEquation(w, 0.0F)
                && (!FloatEquation(x, 0.0F) || !FloatEquation(y, 0.0F) || !FloatEquation(z, 0.0F)) && !(w < 0.0F)
                && !(w > 1.0F) && !(x < -1.0F) && !(x > 1.0F) && !(y < -1.0F) && !(y > 1.0F) && !(z < -1.0F)
                && !(z > 1.0F);
    }

    /**
     * Argument order must match the native declaration exactly, because registerFunc_O2Cam passes
     * its array slots positionally.
     */
    private void setCallBackFunc_O2Cam(long setImplFunc, long setBeautifyImplFunc, long refreshEffectsImplFunc, long setEffectImplFunc, long stopPreviewImplFunc, long takePicImplFunc, long refreshMusicListFunc, long applyImplFunc, long isPreviewReadyImplFunc) {
        nativeSetCallBackFunc_O2Cam(this.nativeInstance, setImplFunc, setBeautifyImplFunc, refreshEffectsImplFunc, setEffectImplFunc, stopPreviewImplFunc, takePicImplFunc, refreshMusicListFunc, applyImplFunc, isPreviewReadyImplFunc);
    }

    public void SetHaveOutFilter(boolean postFilter) {
        nativeSetHaveOutFilter(this.nativeInstance, postFilter);
    }

    /**
     * Arrays and counts go through unchanged, with no length or consistency check on the Java
     * side.
     */
    public void UpdateAnimalFaceData(float[] animalFacePoints, float[] animalFaceAngles, int animalFaceCount, int[] animalFaceTypes, int srcImgWidth, int dstImgHeight) {
        nativeUpdateAnimalFaceData(this.nativeInstance, animalFacePoints, animalFaceAngles, animalFaceCount, animalFaceTypes, srcImgWidth, dstImgHeight);
    }

    public void preSetStaticMakeupAlpha(float alpha) {
        nativePreSetStaticMakeupAlpha(this.nativeInstance, alpha);
    }

    @Keep
    public void processARMessageCallback(String key, String msg) {
        Log.d("mlab", "processARMessageCallback");
        if(mProcessARMessageCallback != null)
        {
            Log.d("mlab", "processARMessageCallback: "+key + ","+msg);
            mProcessARMessageCallback.processARMessageCallback(key, msg);
        }
    }

    /**
     * Each constant carries the integer id that setFaceLiftParam sends to the engine. FL_NONE uses
     * -1, the first group runs 0 to 18 and the second group starts at 100, so ids are not
     * ordinals.
     */
    public enum FaceLiftType {
        FL_NONE(-1), FL_EYE_TRANS(0), FL_FACE_TRANS(1), FL_JAW_TRANS(2), FL_SCALE_ALANASI(3), FL_MOUTH_TRANS(4), FL_BRIGHT_EYE(5), FL_BLACK_EYE(6), FL_BLACK_SPOT(7), FL_EYE_DISTANCE(8), FL_EYE_CORNER(9), FL_NOSE_LONGER(10), FL_FACE_WHITTLE(11), FL_FACE_SMALLER(12), FL_FOREHEAD(13), FL_TEETH_WHITE(14), FL_TEETH_LONG_LEG(15), FL_COMPRE_EYEBROW(16), FL_WOCAN(17), FL_NARROW_FACE(18), FL_LIPSTICK(100), FL_CHEEK_COLOR(101), FL_EYEBOW(102), FL_EYELINER(103), FL_EYELASH(104), FL_BRONZERS(105), FL_EyePupil(106), FL_EyeShadow(107);

        public final int id;

        FaceLiftType(int id) {
            this.id = id;
        }
    }

    /**
     * Implemented by callers who want the key and message pairs that arrive in
     * processARMessageCallback.
     */
    public interface ListenerProcessARMessageCallback {
        public void processARMessageCallback(String arg, String msg);
    }

    //AR消息回调
    public void setProcessARMessageCallback(ListenerProcessARMessageCallback listener)
    {
        // Replaces any earlier listener; passing null stops the relay and leaves only logging.
        mProcessARMessageCallback = listener;
    }

    /**
     * The ids 1 to 10 are what the O2Cam load, remove and alpha methods send as the effect id.
     */
    public enum O2CamEffectType {
        O2CamEffectType_FaceLift(1),
        O2CamEffectType_Makeup(2),
        O2CamEffectType_Defocus(3),
        O2CamEffectType_WindowLight(4),
        O2CamEffectType_LeakLight(5),
        O2CamEffectType_DarkCorner(6),
        O2CamEffectType_Filter(7),
        O2CamEffectType_Dust(8),
        O2CamEffectType_NoisyPoint(9),
        O2CamEffectType_Time(10);

        public final int id;

        O2CamEffectType(int id) {
            this.id = id;
        }
    }

    public void applyEffect_O2Cam() {
        nativeApplyEffect_O2Cam(this.nativeInstance);
    }

    public void changeEachFaceEffectByOrder() {
        nativeChangeEachFaceEffectByOrder(this.nativeInstance);
    }

    public void clearRendererCallBackObj() {
        nativeClearRendererCallBackObj(this.nativeInstance);
    }

    @Deprecated
    public void clearRendererCallBackTag() {
        nativeClearRendererCallBackTag(this.nativeInstance);
    }

    /**
     * Each MakeupData is reduced to its native handle in list order. A null or empty list makes no
     * native call at all, so nothing is sent to the engine.
     */
    public void fastLoadMakeupEffect(ArrayList<MakeupData> paramArrayList) {
        if (paramArrayList != null && paramArrayList.size() > 0) {
            long[] arrayOfLong = new long[paramArrayList.size()];
            for (int i = 0; i < paramArrayList.size(); i++) {
                arrayOfLong[i] = (paramArrayList.get(i)).nativeInstance();
            }
            nativeFastLoadStaticMakeupEffect(this.nativeInstance, arrayOfLong);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Passes the handle to nativeFinalizer when the garbage collector finalizes this
            // object. The finally block makes super.finalize run even if the native call throws.
            nativeFinalizer(this.nativeInstance);
        } finally {
            super.finalize();
        }
    }

    public int getCurrenMakeupSuitCount() {
        return nativeGetCurrenMakeupSuitCount(this.nativeInstance);
    }

    /**
     * Values come in the order displayWidth, displayHeight, left, top, width, height, or all zeros
     * before any setValidRect call. A new array is built on every call, so callers may modify it
     * freely.
     */
    public int[] getValidRect() {
        return new int[]{displayWidth, displayHeight, left, top, width, height};
    }

    /**
     * 初始化引擎
     */
    public void init() {
        // The engine is initialized before this object is registered with it; release reverses
        // both steps, calling nativeRelease and then ClearRealTimeRender.
        nativeInit(nativeInstance);
        SetRealTimeRender(this);
    }

    /**
     * Each isNeed query returns the engine's current answer for the matching detector or feature.
     * Nothing is cached in Java, so every call crosses into native code.
     */
    public boolean isNeedAnimalDetect() {
        return nativeisNeedAnimalDetect(this.nativeInstance);
    }

    public boolean isNeedHumanActionDetector() {
        return nativeIsNeedHumanActionDetector(this.nativeInstance);
    }

    public boolean isNeedRtBodySegemntDetector() {
        return nativeIsNeedRtBodySegemntDetector(this.nativeInstance);
    }

    public boolean isNeedRtFaceDetector() {
        return nativeIsNeedRtFaceDetector(this.nativeInstance);
    }

    public boolean isNeedRtGenderDetector() {
        return nativeIsNeedRtGenderDetector(this.nativeInstance);
    }

    public boolean isNeedRtHairSegemntDetector() {
        return nativeisNeedRtHairSegemntDetector(this.nativeInstance);
    }

    public boolean isNeedSlamDetector() {
        return nativeIsNeedSlamDetector(this.nativeInstance);
    }

    public boolean isNeedSlamReset() {
        return nativeIsNeedSlamReset(this.nativeInstance);
    }

    public boolean isNeedTouchListener() {
        return nativeIsNeedTouchListener(this.nativeInstance);
    }

    public boolean isUndoEnabled() {
        return nativeIsUndoEnabled(this.nativeInstance);
    }

    public void loadBackGroundFigure(MakeupData paramMakeupData) {

        // A single MakeupData is wrapped into a one-element handle array; null is ignored without
        // any native call.
        if (paramMakeupData != null) {
            long[] arrayOfLong = new long[1];
            arrayOfLong[0] = paramMakeupData.nativeInstance();
            nativeLoadBackGroundFigure(this.nativeInstance, arrayOfLong);
        }
    }

    public void loadBackGroundFigure(List<MakeupData> paramList) {

        // Uses the same packing as fastLoadMakeupEffect: handles in list order, and nothing is
        // sent for a null or empty list.
        if (paramList != null && paramList.size() > 0) {
            long[] arrayOfLong = new long[paramList.size()];
            for (int i = 0; i < paramList.size(); i++) {
                arrayOfLong[i] = (paramList.get(i)).nativeInstance();
            }
            nativeLoadBackGroundFigure(this.nativeInstance, arrayOfLong);
        }
    }

    public void loadMakeupColorFilter(MakeupData paramMakeupData) {

        // Single-item form: one handle in a one-element array, and null is skipped.
        if (paramMakeupData != null) {
            long[] arrayOfLong = new long[1];
            arrayOfLong[0] = paramMakeupData.nativeInstance();
            nativeLoadMakeupColorFilter(this.nativeInstance, arrayOfLong);
        }
    }

    public void loadMakeupColorFilter(List<MakeupData> paramList) {

        // List form of the color filter load; a null or empty list sends nothing.
        if (paramList != null && paramList.size() > 0) {
            long[] arrayOfLong = new long[paramList.size()];
            for (int i = 0; i < paramList.size(); i++) {
                arrayOfLong[i] = (paramList.get(i)).nativeInstance();
            }
            nativeLoadMakeupColorFilter(this.nativeInstance, arrayOfLong);
        }
    }

    public void loadMakeupEffect(MakeupData paramMakeupData) {

        // Delegates with makeupOptions 0, so loadMakeupEffect(d) behaves exactly like
        // loadMakeupEffect(d, 0).
        loadMakeupEffect(paramMakeupData, 0);
    }

    public void loadMakeupEffect(MakeupData paramMakeupData, int paramInt) {

        // paramInt is forwarded as makeupOptions; a null MakeupData makes no native call.
        if (paramMakeupData != null) {
            long[] arrayOfLong = new long[1];
            arrayOfLong[0] = paramMakeupData.nativeInstance();
            nativeLoadMakeupEffect(this.nativeInstance, arrayOfLong, paramInt);
        }
    }

    public void loadMakeupEffect(List<MakeupData> paramList) {

        // Delegates with makeupOptions 0 to the list overload below.
        loadMakeupEffect(paramList, 0);
    }

    public void loadMakeupEffect(List<MakeupData> paramList, int paramInt) {

        // A null or empty list skips the native call here, unlike loadMakeupEffect_O2Cam, which
        // turns an empty list into a removal.
        if (paramList != null && paramList.size() > 0) {
            long[] arrayOfLong = new long[paramList.size()];
            for (int i = 0; i < paramList.size(); i++) {
                arrayOfLong[i] = (paramList.get(i)).nativeInstance();
            }
            nativeLoadMakeupEffect(this.nativeInstance, arrayOfLong, paramInt);
        }
    }

    //列表为空时移除该类型的特效
    public void loadMakeupEffect_O2Cam(List<MakeupData> paramList, O2CamEffectType paramO2CamEffectType) {
        // With entries, the list is loaded under the type's id with makeupOptions fixed at 0. A
        // null or empty list instead removes the effect of that type. The type must not be null,
        // since both branches read its id.
        if (paramList != null && paramList.size() > 0) {
            long[] arrayOfLong = new long[paramList.size()];
            for (int i = 0; i < paramList.size(); i++) {
                arrayOfLong[i] = (paramList.get(i)).nativeInstance();
            }
            nativeLoadMakeupEffect_O2Cam(this.nativeInstance, arrayOfLong, 0, paramO2CamEffectType.id);
        } else {
            nativeRemoveMakeupEffect_O2Cam(this.nativeInstance, paramO2CamEffectType.id);
        }
    }

    public int onDrawFrame(int previewWidth, int previewHeight, int surfaceWidth, int surfaceHeight, int cameraTapType,int currentBufferIndex) {
        // Returns the native draw result unchanged; the six int arguments reach the native call in
        // the order given.
        int result = nativeOnDrawFrame(nativeInstance, previewWidth, previewHeight, surfaceWidth, surfaceHeight, cameraTapType, currentBufferIndex);
        return result;
    }

    @Deprecated
    public void onSurfaceChanged(int paramInt1, int paramInt2) {
        nativeOnSurfaceChanged(nativeInstance, paramInt1, paramInt2);
    }

    public void onTouchBegin(int paramInt1, int paramInt2, int paramInt3) {
        // The three ints are forwarded in order as touch id, x and y, matching onTouchMove and
        // onTouchEnd.
        nativeOnTouchBegin(nativeInstance, paramInt1, paramInt2, paramInt3);
    }

    public void onTouchEnd(int paramInt1, int paramInt2, int paramInt3) {
        nativeOnTouchEnd(nativeInstance, paramInt1, paramInt2, paramInt3);
    }

    public void onTouchMove(int paramInt1, int paramInt2, int paramInt3) {
        nativeOnTouchMove(nativeInstance, paramInt1, paramInt2, paramInt3);
    }

    public void pauseBGM() {
        nativePauseBGM(this.nativeInstance);
    }

    public void registerFunc_O2Cam(long[] paramArrayOfLong) {
        // Needs at least nine entries, used from index 0 to 8 in the order of
        // setCallBackFunc_O2Cam's parameters. Extra entries are ignored, and a null or shorter
        // array makes no call at all.
        if (paramArrayOfLong != null && paramArrayOfLong.length >= 9) {
            setCallBackFunc_O2Cam(paramArrayOfLong[0], paramArrayOfLong[1], paramArrayOfLong[2], paramArrayOfLong[3], paramArrayOfLong[4], paramArrayOfLong[5], paramArrayOfLong[6], paramArrayOfLong[7], paramArrayOfLong[8]);
        }
    }

    public void release() {
        // nativeRelease runs first, then the Java object is unregistered. The handle itself stays
        // in nativeInstance and is still passed to nativeFinalizer later by finalize.
        nativeRelease(this.nativeInstance);
        ClearRealTimeRender();
    }

    public void resetAR() {
        nativeResetAR(this.nativeInstance);
    }

    public void resetBGM() {
        nativeResetBGM(this.nativeInstance);
    }

    public void resetSlamEngine() {
        nativeResetSlamEngine(this.nativeInstance);
    }

    public void resetTrigger() {
        nativeResetTrigger(this.nativeInstance);
    }

    public void resumeBGM() {
        nativeResumeBGM(this.nativeInstance);
    }

    public void setAutoRemoveSports(boolean enable, boolean isFrontCamera) {
        nativeSetAutoRemoveSports(this.nativeInstance, enable, isFrontCamera);
    }

    //美颜透明度
    public void setBeautifyAlpha(float alpha) {
        nativeSetBeautifyAlpha(this.nativeInstance, alpha);
    }

    //身体分割遮罩
    public void setBodyMaskBitmap(Bitmap maskBitmap) {
        nativeSetBodyMaskBitmap(this.nativeInstance, maskBitmap);
    }

    public void setBodyMaskProcessEnabled(boolean enabled) {
        nativeSetBodyMaskProcessEnabled(this.nativeInstance, enabled);
    }

    //身体分割遮罩纹理
    public void setBodyMaskTexture(int texture, int width, int height) {
        nativeSetBodyMaskTexture(this.nativeInstance, texture, width, height);
    }

    /**
     * 设置手机朝向（0,90,180,270）
     */

    public void setDeviceOrientation(int degree, boolean isFacing) {
        // Starting at 7 means any degree other than exactly 0, 90, 180 or 270 ends as 7. For
        // example, a back camera at 45 sends 7, the same code as a back camera at 90, and a front
        // camera at 45 also sends 7.
        int phoneOrientation = 7;


        if (isFacing) {

            // With isFacing true, 0, 90, 180 and 270 map to 1, 6, 3 and 8.
            switch (degree) {
                case 180:
                    phoneOrientation = 3;// 反转180
                    break;
                case 0:
                    phoneOrientation = 1; // 正常
                    break;
                case 270:
                    phoneOrientation = 8; // 逆时针旋转90
                    break;
                case 90:
                    phoneOrientation = 6; // 顺时针旋转90
                    break;
            }
        } else {
            // Otherwise the same four degrees map to 2, 7, 4 and 5. Matching is exact, so -90 or
            // 360 are not normalized and fall through to 7.
            switch (degree) {
                case 180:
                    phoneOrientation = 4;// 反转180
                    break;
                case 0:
                    phoneOrientation = 2; // 正常
                    break;
                case 270:
                    phoneOrientation = 5; // 逆时针旋转90
                    break;
                case 90:
                    phoneOrientation = 7; // 顺时针旋转90
                    break;
            }
        }

        nativeSetDeviceOrientation(this.nativeInstance, phoneOrientation);
    }

    public void setEffectAlpha_O2Cam(O2CamEffectType paramO2CamEffectType, float paramFloat) {

        // O2CamEffectType_Time is skipped entirely, so setting its alpha sends nothing; every
        // other type forwards its id and the alpha.
        if (paramO2CamEffectType != O2CamEffectType.O2CamEffectType_Time) {

            nativeSetEffectAlpha_O2Cam(this.nativeInstance, paramO2CamEffectType.id, paramFloat);
        }
    }

    @Deprecated
    public void setFaceBeautityGatherParam(int type, float param) {
        // Type 1 is routed to FL_BLACK_EYE and type 0 to FL_LIPSTICK; any other type is silently
        // ignored.
        if (type == 1)
        {
            setFaceLiftParam(FaceLiftType.FL_BLACK_EYE, param);
        } else if (type == 0)
        {//口红系数
            setFaceLiftParam(FaceLiftType.FL_LIPSTICK, param);
        }
    }

    public void setFaceLiftParam(FaceLiftType paramFaceLiftType, float paramFloat) {
        // The enum's id, not its ordinal, reaches the engine; for example, FL_LIPSTICK sends 100
        // and FL_NONE sends -1.
        nativeSetFaceLiftParam(this.nativeInstance, paramFaceLiftType.id, paramFloat);
    }

    /**
     * @param gestureCount   -- 手势个数
     * @param rects        -- 手势框矩形，左上，w，h
     * @param points          -- 手势点
     * @param matTypes         -- 手势类型
     * @param extraDatas      -- 附加参数
     **/

    public void setGestureConfigure(int gestureCount,RectF[] rects,PointF[] points,long[] matTypes,float[] extraDatas)
    {
        // Output arrays are sized from rects.length and points.length, but the loop runs
        // gestureCount times. gestureCount must therefore not exceed either length, or indexing
        // throws, and slots past gestureCount stay 0. Each rectangle becomes left, top, width,
        // height at slots 4i to 4i+3, so RectF(10, 20, 50, 80) yields 10, 20, 40, 60. Each point
        // becomes x, y at 2i and 2i+1.
        float[] rectsData = new float[rects.length * 4];
        float[] pointsData = new float[points.length *2];


        for(int i = 0; i < gestureCount; i++)
        {
            rectsData[i * 4 + 0] = rects[i].left;
            rectsData[i * 4 + 1] = rects[i].top;
            rectsData[i * 4 + 2] = rects[i].width();
            rectsData[i * 4 + 3] = rects[i].height();

            pointsData[i * 2 + 0] = points[i].x;
            pointsData[i * 2 + 1] = points[i].y;


        }

        // matTypes and extraDatas go through unchanged, with no length check against gestureCount.
        nativeSetGestureConfigure(this.nativeInstance,gestureCount,rectsData,pointsData,matTypes,extraDatas);
    }



    /**
     * 设置陀螺仪参数
     */
    public void setGyroscopeInfo(float[] float4) {
        // The array is passed unchanged, with no length or range check on the Java side.
        nativeSetGyroscopeInfo(this.nativeInstance, float4);
    }

    /**
     * 头发分割遮罩纹理
     */
    public void setHairMaskTexture(int texture, int width, int height) {
        nativeSetHairMaskTexture(this.nativeInstance, texture, width, height);
    }

    /**
     * 设置信息
     *
     * @param key
     * @param value
     */
    public void setInputInfoWithKey(String key, String value) {
        nativeSetInputInfoWithKey(this.nativeInstance, key, value);
    }

    public void setLipstickModeSmooth(int effectID) {
        nativeSetLipstickModeSmooth(this.nativeInstance, effectID);
    }

    /**
     * 设置参数
     *
     * @param key
     * @param value
     */
    public void setParam(String key, String value) {
        nativeSetParam(this.nativeInstance, key, value);
    }

    public void setPause(boolean pause) {
        nativeSetPause(this.nativeInstance, pause);
    }

    public void setRenderFrameIsForImageCapture(boolean bRender) {
        nativeSetRenderFrameIsForImageCapture(this.nativeInstance, bRender);
    }

    public void setRendererCallBackObj(RealtimeRendererCallBack paramRealtimeRendererCallBack) {
        nativeSetRendererCallBackObj(this.nativeInstance, paramRealtimeRendererCallBack);
    }

    public void setRendererCallBackTag(Object paramObject, boolean paramBoolean) {
        nativeSetRendererCallBackTag(this.nativeInstance, paramObject, paramBoolean);
    }

    public void setSceneEffectVisible(boolean show) {
        nativeSetSceneEffectVisible(this.nativeInstance, show);
    }

    public void setSlamCameraViewMatrix(float[] m_uiMat_camera_view_pgl) {
        nativeSetSlamCameraViewMatrix(this.nativeInstance, m_uiMat_camera_view_pgl);
    }

    public void setSlamProjMatrix(float[] fMat) {
        nativeSetSlamProjMatrix(this.nativeInstance, fMat);
    }

    public void setSoundEnable(boolean enable) {
        nativeSetSoundEnable(this.nativeInstance, enable);
    }

    public void setSoundVolume(float volume) {
        nativeSetSoundVolume(this.nativeInstance, volume);
    }

    public void setStaticMakeupAlpha(float paramFloat) {
        nativeSetStaticMakeupAlpha(this.nativeInstance, paramFloat);
    }

    public void setStrokeEffectVisible(boolean show) {
        nativeSetStrokeEffectVisible(this.nativeInstance, show);
    }


    public void setTextureOrientation(int degree, boolean isFacing, boolean isMirrorFacing) {
        // Uses the same base codes as setDeviceOrientation, with isMirrorFacing swapping each
        // pair. For the front camera, 0 and 180 trade 1 and 3, and 90 and 270 trade 6 and 8. For
        // the other camera, 0 and 180 trade 2 and 4, and 90 and 270 trade 7 and 5. Example: front
        // camera at 0 with mirroring sends 3, the same as front at 180 without it. Unmatched
        // degrees keep 7.
        int textureOrientation = 7;
        if (isFacing) {

            switch (degree) {
                case 180:
                    textureOrientation = isMirrorFacing ? 1 : 3;// 反转180
                    break;
                case 0:
                    textureOrientation = isMirrorFacing ? 3 : 1; // 正常
                    break;
                case 270:
                    textureOrientation = isMirrorFacing ? 6 : 8; // 逆时针旋转90
                    break;
                case 90:
                    textureOrientation = isMirrorFacing ? 8 : 6; // 顺时针旋转90
                    break;
            }
        } else {
            switch (degree) {
                case 180:
                    textureOrientation = isMirrorFacing ? 2 : 4;// 反转180
                    break;
                case 0:
                    textureOrientation = isMirrorFacing ? 4 : 2; // 正常
                    break;
                case 270:
                    textureOrientation = isMirrorFacing ? 7 : 5; // 逆时针旋转90
                    break;
                case 90:
                    textureOrientation = isMirrorFacing ? 5 : 7; // 顺时针旋转90
                    break;
            }
        }
        nativeSetTextureOrientation(this.nativeInstance, textureOrientation);
    }

    public void setTrackPointsVisible( boolean isVisible)
    {
        nativeSetTrackPointsVisible(this.nativeInstance,isVisible);
    }

    public void setValidRect(int displayWidth, int displayHeight, int left, int top, int width, int height) {
        int[] displayRectArray = new int[]{displayWidth, displayHeight};
        int[] validRectArray = new int[]{left, top, width, height};

        // The native call happens first and the Java copy is updated afterwards, so getValidRect
        // reflects the values last sent to the engine.
        nativeSetValidRect(this.nativeInstance, displayRectArray, validRectArray);

        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Deprecated
    public void setValidRect(int previewWidth, int previewHeight, int displayWidth, int displayHeight, int left, int top, int width, int height) {
        int[] displayRectArray = new int[]{displayWidth, displayHeight};
        int[] validRectArray = new int[]{left, top, width, height};

        nativeSetValidRect(this.nativeInstance, displayRectArray, validRectArray);

        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public void startRecord() {
        nativeStartRecord(this.nativeInstance);
    }

    public void stopRecord() {
        nativeStopRecord(this.nativeInstance);
    }

    public void undoDraw() {
        nativeUndoDraw(this.nativeInstance);
    }

    /**
     * 更新人脸信息
     *
     * @param data 数据
     * @param face 人脸数据结构
     * @param w    输入的宽
     * @param h    输入的高
     * @param r    输入的旋转角度
     * @param b    是否是前置
     */
    public void updateFaceData(ByteBuffer data,int bufferLength, FaceData face, int w, int h, int r, boolean b) {
        // The orientation code is chosen as in setDeviceOrientation: with b true, 0, 90, 180 and
        // 270 give 1, 6, 3 and 8, otherwise 2, 7, 4 and 5, and any other r keeps 7. For example, a
        // rear camera at 90 sends 7.
        int orientation = 7;
        if (b) {
            switch (r) {
                case 0:
                    orientation = 1;
                    break;
                case 90:
                    orientation = 6;
                    break;
                case 180:
                    orientation = 3;
                    break;
                case 270:
                    orientation = 8;
                    break;
            }
        } else {
            switch (r) {
                case 0:
                    orientation = 2;
                    break;
                case 90:
                    orientation = 7;
                    break;
                case 180:
                    orientation = 4;
                    break;
                case 270:
                    orientation = 5;
                    break;
            }
        }
        // A null FaceData is sent as handle 0 instead of throwing, so frames without face data can
        // still be passed in.
        nativeUpdateFaceDataWithByteBuffer(this.nativeInstance, data,bufferLength, face == null ? 0 : face.nativeInstance(), w, h, orientation);
    }

    /**
     * 更新人脸信息
     *
     * @param data 数据
     * @param face 人脸数据结构
     * @param w    输入的宽
     * @param h    输入的高
     * @param r    输入的旋转角度
     * @param b    是否是前置
     */
    public void updateFaceData(byte[] data,int bufferLength, FaceData face, int w, int h, int r, boolean b) {
        // Byte-array variant with the identical mapping; for example, b false with r 180 sends 4.
        int orientation = 7;
        if (b) {
            switch (r) {
                case 0:
                    orientation = 1;
                    break;
                case 90:
                    orientation = 6;
                    break;
                case 180:
                    orientation = 3;
                    break;
                case 270:
                    orientation = 8;
                    break;
            }
        } else {
            switch (r) {
                case 0:
                    orientation = 2;
                    break;
                case 90:
                    orientation = 7;
                    break;
                case 180:
                    orientation = 4;
                    break;
                case 270:
                    orientation = 5;
                    break;
            }
        }
        // As in the ByteBuffer version, a null face is passed as 0.
        nativeUpdateFaceData(this.nativeInstance, data,bufferLength, face == null ? 0 : face.nativeInstance(), w, h, orientation);
    }

    public void updateFaceData(byte[] data, FaceData face, int w, int h, int r, boolean b) {
        // Fixes bufferLength at 0 and otherwise behaves like the byte-array overload above,
        // including the orientation mapping.
        updateFaceData(data,0,face, w, h, r, b);
    }
}
