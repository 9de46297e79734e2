package net.ellerton.japng.a;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** The processor chain's top: hands the reader's events to the app's handler. */
public class d {
    public final g handler;

    public d(g handler) {
        this.handler = handler;
    }
}
