/*
 * Stand-in for the native "dns" library of com.renvozo.fastdns: the system resolver
 * (getaddrinfo) for LocalService's native lookup, inet_pton for FastdnsUtils, and no-op
 * log/init/close hooks. The native injectors (PLT hooks) are not provided.
 */
#include <jni.h>
#include <string.h>
#include <netdb.h>
#include <arpa/inet.h>
#include <sys/socket.h>

JNIEXPORT void JNICALL Java_com_renvozo_fastdns_FastdnsImpl_nativeSettingNativeLogPriority(JNIEnv *env, jobject self, jint priority) {}
JNIEXPORT void JNICALL Java_com_renvozo_fastdns_FastdnsImpl_nativeInitFastdns(JNIEnv *env, jobject self, jobject fastdns) {}
JNIEXPORT void JNICALL Java_com_renvozo_fastdns_FastdnsImpl_nativeCloseFastdns(JNIEnv *env, jobject self) {}

JNIEXPORT jboolean JNICALL Java_com_renvozo_fastdns_FastdnsUtils_nativeIsNumberic(JNIEnv *env, jclass cls, jstring host, jboolean ipv6) {
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    unsigned char buf[16];
    int ok = inet_pton(ipv6 ? AF_INET6 : AF_INET, h, buf) == 1;
    (*env)->ReleaseStringUTFChars(env, host, h);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_renvozo_fastdns_service_internal_LocalService_nativeLookupHostname(JNIEnv *env, jobject self, jstring hostname) {
    const char *h = (*env)->GetStringUTFChars(env, hostname, NULL);
    struct addrinfo hints, *res = NULL, *p;
    char ips[16][INET_ADDRSTRLEN];
    int n = 0;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(h, NULL, &hints, &res) == 0) {
        for (p = res; p != NULL && n < 16; p = p->ai_next) {
            inet_ntop(AF_INET, &((struct sockaddr_in *) p->ai_addr)->sin_addr, ips[n++], INET_ADDRSTRLEN);
        }
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, hostname, h);
    jobjectArray result = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, ips[i]));
    }
    return result;
}
