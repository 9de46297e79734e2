/*
 * Sums the time of each named stage between onFrame calls. When a window of the configured frame
 * count closes, it passes the window's span and a snapshot of the totals to the callback, then
 * starts over. A disabled config turns both calls into no-ops.
 */
package com.renvozo.library.renderarch.arch.input.camerainput;

import java.util.HashMap;
import java.util.Map;

/**
 * Times the stages of each frame and reports them every given number of frames.
 */
public class FpsSampler {

    private final FpsConfig config;
    private final Map<String, AnalysisEntity> entities = new HashMap<>();
    private long windowStart;
    private int frames;

    public FpsSampler(FpsConfig config) {
        this.config = config;
    }

    public void addStage(String stage, long timeMs) {
        if (!config.enabled) {
            return;
        }
        AnalysisEntity entity = entities.get(stage);
        if (entity == null) {
            entity = new AnalysisEntity(stage);
            entities.put(stage, entity);
        }
        entity.count++;
        entity.totalTime += timeMs;
    }

    public void onFrame(long nowMs) {
        if (!config.enabled) {
            return;
        }
        if (frames == 0) {
            windowStart = nowMs;
        }
        // The first frame of a window stamps its start, so a 30-frame window from 1000 ms to 2000
        // ms reports 1000. A window of 1 reports a span of 0 each frame.
        if (++frames >= config.frames) {
            if (config.callback != null) {
                // A copy is passed because the map is cleared right after.
                config.callback.onSample(nowMs - windowStart, new HashMap<>(entities));
            }
            entities.clear();
            frames = 0;
        }
    }

    public static class AnalysisEntity {
        public final String name;
        public int count;
        public long totalTime;

        AnalysisEntity(String name) {
            this.name = name;
        }
    }
}
