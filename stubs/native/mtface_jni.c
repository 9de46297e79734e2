/*
 * Stand-in for libmtface_jni, the JNI side of the face detection engine: images
 * (com.renvozo.face.bean.MTImage) keep a copy of their luma plane, and the detector
 * (com.renvozo.face.detect.MTFaceDetector) reports at most one face from the image it gets: the
 * box around the pixels that stand out from the image's border brightness, when that box is big
 * and filled enough. A plain frame has no face.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

enum { GRAY = 0, RGBA = 1, NV12 = 2, NV21 = 3, I420 = 4, BGRA = 5 };

typedef struct {
    int width, height;
    unsigned char *luma; /* width * height, NULL when the pixels were not handed over */
} Image;

typedef struct {
    int faceLimit;
} Detector;

#define IMG(name) Java_com_renvozo_face_bean_MTImage_##name
#define DET(name) Java_com_renvozo_face_detect_MTFaceDetector_##name

static jlong createImage(int width, int height, const unsigned char *bytes, int format, int stride) {
    Image *image = calloc(1, sizeof(Image));
    image->width = width;
    image->height = height;
    if (bytes != NULL && width > 0 && height > 0) {
        image->luma = malloc((size_t) width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                unsigned char value;
                if (format == RGBA || format == BGRA) {
                    const unsigned char *p = bytes + (size_t) y * stride + x * 4;
                    value = (unsigned char) ((p[0] * 77 + p[1] * 150 + p[2] * 29) >> 8);
                } else {
                    value = bytes[(size_t) y * stride + x];
                }
                image->luma[(size_t) y * width + x] = value;
            }
        }
    }
    return (jlong) (intptr_t) image;
}

static int strideOf(int format, int width, int stride) {
    if (stride > 0) return stride;
    return format == RGBA || format == BGRA ? width * 4 : width;
}

JNIEXPORT jlong JNICALL IMG(nativeCreateMTImageFromFormatByteArray)(JNIEnv *env, jclass cls, jint width, jint height,
        jbyteArray bytes, jint format, jint orientation, jint stride) {
    if (bytes == NULL) return createImage(width, height, NULL, format, 0);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    jlong image = createImage(width, height, (const unsigned char *) data, format, strideOf(format, width, stride));
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return image;
}

JNIEXPORT jlong JNICALL IMG(nativeCreateMTImageFromFormatByteDirectBuffer)(JNIEnv *env, jclass cls, jint width, jint height,
        jobject buffer, jint format, jint orientation, jint stride) {
    const unsigned char *data = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    return createImage(width, height, data, format, strideOf(format, width, stride));
}

JNIEXPORT jlong JNICALL IMG(nativeCreateMTImageFromFormatBytePointer)(JNIEnv *env, jclass cls, jint width, jint height,
        jlong pointer, jint format, jint orientation, jint stride) {
    /* A native bitmap handle is no pixel buffer here: the image keeps its size only. */
    return createImage(width, height, NULL, format, 0);
}

JNIEXPORT jlong JNICALL IMG(nativeCloneMTImage)(JNIEnv *env, jclass cls, jlong handle) {
    Image *source = (Image *) (intptr_t) handle;
    if (source == NULL) return 0;
    return createImage(source->width, source->height, source->luma, GRAY, source->width);
}

JNIEXPORT void JNICALL IMG(nativeRelease)(JNIEnv *env, jclass cls, jlong handle) {
    Image *image = (Image *) (intptr_t) handle;
    if (image != NULL) {
        free(image->luma);
        free(image);
    }
}

JNIEXPORT jlong JNICALL DET(nativeCreate)(JNIEnv *env, jobject self, jobject context) {
    Detector *detector = calloc(1, sizeof(Detector));
    detector->faceLimit = 1;
    return (jlong) (intptr_t) detector;
}

JNIEXPORT void JNICALL DET(nativeRelease)(JNIEnv *env, jobject self, jlong handle) {
    free((Detector *) (intptr_t) handle);
}

JNIEXPORT void JNICALL DET(nativeSetFaceLimit)(JNIEnv *env, jobject self, jlong handle, jint limit) {
    if (handle != 0) ((Detector *) (intptr_t) handle)->faceLimit = limit;
}

JNIEXPORT jboolean JNICALL DET(nativeLoadModels)(JNIEnv *env, jobject self, jlong handle, jlong models) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL DET(nativeLoadModelsWithMode)(JNIEnv *env, jobject self, jlong handle, jlong models, jint mode) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL DET(nativeSetDetectMode)(JNIEnv *env, jobject self, jlong handle, jlong mode) { return JNI_TRUE; }
JNIEXPORT void JNICALL DET(nativeUnloadModes)(JNIEnv *env, jobject self, jlong handle, jint mode) {}
JNIEXPORT void JNICALL DET(nativeUnloadNeedlessModel)(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT void JNICALL DET(nativeReset)(JNIEnv *env, jobject self, jlong handle) {}
JNIEXPORT void JNICALL DET(nativeSetAttrDetectors)(JNIEnv *env, jobject self, jlong handle, jobject detectors) {}
JNIEXPORT void JNICALL DET(nativeSetDetectInterval)(JNIEnv *env, jobject self, jlong handle, jint interval) {}
JNIEXPORT void JNICALL DET(nativeSetScoreThreshold)(JNIEnv *env, jobject self, jlong handle, jfloat threshold) {}
JNIEXPORT void JNICALL DET(nativeSetSmoothThreshold)(JNIEnv *env, jobject self, jlong handle, jfloat threshold) {}
JNIEXPORT void JNICALL DET(nativeEnablePoseEstimation)(JNIEnv *env, jobject self, jlong handle, jboolean enable) {}
JNIEXPORT void JNICALL DET(nativeEnableSmallFace)(JNIEnv *env, jobject self, jlong handle, jboolean enable) {}
JNIEXPORT void JNICALL DET(nativeEnableVisibility)(JNIEnv *env, jobject self, jlong handle, jboolean enable) {}

static jobject newPoint(JNIEnv *env, float x, float y) {
    jclass cls = (*env)->FindClass(env, "android/graphics/PointF");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(FF)V"), x, y);
}

/* Adds the face found in the image, if any, to the list. */
static jboolean detect(JNIEnv *env, jobject self, jlong detectorHandle, Image *image, jobject faces) {
    Detector *detector = (Detector *) (intptr_t) detectorHandle;
    if (detector == NULL || image == NULL || image->luma == NULL || detector->faceLimit < 1) return JNI_FALSE;
    int w = image->width, h = image->height;
    long border = 0, borderCount = 0;
    for (int x = 0; x < w; x++) { border += image->luma[x] + image->luma[(size_t) (h - 1) * w + x]; borderCount += 2; }
    for (int y = 0; y < h; y++) { border += image->luma[(size_t) y * w] + image->luma[(size_t) y * w + w - 1]; borderCount += 2; }
    int mean = (int) (border / borderCount);
    int left = w, top = h, right = -1, bottom = -1;
    long count = 0;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (abs(image->luma[(size_t) y * w + x] - mean) > 40) {
                if (x < left) left = x;
                if (x > right) right = x;
                if (y < top) top = y;
                if (y > bottom) bottom = y;
                count++;
            }
        }
    }
    long area = (long) (right - left + 1) * (bottom - top + 1);
    if (right < 0 || area * 50 < (long) w * h || count * 2 < area) return JNI_TRUE;

    jclass featureClass = (*env)->FindClass(env, "com/renvozo/face/bean/MTFaceFeature");
    jobject feature = (*env)->NewObject(env, featureClass, (*env)->GetMethodID(env, featureClass, "<init>", "()V"));
    (*env)->SetIntField(env, feature, (*env)->GetFieldID(env, featureClass, "ID", "I"), 0);
    (*env)->SetFloatField(env, feature, (*env)->GetFieldID(env, featureClass, "score", "F"), 1.0f);

    jclass rectClass = (*env)->FindClass(env, "android/graphics/RectF");
    jobject bounds = (*env)->NewObject(env, rectClass, (*env)->GetMethodID(env, rectClass, "<init>", "(FFFF)V"),
            (float) left, (float) top, (float) right + 1, (float) bottom + 1);
    (*env)->SetObjectField(env, feature, (*env)->GetFieldID(env, featureClass, "faceBounds", "Landroid/graphics/RectF;"), bounds);

    /* eyes, nose tip and mouth corners, placed in the box */
    float fx[5] = {0.3f, 0.7f, 0.5f, 0.35f, 0.65f}, fy[5] = {0.4f, 0.4f, 0.6f, 0.78f, 0.78f};
    jclass pointClass = (*env)->FindClass(env, "android/graphics/PointF");
    jobjectArray points = (*env)->NewObjectArray(env, 5, pointClass, NULL);
    jfloatArray visibility = (*env)->NewFloatArray(env, 5);
    float ones[5] = {1, 1, 1, 1, 1};
    for (int i = 0; i < 5; i++) {
        (*env)->SetObjectArrayElement(env, points, i,
                newPoint(env, left + fx[i] * (right - left + 1), top + fy[i] * (bottom - top + 1)));
    }
    (*env)->SetFloatArrayRegion(env, visibility, 0, 5, ones);
    (*env)->SetObjectField(env, feature, (*env)->GetFieldID(env, featureClass, "facePoints", "[Landroid/graphics/PointF;"), points);
    (*env)->SetObjectField(env, feature, (*env)->GetFieldID(env, featureClass, "visibility", "[F"), visibility);

    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jobject attributes = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
    (*env)->SetObjectField(env, feature, (*env)->GetFieldID(env, featureClass, "attributes", "Ljava/util/HashMap;"), attributes);

    jclass listClass = (*env)->GetObjectClass(env, faces);
    (*env)->CallBooleanMethod(env, faces, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"), feature);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL DET(nativeDetect)(JNIEnv *env, jobject self, jlong handle, jlong image, jobject faces) {
    (*env)->CallVoidMethod(env, faces, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, faces), "clear", "()V"));
    return detect(env, self, handle, (Image *) (intptr_t) image, faces);
}

JNIEXPORT jboolean JNICALL DET(nativeDetectRGBAGrayImage)(JNIEnv *env, jobject self, jlong handle, jlong image, jlong gray,
        jobject faces) {
    (*env)->CallVoidMethod(env, faces, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, faces), "clear", "()V"));
    return detect(env, self, handle, (Image *) (intptr_t) gray, faces);
}
