/*
 * Stand-in for libmtface, the face detection engine (its JNI side is mtface_jni.c):
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
