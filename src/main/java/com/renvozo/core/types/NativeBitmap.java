package com.renvozo.core.types;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An image for the effect cores: a plain holder of an ARGB_8888 {@link Bitmap}, with a handle
 * that identifies it when it is handed to an engine.
 */
public class NativeBitmap {

    private static final AtomicLong HANDLES = new AtomicLong();
    /** The live images by handle, for native code that is handed a handle. */
    private static final Map<Long, WeakReference<NativeBitmap>> INSTANCES = new ConcurrentHashMap<>();

    private final long instance = HANDLES.incrementAndGet();
    private Bitmap image;
    private boolean recycled;

    private NativeBitmap(Bitmap image) {
        this.image = image;
        INSTANCES.put(instance, new WeakReference<>(this));
    }

    /** The image behind a handle; null once it is recycled or gone. */
    private static NativeBitmap fromInstance(long instance) {
        WeakReference<NativeBitmap> ref = INSTANCES.get(instance);
        return ref == null ? null : ref.get();
    }

    /** An empty image, which an engine fills. */
    public static NativeBitmap createBitmap() {
        return new NativeBitmap(null);
    }

    public static NativeBitmap createBitmap(int width, int height) {
        return new NativeBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** A copy of bitmap's pixels; null for a missing or recycled bitmap. */
    public static NativeBitmap createBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return new NativeBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public long nativeInstance() {
        return instance;
    }

    public long getPixelsPointer() {
        return instance;
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    /** A new Bitmap with this image's pixels, or null when it is empty. */
    public Bitmap getImage() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }

    public NativeBitmap copy() {
        return new NativeBitmap(image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true));
    }

    public NativeBitmap scale(int width, int height) {
        if (image == null) {
            return new NativeBitmap(null);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        return new NativeBitmap(scaled == image ? image.copy(Bitmap.Config.ARGB_8888, true) : scaled);
    }

    public void copyPixelsToBuffer(ByteBuffer buffer) {
        image.copyPixelsToBuffer(buffer);
    }

    public void copyPixelsFromBuffer(ByteBuffer buffer) {
        image.copyPixelsFromBuffer(buffer);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        INSTANCES.remove(instance);
        if (image != null) {
            image.recycle();
            image = null;
        }
    }
}
