package com.renvozo.library.renderarch.util;

import android.opengl.GLES20;

import com.renvozo.core.mbccore.gl.GLUtils;

/**
 * Texture helpers of the render architecture.
 */
public class GlTextureUtils {

    /**
     * Fills textureIds with new 2D RGBA textures of width x height, their pixels unset.
     */
    public static void generateTextures(int[] textureIds, int width, int height) {
        GLUtils.createTextures2D(textureIds);
        for (int textureId : textureIds) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
