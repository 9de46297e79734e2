package com.renvozo.stubs;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GPU, which the host has not (its GL calls do nothing): it keeps the pixels of
 * each texture uploaded as a Bitmap or RGBA buffer and which texture each framebuffer draws into,
 * and reads a framebuffer back from that texture. Drawing is not done, so a framebuffer holds what
 * was uploaded into its texture. Registered for every run in robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGpu extends ShadowGLES20 {
    private static final Map<Integer, Bitmap> textures = new HashMap<>();
    private static final Map<Integer, Integer> attachments = new HashMap<>();
    private static int boundTexture;
    private static int boundFramebuffer;

    @Implementation
    protected static synchronized void glBindTexture(int target, int texture) {
        boundTexture = texture;
    }

    @Implementation
    protected static synchronized void glBindFramebuffer(int target, int framebuffer) {
        boundFramebuffer = framebuffer;
    }

    @Implementation
    protected static synchronized void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        attachments.put(boundFramebuffer, texture);
    }

    @Implementation
    protected static synchronized void glDeleteTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            textures.remove(ids[offset + i]);
        }
    }

    @Implementation
    protected static synchronized void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                                    int border, int format, int type, Buffer pixels) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (pixels != null && format == GLES20.GL_RGBA) {
            pixels.rewind();
            image.copyPixelsFromBuffer(pixels);
        }
        textures.put(boundTexture, image);
    }

    /** The upload of android.opengl.GLUtils. */
    static synchronized void upload(Bitmap bitmap) {
        textures.put(boundTexture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Implementation
    protected static synchronized void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        Bitmap image = textures.get(attachments.get(boundFramebuffer));
        if (image != null && format == GLES20.GL_RGBA && pixels instanceof ByteBuffer) {
            Bitmap area = Bitmap.createBitmap(image, x, y, Math.min(width, image.getWidth() - x), Math.min(height, image.getHeight() - y));
            area.copyPixelsToBuffer((ByteBuffer) pixels);
            pixels.rewind();
        }
    }

    /** android.opengl.GLUtils hands its Bitmap uploads to the GPU stand-in. */
    @Implements(android.opengl.GLUtils.class)
    public static class ShadowGLUtils {
        @Implementation
        protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int type, int border) {
            upload(bitmap);
        }

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            upload(bitmap);
        }
    }
}
