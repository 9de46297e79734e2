/*
 * Keeps one process-wide EglEngine, created and started lazily on the first getEngine call, and
 * lets callers queue Runnables onto its GL thread. engineLock guards creation so concurrent first
 * calls build only one engine. runOnGlThread forwards work only while the GL thread exists and is
 * running; otherwise the Runnable is dropped, with a warning logged only under the test config.
 */
package com.renvozo.oxygen.common.component.camera.support;

import com.renvozo.library.renderarch.arch.c.EglEngine;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;

/**
 * 提供GL 工作线程
 */
public class GlEngineHelper {
    /**
     * Assigned only after start() returns, so a thread reading a non-null engine never sees one
     * that hasn't been started.
     */
    private static volatile EglEngine engine;
    private static final Object engineLock = new Object();
    private static final Object runLock = new Object();

    public static EglEngine getEngine() {
        if (engine == null) {
            synchronized (engineLock) {
                if (engine == null) {
                    // Initialisation time is measured but logged only when the test config is
                    // found.
                    long initBeginTime = System.currentTimeMillis();
                    EglEngine created = new EglEngine();
                    created.setKeepContextOnPause(true);
                    created.start();
                    engine = created;
                    if (AppEnvironment.isTestConfigFound()) {
                        long initTime = System.currentTimeMillis() - initBeginTime;
                        Debug.w("GlEngineComponet", ">>>init eglEngine=" + initTime);
                    }
                }
            }
        }
        return engine;
    }

    /**
     * Queued work runs in submission order through runInOrder. A Runnable arriving while the
     * thread is missing or stopped is discarded, not held for later, and the caller gets no
     * signal.
     */
    public static void runOnGlThread(final Runnable runnable) {
        if (getEngine().getGlThread() == null) {
            if (AppEnvironment.isTestConfigFound()) {
                Debug.w("GlEngineComponet", "!!!!!!!!!!! runOnGlThread getRenderEngineProvider = null !!!!!!!!!!!");
            }
            return;
        }
        if (getEngine().getGlThread().isRunning()) {
            getEngine().getGlThread().runInOrder(runnable);
        } else {
            if (AppEnvironment.isTestConfigFound()) {
                Debug.w("GlEngineComponet", "!!!!!!!!!!! runOnGlThread error !!!!!!!!!!!");
            }
        }
    }
}
