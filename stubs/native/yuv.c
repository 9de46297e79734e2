/*
 * Stand-in for libyuv, the YUV conversion library:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
