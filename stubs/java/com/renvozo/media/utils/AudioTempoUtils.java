package com.renvozo.media.utils;

import android.media.AudioFormat;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the media library's native tempo processor. It changes the tempo by resampling
 * whole sample frames, which also shifts the pitch; a separate pitch, time stamping and skip times
 * are taken but not applied.
 */
public class AudioTempoUtils {
    private int frameBytes = 2;
    private float tempo = 1f;
    private double position;

    public void init(int channels, int sampleRate, int audioFormat) {
        frameBytes = channels * (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitch(float pitch) {
    }

    public void setDiscardDelta(long discardDelta) {
    }

    public void setTimeStamper(float x1, float y1, float x2, float y2, float step) {
    }

    public void setSkipTime(float[] skipTime, int length) {
    }

    public void start() {
        position = 0;
    }

    /**
     * One output frame for every tempo input frames, carrying the fraction over to the next call.
     */
    public byte[] process(byte[] buffer, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int frames = length / frameBytes;
        for (; position < frames; position += tempo) {
            out.write(buffer, (int) position * frameBytes, frameBytes);
        }
        position -= frames;
        return out.toByteArray();
    }

    public byte[] flush() {
        return new byte[0];
    }

    public void release() {
    }
}
