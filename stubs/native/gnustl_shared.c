/*
 * Stand-in for libgnustl_shared, the C++ runtime the native libraries link:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
