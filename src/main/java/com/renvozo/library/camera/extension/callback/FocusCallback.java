package com.renvozo.library.camera.extension.callback;

/**
 * A part the host may add to the camera; the camera holds it with its other parts.
 */
public interface FocusCallback {
}
