/*
 * Wraps one native face-point object, addressed by the nativeInstance handle that the constructor
 * obtains and finalize releases. reset feeds that object face-detection data, and run feeds it an
 * image (a NativeBitmap or an Android Bitmap) together with face data. getLandmarks reads points
 * for one face index back from the same instance and turns them into PointF lists. Every call
 * hands nativeInstance to a static native method, so that handle is the state shared by all the
 * methods.
 */
package com.renvozo.core.mbccore.InterPoint;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

/**
 * 人脸插点
 */

public class InterFacePoint extends MBCCoreConfigJni {

    /**
     * Point layouts that getLandmarks accepts; getLandmarks replaces any other value with
     * TYPE_171.
     */
    public static final int TYPE_171 = 171;
    public static final int TYPE_211 = 211;
    public static final int TYPE_310 = 310;

    /**
     * Marker annotation with no members; it does not check the values passed, so only getLandmarks
     * restricts the range.
     */
    public @interface PointType {
    }

    @PointType
    private int nativeInt;

    /**
     * 点坐标持有对象底层内存地址
     */
    protected long nativeInstance;

    public InterFacePoint() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                // Every later native call in this class receives the address stored here.
                nativeInstance = nativeCreate();
                NDebug.i(NDebug.TAG, "java new CInterFacePoint obj address=" + nativeInstance);
            }
        });
    }

    /**
     * 使用人脸检测数据
     */
    public boolean reset(FaceData faceData) {
        // faceData must be non-null, because its native handle is read without a check.
        return nativeReset(nativeInstance, faceData.nativeInstance());
    }

    /**
     * 返回底层对象内存地址
     */
    public long nativeInstance() {
        return nativeInstance;
    }

    /**
     * 根据人脸index取得Point，未知的点类型按171处理
     *
     * @param index 人脸index
     * @return 点列表，没有点时为null
     */
    public ArrayList<PointF> getLandmarks(int index, @PointType int pointtype) {
        // For example, a pointtype of 106 is sent to native as 171.
        if (pointtype != TYPE_171 && pointtype != TYPE_211 && pointtype != TYPE_310) {
            pointtype = TYPE_171;
        }
        float[] points = nativeGetPoints(nativeInstance, index, pointtype);
        ArrayList<PointF> result = null;
        // A null or empty native array leaves result as null, not as an empty list.
        if (points != null && points.length > 0) {
            result = new ArrayList<PointF>();
            // The native array holds flat x,y pairs, so a length of 342 gives 171 points; integer
            // division drops an odd trailing value.
            for (int i = 0; i < points.length / 2; i++) {
                PointF pointF = new PointF(points[i * 2], points[i * 2 + 1]);
                result.add(i, pointF);
            }
        }

        return result;
    }

    public void setPointType(@PointType int type) {
        this.nativeInt = type;
    }

    /**
     * 对于指定图片进行插点获取
     */
    public boolean run(NativeBitmap image, FaceData facedata) {
        boolean ret = false;
        // Only the native call is timed and logged; a null image skips both and returns false, but
        // facedata is dereferenced without a check.
        long beginms = System.currentTimeMillis();
        if (image != null) {
            ret = nativeRun(nativeInstance, image.nativeInstance(), facedata.nativeInstance());
            long endms = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore CInterFacePoint(" + image.getWidth() + "*" + image.getHeight() + ") use" + (endms - beginms) + " ms");
        }
        return ret;
    }

    /**
     * 效果同 {@link #run(NativeBitmap, FaceData)}
     */
    public boolean run(Bitmap image, FaceData facedata) {
        boolean ret = false;
        long beginms = System.currentTimeMillis();

        if (image != null) {
            ret = nativeRunBitmap(nativeInstance, image, facedata.nativeInstance());
            long endms = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore CInterFacePoint(" + image.getWidth() + "*" + image.getHeight() + ") use" + (endms - beginms) + " ms");
        }
        return ret;
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            NDebug.i(NDebug.TAG, "java finalize CInterFacePoint obj address=" + nativeInstance);
            // Frees the native object at this address, which must not be used afterwards.
            finalizer(nativeInstance);
        } finally {
            super.finalize();

        }
    }


    private static native long nativeCreate();

    private static native void finalizer(long instance);

    private static native boolean nativeReset(long inStance, long facedataInStance);

    private static native boolean nativeRun(long inStance, long bitmapInStance, long facedataInStance);

    private static native boolean nativeRunBitmap(long inStance, Bitmap bitmap, long facedataInStance);

    private static native float[] nativeGetPoints(long inStance, int index, int type);


}
