/*
 * Real-time segmentation wrapper whose constructor creates an empty native object. It is
 * configured by one of three init overloads, which differ in how shader file, fast mode, NPU use
 * and shader precision are chosen. detect then sends each frame's bytes, dimensions, two strides,
 * layers and fps to native code, after turning rotation plus mirror flag into an orientation code.
 * release and finalize share the one stored handle.
 */
package com.renvozo.core.segment;

public class MteOpticalFlowSegmentRealtimeDetector extends MteSegmentNativeBaseClass{
    private long nativeInstance;

    public MteOpticalFlowSegmentRealtimeDetector(){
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
     * Shortcut init with fast mode on, no shader file, NPU off and high precision, whose id is 1.
     */
    public boolean init(String model_file){
        return nativeInit(
                nativeInstance,
                model_file,
                true,
                null,
                false,
                MteSegmentRealtimeDetector.ShaderPrecisionType.GL_SHADER_HIGH_PRECISION.id
        );
    }

    /**
     * type is dereferenced for its id, so a null type throws NullPointerException before native
     * code is reached.
     */
    public boolean init(String model_file, boolean bFastMode, String shaderfile,  boolean bUseNPU, MteSegmentRealtimeDetector.ShaderPrecisionType type){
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
     * Frees native resources through the handle but leaves nativeInstance unchanged, so finalize
     * later passes the same value to finalizer.
     */
    public void release(){
        nativeRelease(
                nativeInstance
        );
    }

    public void detect(int cols, int rows, int colsStep, int colsStepY, byte[] data, int count, int layer0, int rotate, boolean rotateFlag, boolean drawRawImage, int layer1, float fps){
        // The mapping matches MteOpticalFlowSegmentRealtimeCPUDetector: with rotateFlag true,
        // 0/90/180/270 give 1/6/3/8; with it false they give 2/7/4/5. Any other angle keeps 7.
        int ori = 7;
        if (rotateFlag) {
            switch (rotate) {
                case 0:
                    ori = 1;
                    break;
                case 90:
                    ori = 6;
                    break;
                case 180:
                    ori = 3;
                    break;
                case 270:
                    ori = 8;
                    break;
            }
        } else {
            switch (rotate) {
                case 0:
                    ori = 2;
                    break;
                case 90:
                    ori = 7;
                    break;
                case 180:
                    ori = 4;
                    break;
                case 270:
                    ori = 5;
                    break;
            }
        }
        // Differs from the CPU variant only by the extra colsStepY stride, passed right after
        // colsStep.
        nativeSegmentRealtimeDetect(
                nativeInstance,
                cols,
                rows,
                colsStep,
                colsStepY,
                data,
                count,
                layer0,
                ori,
                drawRawImage,
                layer1,
                fps
        );
    }

    /**
     * 创建人像分割算法
     */
    private static native long nativeCreate();
    private static native void finalizer(long nativePtr);

    private static native boolean nativeInit(long nativePtr, String param2, String param3);

    private static native boolean nativeInit(long nativePtr, String model_file, boolean bFastMode, String shaderfile, boolean bUseNPU, int type);

    private static native void nativeSegmentRealtimeDetect(long nativePtr, int cols, int rows, int colsStep,  int colsStepY, byte[] data, int count, int layer0, int degree, boolean drawRawImage, int layer1,float fps);

    private static native void nativeRelease(long nativePtr);

    /**
     * Its ids, 0 and 1, match MteSegmentRealtimeDetector.ShaderPrecisionType, but the init
     * overloads of this class accept that other enum, not this nested one.
     */
    public enum ShaderPrecisionType {
        GL_SHADER_MEDIUM_PRECISION(0), // 中精度
        GL_SHADER_HIGH_PRECISION(1); // 高精度
        public final int id;
        ShaderPrecisionType(int id) {
            this.id = id;
        }
    }
}
