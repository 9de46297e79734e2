package com.renvozo.flymedia.glx;

/**
 * Stand-in for the flymedia GL framework's application: the host that owns the listener and the
 * graphics (implemented by the backend's AndroidFragmentApplication).
 */
public interface Application {
    ApplicationListener getApplicationListener();

    void log(String tag, String message);
}
