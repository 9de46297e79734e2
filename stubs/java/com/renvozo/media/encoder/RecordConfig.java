/*
 * The Builder collects the values, and build checks them before the private constructor copies
 * them. Whatever was set, the I-frame interval comes back as 1, the sample rate as 44100 and the
 * channel count as 2. Each config holds one encoder source.
 */
package com.renvozo.media.encoder;

/**
 * Stand-in for the MTMV engine's hardware-save settings: output path, video size and rates.
 */
public class RecordConfig {
    private final String outputPath;
    private int width;
    private int height;
    private int videoBitrate;
    private int audioBitrate;
    private int frameRate;
    private final EncoderSource encoderSource = new EncoderSource();

    private RecordConfig(Builder builder) {
        outputPath = builder.outputPath;
        width = builder.width;
        height = builder.height;
        videoBitrate = builder.videoBitrate;
        audioBitrate = builder.audioBitrate;
        frameRate = builder.frameRate;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getIFrameInterval() {
        return 1;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getSampleRate() {
        return 44100;
    }

    public int getAudioChannels() {
        return 2;
    }

    public EncoderSource getEncoderSource() {
        return encoderSource;
    }

    /**
     * What the encoder reads from. The stand-in encoder holds no input of its own to release.
     */
    public static class EncoderSource {
        public void releaseSource() {
        }
    }

    public static class Builder {
        private final String outputPath;
        private int width;
        private int height;
        private int videoBitrate;
        private int audioBitrate;
        private int frameRate;

        public Builder(String outputPath) {
            this.outputPath = outputPath;
        }

        public Builder setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Builder setAudioBitrate(int audioBitrate) {
            this.audioBitrate = audioBitrate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        /**
         * A missing path or size is refused.
         */
        public RecordConfig build() {
            if (outputPath == null || outputPath.isEmpty() || width <= 0 || height <= 0) {
                throw new IllegalArgumentException("output path and video size are required");
            }
            return new RecordConfig(this);
        }
    }
}
