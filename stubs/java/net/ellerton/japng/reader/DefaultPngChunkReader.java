package net.ellerton.japng.reader;

import net.ellerton.japng.argb8888.Argb8888Processor;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** Adapts a processor to the reader. */
public class DefaultPngChunkReader {
    final Argb8888Processor processor;

    public DefaultPngChunkReader(Argb8888Processor processor) {
        this.processor = processor;
    }
}
