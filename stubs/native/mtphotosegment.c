/*
 * Stand-in for libmtphotosegment, the photo segmentation engine. Only the GL 3 check is called
 * (GlSupportChecker, through MTPhotoSegment.checkGL3Support). The GPU here is the render stand-in,
 * which takes the GLES 3 calls like the GLES 2 ones (the GL version probe reports 3 too), so its
 * GL 3 entry points load and GL 3 is supported.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_renvozo_core_photosegment_MTPhotoSegment_nativeGl3stubInit(JNIEnv *env, jclass clazz) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_renvozo_core_photosegment_MTPhotoSegment_nativeCheckGL3Support(JNIEnv *env, jclass clazz) {
    return JNI_TRUE;
}
