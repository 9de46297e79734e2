/*
 * Holds one native GL context handle: createGLContext stores the handle for the given size, and
 * releaseGLContext passes it back for release.
 */
package com.renvozo.core.mbccore.MTProcessor;

//使用此类设置opengl相关的上下文环境
public class MTEglHelper {

    private long nativeInstance = 0;

    /**
     * 创建GL上下文
     */
    private native long nativeCreateGLContext(int width, int height);

    public void createGLContext(int width, int height) {
        this.nativeInstance = this.nativeCreateGLContext(width, height);
    }

    /**
     * 释放GL 上下文
     */
    private native void nativeReleaseGLContext(long nativeInstance);

    public void releaseGLContext() {
        nativeReleaseGLContext(nativeInstance);
    }
}
