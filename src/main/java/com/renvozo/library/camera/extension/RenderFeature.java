package com.renvozo.library.camera.extension;

/**
 * A part the host may add to the camera; the camera holds it with its other parts.
 */
public interface RenderFeature {
}
