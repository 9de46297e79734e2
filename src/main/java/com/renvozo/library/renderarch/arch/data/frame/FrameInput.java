package com.renvozo.library.renderarch.arch.data.frame;

import java.nio.ByteBuffer;

/**
 * A frame handed to the node detectors: its YUV image and, when asked for, its RGBA image.
 */
public class FrameInput {
    public final YuvImage yuvImage = new YuvImage();
    public final RgbaImage rgbaImage = new RgbaImage();
    public boolean useRgba;
    public boolean isCapture;

    public static class YuvImage {
        public byte[] data;
        public int width;
        public int height;
        public int orientation;
    }

    public static class RgbaImage {
        public ByteBuffer data;
        public int width;
        public int height;
        public int stride;
        public int orientation;
    }
}
