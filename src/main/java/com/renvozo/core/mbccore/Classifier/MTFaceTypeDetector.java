/*
 * Wraps one native face-type detector whose handle is made in the constructor and passed as the
 * first argument of every native call. A caller loads the model, may set the valid-count bounds
 * and the pitch/roll angle range, then runs the detector on a FaceData's native handle and reads
 * an int back. getFaceType returns an int from the same native instance, and the nested classes
 * name int codes for status and face type. clearFaceTypeMemory forwards to the native instance,
 * and finalize hands the handle to nativeFinalizer when the object is collected.
 */
package com.renvozo.core.mbccore.Classifier;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;

public class MTFaceTypeDetector extends MBCCoreConfigJni {
    /**
     * Plain int codes 0 to 3; the names place a value below the minimum, above the minimum, or
     * above the maximum.
     */
    public static class MTFaceTypeStatus{
        public static final int MTFaceTypeStatus_ValidBelowMin = 0;
        public static final int MTFaceTypeStatus_AboveMinInvalid = 1;
        public static final int MTFaceTypeStatus_AboveMinValid = 2;
        public static final int MTFaceTypeStatus_ValidAboveMax = 3;
    }

    /**
     * Int codes 0 to 8, with 0 named as the unknown type.
     */
    public static class MTFaceType {
        public static final int MTFaceType_Unknow = 0;
        public static final int MTFaceType_SquareFace = 1;
        public static final int MTFaceType_EllipticalFace = 2;
        public static final int MTFaceType_LongThinFace = 3;
        public static final int MTFaceType_CommonThinFace = 4;
        public static final int MTFaceType_RoundFace = 5;
        public static final int MTFaceType_CommonFace = 6;
        public static final int MTFaceType_SlightlySquareFace = 7;
        public static final int MTFaceType_LongFace = 8;
    }

    /**
     * Native handle from nativeCreate, 0 until the constructor assigns it; no method here resets
     * it.
     */
    private long nativeInstance = 0;
    public native long nativeCreate();
    public native void nativeFinalizer(long nativeInstance);
    public native boolean nativeLoadModel(long nativeInstance);
    public native int nativeRunWidthFacePoint(long nativeInstance, long pFaceData);
    public native int nativeGetFaceType(long nativeInstance);
    public native void nativeSetMinMaxValidNum(long nativeInstance, int minValidNum, int maxValidNum);
    public native void nativeSetAngleRange(long nativeInstance,float minPitch, float maxPitch, float minRoll, float maxRoll);
    public native void nativeClearFaceTypeMemory(long nativeInstance);

    /**
     * Creating an instance first initializes MBCCoreConfigJni, whose static block loads the native
     * libraries, so nativeCreate is bound by the time it runs.
     */
    public MTFaceTypeDetector(){
        super();
        nativeInstance = nativeCreate();
    }

    public boolean loadModel(){
       return nativeLoadModel(nativeInstance);
    }

    /**
     * Only FaceData's native handle crosses to native code, so a null faceData throws
     * NullPointerException before any native call; the int result comes straight from native code.
     */
    public int runWithFacePoints(FaceData faceData){
        return nativeRunWidthFacePoint(nativeInstance,faceData.nativeInstance());
    }

    public int getFaceType(){
        return nativeGetFaceType(nativeInstance);
    }

    public void clearFaceTypeMemory(){
        nativeClearFaceTypeMemory(nativeInstance);
    }

    public void setMinMaxValidNum(int minValidNum,int maxValidNum){
        nativeSetMinMaxValidNum(nativeInstance,minValidNum,maxValidNum);
    }

    public void setAngleRange(float minPitch, float maxPitch, float minRoll, float maxRoll){
        nativeSetAngleRange(nativeInstance, minPitch, maxPitch, minRoll, maxRoll);
    }

    /**
     * super.finalize runs in the finally block even if the native release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFinalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }
}
