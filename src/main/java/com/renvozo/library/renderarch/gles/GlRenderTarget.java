package com.renvozo.library.renderarch.gles;

/**
 * A surface a GlCore draws into: a window or an offscreen buffer.
 */
public interface GlRenderTarget {
}
