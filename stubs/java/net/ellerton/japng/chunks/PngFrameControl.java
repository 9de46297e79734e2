package net.ellerton.japng.chunks;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The fcTL chunk: width×height at (xOffset, yOffset), the delay, disposeOp and blendOp. */
public class PngFrameControl {
    public final int width;
    public final int height;
    public final int xOffset;
    public final int yOffset;
    public final int delayNumerator;
    public final int delayDenominator;
    public final int disposeOp;
    public final int blendOp;

    public PngFrameControl(int width, int height, int x, int y, int delayNum, int delayDen, int dispose, int blend) {
        this.width = width;
        this.height = height;
        this.xOffset = x;
        this.yOffset = y;
        this.delayNumerator = delayNum;
        this.delayDenominator = delayDen;
        this.disposeOp = dispose;
        this.blendOp = blend;
    }

    /** The delay in milliseconds (a zero denominator means 1/100 s). */
    public int getDelayMilliseconds() {
        return delayNumerator * 1000 / (delayDenominator == 0 ? 100 : delayDenominator);
    }
}
