package com.renvozo.opengl;

import java.nio.FloatBuffer;

/**
 * Stand-in for the MTMV engine's texture program, which draws a texture into the current surface.
 * The host has no GL to compile a program for, so drawing leaves the surface as it is.
 */
public class FlyTextureProgram {
    public FlyTextureProgram(int textureCount) {
    }

    public void draw(FloatBuffer vertices, FloatBuffer texCoords, int[] textureIds, int target, int offset,
                     float[] fillColor, float[] matrix) {
    }

    public void release() {
    }
}
