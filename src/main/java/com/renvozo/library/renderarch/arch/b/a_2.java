package com.renvozo.library.renderarch.arch.b;

/**
 * Render jobs of the render arch.
 */
public class a_2 {

    /**
     * A render job run on the GL thread for each preview frame, in the order set.
     */
    public interface b_2 {

        /** Name of the job. */
        String b();

        /**
         * Renders the input texture and returns the texture that holds the result.
         */
        int a(int inputWidth, int inputHeight, int inputTexture, int textureFormat, int textureType, int orientation);

        /** Whether the job runs. */
        boolean a();
    }
}
