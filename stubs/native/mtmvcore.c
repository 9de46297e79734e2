/*
 * Stand-in for the MTMV video engine's native library (libmtmvcore), for the natives that the
 * video confirm screen calls. It keeps the timeline the app builds (groups of tracks, each track
 * a source file and its span), the engine's output settings, and the GL application's state. A
 * render hands one frame to the player stand-in (MTMVPlayer.onRender); a drawn frame is the
 * timeline's background colour, as there is no decoder here; the audio it mixes is silence, paced
 * like a real 44.1 kHz stereo stream.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_ITEMS 16

typedef struct {
    char *source;
    jlong start, end;
    float width, height, centerX, centerY, volume;
} Track;

typedef struct {
    Track *tracks[MAX_ITEMS];
    int trackCount;
    jlong duration;
    float speed;
} Group;

typedef struct {
    Group *groups[MAX_ITEMS];
    int groupCount;
    int background[3];
    float volume;
} TimeLine;

typedef struct {
    int width, height, paused;
    int background[3];
} App;

static int mvWidth = 720, mvHeight = 1280, frameRate = 30;
static jlong videoBitrate = 4000000, audioBitrate = 128000;
static jboolean mediaCodecEnabled = JNI_TRUE; /* the stand-in decodes nothing either way */

#define PTR(type, value) ((type *) (intptr_t) (value))

static void setLong(JNIEnv *env, jobject obj, const char *name, jlong value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, name, "J"), value);
}

static jlong getLong(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetLongField(env, obj, (*env)->GetFieldID(env, cls, name, "J"));
}

/* MTMVConfig */
#define CONFIG(name) Java_com_renvozo_media_mtmvcore_MTMVConfig_##name
JNIEXPORT void JNICALL CONFIG(setAssetManager)(JNIEnv *env, jclass cls, jobject assets) {}
JNIEXPORT void JNICALL CONFIG(setEnableMediaCodec)(JNIEnv *env, jclass cls, jboolean enable) { mediaCodecEnabled = enable; }
JNIEXPORT void JNICALL CONFIG(setMVSize)(JNIEnv *env, jclass cls, jint width, jint height) { mvWidth = width; mvHeight = height; }
JNIEXPORT jint JNICALL CONFIG(getMVSizeWidth)(JNIEnv *env, jclass cls) { return mvWidth; }
JNIEXPORT jint JNICALL CONFIG(getMVSizeHeight)(JNIEnv *env, jclass cls) { return mvHeight; }
JNIEXPORT jlong JNICALL CONFIG(getVideoOutputBitrate)(JNIEnv *env, jclass cls) { return videoBitrate; }
JNIEXPORT jlong JNICALL CONFIG(getAudioOutputBitrate)(JNIEnv *env, jclass cls) { return audioBitrate; }
JNIEXPORT jint JNICALL CONFIG(getVideoOutputFrameRate)(JNIEnv *env, jclass cls) { return frameRate; }

/* MTMVTimeLine */
#define TIMELINE(name) Java_com_renvozo_media_mtmvcore_MTMVTimeLine_##name
JNIEXPORT void JNICALL TIMELINE(native_1init)(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL TIMELINE(native_1setup)(JNIEnv *env, jobject thiz, jlong context) {
    if (context == 0) {
        TimeLine *timeLine = calloc(1, sizeof(TimeLine));
        timeLine->volume = 1;
        context = (jlong) (intptr_t) timeLine;
    }
    setLong(env, thiz, "mNativeContext", context);
}

JNIEXPORT void JNICALL TIMELINE(native_1finalize)(JNIEnv *env, jobject thiz) {
    TimeLine *timeLine = PTR(TimeLine, getLong(env, thiz, "mNativeContext"));
    if (timeLine == NULL) {
        return;
    }
    for (int i = 0; i < timeLine->groupCount; i++) {
        Group *group = timeLine->groups[i];
        for (int j = 0; j < group->trackCount; j++) {
            free(group->tracks[j]->source);
            free(group->tracks[j]);
        }
        free(group);
    }
    free(timeLine);
}

JNIEXPORT void JNICALL TIMELINE(pushBackGroup)(JNIEnv *env, jobject thiz, jlong group) {
    TimeLine *timeLine = PTR(TimeLine, getLong(env, thiz, "mNativeContext"));
    if (group != 0 && timeLine->groupCount < MAX_ITEMS) {
        timeLine->groups[timeLine->groupCount++] = PTR(Group, group);
    }
}

JNIEXPORT void JNICALL TIMELINE(setBackgroundColor)(JNIEnv *env, jobject thiz, jint r, jint g, jint b) {
    TimeLine *timeLine = PTR(TimeLine, getLong(env, thiz, "mNativeContext"));
    timeLine->background[0] = r;
    timeLine->background[1] = g;
    timeLine->background[2] = b;
}

JNIEXPORT void JNICALL TIMELINE(setVolume)(JNIEnv *env, jobject thiz, jfloat volume, jint track) {
    PTR(TimeLine, getLong(env, thiz, "mNativeContext"))->volume = volume;
}

/* The groups play one after another, each at its own speed. */
JNIEXPORT jlong JNICALL TIMELINE(getDuration)(JNIEnv *env, jobject thiz) {
    TimeLine *timeLine = PTR(TimeLine, getLong(env, thiz, "mNativeContext"));
    jlong duration = 0;
    for (int i = 0; i < timeLine->groupCount; i++) {
        Group *group = timeLine->groups[i];
        duration += (jlong) (group->duration / (group->speed > 0 ? group->speed : 1));
    }
    return duration;
}

/* MTMVGroup */
#define GROUP(name) Java_com_renvozo_media_mtmvcore_MTMVGroup_##name
JNIEXPORT void JNICALL GROUP(native_1init)(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL GROUP(native_1setup)(JNIEnv *env, jobject thiz, jlong group) {
    setLong(env, thiz, "mNativeContext", group);
}

JNIEXPORT jlong JNICALL GROUP(createVideoGroup)(JNIEnv *env, jclass cls, jlong duration) {
    Group *group = calloc(1, sizeof(Group));
    group->duration = duration;
    group->speed = 1;
    return (jlong) (intptr_t) group;
}

JNIEXPORT jboolean JNICALL GROUP(addTrack)(JNIEnv *env, jobject thiz, jlong track) {
    Group *group = PTR(Group, getLong(env, thiz, "mNativeContext"));
    if (track == 0 || group->trackCount == MAX_ITEMS) {
        return JNI_FALSE;
    }
    group->tracks[group->trackCount++] = PTR(Track, track);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL GROUP(setSpeed)(JNIEnv *env, jobject thiz, jfloat speed) {
    PTR(Group, getLong(env, thiz, "mNativeContext"))->speed = speed;
}

/* MTITrack and MTMVTrack */
#define TRACK(name) Java_com_renvozo_media_mtmvcore_MTITrack_##name
JNIEXPORT void JNICALL TRACK(native_1init)(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL TRACK(native_1setup)(JNIEnv *env, jobject thiz, jlong track) {
    setLong(env, thiz, "mNativeContext", track);
}

JNIEXPORT void JNICALL TRACK(setWidthAndHeight)(JNIEnv *env, jobject thiz, jfloat width, jfloat height) {
    Track *track = PTR(Track, getLong(env, thiz, "mNativeContext"));
    track->width = width;
    track->height = height;
}

JNIEXPORT void JNICALL TRACK(setCenter)(JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
    Track *track = PTR(Track, getLong(env, thiz, "mNativeContext"));
    track->centerX = x;
    track->centerY = y;
}

JNIEXPORT void JNICALL TRACK(nativeSetVolumeAtTime)(JNIEnv *env, jobject thiz, jfloat volume, jlong atTime) {
    PTR(Track, getLong(env, thiz, "mNativeContext"))->volume = volume;
}

JNIEXPORT jlong JNICALL Java_com_renvozo_media_mtmvcore_MTMVTrack_createVideoTrack(JNIEnv *env, jclass cls,
        jstring file, jlong start, jlong end, jlong length) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    Track *track = calloc(1, sizeof(Track));
    track->source = strdup(path);
    track->start = start;
    track->end = end;
    track->volume = 1;
    (*env)->ReleaseStringUTFChars(env, file, path);
    return (jlong) (intptr_t) track;
}

/* MTMVPlayer (the Java stand-in's own natives) */
JNIEXPORT jstring JNICALL Java_com_renvozo_mtmvcore_application_MTMVPlayer_nativeGetSource(JNIEnv *env, jclass cls,
        jlong context) {
    TimeLine *timeLine = PTR(TimeLine, context);
    if (timeLine == NULL || timeLine->groupCount == 0 || timeLine->groups[0]->trackCount == 0) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, timeLine->groups[0]->tracks[0]->source);
}

JNIEXPORT void JNICALL Java_com_renvozo_mtmvcore_application_MTMVPlayer_nativeDrawFrame(JNIEnv *env, jclass cls,
        jlong context, jlong position, jobject buffer, jint width, jint height) {
    TimeLine *timeLine = PTR(TimeLine, context);
    unsigned char *pixels = (*env)->GetDirectBufferAddress(env, buffer);
    jlong size = (jlong) width * height * 4;
    if (timeLine == NULL || pixels == NULL || (*env)->GetDirectBufferCapacity(env, buffer) < size) {
        return;
    }
    for (jlong i = 0; i < size; i += 4) {
        pixels[i] = (unsigned char) timeLine->background[0];
        pixels[i + 1] = (unsigned char) timeLine->background[1];
        pixels[i + 2] = (unsigned char) timeLine->background[2];
        pixels[i + 3] = 255;
    }
}

/* MTMVCoreApplication */
#define APP(name) Java_com_renvozo_mtmvcore_application_MTMVCoreApplication_##name
JNIEXPORT void JNICALL APP(nativeCreate)(JNIEnv *env, jobject thiz) {
    setLong(env, thiz, "mNativeApplication", (jlong) (intptr_t) calloc(1, sizeof(App)));
}

JNIEXPORT void JNICALL APP(nativeInit)(JNIEnv *env, jobject thiz, jint width, jint height) {
    App *app = PTR(App, getLong(env, thiz, "mNativeApplication"));
    app->width = width;
    app->height = height;
}

JNIEXPORT void JNICALL APP(nativeOnSurfaceChanged)(JNIEnv *env, jobject thiz, jint width, jint height) {
    APP(nativeInit)(env, thiz, width, height);
}

JNIEXPORT void JNICALL APP(nativeOnPause)(JNIEnv *env, jobject thiz) {
    PTR(App, getLong(env, thiz, "mNativeApplication"))->paused = 1;
}

JNIEXPORT void JNICALL APP(nativeOnResume)(JNIEnv *env, jobject thiz) {
    PTR(App, getLong(env, thiz, "mNativeApplication"))->paused = 0;
}

JNIEXPORT void JNICALL APP(setBackgroundColor)(JNIEnv *env, jobject thiz, jint r, jint g, jint b) {
    App *app = PTR(App, getLong(env, thiz, "mNativeApplication"));
    app->background[0] = r;
    app->background[1] = g;
    app->background[2] = b;
}

/* A paused application renders nothing; otherwise the player advances one frame. */
JNIEXPORT void JNICALL APP(nativeRender)(JNIEnv *env, jobject thiz) {
    if (PTR(App, getLong(env, thiz, "mNativeApplication"))->paused) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jobject player = (*env)->GetObjectField(env, thiz,
            (*env)->GetFieldID(env, cls, "player", "Lcom/renvozo/mtmvcore/application/MTMVPlayer;"));
    if (player != NULL) {
        jclass playerClass = (*env)->GetObjectClass(env, player);
        (*env)->CallVoidMethod(env, player, (*env)->GetMethodID(env, playerClass, "onRender", "()V"));
    }
}

JNIEXPORT void JNICALL APP(nativeReleaseGL_1stop)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL APP(nativeReleaseGL_1end)(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL APP(nativeDelete)(JNIEnv *env, jobject thiz) {
    free(PTR(App, getLong(env, thiz, "mNativeApplication")));
}

JNIEXPORT void JNICALL APP(nativeTouchesBegin)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL APP(nativeTouchesEnd)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL APP(nativeTouchesMove)(JNIEnv *env, jclass cls, jintArray id, jfloatArray x, jfloatArray y) {}
JNIEXPORT void JNICALL APP(nativeTouchesCancel)(JNIEnv *env, jclass cls, jintArray id, jfloatArray x, jfloatArray y) {}

/* The render texture: none, as nothing is drawn on a GPU here. */
JNIEXPORT jint JNICALL APP(getRenderTexture)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL APP(getAudioBufferData)(JNIEnv *env, jobject thiz, jobject buffer, jint size) {
    void *bytes = (*env)->GetDirectBufferAddress(env, buffer);
    if (bytes == NULL || (*env)->GetDirectBufferCapacity(env, buffer) < size) {
        return 0;
    }
    memset(bytes, 0, size);
    usleep((useconds_t) (size * 1000000LL / (44100 * 4)));
    return size;
}
