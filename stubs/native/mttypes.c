/*
 * Stand-in for libmttypes, the native image types library:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
