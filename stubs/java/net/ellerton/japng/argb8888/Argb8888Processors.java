package net.ellerton.japng.argb8888;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.chunks.PngHeader;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
public class Argb8888Processors {
    /** The processor that fills image from the scanlines of a PNG with this header. */
    public static Argb8888ScanlineProcessor from(PngHeader header, PngScanlineBuffer info, Argb8888Bitmap image) {
        return new Argb8888ScanlineProcessor(header, info, image);
    }
}
