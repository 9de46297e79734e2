package net.ellerton.japng.argb8888;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** An ARGB_8888 image: b wide, c high, rows packed in a(). */
public class Argb8888Bitmap {
    public final int b;
    public final int c;
    private final int[] pixels;

    public Argb8888Bitmap(int width, int height) {
        this.b = width;
        this.c = height;
        this.pixels = new int[width * height];
    }

    public int[] a() {
        return pixels;
    }
}
