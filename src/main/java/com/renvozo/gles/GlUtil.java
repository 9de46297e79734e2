/*
 * Holds a shared 4x4 identity matrix and copies float arrays into direct, native-order buffers,
 * the form OpenGL ES calls read vertex data from.
 */
package com.renvozo.gles;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {
    public static final float[] identityMatrix = new float[16];

    static {
        Matrix.setIdentityM(identityMatrix, 0);
    }


    public static FloatBuffer toFloatBuffer(float[] array) {
        /*
         * 创建FloatBuffer：
         * 1.buffer = ByteBuffer.allocateDirect(size);
         * size为数组长度乘以4，因为每个float占用4个字节：
         * 2.buffer.order(ByteOrder.nativeOrder());
         * 重点：一定要用nativeOrder，保证ByteBuffer与底层操作系统的字节序一致
         * 3.buffer = buffer.asFloatBuffer();
         * 分配了空间，那么就可以转化为FloatBuffer
         */
        ByteBuffer buffer = ByteBuffer.allocateDirect(array.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        // The put leaves the position past the last float, so the buffer is rewound to 0 before it
        // is returned. The rewind goes through Buffer so that it binds to the base-class
        // position(int).
        floatBuffer.put(array);
        ((Buffer) floatBuffer).position(0);
        return floatBuffer;
    }
}
