package com.renvozo.mtmvcore.backend.android;

/**
 * Stand-in for the GL backend's lifecycle listener type.
 */
public interface AndroidLifecycleListener {
}
