/*
 * Stand-in for the animated WebP drawable of Glide's WebP integration, which the registry does not
 * serve. No WebP decoder is registered with Glide here, so Glide never hands one out; the share
 * panel only asks for its loop count.
 */
package com.bumptech.glide.integration.webp.decoder;

import android.graphics.drawable.Drawable;

public abstract class WebpDrawable extends Drawable {
    private int loopCount;

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
