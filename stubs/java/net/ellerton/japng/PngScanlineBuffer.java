package net.ellerton.japng;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/**
 * The scanline buffer handed on with the header; in this stand-in it carries only the colour chunks
 * beside the header: the PLTE palette and the tRNS alphas, if any.
 */
public class PngScanlineBuffer {
    public byte[] palette;
    public byte[] transparency;
}
