/*
 * Converts pixel buffers between formats (RGBA to gray, ARGB to NV12, and NV21 to RGBA with
 * rotation, scaling and flipping) by forwarding to native methods in the "yuvwrapper" library. The
 * library loads once, when the class initializes. The public rgba8888ToGray overloads choose one
 * of four native overloads by checking whether each ByteBuffer is direct. Direct buffers are
 * passed as they are, and heap buffers are unwrapped with array().
 */
package com.renvozo.library.yuvutils;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

public final class YuvUtils {

    static {
        // Loading in the static initializer means the library is present before any native method
        // of this class can be invoked; without it every call would fail with
        // UnsatisfiedLinkError.
        System.loadLibrary("yuvwrapper");
    }

    /**
     * There is one overload for each combination of ByteBuffer and byte[] for source and
     * destination, so a direct buffer or a heap array can each be handed over without conversion
     * on the Java side.
     */
    private static native void RGBA8888ToGray(ByteBuffer rgba, int rgbaOffset, ByteBuffer gray, int grayOffset, int length);

    private static native void RGBA8888ToGray(ByteBuffer rgba, int rgbaOffset, byte[] gray, int grayOffset, int length);

    private static native void RGBA8888ToGray(byte[] rgba, int rgbaOffset, ByteBuffer gray, int grayOffset, int length);

    private static native void RGBA8888ToGray(byte[] rgba, int rgbaOffset, byte[] gray, int grayOffset, int length);

    private static native void ARGB8888ToGray(ByteBuffer bgra, int bgraOffset, byte[] gray, int grayOffset, int length);

    private static native void ARGB8888ToGray(byte[] bgra, int bgraOffset, byte[] gray, int grayOffset, int length);

    private static native void ARGB8888ToNV12(ByteBuffer argb, byte[] nv12, int width, int height);

    private static native void ARGB8888ToNV12(byte[] argb, byte[] nv12, int width, int height);

    /**
     * Besides the source and destination, the native routine takes a separate tmp array alongside
     * the source and target sizes, the rotation and the two flip flags.
     */
    private static native void NV21ToRGBARotateScale(ByteBuffer nv21, byte[] tmp, int srcWidth, int srcHeight,
                                                     int dstWidth, int dstHeight,
                                                     int rotation, boolean flipHorizontal, boolean flipVertical,
                                                     ByteBuffer dst);

    private static native void NV21ToRGBARotateScale(byte[] nv21, byte[] tmp, int srcWidth, int srcHeight,
                                                     int dstWidth, int dstHeight,
                                                     int rotation, boolean flipHorizontal, boolean flipVertical,
                                                     byte[] dst);


    /**
     * 将RGBA8888格式的数据转换为灰度图
     *
     * @param rgba RGBA格式的数据
     * @param rgba_offset rgba数据的偏移,相对于首地址
     * @param gray 灰度图数据
     * @param gray_offset 灰度图数据的偏移,相对于首地址
     * @param size rgba的数据大小（字节数）
     */
    public static void rgba8888ToGray(@NonNull ByteBuffer rgba, int rgba_offset, @NonNull ByteBuffer gray, int gray_offset, int size) {
        // Dispatch example: a direct rgba with a heap gray takes the second branch, passing
        // gray.array(). Any non-direct buffer must be array-backed and writable, or array() throws
        // (UnsupportedOperationException or ReadOnlyBufferException).
        if (rgba.isDirect()) {
            if (gray.isDirect()) {
                RGBA8888ToGray(rgba, rgba_offset, gray, gray_offset, size);
            } else {
                RGBA8888ToGray(rgba, rgba_offset, gray.array(), gray_offset, size);
            }
        } else {
            if (gray.isDirect()) {
                RGBA8888ToGray(rgba.array(), rgba_offset, gray, gray_offset, size);
            } else {
                RGBA8888ToGray(rgba.array(), rgba_offset, gray.array(), gray_offset, size);
            }
        }
    }

    /**
     * 将RGBA8888格式的数据转换为灰度图
     *
     * @param rgba RGBA格式的数据
     * @param rgba_offset rgba数据的偏移,相对于首地址
     * @param gray 灰度图数据
     * @param gray_offset 灰度图数据的偏移,相对于首地址
     * @param size rgba的数据大小（字节数）
     */
    public static void rgba8888ToGray(@NonNull ByteBuffer rgba, int rgba_offset, @NonNull byte[] gray, int gray_offset, int size) {
        if (rgba.isDirect()) {
            RGBA8888ToGray(rgba, rgba_offset, gray, gray_offset, size);
        } else {
            // A heap source is unwrapped and delegated to the byte[]/byte[] public overload, which
            // makes the native call.
            rgba8888ToGray(rgba.array(), rgba_offset, gray, gray_offset, size);
        }
    }

    /**
     * 将RGBA8888格式的数据转换为灰度图
     *
     * @param rgba   RGBA格式的数据
     * @param rgba_offset   rgba数据的偏移,相对于首地址
     * @param gray   灰度图数据
     * @param gray_offset   灰度图数据的偏移,相对于首地址
     * @param size   rgba的数据大小（字节数）
     */
    public static void rgba8888ToGray(@NonNull byte[] rgba, int rgba_offset, @NonNull byte[] gray, int gray_offset, int size) {
        RGBA8888ToGray(rgba, rgba_offset, gray, gray_offset, size);
    }

    /**
     * Passes the arrays and dimensions straight to the native converter.
     */
    public static void argb8888ToNv12(@NonNull byte[] argb, @NonNull byte[] nv12, int width, int height) {
        ARGB8888ToNV12(argb, nv12, width, height);
    }

    public static void nv21ToRgbaRotateScale(@NonNull byte[] inputData, @NonNull byte[] tmpData, int inW, int inH, int outW, int outH,
                                    int rot, boolean flipH, boolean flipV, byte[] outputData) {
        // All arguments, including the rotation value and the flip flags, are passed through
        // unchanged.
        NV21ToRGBARotateScale(inputData, tmpData, inW,inH,outW, outH, rot, flipH,flipV, outputData);
    }
}
