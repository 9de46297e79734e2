package com.renvozo.library.renderarch.arch.data.frame;

/**
 * The RGBA frame handed to the observer detectors.
 */
public class DetectionFrameData {
    public final FrameInput.RgbaImage image = new FrameInput.RgbaImage();
    public boolean needRotation;
}
