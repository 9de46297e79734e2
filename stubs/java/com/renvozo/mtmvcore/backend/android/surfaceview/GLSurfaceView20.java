package com.renvozo.mtmvcore.backend.android.surfaceview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.renvozo.mtmvcore.backend.android.AndroidGraphics;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL backend's surface view. The host has no EGL, so this plain view plays the GL
 * thread on the main looper: once laid out it reports its size to the renderer, and while attached
 * it asks for a frame every 33 ms. The GL10 it hands on does nothing.
 */
public class GLSurfaceView20 extends View {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[]{GL10.class}, (proxy, method, args) -> null);
    final ResolutionStrategy resolutionStrategy;
    private GLSurfaceView.Renderer renderer;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (renderer != null) {
                renderer.onDrawFrame(GL);
            }
            postDelayed(this, 33);
        }
    };

    public GLSurfaceView20(Context context, ResolutionStrategy resolutionStrategy, AndroidGraphics graphics) {
        super(context);
        this.resolutionStrategy = resolutionStrategy;
    }

    public void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser configChooser) {
        // no EGL here: nothing to choose from
    }

    public void setEGLConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        // no EGL here: nothing to choose from
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ResolutionStrategy.MeasuredDimension measures = resolutionStrategy.calcMeasures(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measures.width, measures.height);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        post(() -> {
            if (renderer != null) {
                renderer.onSurfaceChanged(GL, w, h);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    /**
     * TextureView20's context factory: the graphics its context belongs to.
     */
    public static class ContextFactory {
        final AndroidGraphics graphics;

        public ContextFactory(AndroidGraphics graphics) {
            this.graphics = graphics;
        }
    }

    /**
     * TextureView20's config chooser: no multisampling.
     */
    public static class ConfigChooser extends GlxEglConfigChooser {
        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            super(r, g, b, a, depth, stencil, 0);
        }
    }
}
