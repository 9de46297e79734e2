package net.ellerton.japng.error;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** A PNG this decoder does not support (interlace, bit depth other than 8). */
public class PngFeatureException extends PngException {
    public PngFeatureException(String message) {
        super(message);
    }
}
