/*
 * Stand-in for libmtcvlite, the native computer-vision library:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
