package net.ellerton.japng.chunks;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The acTL chunk: numFrames frames, played numPlays times (0 = forever). */
public class PngAnimationControl {
    public final int numFrames;
    public final int numPlays;

    public PngAnimationControl(int numFrames, int numPlays) {
        this.numFrames = numFrames;
        this.numPlays = numPlays;
    }

    /** Loops forever. */
    public boolean loopForever() {
        return numPlays == 0;
    }
}
