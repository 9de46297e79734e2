package com.renvozo.mtmvcore.backend.android;

/**
 * Stand-in for the GL backend's configuration: colour, depth and stencil bits and the view type.
 */
public class AndroidApplicationConfiguration {
    public int r = 5, g = 6, b = 5, a = 0;
    public int depth = 16, stencil = 0, numSamples = 0;
    public GLViewType glViewType = GLViewType.GLSurfaceView;

    public enum GLViewType {
        GLSurfaceView, TextureView
    }
}
