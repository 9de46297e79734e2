/*
 * Stand-in for libyuvwrapper, the YUV conversions behind com.renvozo.library.yuvutils.YuvUtils:
 * RGBA to gray (the luma of each pixel, BT.601 weights), the conversion the picture confirm
 * chain calls.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT void JNICALL Java_com_renvozo_library_yuvutils_YuvUtils_RGBA8888ToGray__Ljava_nio_ByteBuffer_2ILjava_nio_ByteBuffer_2II(
        JNIEnv *env, jclass cls, jobject rgba, jint rgbaOffset, jobject gray, jint grayOffset, jint length) {
    const uint8_t *src = (const uint8_t *) (*env)->GetDirectBufferAddress(env, rgba) + rgbaOffset;
    uint8_t *dst = (uint8_t *) (*env)->GetDirectBufferAddress(env, gray) + grayOffset;
    for (jint i = 0; i + 3 < length; i += 4) {
        *dst++ = (uint8_t) ((77 * src[i] + 150 * src[i + 1] + 29 * src[i + 2]) >> 8);
    }
}
