package net.ellerton.japng.argb8888;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The processor chain's top: hands the reader's events to the app's handler. */
public class Argb8888Processor {
    public final Argb8888Director handler;

    public Argb8888Processor(Argb8888Director handler) {
        this.handler = handler;
    }
}
