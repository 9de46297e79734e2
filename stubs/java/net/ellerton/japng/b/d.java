package net.ellerton.japng.b;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The IHDR chunk: a width, b height, bit depth and colour type. */
public class d {
    public final int a;
    public final int b;
    public final int bitDepth;
    public final int colourType;

    public d(int width, int height, int bitDepth, int colourType) {
        this.a = width;
        this.b = height;
        this.bitDepth = bitDepth;
        this.colourType = colourType;
    }

    /** The header of one animation frame: the frame's size, the image's pixel format. */
    public d a(b_2 frame) {
        return new d(frame.b, frame.c, bitDepth, colourType);
    }
}
