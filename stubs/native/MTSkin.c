/*
 * Stand-in for libMTSkin, the skin segmentation library:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
