/*
 * Wraps a native object that computes face points: the constructor creates it, the run methods
 * feed it a Bitmap or NativeBitmap together with a FaceData, and getLandmarks reads points back as
 * PointF lists. The nativeInstance handle is passed to every native call, and finalize releases it
 * when the object is collected. Any FaceData given to run or reset must be non-null, since its
 * native handle is read.
 */
package com.renvozo.core.face;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

public class InterPoint extends NativeBaseClass {

    static private native long nativeCreate();

    static private native boolean nativeRun(long nativeObj, long thiz, long faceData);

    static private native boolean nativeReset(long nativeObj, long faceData);

    static private native boolean nativeRunBitmap(long nativeObj, Bitmap bitmap, long faceData);

    static private native float[] nativeGetPoints(long nativeObj, int iIndex, int iPointLib);

    static private native void finalizer(long nativeObj);

    /**
     * Each constant's number is the point-set id passed to nativeGetPoints.
     */
    public enum PointType {
        TYPE_171(171),
        TYPE_211(211),
        TYPE_310(310);

        final int nativeInt;

        private PointType(int i) {
            nativeInt = i;
        }
    }

    /**
     * Stays 0 until nativeCreate returns; creation goes through trySyncRunNativeMethod, so an
     * unlinked native method gets one library reload and retry.
     */
    protected long nativeInstance = 0;

    public InterPoint() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            NDebug.e(NDebug.TAG, "java finalize InterPoint obj address=" + nativeInstance);
            // Frees the native object on garbage collection; the handle field is not cleared
            // afterwards.
            finalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    public long nativeInstance() {
        return nativeInstance;
    }

    public boolean run(Bitmap bitmap, FaceData faceData) {
        boolean nResult = false;
        // A null bitmap returns false with no native call and no timing log.
        long t = System.currentTimeMillis();
        if (bitmap != null) {
            nResult = nativeRunBitmap(nativeInstance, bitmap, faceData.nativeInstance());
            long t1 = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore InterPoint(" + bitmap.getWidth() + "*" + bitmap.getHeight()
                    + ") use" + (t1 - t) + " ms");
        }
        return nResult;
    }

    public boolean run(NativeBitmap nativeBitmap, FaceData faceData) {
        boolean nResult = false;
        long t = System.currentTimeMillis();
        if (nativeBitmap != null) {
            nResult = nativeRun(nativeInstance, nativeBitmap.nativeInstance(), faceData.nativeInstance());
            long t1 = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore InterPoint(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight()
                    + ") use" + (t1 - t) + " ms");
        }
        return nResult;
    }

    public boolean reset(FaceData faceData) {
        return nativeReset(nativeInstance, faceData.nativeInstance());
    }

    public ArrayList<PointF> getLandmarks(int iIndex, PointType ptType) {
        ArrayList<PointF> list = null;
        // A null ptType falls back to TYPE_171. The array holds flat x,y pairs: [1,2,3,4] gives
        // (1,2) and (3,4), and an odd trailing value is dropped.
        float[] arrayPoint = nativeGetPoints(nativeInstance, iIndex, ptType == null ? PointType.TYPE_171.nativeInt : ptType.nativeInt);
        // A null or empty native result returns null, not an empty list.
        if (arrayPoint != null && arrayPoint.length > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < arrayPoint.length / 2; i++) {
                list.add(i, new PointF(arrayPoint[i * 2], arrayPoint[i * 2 + 1]));
            }
        }
        return list;
    }
}
