/*
 * Wraps a native video track. create checks the path, asks native code for a track handle and
 * wraps any non-zero handle in a new instance.
 */
package com.renvozo.media.mtmvcore;

public class MTMVTrack extends MTITrack
{
    protected MTMVTrack(long nativeContext)
    {
        super(nativeContext);
    }

    /**
     * Returns null instead of throwing when the native factory yields 0. Only a null or empty path
     * throws.
     */
    public static MTMVTrack create(String file, long start, long end, long len)
    {
        if ((null == file) || file.isEmpty()) {
            throw new IllegalArgumentException("source can not be null");
        }

        long p = createVideoTrack(file, start, end, len);
        return 0 == p ? null : new MTMVTrack(p);
    }

    private static native long createMusicTrack(String file, long start, long end, long len);
    private static native long createVideoTrack(String file, long start, long end, long len);

    private native void setBezierParam(long path, double a, double b, double c, double max_velocity, double length_ratio);
}
