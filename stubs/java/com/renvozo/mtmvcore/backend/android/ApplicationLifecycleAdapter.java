package com.renvozo.mtmvcore.backend.android;

/**
 * Stand-in for the GL backend's adapter: a fragment that hosts a GL view and takes the listener
 * its lifecycle is forwarded to.
 */
public interface ApplicationLifecycleAdapter {
    AndroidLifecycleListener getLifecycleListener();

    void setLifecycleListener(AndroidLifecycleListener lifecycleListener);
}
