package net.ellerton.japng.argb8888;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngFeatureException;
import net.ellerton.japng.error.PngIntegrityException;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** What the reader tells as it goes through a PNG; scanlineProcessor is the default image's processor. */
public abstract class Argb8888Director {
    protected Argb8888ScanlineProcessor scanlineProcessor;

    /** The header and colour chunks, before any image data. */
    public abstract void receiveHeader(PngHeader header, PngScanlineBuffer info) throws PngFeatureException, PngIntegrityException;

    /** The acTL chunk: the PNG is animated. */
    public abstract void receiveAnimationControl(PngAnimationControl animation);

    /** An fcTL chunk: the processor for that frame's data, or null to skip it. */
    public abstract Argb8888ScanlineProcessor receiveFrameControl(PngFrameControl frame);

    /** Whether the default image is wanted as a still image. */
    public abstract boolean wantDefaultImage();

    /** The default image, decoded. */
    public abstract void receiveDefaultImage(Argb8888Bitmap image);

    /** Whether animation frames are wanted. */
    public abstract boolean wantAnimationFrames();

    /** One animation frame, decoded. */
    public abstract void receiveFrameImage(Argb8888Bitmap image);

    /** The default image's processor. */
    public abstract Argb8888ScanlineProcessor beforeDefaultImage();

    /** The result of the read. */
    public abstract Object getResult();
}
