/*
 * Builds a Framebuffer whose color attachment is a fresh texture of the requested size. A
 * framebuffer id is generated under GlLock.lock, TextureFactory supplies the texture, and
 * attachTexture binds it and checks completeness.
 */
package com.renvozo.library.renderarch.gles.fbo;

import android.opengl.GLES20;

public class FramebufferFactory {

    private static Framebuffer generateFramebuffer() {
        com.renvozo.library.camera.util.Logger.debug("MTFboFactory", "create");
        int[] framebuffers = new int[1];
        synchronized (GlLock.lock) {
            // Generates exactly one id, read back from framebuffers[0].
            GLES20.glGenFramebuffers(1, framebuffers, 0);
        }

        com.renvozo.library.camera.util.Logger.debug("MTFboFactory", "createFbo id:" + framebuffers[0]);
        return new Framebuffer(framebuffers[0]);
    }

    public static Framebuffer createFramebuffer(int width, int height) {
        Texture texture = TextureFactory.createTexture(width, height);
        Framebuffer framebuffer = generateFramebuffer();
        // On an incomplete framebuffer a second freshly created texture is attached once; that
        // result is not checked and the framebuffer is returned either way.
        if (!framebuffer.attachTexture(texture)) {
            com.renvozo.library.camera.util.Logger.error("MTFboFactory", "attachTexture failed, try again");
            framebuffer.attachTexture(TextureFactory.createTexture(width, height));
        }
        return framebuffer;
    }


}
