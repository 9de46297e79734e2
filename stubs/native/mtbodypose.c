/*
 * Stand-in for libmtbodypose, the body pose (skeleton) engine. The detector
 * (com.renvozo.core.mtbodypose.MTBodyposeDetector) loads when its three model files can be read
 * and finds no body in the frames it gets; the data and box containers
 * (MTBodyposeData, MTBodyPoseBox) hold no points.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>

#define DET(name) Java_com_renvozo_core_mtbodypose_MTBodyposeDetector_##name
#define DATA(name) Java_com_renvozo_core_mtbodypose_MTBodyposeData_##name
#define BOX(name) Java_com_renvozo_core_mtbodypose_MTBodyPoseBox_##name

typedef struct {
    int estimateStat;
} Detector;

static int readable(JNIEnv *env, jstring path) {
    if (path == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(chars, "rb");
    (*env)->ReleaseStringUTFChars(env, path, chars);
    if (file == NULL) {
        return 0;
    }
    fclose(file);
    return 1;
}

JNIEXPORT jlong JNICALL DET(nativeMTBodyposeCreate)(JNIEnv *env, jclass clazz, jstring detectorPath,
        jstring configPath, jstring modelPath, jobject am, jint estimateStat, jint threadNum) {
    if (!readable(env, detectorPath) || !readable(env, configPath) || !readable(env, modelPath)) {
        return 0;
    }
    Detector *detector = calloc(1, sizeof(Detector));
    detector->estimateStat = estimateStat;
    return (jlong) (intptr_t) detector;
}

JNIEXPORT void JNICALL DET(nativeMTBodyposeRelease)(JNIEnv *env, jclass clazz, jlong handle) {
    free((void *) (intptr_t) handle);
}

JNIEXPORT void JNICALL DET(nativeMTBodyposeSetEstimateStat)(JNIEnv *env, jclass clazz, jlong handle, jint type) {
    if (handle != 0) {
        ((Detector *) (intptr_t) handle)->estimateStat = type;
    }
}

JNIEXPORT jint JNICALL DET(nativeMTBodyposeRun)(JNIEnv *env, jclass clazz, jint inFormat, jbyteArray image,
        jint width, jint height, jint stride, jintArray point, jint bodyCount, jbooleanArray multiPerson,
        jboolean closeOptflow, jfloat padRate, jint showRatio, jint angle, jlong handle, jlong data) {
    return 0;
}

JNIEXPORT jint JNICALL DET(nativeMTBodyposeRunBuffer)(JNIEnv *env, jclass clazz, jint inFormat, jobject image,
        jint width, jint height, jint stride, jintArray point, jint bodyCount, jbooleanArray multiPerson,
        jboolean closeOptflow, jfloat padRate, jint showRatio, jint angle, jlong handle, jlong data) {
    return 0;
}

JNIEXPORT jfloatArray JNICALL DET(nativeMTBodyposeGetBoxs)(JNIEnv *env, jclass clazz, jlong box, jlong handle) {
    return (*env)->NewFloatArray(env, 0);
}

JNIEXPORT jstring JNICALL DET(nativeMTBodyposeGetVersion)(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT jlong JNICALL DATA(nativeMTBodyposeDataCreate)(JNIEnv *env, jclass clazz, jint count) {
    return (jlong) (intptr_t) calloc(1, sizeof(int));
}

JNIEXPORT void JNICALL DATA(nativeMTBodyposeDataRelease)(JNIEnv *env, jclass clazz, jlong handle) {
    free((void *) (intptr_t) handle);
}

JNIEXPORT jfloatArray JNICALL DATA(nativeGetBodyposePoint)(JNIEnv *env, jclass clazz, jlong handle, jint type, jint index) {
    return (*env)->NewFloatArray(env, 0);
}

JNIEXPORT jfloatArray JNICALL DATA(nativeGetBodyposePointScore)(JNIEnv *env, jclass clazz, jlong handle, jint type, jint index) {
    return (*env)->NewFloatArray(env, 0);
}

JNIEXPORT jlong JNICALL BOX(nativeMTBodyPoseBoxCreate)(JNIEnv *env, jclass clazz) {
    return (jlong) (intptr_t) calloc(1, sizeof(int));
}

JNIEXPORT void JNICALL BOX(nativeMTBodyPoseBoxRelease)(JNIEnv *env, jclass clazz, jlong handle) {
    free((void *) (intptr_t) handle);
}
