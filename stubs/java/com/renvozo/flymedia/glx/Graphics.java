package com.renvozo.flymedia.glx;

/**
 * Stand-in for the flymedia GL framework's graphics: the GL surface's size and render requests
 * (AndroidGraphics is the one implementation).
 */
public interface Graphics {
    int getWidth();

    int getHeight();

    void requestRendering();
}
