package com.renvozo.oxygen.core;

/**
 * Stand-in for the GL program that draws a texture into a framebuffer (GPU work): with no GL here,
 * it only records the last draw.
 */
public class GlResources {

    private int lastTexture;
    private int lastFramebuffer;

    public void render(int texture, int framebuffer, int width, int height, boolean flip) {
        lastTexture = texture;
        lastFramebuffer = framebuffer;
    }

    public void release() {
        lastTexture = 0;
        lastFramebuffer = 0;
    }
}
