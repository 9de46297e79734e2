package com.renvozo.library.renderarch.arch;

/**
 * Output size of a renderer.
 */
public class OutputSize {
    public int width;
    public int height;

    public OutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
