package com.renvozo.flymedia.glx;

import com.renvozo.mtmvcore.application.EGLContextDelegate;

/**
 * Stand-in for the flymedia GL framework's listener: what the GL backend calls on the render
 * thread (MTMVCoreApplication is the one implementation).
 */
public abstract class ApplicationListener {
    public abstract void create();

    public abstract void resize(int width, int height);

    public abstract void render();

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();

    public abstract void touchDown(int id, float x, float y);

    public abstract void touchUp(int id, float x, float y);

    public abstract void touchMove(int[] id, float[] x, float[] y);

    public abstract void touchCancel(int[] id, float[] x, float[] y);

    public abstract void setEGLDelegate(EGLContextDelegate eglContextDelegate);
}
