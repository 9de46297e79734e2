package com.renvozo.library.renderarch.arch.data.frame;

/**
 * What a frame was rendered as, handed back to the node detectors with their results.
 */
public class FrameOutput {
    public int width;
    public int height;
    public int orientation;
    public boolean mirror;
}
