package com.renvozo.library.renderarch.gles.fbo;

/**
 * The lock under which GL texture and framebuffer names are made and deleted.
 */
public class GlLock {
    public static final Object lock = new Object();
}
