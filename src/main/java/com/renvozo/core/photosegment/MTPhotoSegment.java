/*
 * Wraps a native segmentation instance whose handle comes from nativeCreate and is passed to every
 * Run, FiltFaceMask and SetCropAndWarpParam call. The static block first loads the native
 * libraries with System.loadLibrary. If that failed, the first nativeCreate throws
 * UnsatisfiedLinkError, and the constructor loads the libraries again through ReLinker with the
 * given Context and retries once. The static EGL and GL3 helpers need no instance. release frees
 * the handle and sets it to 0, and finalize calls release, so the native memory is freed at most
 * once whether or not the caller released it.
 */
package com.renvozo.core.photosegment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * MTPhotoSegment
 */

public class MTPhotoSegment {

    /**
     * These values are passed unchanged as resultType to nativeRun.
     */
    public static final int CommonResult = 0;
    public static final int FaceBackground = 1;
    public static final int FaceFaceSkin = 2;
    public static final int FaceBrow = 3;
    public static final int FaceEye = 4;
    public static final int FaceNose = 5;
    public static final int FaceLip = 6;
    public static final int FaceTeeth = 7;
    public static final int FacePupilla = 8;
    public static final int FaceGlasses = 9;
    public static final int FaceBeard = 10;
    public static final int FaceContourBackgroud = 11;
    public static final int FaceContourSkin = 12;

    /**
     * SOURCE retention drops the annotation after compiling, and it lists no allowed values, so it
     * marks parameters for readers and adds no check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType {
    }

    /**
     * The compute type goes to nativeCreate. The texture-based Run overload calls nativeRun_GpuSp.
     */
    public static final int CPU = 0;
    public static final int GPU = 1;
    public static final int GPU_SP = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ComputeType {
    }

    /**
     * This is the precisionType for nativeCreate; the first constructor always passes the medium
     * value.
     */
    public static final int GL_SHADER_MEDIUM_PRECISION = 0;
    public static final int GL_SHADER_HIGH_PRECISION = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShaderPrecisionType {
    }

    /**
     * The field is public and not final, so replacing it changes logging for later ReLinker loads;
     * by default messages go to Log.d under the tag "relinker".
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String message) {
            Log.d("relinker", message);
        }
    };

    /**
     * With a Context, each library loads through ReLinker using logger. Without one, System.loadLibrary
     * is used. Both branches keep the same order.
     */
    private static void loadSegmentLibrary(Context context) {
        if (context != null) {
            ReLinker.log(logger).loadLibrary(context, "Manis");
            ReLinker.log(logger).loadLibrary(context, "yuv");
            ReLinker.log(logger).loadLibrary(context, "mtimage");
            ReLinker.log(logger).loadLibrary(context, "mtcvlite");
            ReLinker.log(logger).loadLibrary(context, "mtphotosegment");
        } else {
            System.loadLibrary("Manis");
            System.loadLibrary("yuv");
            System.loadLibrary("mtimage");
            System.loadLibrary("mtcvlite");
            System.loadLibrary("mtphotosegment");
        }
    }

    private static native long nativeCreate(String modelPath, @ComputeType int computeType, AssetManager am, int precisionType,
            String shaderPath);

    private static native Bitmap nativeRun(long instance, Bitmap bitmap, int resultType, boolean bDetect, int btachIndex, boolean[] bStartIndexOutput);

    private static native void nativeFinalizer(long instance);

    private static native boolean nativeRun_GpuSp(long instance, int format, int w, int h, int textureId, float qulity);

    private static native Bitmap nativeFiltFaceMask(long instance, Bitmap bitmap, int batchIndex, int batchSize);

    private static native boolean nativeEglInitDisplay();

    private static native void nativeEglTermDisplay();

    private static native boolean nativeGl3stubInit();

    private static native void nativeSetCropAndWarpParam(long instance, float[] cropParam, float[][] warpParam);

    private static native boolean  nativeCheckGL3Support();


    static {
        // The failure is only logged, so class initialization still succeeds and the constructors
        // can retry loading.
        try {
            loadSegmentLibrary(null);
        } catch (UnsatisfiedLinkError e) {
            Log.w("relinker", "System.loadLibrary failed: " + e.getMessage());
        }
    }

    public static boolean EglInit() {
        return nativeEglInitDisplay();
    }

    public static void EglUninit() {
        nativeEglTermDisplay();
    }

    public static boolean checkGL3Support() {
        // Because && short-circuits, nativeCheckGL3Support runs only after nativeGl3stubInit
        // returns true.
        return nativeGl3stubInit() && nativeCheckGL3Support();
    }

    public long mNativeInstance = 0;

    public MTPhotoSegment(String modelPath, @ComputeType int computeType, AssetManager am, Context context) {
        try {
            // This constructor fixes medium shader precision and a null shader path.
            mNativeInstance = nativeCreate(modelPath, computeType, am, GL_SHADER_MEDIUM_PRECISION, null);
        } catch (UnsatisfiedLinkError e) {
            // With a null context, loadSegmentLibrary falls back to System.loadLibrary. A second
            // UnsatisfiedLinkError from the retry is not caught and leaves the constructor.
            loadSegmentLibrary(context);
            mNativeInstance = nativeCreate(modelPath, computeType, am, GL_SHADER_MEDIUM_PRECISION, null);
        }
    }

    public MTPhotoSegment(String configPath, @ComputeType int computeType, AssetManager am, @ShaderPrecisionType int precisionType,
            String modeDir, Context context) {
        try {
            // modeDir is passed as the native shaderPath.
            mNativeInstance = nativeCreate(configPath, computeType, am, precisionType, modeDir);
        } catch (UnsatisfiedLinkError e) {
            loadSegmentLibrary(context);
            mNativeInstance = nativeCreate(configPath, computeType, am, precisionType, modeDir);
        }
    }

    public Bitmap Run(Bitmap mask, @ResultType int resultType, boolean bLossless) {
        // Uses batch index 0 and a new one-element flag array whose output is thrown away.
        return Run(mask, resultType, bLossless, 0, new boolean[1]);
    }

    public Bitmap Run(Bitmap mask, @ResultType int resultType, boolean bLossless, int batchIndex, boolean[] bStateOutput) {
        // bLossless is forwarded as the native bDetect flag, and bStateOutput is handed to native
        // code as an output array.
        return nativeRun(mNativeInstance, mask, resultType, bLossless, batchIndex, bStateOutput);
    }

    public boolean Run(int format, int w, int h, int textureId, float qulity) {
        return nativeRun_GpuSp(mNativeInstance, format, w, h, textureId, qulity);
    }

    public Bitmap FiltFaceMask(Bitmap mask, int w, int h) {
        // w and h go to the native batchIndex and batchSize parameters, in that order.
        return nativeFiltFaceMask(mNativeInstance, mask, w, h);
    }

    public void SetCropAndWarpParam(float[] cropParam, float[][] warpMatrix) {
        nativeSetCropAndWarpParam(mNativeInstance, cropParam, warpMatrix);
    }

    @Override
    protected void finalize() throws Throwable {
        // The finally block makes super.finalize run even if release throws.
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public void release() {
        // Setting the handle to 0 turns later release and finalize calls into no-ops. After
        // release, the other methods pass handle 0 to native code.
        if (mNativeInstance != 0) {
            nativeFinalizer(mNativeInstance);
            mNativeInstance = 0;
        }
    }

}
