/*
 * Real-time segmentation wrapper whose constructor creates an empty native object. A model is
 * loaded through one of two init overloads. Then, for each frame, detect passes raw image bytes
 * with size, stride, layer and fps values to native code. Before that call, detect turns the
 * caller's rotation angle and mirror flag into an orientation code. release and finalize both act
 * on the same handle, which this class never resets.
 */
package com.renvozo.core.segment;

public class MteOpticalFlowSegmentRealtimeCPUDetector  extends MteSegmentNativeBaseClass{
    private long nativeInstance;

    public MteOpticalFlowSegmentRealtimeCPUDetector(){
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
    public boolean init(String model_file, boolean needDeCrypt){
        return nativeInit(
                nativeInstance,
                model_file,
                needDeCrypt
        );
    }

    public void release(){
        nativeRelease(
                nativeInstance
        );
    }

    public void detect(int cols, int rows, int colsStep, byte[] data, int count, int layer0, int rotate, boolean rotateFlag, boolean drawRawImage, int layer1, float fps){
        // The default 7 survives for any rotate other than 0, 90, 180 and 270; for example, 45
        // gives 7 whatever rotateFlag is.
        int ori = 7;
        // With rotateFlag true, the angles 0, 90, 180 and 270 map to 1, 6, 3 and 8. With it false
        // they map to 2, 7, 4 and 5, so a 90-degree frame without the flag also yields 7, the same
        // code as an unknown angle.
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
        // The native parameter is named degree but receives the orientation code ori, not the raw
        // rotate angle.
        nativeSegmentRealtimeDetect(
                nativeInstance,
                cols,
                rows,
                colsStep,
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

    private static native boolean nativeInit(long nativePtr, String param2, boolean param3);

    private static native void nativeSegmentRealtimeDetect(long nativePtr, int cols, int rows, int colsStep,byte[] data, int count, int layer0, int degree, boolean drawRawImage, int layer1,float fps);

    private static native void nativeRelease(long nativePtr);

}
