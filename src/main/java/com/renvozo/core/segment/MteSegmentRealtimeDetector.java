/*
 * Wraps a GPU-oriented real-time segmentation engine. Static helpers check GL support and preload
 * shaders without any instance. An instance is created empty, configured by one of three init
 * overloads, then driven by detect once per frame. All calls after construction carry the handle
 * in nativeInstance, which release and finalize also use.
 */
package com.renvozo.core.segment;

public class MteSegmentRealtimeDetector extends MteSegmentNativeBaseClass{

    /**
     * The ids 0 and 1 are what native init and shader preload receive;
     * MteOpticalFlowSegmentRealtimeDetector also passes this enum to its init.
     */
    public enum ShaderPrecisionType {
        GL_SHADER_MEDIUM_PRECISION(0), // 中精度
        GL_SHADER_HIGH_PRECISION(1); // 高精度
        public final int id;
        ShaderPrecisionType(int id) {
            this.id = id;
        }
    }

    private long nativeInstance;

    public static boolean checkGL3Support(){
        // The GL query runs only after the stub initialisation succeeds; a failed stub init
        // returns false without querying.
        boolean success = nativegl3stubInit();
        if(success){
            return nativeCheckGLSupport();
        }
        return false;
    }

    /**
     * Static, so shaders can be prepared before any detector exists; a null precision type throws
     * when its id is read.
     */
    public static boolean loadShaderPre(String modelPath, boolean bFastMode, String shaderPath, ShaderPrecisionType shaderPrecisionType){
        return nativeLoadShaderPre(modelPath, bFastMode, shaderPath, shaderPrecisionType.id);
    }

    public MteSegmentRealtimeDetector(){
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable{
        finalizer(nativeInstance);
        super.finalize();
    }

    public boolean init(String model_file, String shader_file){
        return nativeInit(
                nativeInstance,
                model_file,
                shader_file
        );
    }

    /**
     * Defaults are fast mode on, no shader file, NPU off and high precision, whose id is 1.
     */
    public boolean init(String model_file){
        return nativeInit(
                nativeInstance,
                model_file,
                true,
                null,
                false,
                ShaderPrecisionType.GL_SHADER_HIGH_PRECISION.id
        );
    }

    public boolean init(String model_file, boolean bFastMode, String shaderfile,  boolean bUseNPU, ShaderPrecisionType type){
        return nativeInit(
                nativeInstance,
                model_file,
                bFastMode,
                shaderfile,
                bUseNPU,
                type.id
        );
    }

    /**
     * The handle is not cleared here, so finalize still hands the same value to finalizer
     * afterwards.
     */
    public void release(){
        nativeRelease(
                nativeInstance
        );
    }

    /**
     * Arguments pass through in position: per the native declaration, degree1 and degree2 arrive
     * as width and height. drawRawImage is an int here, where the optical-flow classes use a
     * boolean.
     */
    public void detect(int degree, int degree1, int degree2, int drawRawImage, float degree3){
        nativeSegmentRealtimeDetect(
                nativeInstance,
                degree,
                degree1,
                degree2,
                drawRawImage,
                degree3
        );
    }

    /**
     * 创建人像分割算法
     */
    private static native long nativeCreate();
    private static native void finalizer(long nativePtr);

    private static native boolean nativeInit(long nativePtr, String param2, String param3);

    private static native boolean nativeInit(long nativePtr, String model_file, boolean bFastMode, String shaderfile, boolean bUseNPU, int type);

    private static native boolean nativeLoadShaderPre(String modelPath, boolean bFastMode, String shaderPath, int type);

    private static native boolean nativeCheckGLSupport();

    private static native boolean nativegl3stubInit();

    private static native void nativeSegmentRealtimeDetect(long nativePtr,
                                                           int degree,
                                                           int width,
                                                           int height,
                                                           int drawRawImage,
                                                           float degree3);

    private static native void nativeRelease(long nativePtr);

}
