/*
 * Stand-in for libManis, the photo segment engine's inference runtime:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
