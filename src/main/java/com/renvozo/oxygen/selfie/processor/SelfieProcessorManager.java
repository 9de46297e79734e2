/*
 * Process-wide holder for a single AlbumConfirmManager. createProcessor builds one only when none
 * exists and otherwise returns null. restoreState always replaces it with one built from a saved
 * Bundle. release drops the reference so that a new one can be created.
 */
package com.renvozo.oxygen.selfie.processor;

import android.os.Bundle;

import com.renvozo.oxygen.selfie.processor.base.IAlbumData;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;

public class SelfieProcessorManager {

    private static SelfieProcessorManager instance;
    private ImageCacheManager processor;

    private SelfieProcessorManager() {

    }

    public static SelfieProcessorManager getInstance() {
        synchronized (SelfieProcessorManager.class) {
            if (instance == null) {
                synchronized (SelfieProcessorManager.class) {
                    instance = new SelfieProcessorManager();
                }
            }
        }
        return instance;
    }

    public ImageCacheManager createProcessor(IAlbumData albumData) {
        if (processor != null) {
            return null;
        }
        processor = new AlbumConfirmManager();
        processor.setAlbumData(albumData);
        return processor;
    }

    public void restoreState(Bundle state) {
        processor = new AlbumConfirmManager(state);
    }

    public ImageCacheManager getProcessor() {
        return processor;
    }

    public void release() {
        // Only the reference is dropped; this does not call the manager's own release().
        processor = null;
    }
}
