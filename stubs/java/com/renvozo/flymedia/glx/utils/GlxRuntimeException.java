package com.renvozo.flymedia.glx.utils;

/**
 * Stand-in for the flymedia GL framework's runtime error.
 */
public class GlxRuntimeException extends RuntimeException {
    public GlxRuntimeException(String message) {
        super(message);
    }
}
