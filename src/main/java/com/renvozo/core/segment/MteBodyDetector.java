/*
 * Wraps a native body-segmentation model built from a model file and an XML file, and runs it on
 * an Android Bitmap or a NativeBitmap, optionally guided by face data. The constructor creates the
 * native handle through trySyncRunNativeMethod and then sets isInit, which every detect overload
 * checks first. Each full detect overload allocates a four-float array that the native call fills,
 * then copies it into the caller's RectF. The short overloads pass no RectF and mayBlend true.
 * Native memory is released only from finalize, through the stored handle.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

/*
 * 人体抠图
 *
 * */
public class MteBodyDetector extends MteSegmentNativeBaseClass{
    /**
     * Opaque handle returned by nativeCreate and passed back to every native call and to
     * finalizer.
     */
    public long mNativeInstance;
    public boolean isInit = false;

    public MteBodyDetector(
            final String model_file,
            final String xml_file){
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mNativeInstance = nativeCreate(
                        model_file,
                        xml_file
                );
            }
        });
        // Reached only after the Runnable returns; if nativeCreate still throws after the one
        // library-reload retry, the constructor fails and isInit is never set.
        isInit = true;
    }

    public Bitmap detect(Bitmap bitmap, FaceData faceData){
        return isInit?detect(bitmap, faceData, null, true):null;
    }
    public Bitmap detect(Bitmap bitmap,FaceData faceData,RectF outroi,boolean mayBlend){
        if(!isInit||bitmap==null)
            return null;
        float[] roi = new float[4];
        // A missing faceData is sent as handle 0 instead of being rejected, so detection can run
        // without face guidance.
        Bitmap resultBitmap = MteBodyDetector.nativeBodyDetect(
                this.mNativeInstance,
                null != faceData ? faceData.nativeInstance() : 0,
                bitmap,
                roi,
                mayBlend
        );
        //矩形
        if(outroi!=null){
            // The native array is read as x, y, width, height: for roi {10, 20, 100, 50} the RectF
            // becomes left 10, top 20, right 110, bottom 70.
            outroi.left = roi[0];
            outroi.top= roi[1];
            outroi.right = roi[0]+roi[2];
            outroi.bottom = roi[1]+roi[3];
        }
        return resultBitmap;
    }
    public Bitmap detect(NativeBitmap bitmap, FaceData faceData){
        return detect(bitmap, faceData, null, true);
    }
    public Bitmap detect(NativeBitmap bitmap,FaceData faceData,RectF outroi,boolean mayBlend){
        if(!isInit||bitmap==null)
            return null;
        float[] roi = new float[4];
        // Same flow as the Bitmap overload, except the image crosses to native code as its
        // NativeBitmap handle instead of a Java Bitmap.
        Bitmap resultBitmap = MteBodyDetector.nativeBitmapBodyDetect(
                this.mNativeInstance,
                null != faceData ? faceData.nativeInstance() : 0,
                null != bitmap ? bitmap.nativeInstance() : 0,
                roi,
                mayBlend
        );
        //矩形
        if(outroi!=null){
            outroi.left = roi[0];
            outroi.top= roi[1];
            outroi.right = roi[0]+roi[2];
            outroi.bottom = roi[1]+roi[3];
        }
        return resultBitmap;
    }

    public boolean detect(NativeBitmap bitmap, NativeBitmap maskbitmap, FaceData faceData){
        return detect(bitmap, maskbitmap, faceData, null, true);
    }
    /**
     * Writes the mask into maskbitmap instead of returning a Bitmap; false comes either from the
     * native call or from the early return when the detector is uninitialised or bitmap is null.
     */
    public boolean detect(NativeBitmap bitmap, NativeBitmap maskbitmap, FaceData faceData, RectF outroi, boolean mayBlend){
        if(!isInit||bitmap==null)
            return false;
        float[] roi = new float[4];
        // Argument order is handle, output mask, face data, source image; a null maskbitmap or
        // faceData becomes 0.
        boolean result = MteBodyDetector.nativeGetBitmapBodyDetect(
                this.mNativeInstance,
                null != maskbitmap ? maskbitmap.nativeInstance() : 0,
                null != faceData ? faceData.nativeInstance() : 0,
                null != bitmap ? bitmap.nativeInstance() : 0,
                roi,
                mayBlend
        );

        //矩形
        if(outroi!=null){
            outroi.left = roi[0];
            outroi.top= roi[1];
            outroi.right = roi[0]+roi[2];
            outroi.bottom = roi[1]+roi[3];
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable{
        try {
            Log.e("lier", "java finalize render obj address="+mNativeInstance);
            // super.finalize still runs in the finally block if finalizer throws.
            finalizer(mNativeInstance);
        } finally {
            super.finalize();
        }
    }
    /**
     * 创建人像分割算法 Human detected
     */
    private static native long nativeCreate(String model_file, String xml_file);
    private static native void finalizer(long nativePtr);
    private static native Bitmap nativeBodyDetect(long nativeHandle, long facedata,Bitmap bitmap,float[] outRect,boolean mayBlend);
    private static native Bitmap nativeBitmapBodyDetect(long nativeHandle, long facedata, long bitmap, float[] outRect, boolean mayBlend);
    private static native boolean nativeGetBitmapBodyDetect(long nativeHandle, long outputBitmapPtr, long facedata, long bitmapPtr, float[] outRect, boolean mayBlend);
}
