/*
 * Creates textures of one size in a batch and wraps each id in a Texture.
 * GlTextureUtils.generateTextures receives the id array under GlLock.lock, and the ids read back
 * from it become Textures in the same order.
 */
package com.renvozo.library.renderarch.gles.fbo;

import java.util.ArrayList;
import java.util.List;

public class TextureFactory {

    public static Texture createTexture(int width, int height) {
        // A batch of one, returning its only element.
        return createTextures(1, width, height).get(0);
    }

    public static List<Texture> createTextures(int count, int width, int height) {
        com.renvozo.library.camera.util.Logger.debug("MTTextureFactory", "createTextures thread:" + Thread.currentThread().getName()
                + " count:" + count + " width: " + width + " height:" + height);
        // A negative count throws IllegalArgumentException from the ArrayList constructor before
        // any GL call.
        List<Texture> textures = new ArrayList<>(count);
        int textureIds[] = new int[count];
        synchronized (GlLock.lock) {
            com.renvozo.library.renderarch.util.GlTextureUtils.generateTextures(textureIds, width, height);
        }
        // Ids are read from textureIds after generation; every Texture records the same width and
        // height passed in.
        for (int i = 0; i < count; i++) {
            com.renvozo.library.camera.util.Logger
                    .debug("MTTextureFactory", "createTexture id:" + textureIds[i]);
            textures.add(new Texture(textureIds[i], width, height));
        }
        return textures;
    }


}
