/*
 * Stand-in for libmtphotosegment, the photo segmentation engine. Only the GL 3 check is called
 * (GlSupportChecker, through MTPhotoSegment.checkGL3Support): this host has no GL 3 stub library,
 * so the first step answers false and the app keeps to its non-texture paths.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_renvozo_core_photosegment_MTPhotoSegment_nativeGl3stubInit(JNIEnv *env, jclass clazz) {
    return JNI_FALSE;
}
