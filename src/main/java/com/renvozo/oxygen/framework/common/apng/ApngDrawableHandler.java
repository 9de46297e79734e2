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

/**
 * Collects the parse callbacks and builds either a static drawable or an ApngFrameRenderer.
 */
public class ApngDrawableHandler extends Argb8888Director {

    // data
    PngHeader header;
    PngScanlineBuffer pngInfo;

    // Handling
    boolean animating = false;
    Drawable staticDrawable = null;
    Argb8888Bitmap imageSize;
    ApngFrameRenderer renderer = null;
    final Context context;

    ApngDrawableHandler(final Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns null until an animation has been announced and a renderer exists.
     */
    @Override
    public Argb8888ScanlineProcessor a(PngFrameControl frame) {
        if (this.animating && this.renderer != null) {
            return this.renderer.loadFrame(frame);
        }
        return null;
    }

    @Override
    public void a(Argb8888Bitmap imageRGBA8) {
        // While animating, frames arrive through b(...) instead, so this image is ignored.
        if (this.animating) {
        } else {
            this.staticDrawable = new BitmapDrawable(context.getResources(),
                    ApngUtil.toBitmap(imageRGBA8));

        }
    }

    /**
     * Relies on a(header, pngInfo) having run first. Otherwise the renderer gets a null header and
     * this.i.
     */
    @Override
    public void a(PngAnimationControl animation) {
        this.renderer = new ApngFrameRenderer(context.getResources(),
                this.header,
                this.i,
                animation);
        this.animating = true;
    }

    @Override
    public void a(PngHeader header, PngScanlineBuffer pngInfo) throws PngFeatureException, PngIntegrityException {
        this.header = header;
        this.pngInfo = pngInfo;

        this.imageSize = new Argb8888Bitmap(header.a, header.b);
        // Stored in this.i, which both the renderer and c() hand out.
        this.i = Argb8888Processors.a(this.header,
                this.pngInfo,
                this.imageSize);
    }

    @Override
    public boolean a() {
        return !this.animating;
    }

    @Override
    public void b(Argb8888Bitmap imageRGBA8) {
        if (animating) {
            assert renderer != null;
            renderer.drawFrame(imageRGBA8);
        }
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public Argb8888ScanlineProcessor c() {
        return this.i;
    }

    /**
     * Every call builds a new AnimationDrawable over the same frame drawables. The static drawable
     * is null if no image was delivered.
     */
    public Drawable getDrawable() {
        if (animating) {
            return this.renderer.buildDrawable();
        } else {
            return this.staticDrawable;
        }
    }

    @Override
    public Object e() {
        return getDrawable();
    }
}
