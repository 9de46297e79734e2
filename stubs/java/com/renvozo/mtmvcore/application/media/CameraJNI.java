package com.renvozo.mtmvcore.application.media;

/**
 * Stand-in for the MTMV engine's camera preview binding (libmtmvcore): the native methods that
 * CameraPreview calls. No job runs a camera preview timeline, so no C stand-in backs them.
 */
public class CameraJNI {

    public static native long new_CameraPreview();

    public static native void delete_CameraPreview(long cPtr);

    public static native void CameraPreview_start(long cPtr, CameraPreview self);

    public static native void CameraPreview_end(long cPtr, CameraPreview self);

    public static native long CameraPreview_getTimeLine(long cPtr, CameraPreview self);

    public static native void CameraPreview_setCurTime(long cPtr, CameraPreview self, int curTime);

    public static native void CameraPreview_updateTexture(long cPtr, CameraPreview self, int textureID, int format, int width, int height);
}
