package net.ellerton.japng.d;

import net.ellerton.japng.a.d;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** Adapts a processor to the reader. */
public class b_2 {
    final d processor;

    public b_2(d processor) {
        this.processor = processor;
    }
}
