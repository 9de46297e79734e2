/*
 * Stand-in for the media tools' native library (libmmtools), for the one native of
 * VideoFilterEdit that opening a video calls. The filter itself is the Java stand-in
 * MediaEditJNI; the callback handle names the VideoFilterEdit that events would go to.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jlong JNICALL Java_com_renvozo_media_tools_editor_VideoFilterEdit_CreateJniCallBack(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) (*env)->NewWeakGlobalRef(env, thiz);
}
