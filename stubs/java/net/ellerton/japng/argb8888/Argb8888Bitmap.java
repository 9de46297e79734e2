package net.ellerton.japng.argb8888;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** An ARGB_8888 image: width × height, rows packed in getPixelArray(). */
public class Argb8888Bitmap {
    public final int width;
    public final int height;
    private final int[] pixels;

    public Argb8888Bitmap(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int[] getPixelArray() {
        return pixels;
    }
}
