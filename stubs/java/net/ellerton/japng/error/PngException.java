package net.ellerton.japng.error;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
public class PngException extends Exception {
    public PngException(String message) {
        super(message);
    }
}
