package net.ellerton.japng.chunks;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The acTL chunk: a frames, played b times (0 = forever). */
public class PngAnimationControl {
    public final int a;
    public final int b;

    public PngAnimationControl(int numFrames, int numPlays) {
        this.a = numFrames;
        this.b = numPlays;
    }

    /** Loops forever. */
    public boolean a() {
        return b == 0;
    }
}
