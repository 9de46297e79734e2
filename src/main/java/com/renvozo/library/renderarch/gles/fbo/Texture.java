/*
 * Holds one GL texture id with the width and height it was created with. The id array doubles as
 * the released flag: release() deletes the id under GlLock.lock and sets the array to null, after
 * which isValid() is false and a second release only logs an error.
 */
package com.renvozo.library.renderarch.gles.fbo;

import android.opengl.GLES20;

public class Texture {
    private int[] textureIds = new int[1];
    private int width;
    private int height;

    Texture(int textureId, int width, int height) {
        textureIds[0] = textureId;
        this.width = width;
        this.height = height;
    }

    public boolean isValid() {
        return textureIds != null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        // Must not be called after release(), when textureIds is null and this throws
        // NullPointerException.
        return textureIds[0];
    }

    public void release() {
        if (com.renvozo.library.camera.util.Logger.isEnabled()) {
            com.renvozo.library.camera.util.Logger.debug("MTTexture", "release thread name:" + Thread.currentThread()
                    .getName() + " this:" + this);
        }
        if (isValid()) {
            synchronized (GlLock.lock) {
                // textureIds always has length 1, so this deletes exactly one texture.
                GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            }
            textureIds = null;
        } else {
            if (com.renvozo.library.camera.util.Logger.isEnabled()) {
                com.renvozo.library.camera.util.Logger.error("MTTexture", "error! it has been released thread name:" +
                        Thread.currentThread().getName() + " this:" + this);
            }
        }
    }

}
