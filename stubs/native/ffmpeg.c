/*
 * Stand-in for libffmpeg, which the media tools load before libmmtools. The stand-ins decode
 * nothing through it, so it holds no code.
 */
