/*
 * Turns one preview frame into a downscaled pixel buffer and hands it to an ARProcessor as body
 * segment data. The first call with a valid source schedules the work on a pool thread. Once ready
 * is set, each later call passes the stored buffer straight to the processor on the caller's
 * thread, whatever source it receives. working and ready are volatile so that other threads can
 * poll progress.
 */
package com.renvozo.oxygen.selfie.processor;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.core.BitmapConverter;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

import java.nio.ByteBuffer;

public class PreviewBufferScaler {

    private ByteBuffer buffer;
    private volatile boolean ready = false;
    private int scaledWidth;
    private int scaledHeight;

    private volatile boolean working = false;

    public void scaleToBuffer(final NativeBitmap source, final ARProcessor processor) {
        if (ready) {
            if (processor != null) {
                // The stride argument scaledWidth << 2 is the width times four; for example, 640
                // gives 2560.
                processor.setBodySegmentData(buffer, scaledWidth, scaledHeight, scaledWidth << 2, 1);
            }
            return;
        }
        if (!BitmapUtils.isValid(source)) {
            return;
        }


        //在子线程执行
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Tasks queued before the first one finishes run one at a time under this lock.
                // The ready check below lets them reuse the buffer instead of scaling again.
                synchronized (PreviewBufferScaler.this) {
                    working = true;
                    try {
                        if (ready) {
                            if (processor != null) {
                                processor.setBodySegmentData(buffer, scaledWidth, scaledHeight, scaledWidth << 2, 1);
                            }
                            return;
                        }
                        if (!BitmapUtils.isValid(source)) {
                            return;
                        }
                        scaledWidth = source.getWidth();
                        scaledHeight = source.getHeight();
                        // For example, 1280x960 becomes 640x480 and 960x1280 becomes 480x640. When width
                        // equals height, the first branch applies.
                        int maxSize = 640;

                        if (source.getWidth() >= source.getHeight() && source.getWidth() > maxSize) {
                            scaledWidth = maxSize;
                            // The short side is truncated: for 1000x333, 640*333/1000 = 213.12,
                            // which becomes 213.
                            scaledHeight = (int) (((float) scaledWidth) * source.getHeight() / source.getWidth());
                        } else if (source.getHeight() > source.getWidth() && source.getHeight() > maxSize) {
                            scaledHeight = maxSize;
                            scaledWidth = (int) (((float) scaledHeight) * source.getWidth() / source.getHeight());
                        }

                        NativeBitmap scaledBitmap = source.scale(scaledWidth, scaledHeight);
                        buffer = BitmapConverter.toBuffer(scaledBitmap, true);
                        // Only the buffer is kept; the scaled copy is freed right after
                        // conversion.
                        scaledBitmap.recycle();

                        if (processor != null) {
                            processor.setBodySegmentData(buffer, scaledWidth, scaledHeight, scaledWidth << 2, 1);
                        }
                        // Set after the processor call, so if anything above throws, ready stays
                        // false and a later call tries again.
                        ready = true;
                    } finally {
                        working = false;
                        // Wakes any thread waiting on this object's monitor for the work to end.
                        PreviewBufferScaler.this.notifyAll();
                    }
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isWorking() {
        return working;
    }
}
