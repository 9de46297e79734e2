/*
 * Stand-in for libmtnn, the neural network runtime of the detectors:
 * the app loads it before the libraries that need it; no JNI call goes to it.
 */
