/*
 * Mutable width and height pair. MTFaceUtil.resizeFaceFeature takes two of them as the source and
 * target sizes for rescaling face coordinates.
 */
package com.renvozo.face.bean;

public class ImageSize {
    private int width;
    private int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
