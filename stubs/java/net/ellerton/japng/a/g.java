package net.ellerton.japng.a;

import net.ellerton.japng.b.a_2;
import net.ellerton.japng.b.b_2;
import net.ellerton.japng.b.d;
import net.ellerton.japng.d_2;
import net.ellerton.japng.error.PngFeatureException;
import net.ellerton.japng.error.PngIntegrityException;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** What the reader tells as it goes through a PNG; i is the default image's processor. */
public abstract class g {
    protected f i;

    /** The header and colour chunks, before any image data. */
    public abstract void a(d header, d_2 info) throws PngFeatureException, PngIntegrityException;

    /** The acTL chunk: the PNG is animated. */
    public abstract void a(a_2 animation);

    /** An fcTL chunk: the processor for that frame's data, or null to skip it. */
    public abstract f a(b_2 frame);

    /** Whether the default image is wanted as a still image. */
    public abstract boolean a();

    /** The default image, decoded. */
    public abstract void a(net.ellerton.japng.a.a_2 image);

    /** Whether animation frames are wanted. */
    public abstract boolean b();

    /** One animation frame, decoded. */
    public abstract void b(net.ellerton.japng.a.a_2 image);

    /** The default image's processor. */
    public abstract f c();

    /** The result of the read. */
    public abstract Object e();
}
