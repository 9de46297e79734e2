/*
 * Drives a native engine that reads an input Bitmap and writes an output Bitmap with a strength
 * value, and that also reports memory sizes and holds a run/stop flag. Two booleans gate it.
 * isSupport_ is written only by isSupport(), and init and run refuse work while it is false.
 * isInit is set by the model-loading constructors or by init, and it gates run and the query
 * methods. run can reach native code only after isSupport() has returned true and isInit is set.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;
import android.util.Log;

public class MteStyleDetector extends MteSegmentNativeBaseClass{
    private static final String TAG = "MteStyleDetector";
    private long nativeInstance = 0L;
    private boolean isInit = false;
    private boolean isSupport_ = false;


    /**
     * Creates the handle only, with the library-reload retry; isInit stays false until init.
     */
    public MteStyleDetector() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                MteStyleDetector.this.nativeInstance = nativeCreate();
            }
        });
    }


    /**
     * isInit is set before nativeInit, whose result is ignored. Any Throwable is logged and
     * swallowed, leaving nativeInstance at 0 if nativeCreate did not return.
     */
    public MteStyleDetector(String model_file, boolean needDeCrypt){
        try {
            this.nativeInstance = nativeCreate();
            isInit = true;
            nativeInit(nativeInstance,model_file,needDeCrypt);
        }catch (Throwable e){
            Log.i(TAG,"error:public MteStyleDetector(String model_file, boolean needDeCrypt)");
        }
    }
    /**
     * Same as the previous constructor, but with a proto file and a model file sent to the
     * two-string native init.
     */
    public MteStyleDetector(String proto, String model_file){
        try {
            this.nativeInstance = nativeCreate();
            isInit = true;
            nativeInit(nativeInstance,proto,model_file);
        }catch (Throwable e){
            Log.i(TAG,"error: public MteStyleDetector(String proto, String model) ");
        }
    }

    @Override
    protected void finalize() throws Throwable{
        finalizer(this.nativeInstance);
        super.finalize();
    }

    /**
     * Returns false without touching isInit until isSupport() has returned true; after that,
     * isInit becomes true even if nativeInit fails.
     */
    public boolean init(String param1, boolean param2){
        if(!this.isSupport_){
            return false;
        }
        isInit = true;
        return nativeInit(nativeInstance,param1,param2);
    }
    public boolean init(String top, String bottom){
        if(!this.isSupport_){
            return false;
        }
        isInit = true;
        return nativeInit(nativeInstance,top,bottom);
    }

    public long calMemSize(long param1, long param2){
        return isInit?nativeCalMaxMemSize(this.nativeInstance,param1,param2):0L;
    }

    /**
     * The only place isSupport_ is written, so init and run depend on this being called first and
     * keep its latest result.
     */
    public boolean isSupport(){
        this.isSupport_ = nativeIsSupport(this.nativeInstance);
        return this.isSupport_;
    }

    public boolean memFreeOk(){
        return isInit?nativeMemFreeOk(this.nativeInstance):false;
    }

    public boolean runStopFlag(){
        return isInit?nativeRunStopFlag(this.nativeInstance):false;
    }

    /**
     * Not gated by isInit, so it reaches native code even on a detector that was never
     * initialised.
     */
    public boolean setParam(long param1, long param2){
        return nativeSetParam(this.nativeInstance,param1,param2);
    }

    public boolean setRunStopFlag(boolean param1){
        return isInit?nativeSetRunStopFlag(this.nativeInstance,param1):false;
    }

    /**
     * Needs both flags. For example, after the model constructor alone, isInit is true but
     * isSupport_ is false, so run returns false without native work.
     */
    public boolean run(Bitmap input, Bitmap output, long top, long useGPU, long mode, double strength){
        return this.isSupport_&&isInit?nativeStyleRun(nativeInstance,input,output,top,useGPU,mode,strength):false;
    }

    private static native boolean nativeInit(long nativePtr, String param2, boolean param3);
    private static native boolean nativeInit(long nativePtr, String param2, String param3);
    private static native long nativeCreate();
    private static native void finalizer(long nativePtr);
    private static native long nativeCalMaxMemSize(long nativePtr, long param2, long param3);
    private static native boolean nativeIsSupport(long nativePtr);
    private static native boolean nativeMemFreeOk(long nativePtr);
    private static native boolean nativeSetParam(long nativePtr, long param2, long param3);
    private static native boolean nativeSetRunStopFlag(long nativePtr, boolean param2);
    private static native boolean nativeRunStopFlag(long nativePtr);
    private static native boolean nativeStyleRun(long nativePtr, Bitmap param2, Bitmap param3, long param4, long param5, long param6, double param7);
}
