package com.renvozo.oxygen.core;

/**
 * Stand-in for the engine's GL version probe (it makes a GL context and reads GL_VERSION). The GPU
 * here is the render stand-in, which takes the GLES 3 paths like the 2 ones, so the probe reports
 * GLES 3.
 */
public class GlVersionChecker {

    private int majorVersion;

    public void prepare() {
        majorVersion = 3;
    }

    public boolean isGl3Supported() {
        return majorVersion >= 3;
    }
}
