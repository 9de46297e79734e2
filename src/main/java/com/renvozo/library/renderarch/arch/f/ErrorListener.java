package com.renvozo.library.renderarch.arch.f;

/**
 * Told of errors of the render arch.
 */
public interface ErrorListener {

    /**
     * @param type 1 when a frame could not be captured
     */
    void onError(int type, String errorMsg);
}
