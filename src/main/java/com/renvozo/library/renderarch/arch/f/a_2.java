package com.renvozo.library.renderarch.arch.f;

/**
 * Told of errors of the render arch.
 */
public interface a_2 {

    /**
     * @param type 1 when a frame could not be captured
     */
    void a(int type, String errorMsg);
}
