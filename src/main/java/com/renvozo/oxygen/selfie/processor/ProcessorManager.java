/*
 * Holds one process-wide ImageCacheManager. createProcessor builds a PictureConfirmProcessor only
 * when none is held, and returns null otherwise. restoreState replaces the held one without
 * checking. releaseProcessor only drops the reference, so the next createProcessor succeeds.
 */
package com.renvozo.oxygen.selfie.processor;

import android.os.Bundle;

import com.renvozo.oxygen.selfie.processor.base.ICameraData;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;

/**
 * 持有全局唯一的 ImageCacheManager
 */
public class ProcessorManager {
    private static ProcessorManager instance;
    private ImageCacheManager currentProcessor;

    private ProcessorManager() {

    }

    public static ProcessorManager getInstance() {
        synchronized (ProcessorManager.class) {
            if (instance == null) {
                synchronized (ProcessorManager.class) {
                    instance = new ProcessorManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null, not the existing processor, when one is already held; releaseProcessor must
     * run before a new one can be made.
     */
    public ImageCacheManager createProcessor(ICameraData input) {
        if (currentProcessor != null) {
            return null;
        }
        currentProcessor = new PictureConfirmProcessor();
        currentProcessor.setCameraData(input);
        return currentProcessor;
    }

    public void restoreState(Bundle savedInstanceState) {
        this.currentProcessor = new PictureConfirmProcessor(savedInstanceState);
    }

    public ImageCacheManager getProcessor() {
        return currentProcessor;
    }

    public void releaseProcessor() {
        this.currentProcessor = null;
    }
}
