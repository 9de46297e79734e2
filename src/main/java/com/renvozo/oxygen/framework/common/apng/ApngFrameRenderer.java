/*
 * Composites APNG frames onto one canvas bitmap, records a copy of the canvas after each frame,
 * and assembles those copies into an AnimationDrawable. For each frame, loadFrame must run before
 * drawFrame. loadFrame stores the frame control and returns a processor for that frame. drawFrame
 * draws the decoded pixels at the frame's offset, copies the canvas, and then applies the frame's
 * dispose operation so the next frame starts from the correct background. The canvas state
 * therefore carries over from one frame to the next.
 */
package com.renvozo.oxygen.framework.common.apng;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renvozo.oxygen.framework.R;

import java.util.ArrayList;
import java.util.List;

import net.ellerton.japng.argb8888.Argb8888Bitmap;
import net.ellerton.japng.argb8888.Argb8888ScanlineProcessor;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;

/**
 * Apng frame renderer
 */
public class ApngFrameRenderer {

    private Resources resources;
    private PngHeader imageHeader;
    private Argb8888ScanlineProcessor frameSource;
    private PngAnimationControl animation;
    private Canvas canvas;
    private Bitmap canvasBitmap;
    /**
     * Clears pixels to transparent; used for dispose op 1.
     */
    private final Paint clearPaint;
    /**
     * Copies source pixels over the destination, alpha included; used for blend op 0 and when
     * restoring a saved region.
     */
    private Paint srcPaint;
    private List<Frame> frames;
    /**
     * Control chunk of the frame being decoded, set by loadFrame and reset to null at the end of
     * drawFrame.
     */
    private PngFrameControl frame;
    /**
     * Multiplier applied to every frame delay; at 1, a 100 ms delay stays 100 ms.
     */
    private int durationScale = 1;

    public ApngFrameRenderer(final Resources resources,
                             final PngHeader imageHeader,
                             final Argb8888ScanlineProcessor frameSource,
                             final PngAnimationControl animation) {
        this.resources = resources;
        this.imageHeader = imageHeader;
        this.frameSource = frameSource;
        this.animation = animation;
        // The canvas starts as the shared resource image scaled to imageHeader.width by
        // imageHeader.height.
        this.canvasBitmap = Bitmap.createScaledBitmap(getTransparentBitmap(resources),
                imageHeader.width,
                imageHeader.height,
                false);
        this.canvas = new Canvas(canvasBitmap);
        // Capacity hint only; the list grows by one entry each time drawFrame runs.
        this.frames = new ArrayList<Frame>(animation.numFrames);
        this.srcPaint = new Paint();
        this.srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        this.clearPaint = new Paint();
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Decoded once and then shared by every renderer through getTransparentBitmap.
     */
    static Bitmap transparentBitmap;

    public static Bitmap getTransparentBitmap(Resources resources) {
        if (transparentBitmap == null) {
            transparentBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.apngtransparent);
        }
        return transparentBitmap;
    }

    /**
     * Pairs a frame's control chunk with the canvas copy taken after that frame was drawn, so
     * buildDrawable can read each frame's delay.
     */
    public static class Frame {
        public final PngFrameControl frameData;
        public final Drawable drawable;

        public Frame(final PngFrameControl frameData,
                     final Drawable drawable) {
            this.frameData = frameData;
            this.drawable = drawable;
        }
    }

    /**
     * When animation.loopForever() is false, the frame list is repeated animation.numPlays times and
     * plays once. For example, 3 frames with numPlays = 2 add 6 frames. Otherwise one pass is added
     * and the drawable loops.
     */
    public AnimationDrawable buildDrawable() {
        boolean loop = animation.loopForever();
        boolean oneShot = !loop;
        int repeat = oneShot ? animation.numPlays : 1;
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.setOneShot(oneShot);

        for (int i = 0; i < repeat; i++) {
            for (Frame frame : this.frames) {
                drawable.addFrame(frame.drawable, frame.frameData.getDelayMilliseconds() * durationScale);
            }
        }
        return drawable;
    }

    public Argb8888ScanlineProcessor loadFrame(PngFrameControl frame) {
        this.frame = frame;
        // The processor is cloned with a new bitmap built from the header adjusted for this frame.
        // this.frame must stay set until drawFrame uses it.
        return this.frameSource.cloneWithNewBitmap(imageHeader.adjustFor(this.frame));
    }

    public void drawFrame(Argb8888Bitmap imageRGBA8) {
        Bitmap imagBitmap = ApngUtil.toBitmap(imageRGBA8);
        boolean wholeImage = this.frame.height == imageHeader.height
                && this.frame.width == imageHeader.width;

        Bitmap dispose = null;
        // Dispose op 2 needs the region as it looked before this frame, so that region is copied
        // out before drawing.
        if (2 == this.frame.disposeOp) {
            // we can recycle this later..
            dispose = Bitmap.createBitmap(this.canvasBitmap,
                    this.frame.xOffset,
                    this.frame.yOffset,
                    this.frame.width,
                    this.frame.height);
        }

        Paint paint = null;
        // Other blend ops pass a null paint, which draws with normal alpha compositing over the
        // existing canvas.
        if (this.frame.blendOp == 0) {
            // blend op 0 overwrites the region instead of compositing
            paint = this.srcPaint;
        }

        this.canvas.drawBitmap(imagBitmap,
                frame.xOffset,
                frame.yOffset,
                paint);

            // A copy is stored because the canvas keeps changing; without it, every frame would
            // show the final canvas.
            BitmapDrawable d = new BitmapDrawable(resources,
                    this.canvasBitmap.copy(Bitmap.Config.ARGB_8888, false));

        this.frames.add(new Frame(this.frame, d));

            switch (frame.disposeOp) {
                case 1:
                    // if we are going back to transparent. can use Canvas ops
                Rect rect = new Rect(frame.xOffset,
                        frame.yOffset,
                        frame.xOffset + frame.width,
                        frame.yOffset + frame.height);

                // Clears exactly the frame's rectangle. For example, an offset of (10, 20) with a
                // size of 30 by 40 clears from (10, 20) to (40, 60).
                this.canvas.drawRect(rect, clearPaint);
                    break;
                case 2:
                    // previous.
                if (dispose != null) {
                    // Puts back the saved region with SRC, so the pixels from before this frame,
                    // transparency included, replace what the frame drew.
                    this.canvas.drawBitmap(dispose,
                            this.frame.xOffset,
                            this.frame.yOffset,
                            this.srcPaint);
                    dispose.recycle();
                    } else {
                System.out.println("  Huh, no previous?");
                    }
                    break;
                default:
                break;
        }

        // Reset so that each drawFrame needs a fresh loadFrame.
        this.frame = null;
    }

}
