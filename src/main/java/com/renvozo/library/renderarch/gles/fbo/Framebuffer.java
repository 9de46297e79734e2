/*
 * Wraps one GL framebuffer object id together with the texture attached as its color target.
 * FramebufferFactory creates the id, attachTexture binds the framebuffer and attaches the texture,
 * and width and height are read from that texture. release() deletes both the framebuffer and the
 * attached texture, so the framebuffer owns the texture unless detachTexture() drops it first. GL
 * calls are guarded by GlLock.lock and need a current GL context on the calling thread.
 */
package com.renvozo.library.renderarch.gles.fbo;

import android.opengl.GLES20;

public class Framebuffer {
    /**
     * 0 means no framebuffer; release() sets it back to 0.
     */
    private int framebufferId = 0;
    private Texture texture;

    Framebuffer(int framebufferId) {
        this.framebufferId = framebufferId;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public boolean attachTexture(Texture texture) {
        // The texture is stored even when the completeness check fails, so a later release() still
        // deletes it.
        this.texture = texture;
        synchronized (GlLock.lock) {
            // The framebuffer is left bound after this call, which is what lets the status check
            // below inspect it.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);
        }
        // Runs outside the lock; GL_FRAMEBUFFER_COMPLETE is the only status treated as success.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            if (com.renvozo.library.camera.util.Logger.isEnabled()) {
                com.renvozo.library.camera.util.Logger.error("MTFbo", "frame buffer status:" + status +
                        " thread name:" + Thread.currentThread().getName() + " this:" + this);
            }
            return false;
        }
        return true;
    }

    public int getWidth() {
        // 0 when no texture is attached, as after detachTexture() or release().
        return texture != null ? texture.getWidth() : 0;
    }

    public int getHeight() {
        return texture != null ? texture.getHeight() : 0;
    }

    public void release() {
        if (com.renvozo.library.camera.util.Logger.isEnabled()) {
            com.renvozo.library.camera.util.Logger.debug("MTFbo", "release：" + framebufferId
                    + " thread name:" + Thread.currentThread().getName() + " this:" + this);
        }
        int[] framebuffer = new int[1];
        // A second release finds the id already 0, logs an error and deletes nothing.
        if (framebufferId != 0) {
            framebuffer[0] = framebufferId;
            synchronized (GlLock.lock) {
                GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            }
            framebufferId = 0;
        } else {
            if (com.renvozo.library.camera.util.Logger.isEnabled()) {
                com.renvozo.library.camera.util.Logger.error("MTFbo", "error! it has been released thread name:" +
                        Thread.currentThread().getName() + " this:" + this);
            }
        }
        // The attached texture is released here as well; call detachTexture() first to keep it.
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public Texture getTexture() {
        return texture;
    }

    public void detachTexture() {
        // Drops the reference only; the GL texture is not deleted and the caller becomes
        // responsible for releasing it.
        texture = null;
    }

}
