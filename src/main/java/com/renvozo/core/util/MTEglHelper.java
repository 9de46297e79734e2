/*
 * Holds a native GL context handle: createGLContext stores what native code returns, and
 * releaseGLContext passes that stored handle back for release.
 */
package com.renvozo.core.util;

public class MTEglHelper {
    private long nativeInstance = 0;

    private native long nativeCreateGLContext(int width, int height);

    private native void nativeReleaseGLContext(long nativeInstance);

    public void createGLContext(int width, int height){
        nativeInstance = nativeCreateGLContext(width,height);
    }

    public void releaseGLContext(){
        nativeReleaseGLContext(nativeInstance);
    }
}
