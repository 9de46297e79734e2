package com.renvozo.flycamera;

/**
 * Audio and video encoding helpers.
 */
public class MediaEncoder {
    /**
     * Playing time of a PCM buffer, e.g. 4096 bytes of 16-bit mono at 44100 Hz last 46439 µs.
     */
    public static long getDurationUs(int bytes, int bytesPerSample, int sampleRate, int channels) {
        return bytes * 1000000L / ((long) bytesPerSample * sampleRate * channels);
    }
}
