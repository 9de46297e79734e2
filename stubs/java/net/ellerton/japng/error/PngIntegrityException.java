package net.ellerton.japng.error;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** A broken PNG stream. */
public class PngIntegrityException extends PngException {
    public PngIntegrityException(String message) {
        super(message);
    }
}
