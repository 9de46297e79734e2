/*
 * Base for output muxers that stores the encoded output path, the format, track counters, and one
 * timestamp slot per allowed track, with maxTracks setting the array length. Subclasses supply the
 * real muxing and override release.
 */
package com.renvozo.media.encoder;

import android.util.Log;

import com.renvozo.common.utils.PathEncoder;

public abstract class Muxer {
    public enum FORMAT {
        MPEG4, HLS
    }

    protected long[] trackTimestamps;
    protected long lastTimestamp;
    protected int trackIndex;
    protected int trackCount;
    protected FORMAT format;
    protected String path;
    private final int maxTracks;

    protected Muxer(String path, FORMAT format, int maxTracks) {
        Log.i("Muxer", "Created muxer for output: " + path);
        // PathEncoder.encode is applied here, so getPath returns the encoded form rather than the
        // argument.
        this.path = PathEncoder.encode(path);
        this.format = format;
        trackCount = 0;
        trackIndex = 0;
        // Starts at -1, below any non-negative timestamp.
        lastTimestamp = -1;
        this.maxTracks = maxTracks;

        trackTimestamps = new long[maxTracks];
        for (int i = 0; i < trackTimestamps.length; i++) {
            trackTimestamps[i] = 0;
        }
    }

    public void release() {

    }

    public String getPath() {
        return path;
    }


}
