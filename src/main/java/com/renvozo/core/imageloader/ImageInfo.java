package com.renvozo.core.imageloader;

/**
 * Facts of an image as the image loader reads and writes it.
 */
public class ImageInfo {

    public enum ImageFormat {
        JPEG
    }
}
