package com.renvozo.library.renderarch.arch.data.frame;

import android.graphics.RectF;

import com.renvozo.library.camera.MTCamera;

/**
 * How a detected frame is shown: its rotation, mirroring, size and the shown part (0..1).
 */
public class RenderFrameData {
    public int rotation;
    public boolean flipHorizontal;
    public MTCamera.Size size;
    public RectF displayRect;
}
