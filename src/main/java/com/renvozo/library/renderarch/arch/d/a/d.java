package com.renvozo.library.renderarch.arch.d.a;

import java.util.Map;

/**
 * One preview frame as handed to frame listeners.
 */
public class d {
    /** Whether the frame is mirrored (front camera). */
    public boolean a;
    /** Detection results of the frame, by detector tag. */
    public Map<String, Object> b;
    /** Orientation of the frame, in degrees. */
    public int c;
    /** The frame's image. */
    public f e;
}
