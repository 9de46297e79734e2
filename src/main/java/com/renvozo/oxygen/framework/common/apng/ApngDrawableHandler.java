/*
 * Receives decoding callbacks from the japng reader and turns the result into an Android Drawable.
 * The header callback builds the inherited scanline processor, which is shared by the default
 * image and the frames. If an animation control chunk arrives, an ApngFrameRenderer is created and
 * each later frame is decoded and composited into it. Otherwise the default image becomes a
 * BitmapDrawable. getResult returns an AnimationDrawable for animated images and the static
 * drawable for still ones.
 */
package com.renvozo.oxygen.framework.common.apng;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.argb8888.Argb8888Bitmap;
import net.ellerton.japng.argb8888.Argb8888Director;
import net.ellerton.japng.argb8888.Argb8888Processors;
import net.ellerton.japng.argb8888.Argb8888ScanlineProcessor;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngFeatureException;
import net.ellerton.japng.error.PngIntegrityException;

public class ApngDrawableHandler extends Argb8888Director {

    // data
    PngHeader header;
    PngScanlineBuffer pngInfo;

    // Handling
    boolean animating = false;
    /**
     * Set only when the image is not animated.
     */
    Drawable staticDrawable = null;
    Argb8888Bitmap imageSize;
    ApngFrameRenderer renderer = null;
    final Context context;

    ApngDrawableHandler(final Context context) {
        super();
        this.context = context;
    }

    /**
     * Gives each frame a processor through the renderer. Before an animation control chunk has
     * arrived, null is returned instead.
     */
    @Override
    public Argb8888ScanlineProcessor receiveFrameControl(PngFrameControl frame) {
        if (this.animating && this.renderer != null) {
            return this.renderer.loadFrame(frame);
        }
        return null;
    }

    @Override
    public void receiveDefaultImage(Argb8888Bitmap imageRGBA8) {
        // While animating, frames arrive through receiveFrameImage(...) instead, so this image is
        // ignored.
        if (this.animating) {
        } else {
            this.staticDrawable = new BitmapDrawable(context.getResources(),
                    ApngUtil.toBitmap(imageRGBA8));

        }
    }

    /**
     * Relies on receiveHeader(header, pngInfo) having run first. Otherwise the renderer gets a null
     * header and this.scanlineProcessor.
     */
    @Override
    public void receiveAnimationControl(PngAnimationControl animation) {
        // Built around the inherited scanlineProcessor, which the renderer clones for each frame.
        this.renderer = new ApngFrameRenderer(context.getResources(),
                this.header,
                this.scanlineProcessor,
                animation);
        // From here on, wantDefaultImage returns false and default images are ignored.
        this.animating = true;
    }

    @Override
    public void receiveHeader(PngHeader header, PngScanlineBuffer pngInfo) throws PngFeatureException, PngIntegrityException {
        this.header = header;
        this.pngInfo = pngInfo;

        // Full-size target bitmap for the processor built below. Individual frames get their own
        // processors from the renderer.
        this.imageSize = new Argb8888Bitmap(header.width, header.height);
        // Stored in this.scanlineProcessor, which both the renderer and beforeDefaultImage() hand
        // out.
        this.scanlineProcessor = Argb8888Processors.from(this.header,
                this.pngInfo,
                this.imageSize);
    }

    @Override
    public boolean wantDefaultImage() {
        return !this.animating;
    }

    @Override
    public void receiveFrameImage(Argb8888Bitmap imageRGBA8) {
        if (animating) {
            assert renderer != null;
            renderer.drawFrame(imageRGBA8);
        }
    }

    @Override
    public boolean wantAnimationFrames() {
        return true;
    }

    @Override
    public Argb8888ScanlineProcessor beforeDefaultImage() {
        return this.scanlineProcessor;
    }

    /**
     * When animating, each call builds a new AnimationDrawable from the frames collected so far.
     */
    public Drawable getDrawable() {
        if (animating) {
            return this.renderer.buildDrawable();
        } else {
            return this.staticDrawable;
        }
    }

    @Override
    public Object getResult() {
        return getDrawable();
    }
}
