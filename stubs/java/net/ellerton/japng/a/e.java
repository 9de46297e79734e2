package net.ellerton.japng.a;

import net.ellerton.japng.b.d;
import net.ellerton.japng.d_2;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
public class e {
    /** The processor that fills image from the scanlines of a PNG with this header. */
    public static f a(d header, d_2 info, a_2 image) {
        return new f(header, info, image);
    }
}
