package com.renvozo.library.renderarch.arch.input.camerainput;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Frame timing settings of the camera input.
 */
public class f {

    final b_2 callback;
    final boolean enabled;
    final int frames;

    private f(a_2 builder) {
        callback = builder.callback;
        enabled = builder.enabled;
        frames = builder.frames;
    }

    /**
     * Told the time span of each window of frames and the time of each stage in it.
     */
    public interface b_2 {
        void a(long span, @Nullable Map<String, FpsSampler.AnalysisEntity> entities);
    }

    public static class a_2 {
        private b_2 callback;
        private boolean enabled;
        private int frames = 30;

        public a_2 a(b_2 callback) {
            this.callback = callback;
            return this;
        }

        /** Whether frames are timed. */
        public a_2 a(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /** Frames in one reported window. */
        public a_2 a(int frames) {
            this.frames = frames;
            return this;
        }

        public f a() {
            return new f(this);
        }
    }
}
