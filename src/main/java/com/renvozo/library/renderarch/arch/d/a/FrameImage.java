package com.renvozo.library.renderarch.arch.d.a;

/**
 * The image of a preview frame: NV21 data, its width (which is also its row stride), height and
 * orientation.
 */
public class FrameImage {
    public byte[] data;
    public int width;
    public int height;
    public int orientation;
}
