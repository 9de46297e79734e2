/*
 * Stand-in for libmtimageloader, the native image loader:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
