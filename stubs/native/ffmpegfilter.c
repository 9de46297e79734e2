/*
 * Stand-in for libffmpegfilter, which the media tools load before libmmtools. The stand-ins decode
 * nothing through it, so it holds no code.
 */
