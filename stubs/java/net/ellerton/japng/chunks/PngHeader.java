package net.ellerton.japng.chunks;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The IHDR chunk: width, height, bit depth and colour type. */
public class PngHeader {
    public final int width;
    public final int height;
    public final int bitDepth;
    public final int colourType;

    public PngHeader(int width, int height, int bitDepth, int colourType) {
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.colourType = colourType;
    }

    /** The header of one animation frame: the frame's size, the image's pixel format. */
    public PngHeader adjustFor(PngFrameControl frame) {
        return new PngHeader(frame.width, frame.height, bitDepth, colourType);
    }
}
