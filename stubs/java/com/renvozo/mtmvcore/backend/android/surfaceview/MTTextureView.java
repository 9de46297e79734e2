package com.renvozo.mtmvcore.backend.android.surfaceview;

import android.content.Context;

/**
 * Stand-in for the GL backend's texture view: the same main-looper GL thread as GLSurfaceView20;
 * TextureView20 measures it with its own strategy.
 */
public class MTTextureView extends GLSurfaceView20 {
    public MTTextureView(Context context) {
        super(context, null, null);
    }

    public void setEGLContextFactory(GLSurfaceView20.ContextFactory factory) {
        // no EGL here: no context to create
    }

    public void setEGLContextClientVersion(int version) {
        // no EGL here: no context to create
    }
}
