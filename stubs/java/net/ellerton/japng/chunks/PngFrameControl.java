package net.ellerton.japng.chunks;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The fcTL chunk: b×c at (d, e), the delay, h dispose and i blend operation. */
public class PngFrameControl {
    public final int b;
    public final int c;
    public final int d;
    public final int e;
    public final int delayNum;
    public final int delayDen;
    public final int h;
    public final int i;

    public PngFrameControl(int width, int height, int x, int y, int delayNum, int delayDen, int dispose, int blend) {
        this.b = width;
        this.c = height;
        this.d = x;
        this.e = y;
        this.delayNum = delayNum;
        this.delayDen = delayDen;
        this.h = dispose;
        this.i = blend;
    }

    /** The delay in milliseconds (a zero denominator means 1/100 s). */
    public int a() {
        return delayNum * 1000 / (delayDen == 0 ? 100 : delayDen);
    }
}
