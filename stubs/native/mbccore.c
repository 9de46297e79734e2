/*
 * Stand-in for libmbccore, the native beauty core: its library setup (nInit, log level) and the
 * face data store behind com.renvozo.core.mbccore.face.FaceData, which keeps, per face, the
 * values it is given and hands them back; a cache file holds them for a later load. Below it,
 * the image engines of the picture confirm chain.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FACES 10
#define LANDMARK_TYPES 4
#define EAR_SETS 4

typedef struct {
    int count;
    float *values;
} Floats;

typedef struct {
    int id, gender, age, race;
    float rect[4];
    Floats landmarks[LANDMARK_TYPES];
    Floats visibilities;
    Floats ears[EAR_SETS];
} Face;

typedef struct {
    int faceCount, detectWidth, detectHeight;
    Face faces[MAX_FACES];
} FaceStore;

#define FD(name) Java_com_renvozo_core_mbccore_face_FaceData_##name
#define STORE(handle) ((FaceStore *) (intptr_t) (handle))
#define FACE(handle, index) (((index) >= 0 && (index) < MAX_FACES) ? &STORE(handle)->faces[index] : NULL)

static void setFloats(JNIEnv *env, Floats *target, jfloatArray array) {
    free(target->values);
    target->values = NULL;
    target->count = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    if (target->count > 0) {
        target->values = malloc(sizeof(float) * target->count);
        (*env)->GetFloatArrayRegion(env, array, 0, target->count, target->values);
    }
}

static jfloatArray getFloats(JNIEnv *env, const Floats *source) {
    if (source == NULL || source->count == 0) {
        return NULL;
    }
    jfloatArray array = (*env)->NewFloatArray(env, source->count);
    (*env)->SetFloatArrayRegion(env, array, 0, source->count, source->values);
    return array;
}

static void copyFloats(Floats *target, const Floats *source) {
    free(target->values);
    target->count = source->count;
    target->values = NULL;
    if (source->count > 0) {
        target->values = malloc(sizeof(float) * source->count);
        memcpy(target->values, source->values, sizeof(float) * source->count);
    }
}

static void clearStore(FaceStore *store) {
    for (int i = 0; i < MAX_FACES; i++) {
        Face *face = &store->faces[i];
        for (int t = 0; t < LANDMARK_TYPES; t++) free(face->landmarks[t].values);
        for (int t = 0; t < EAR_SETS; t++) free(face->ears[t].values);
        free(face->visibilities.values);
    }
    memset(store, 0, sizeof(FaceStore));
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_mbccore_MBCCoreConfigJni_nInit(JNIEnv *env, jclass cls, jobject context, jobject assets) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_renvozo_core_mbccore_MBCCoreConfigJni_nSetLogLevel(JNIEnv *env, jclass cls, jint level) {
}

JNIEXPORT jlong JNICALL FD(nativeCreate)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(FaceStore));
}

JNIEXPORT void JNICALL FD(finalizer)(JNIEnv *env, jclass cls, jlong handle) {
    if (handle != 0) {
        clearStore(STORE(handle));
        free(STORE(handle));
    }
}

JNIEXPORT void JNICALL FD(nativeClear)(JNIEnv *env, jclass cls, jlong handle) {
    clearStore(STORE(handle));
}

JNIEXPORT jboolean JNICALL FD(nativeCopy)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    FaceStore *source = STORE(from), *target = STORE(to);
    clearStore(target);
    target->faceCount = source->faceCount;
    target->detectWidth = source->detectWidth;
    target->detectHeight = source->detectHeight;
    for (int i = 0; i < MAX_FACES; i++) {
        Face *s = &source->faces[i], *t = &target->faces[i];
        t->id = s->id; t->gender = s->gender; t->age = s->age; t->race = s->race;
        memcpy(t->rect, s->rect, sizeof(t->rect));
        for (int k = 0; k < LANDMARK_TYPES; k++) copyFloats(&t->landmarks[k], &s->landmarks[k]);
        for (int k = 0; k < EAR_SETS; k++) copyFloats(&t->ears[k], &s->ears[k]);
        copyFloats(&t->visibilities, &s->visibilities);
    }
    return JNI_TRUE;
}

#define INT_FIELD(Name, field) \
    JNIEXPORT void JNICALL FD(nativeSet##Name)(JNIEnv *env, jclass cls, jlong h, jint v) { STORE(h)->field = v; } \
    JNIEXPORT jint JNICALL FD(nativeGet##Name)(JNIEnv *env, jclass cls, jlong h) { return STORE(h)->field; }
INT_FIELD(FaceCount, faceCount)
INT_FIELD(DetectWidth, detectWidth)
INT_FIELD(DetectHeight, detectHeight)

#define FACE_INT(Name, field) \
    JNIEXPORT void JNICALL FD(nativeSet##Name)(JNIEnv *env, jclass cls, jlong h, jint i, jint v) { Face *f = FACE(h, i); if (f) f->field = v; } \
    JNIEXPORT jint JNICALL FD(nativeGet##Name)(JNIEnv *env, jclass cls, jlong h, jint i) { Face *f = FACE(h, i); return f ? f->field : -1; }
FACE_INT(FaceID, id)
FACE_INT(Gender, gender)
FACE_INT(Age, age)
FACE_INT(Race, race)

JNIEXPORT void JNICALL FD(nativeSetFaceRect)(JNIEnv *env, jclass cls, jlong h, jint i, jfloatArray rect) {
    Face *f = FACE(h, i);
    if (f && rect != NULL && (*env)->GetArrayLength(env, rect) >= 4) (*env)->GetFloatArrayRegion(env, rect, 0, 4, f->rect);
}

JNIEXPORT jfloatArray JNICALL FD(nativeGetFaceRect)(JNIEnv *env, jclass cls, jlong h, jint i) {
    Face *f = FACE(h, i);
    if (!f) return NULL;
    jfloatArray array = (*env)->NewFloatArray(env, 4);
    (*env)->SetFloatArrayRegion(env, array, 0, 4, f->rect);
    return array;
}

JNIEXPORT jboolean JNICALL FD(nativeSetLandmark)(JNIEnv *env, jclass cls, jlong h, jint i, jint type, jfloatArray points) {
    Face *f = FACE(h, i);
    if (!f || type < 0 || type >= LANDMARK_TYPES) return JNI_FALSE;
    setFloats(env, &f->landmarks[type], points);
    return JNI_TRUE;
}

JNIEXPORT jfloatArray JNICALL FD(nativeGetLandmark)(JNIEnv *env, jclass cls, jlong h, jint i, jint type) {
    Face *f = FACE(h, i);
    return f && type >= 0 && type < LANDMARK_TYPES ? getFloats(env, &f->landmarks[type]) : NULL;
}

JNIEXPORT jboolean JNICALL FD(nativeSetVisibilities)(JNIEnv *env, jclass cls, jlong h, jint i, jfloatArray values) {
    Face *f = FACE(h, i);
    if (!f) return JNI_FALSE;
    setFloats(env, &f->visibilities, values);
    return JNI_TRUE;
}

JNIEXPORT jfloatArray JNICALL FD(nativeGetVisibilities)(JNIEnv *env, jclass cls, jlong h, jint i) {
    Face *f = FACE(h, i);
    return f ? getFloats(env, &f->visibilities) : NULL;
}

JNIEXPORT void JNICALL FD(nativesetFaceFeature)(JNIEnv *env, jclass cls, jlong h, jint i, jint gender, jint age, jint race,
        jint id, jint type, jfloatArray points) {
    Face *f = FACE(h, i);
    if (!f) return;
    f->gender = gender; f->age = age; f->race = race; f->id = id;
    if (type >= 0 && type < LANDMARK_TYPES) setFloats(env, &f->landmarks[type], points);
}

#define POSE(Name) JNIEXPORT jfloat JNICALL FD(nativeGet##Name)(JNIEnv *env, jclass cls, jlong h, jint i) { return 0.0f; }
POSE(PoseX)
POSE(PoseY)
POSE(PoseZ)
POSE(RollAngle)
POSE(PitchAngle)
POSE(YawAngle)

#define EARS(Name, slot) \
    JNIEXPORT void JNICALL FD(nativeSet##Name)(JNIEnv *env, jclass cls, jlong h, jint i, jfloatArray p) { Face *f = FACE(h, i); if (f) setFloats(env, &f->ears[slot], p); } \
    JNIEXPORT jfloatArray JNICALL FD(nativeGet##Name)(JNIEnv *env, jclass cls, jlong h, jint i) { Face *f = FACE(h, i); return f ? getFloats(env, &f->ears[slot]) : NULL; }
EARS(LeftEarPoints, 0)
EARS(RightEarPoints, 1)
EARS(LeftEarCentrePoints, 2)
EARS(RightEarCentrePoints, 3)

static void writeFloats(FILE *file, const Floats *floats) {
    fwrite(&floats->count, sizeof(int), 1, file);
    if (floats->count > 0) fwrite(floats->values, sizeof(float), floats->count, file);
}

static int readFloats(FILE *file, Floats *floats) {
    if (fread(&floats->count, sizeof(int), 1, file) != 1 || floats->count < 0) return 0;
    floats->values = NULL;
    if (floats->count > 0) {
        floats->values = malloc(sizeof(float) * floats->count);
        if (fread(floats->values, sizeof(float), floats->count, file) != (size_t) floats->count) return 0;
    }
    return 1;
}

JNIEXPORT jboolean JNICALL FD(nativeFaceData2Cache)(JNIEnv *env, jclass cls, jlong h, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) return JNI_FALSE;
    FaceStore *store = STORE(h);
    fwrite(&store->faceCount, sizeof(int), 3, file);
    for (int i = 0; i < MAX_FACES; i++) {
        Face *f = &store->faces[i];
        fwrite(&f->id, sizeof(int), 4, file);
        fwrite(f->rect, sizeof(float), 4, file);
        for (int k = 0; k < LANDMARK_TYPES; k++) writeFloats(file, &f->landmarks[k]);
        for (int k = 0; k < EAR_SETS; k++) writeFloats(file, &f->ears[k]);
        writeFloats(file, &f->visibilities);
    }
    fclose(file);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FD(nativeCache2FaceData)(JNIEnv *env, jclass cls, jstring path, jlong h) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) return JNI_FALSE;
    FaceStore *store = STORE(h);
    clearStore(store);
    int ok = fread(&store->faceCount, sizeof(int), 3, file) == 3;
    for (int i = 0; ok && i < MAX_FACES; i++) {
        Face *f = &store->faces[i];
        ok = fread(&f->id, sizeof(int), 4, file) == 4 && fread(f->rect, sizeof(float), 4, file) == 4;
        for (int k = 0; ok && k < LANDMARK_TYPES; k++) ok = readFloats(file, &f->landmarks[k]);
        for (int k = 0; ok && k < EAR_SETS; k++) ok = readFloats(file, &f->ears[k]);
        if (ok) ok = readFloats(file, &f->visibilities);
    }
    fclose(file);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/*
 * The beauty core's image engines that the jobs call (GL upload, crop, stack blur of a handle or a
 * Bitmap, face points, spot, nevus and glasses detection): the upload hands the image on to GL;
 * the crop and the blur work on the image's pixels; the others keep no state and leave the image
 * they got as it is, reporting success; the detectors find nothing. A handle is a
 * com.renvozo.core.types.NativeBitmap's, whose ARGB_8888 Bitmap holds the pixels.
 */
#define MBC(name) Java_com_renvozo_core_mbccore_##name

/* The NativeBitmap behind a handle, or NULL once it is recycled. */
static jobject fromInstance(JNIEnv *env, jlong handle) {
    jclass nativeBitmap = (*env)->FindClass(env, "com/renvozo/core/types/NativeBitmap");
    return (*env)->CallStaticObjectMethod(env, nativeBitmap,
            (*env)->GetStaticMethodID(env, nativeBitmap, "fromInstance", "(J)Lcom/renvozo/core/types/NativeBitmap;"), handle);
}

static jfieldID imageField(JNIEnv *env) {
    return (*env)->GetFieldID(env, (*env)->FindClass(env, "com/renvozo/core/types/NativeBitmap"), "image",
            "Landroid/graphics/Bitmap;");
}

static jint bitmapInt(JNIEnv *env, jobject bitmap, const char *getter) {
    return (*env)->CallIntMethod(env, bitmap,
            (*env)->GetMethodID(env, (*env)->FindClass(env, "android/graphics/Bitmap"), getter, "()I"));
}

/* Copies the Bitmap's pixel bytes (four a pixel, alpha last; rows of getRowBytes) to or from pixels. */
static void copyPixels(JNIEnv *env, jobject bitmap, uint8_t *pixels, jlong size, const char *method) {
    jobject buffer = (*env)->NewDirectByteBuffer(env, pixels, size);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, (*env)->FindClass(env, "android/graphics/Bitmap"),
            method, "(Ljava/nio/Buffer;)V"), buffer);
}

static int clampIndex(int index, int length) {
    return index < 0 ? 0 : index >= length ? length - 1 : index;
}

/*
 * Blurs the first channels bytes of each 4-byte pixel: a box blur of the radius along the rows,
 * then along the columns, the edge pixels repeated beyond the edges.
 */
static void boxBlur(uint8_t *pixels, int width, int height, int stride, int channels, int radius) {
    int window = 2 * radius + 1;
    uint8_t *line = malloc((size_t) (width > height ? width : height) * 4);
    for (int pass = 0; pass < 2; pass++) {
        int lines = pass == 0 ? height : width, length = pass == 0 ? width : height;
        int step = pass == 0 ? 4 : stride, lineStep = pass == 0 ? stride : 4;
        for (int l = 0; l < lines; l++) {
            uint8_t *start = pixels + (size_t) l * lineStep;
            for (int i = 0; i < length; i++) memcpy(line + i * 4, start + (size_t) i * step, 4);
            for (int c = 0; c < channels; c++) {
                int sum = 0;
                for (int k = -radius; k <= radius; k++) sum += line[clampIndex(k, length) * 4 + c];
                for (int i = 0; i < length; i++) {
                    start[(size_t) i * step + c] = (uint8_t) ((sum + window / 2) / window);
                    sum += line[clampIndex(i + radius + 1, length) * 4 + c] - line[clampIndex(i - radius, length) * 4 + c];
                }
            }
        }
    }
    free(line);
}

/* Blurs the Bitmap's pixels in place on the first channels bytes of each (4: all, 3: the colours). */
static jboolean blurBitmap(JNIEnv *env, jobject bitmap, jint radius, int channels) {
    if (bitmap == NULL) {
        return JNI_FALSE;
    }
    int width = bitmapInt(env, bitmap, "getWidth"), height = bitmapInt(env, bitmap, "getHeight");
    int stride = bitmapInt(env, bitmap, "getRowBytes");
    jlong size = (jlong) stride * height;
    uint8_t *pixels = malloc(size);
    copyPixels(env, bitmap, pixels, size, "copyPixelsToBuffer");
    if (radius > 0) {
        boxBlur(pixels, width, height, stride, channels, radius);
    }
    copyPixels(env, bitmap, pixels, size, "copyPixelsFromBuffer");
    free(pixels);
    return JNI_TRUE;
}

static jboolean blurHandle(JNIEnv *env, jlong handle, jint radius, int channels) {
    jobject image = fromInstance(env, handle);
    return image == NULL ? JNI_FALSE : blurBitmap(env, (*env)->GetObjectField(env, image, imageField(env)), radius, channels);
}

/* The crop: the image behind the handle becomes its part from (left, top) to (right, bottom). */
JNIEXPORT jboolean JNICALL MBC(MTProcessor_ImageEditProcessor_nativeCut)(JNIEnv *env, jclass cls, jlong handle,
        jint left, jint top, jint right, jint bottom) {
    jobject image = fromInstance(env, handle);
    jobject source = image == NULL ? NULL : (*env)->GetObjectField(env, image, imageField(env));
    int width = right - left, height = bottom - top;
    if (source == NULL || width <= 0 || height <= 0) {
        return JNI_FALSE;
    }
    int stride = bitmapInt(env, source, "getRowBytes");
    jlong size = (jlong) stride * bitmapInt(env, source, "getHeight");
    uint8_t *pixels = malloc(size), *cut = malloc((size_t) width * height * 4);
    copyPixels(env, source, pixels, size, "copyPixelsToBuffer");
    for (int y = 0; y < height; y++) {
        memcpy(cut + (size_t) y * width * 4, pixels + (size_t) (top + y) * stride + (size_t) left * 4, (size_t) width * 4);
    }
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, configClass,
            (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject result = (*env)->CallStaticObjectMethod(env, bitmapClass, (*env)->GetStaticMethodID(env, bitmapClass,
            "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), width, height, argb);
    copyPixels(env, result, cut, (jlong) width * height * 4, "copyPixelsFromBuffer");
    free(pixels);
    free(cut);
    (*env)->SetObjectField(env, image, imageField(env), result);
    (*env)->CallVoidMethod(env, source, (*env)->GetMethodID(env, bitmapClass, "recycle", "()V"));
    return JNI_TRUE;
}

/* The upload hands the image behind the handle to android.opengl.GLUtils, as a Bitmap. */
JNIEXPORT jint JNICALL MBC(gl_GLUtils_native_1texImage2D)(JNIEnv *env, jclass cls, jint target, jint level,
        jint internalformat, jlong bitmap, jint type, jint border) {
    jclass nativeBitmap = (*env)->FindClass(env, "com/renvozo/core/types/NativeBitmap");
    jobject image = fromInstance(env, bitmap);
    if (image == NULL) {
        return 1;
    }
    jobject pixels = (*env)->CallObjectMethod(env, image,
            (*env)->GetMethodID(env, nativeBitmap, "getImage", "()Landroid/graphics/Bitmap;"));
    if (pixels == NULL) {
        return 1;
    }
    jclass glUtils = (*env)->FindClass(env, "android/opengl/GLUtils");
    (*env)->CallStaticVoidMethod(env, glUtils,
            (*env)->GetStaticMethodID(env, glUtils, "texImage2D", "(IIILandroid/graphics/Bitmap;II)V"),
            target, level, internalformat, pixels, type, border);
    return 0;
}

/*
 * The stack blurs: the colour channels, and alpha unless ignoreAlpha; one channel: the first byte of
 * each pixel, where a gray mask held in ARGB has its value as in the other colour bytes.
 */
JNIEXPORT jboolean JNICALL MBC(MTProcessor_BlurProcessor_nativeStackBlur)(JNIEnv *env, jclass cls, jlong image,
        jint radius, jboolean ignoreAlpha) {
    return blurHandle(env, image, radius, ignoreAlpha ? 3 : 4);
}

JNIEXPORT jboolean JNICALL MBC(MTProcessor_BlurProcessor_nativeStackBlurOneChannel)(JNIEnv *env, jclass cls,
        jlong image, jint radius) {
    return blurHandle(env, image, radius, 1);
}

JNIEXPORT jboolean JNICALL MBC(MTProcessor_BlurProcessor_nativeStackBlur_1bitmap)(JNIEnv *env, jclass cls,
        jobject bitmap, jint radius, jboolean ignoreAlpha) {
    return blurBitmap(env, bitmap, radius, ignoreAlpha ? 3 : 4);
}

JNIEXPORT jlong JNICALL MBC(InterPoint_InterFacePoint_nativeCreate)(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT void JNICALL MBC(InterPoint_InterFacePoint_finalizer)(JNIEnv *env, jclass cls, jlong instance) {
}

JNIEXPORT jboolean JNICALL MBC(InterPoint_InterFacePoint_nativeReset)(JNIEnv *env, jclass cls, jlong instance,
        jlong faceData) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL MBC(InterPoint_InterFacePoint_nativeRun)(JNIEnv *env, jclass cls, jlong instance,
        jlong image, jlong faceData) {
    return JNI_TRUE;
}

JNIEXPORT jfloatArray JNICALL MBC(InterPoint_InterFacePoint_nativeGetPoints)(JNIEnv *env, jclass cls,
        jlong instance, jint index, jint type) {
    return NULL;
}

JNIEXPORT jboolean JNICALL MBC(MTProcessor_RemoveSpotsProcessor_nativeAutoRemoveSpots2)(JNIEnv *env, jclass cls,
        jlong origin, jlong originBmp, jlong maskBmp, jbooleanArray flags, jlong faceData, jlong points,
        jboolean slimMode, jboolean needDark, jboolean darkOnly, jfloat blur, jfloat sharp, jboolean useSeg) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL MBC(Classifier_MTGlassesDetector_nativeDetectGlasses)(JNIEnv *env, jclass cls,
        jlong src, jlong dest, jbooleanArray found, jlong faceData, jlong points) {
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL MBC(Classifier_MTNevusDetectorJni_nativeCreate)(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jboolean JNICALL MBC(Classifier_MTNevusDetectorJni_nativeInit)(JNIEnv *env, jclass cls, jlong instance) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL MBC(Classifier_MTNevusDetectorJni_nativeRelease)(JNIEnv *env, jclass cls, jlong instance) {
}

JNIEXPORT jboolean JNICALL MBC(Classifier_MTNevusDetectorJni_nativeDetect_1nativeBitmap)(JNIEnv *env, jclass cls,
        jlong instance, jlong src, jlong dest, jlong faceData, jlong points, jint type, jint distance) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL MBC(Classifier_MTNevusDetectorJni_nativeAlphaBlending_1nativeBitmap)(JNIEnv *env,
        jclass cls, jlong src, jlong freckle, jlong mole, jlong swim) {
    return JNI_TRUE;
}

/* MakeupDefocusPartJni: the defocus part of the makeup renderer; draws by handing back the texture
 * it got. */
JNIEXPORT jlong JNICALL MBC(MakeupDefocusPartJni_nCreateInstance)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(int));
}
JNIEXPORT void JNICALL MBC(MakeupDefocusPartJni_nDestroyInstance)(JNIEnv *env, jclass cls, jlong instance) {
    free((void *) (intptr_t) instance);
}
JNIEXPORT jboolean JNICALL MBC(MakeupDefocusPartJni_nReadConfig)(JNIEnv *env, jclass cls, jlong instance, jstring path) {
    return path != NULL;
}
JNIEXPORT jint JNICALL MBC(MakeupDefocusPartJni_nDrawFrame)(JNIEnv *env, jclass cls, jlong instance, jint faceId,
        jint width, jint height, jint texture, jint hasPerson, jint hasMouth, jfloat range) {
    return texture;
}
JNIEXPORT void JNICALL MBC(MakeupDefocusPartJni_nSetFaceData)(JNIEnv *env, jclass cls, jlong instance, jint depth,
        jfloatArray faceData) {
}
JNIEXPORT void JNICALL MBC(MakeupDefocusPartJni_nSetBodyMask)(JNIEnv *env, jclass cls, jlong instance, jobject mask,
        jint width, jint height, jint channel, jint bytes) {
}
