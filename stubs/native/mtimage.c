/*
 * Stand-in for libmtimage, the native image library:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
