/*
 * Muxer subclass backed by Android's MediaMuxer writing MPEG-4. The constructor opens the
 * MediaMuxer on the path argument and rejects any other format. release runs the base release
 * first and then releases the MediaMuxer.
 */
package com.renvozo.media.encoder;

import android.annotation.TargetApi;
import android.media.MediaMuxer;

import java.io.IOException;

public class Mpeg4Muxer extends Muxer {
    private MediaMuxer mediaMuxer;
    private boolean started;

    @TargetApi(18)
    public Mpeg4Muxer(String path, FORMAT format, int maxTracks) {
        super(path, format, maxTracks);
        try {
            // Only MPEG4 is accepted; HLS throws IllegalArgumentException, and an IOException
            // while opening the file is rethrown as an unchecked exception.
            switch (format) {
                case MPEG4:
                    mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    break;
                default:
                    throw new IllegalArgumentException("Unrecognized format!");
            }
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }

        started = false;
    }

    public static Mpeg4Muxer create(String path, FORMAT format, int maxTracks) {
        return new Mpeg4Muxer(path, format, maxTracks);
    }

    @TargetApi(18)
    @Override
    public void release() {
        super.release();

        try {
            // An IllegalStateException from MediaMuxer is printed, not propagated.
            mediaMuxer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
