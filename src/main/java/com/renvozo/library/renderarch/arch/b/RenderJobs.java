package com.renvozo.library.renderarch.arch.b;

/**
 * Render jobs of the render arch.
 */
public class RenderJobs {

    /**
     * A render job run on the GL thread for each preview frame, in the order set.
     */
    public interface Renderer {

        /** Name of the job. */
        String getName();

        /**
         * Renders the source texture, using the two framebuffer/texture pairs, and returns the
         * texture that holds the result.
         */
        int render(int srcFramebuffer, int dstFramebuffer, int srcTexture, int dstTexture, int width, int height);

        /** Whether the job runs. */
        boolean isEnabled();
    }
}
