package com.renvozo.library.renderarch.arch.input.camerainput;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Frame timing settings of the camera input.
 */
public class FpsConfig {

    final SampleCallback callback;
    final boolean enabled;
    final int frames;

    private FpsConfig(Builder builder) {
        callback = builder.callback;
        enabled = builder.enabled;
        frames = builder.frames;
    }

    /**
     * Told the time span of each window of frames and the time of each stage in it.
     */
    public interface SampleCallback {
        void onSample(long span, @Nullable Map<String, FpsSampler.AnalysisEntity> entities);
    }

    public static class Builder {
        private SampleCallback callback;
        private boolean enabled;
        private int frames = 30;

        public Builder setCallback(SampleCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Whether frames are timed. */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /** Frames in one reported window. */
        public Builder setWindowFrames(int frames) {
            this.frames = frames;
            return this;
        }

        public FpsConfig build() {
            return new FpsConfig(this);
        }
    }
}
