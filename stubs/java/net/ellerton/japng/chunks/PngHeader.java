package net.ellerton.japng.chunks;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The IHDR chunk: a width, b height, bit depth and colour type. */
public class PngHeader {
    public final int a;
    public final int b;
    public final int bitDepth;
    public final int colourType;

    public PngHeader(int width, int height, int bitDepth, int colourType) {
        this.a = width;
        this.b = height;
        this.bitDepth = bitDepth;
        this.colourType = colourType;
    }

    /** The header of one animation frame: the frame's size, the image's pixel format. */
    public PngHeader a(PngFrameControl frame) {
        return new PngHeader(frame.b, frame.c, bitDepth, colourType);
    }
}
