package com.renvozo.library.renderarch.gles;

/**
 * A GL context as a GlCore hands it out, to be shared with the next core.
 */
public interface GlContext {
}
