/*
 * Adds a two-buffer hand-off of frame data to the play view. preRender runs inside the parent's
 * renderFrame. Under frameLock it waits up to 100 ms for the private pendingFrame, moves it into
 * the parent's frameBuffer frame, swaps frameBytes with frameBuffer3, and then reports the bytes
 * and renderer ids to the segment-detect callback. onDestroy stops rendering, frees its own
 * objects and wakes waiters on both locks before the parent tears down the GL state.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.opengl.GLES20;
import android.util.AttributeSet;

public class STYUVView10 extends SurfaceTexturePlayView10 {
    String debugTag = "";

    FrameProcessor frameProcessor;
    Thread processingThread;
    private Object destroyLock = new Object();
    private Object frameLock = new Object();
    volatile boolean destroyed = false;
    PreviewCallbacks.DetectConfig detectConfig = null;
    boolean enableRgbaDetection;
    PreviewCallbacks.DetectResult detectResult = new PreviewCallbacks.DetectResult();
    byte[] frameBuffer3;
    private int[] glTextures;
    private volatile VideoFrame pendingFrame;
    private PreviewCallbacks.SegmentDetectCallback segmentDetectCallback;

    public STYUVView10(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyOrientation();
    }

    private void applyOrientation() {

    }

    @Override
    protected void preRender() {
        // The check, the wait and the swap all happen under frameLock, which onDestroy also
        // notifies.
        synchronized (frameLock){
            // If the view is not running, or firstFrameRendered is still true, the parent's frame
            // is cleared and the method returns without calling notifySegmentDetect. The parent
            // sets firstFrameRendered to false only after its first-frame callback has run.
            if (!running || firstFrameRendered) {
                //不要缓存原有的数据
                frameBuffer = null;
                return;
            }else {
                if (pendingFrame == null) {
                    try {
                        // Waits up to 100 ms, and interrupts are only logged. If the slot is still
                        // empty afterwards, nothing is swapped this frame, but the callback still
                        // runs.
                        frameLock.wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                if (pendingFrame != null) {
                    frameBuffer = pendingFrame;
                    pendingFrame = null;

                    //交换帧数据Buffer
                    byte[] tmp = frameBytes;
                    frameBytes = frameBuffer3;
                    frameBuffer3 = tmp;
                    frameLock.notify();
                }
            }
        }
        notifySegmentDetect();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so renderFrame skips drawing and preRender stops handing off frames.
        running = false;

        if (glTextures != null) {
            if (GLES20.glIsTexture(glTextures[0])) {
                GLES20.glDeleteTextures(0, glTextures, 0);
            }

            glTextures = null;
        }

        if (frameProcessor != null) {
            frameProcessor.release();
            frameProcessor = null;
        }

        if (processingThread != null) {
            destroyed = true;
            processingThread = null;
        }

        // Each notify wakes one waiter on that lock so it can see the cleared running and
        // destroyed flags.
        synchronized (destroyLock) {
            destroyLock.notify();
        }
        synchronized (frameLock) {
            frameLock.notify();
        }
        super.onDestroy();
    }

    /**
     * Runs inside renderFrame via preRender. It reads renderer, which the parent creates in
     * onSurfaceCreated and sets to null in onDestroy.
     */
    public void notifySegmentDetect() {

        if (segmentDetectCallback != null) {
            segmentDetectCallback.onSegmentDetect(null, null,

                    frameBytes, outputSize.width, outputSize.height, orientation, renderer.getTexture(),
                    renderer.getFramebuffer(), renderer.getInputTexture(), renderer.getInputFramebuffer(),
                    renderer.getTextureWidth(), renderer.getTextureHeight(), false, 0);
        }
    }

    public void setEnableRGBADetection(boolean enable) {
        enableRgbaDetection = enable;
    }

    public void setSegmentDetectCallback(PreviewCallbacks.SegmentDetectCallback segmentDetectCallback) {
        this.segmentDetectCallback = segmentDetectCallback;
    }


}
