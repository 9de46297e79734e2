package com.renvozo.library.renderarch.arch.d.a;

import java.util.Map;

/**
 * One preview frame as handed to frame listeners.
 */
public class PreviewFrame {
    /** Whether the frame is mirrored (front camera). */
    public boolean mirror;
    /** Detection results of the frame, by detector tag. */
    public Map<String, Object> detectionResults;
    /** Orientation of the frame, in degrees. */
    public int orientation;
    /** The frame's image. */
    public FrameImage image;
}
