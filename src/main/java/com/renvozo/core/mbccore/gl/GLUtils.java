/*
 * Static OpenGL ES 2.0 helpers: shared quad vertex and texture-coordinate buffers, 2x2 and 4x4
 * rotate/mirror matrices grouped into arrays indexed by quarter turns, and routines that create
 * textures, framebuffers and shader programs or read pixels back into bitmaps or files. Pixels can
 * be uploaded from an Android Bitmap, a raw ByteBuffer, or a NativeBitmap through the native
 * texImage2D and texSubImage2D path. The framebuffer builders all start from createTextures2D,
 * which binds each texture and sets clamp-to-edge wrapping and linear filtering, then allocate
 * storage and attach it as color attachment 0. Every method that issues GL calls needs a current
 * context on the calling thread, and most leave their last texture or framebuffer bound.
 */
package com.renvozo.core.mbccore.gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Environment;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.Log;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.NativeBitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

public class GLUtils extends MBCCoreConfigJni {
    private static final String TAG = "GLUtils";


    /**
     * Marker annotations for the int parameters of createTextures and createShader; they have no
     * members, so they record intent only and restrict no values.
     */
    private @interface Target {}


    private @interface ShaderType {}


    private @interface WrapMode {}


    private @interface FilterMode {}


    /**
     * glGenTextures never hands out 0, so 0 marks "no texture": the loadTexture overloads return
     * it on failure, and saveTextureToSdcard takes it to mean the bound framebuffer.
     */
    public static final int NO_TEXTURE = 0;

    /**
     * Clip-space corners as x, y pairs in the order bottom-left, bottom-right, top-left,
     * top-right, the order a 4-vertex triangle strip needs to cover the viewport. Being shared
     * statics, any caller that moves a buffer's position changes it for every other user.
     */
    public static final FloatBuffer RECTANGLE_VERTEX_BUFFER =
            createFloatBuffer(new float[]{
                    -1.0f, -1.0f,
                    1.0f, -1.0f,
                    -1.0f, 1.0f,
                    1.0f, 1.0f,
            });
    /**
     * One texture coordinate per vertex above, in the same order, so texel (0, 0) lands on the
     * bottom-left corner.
     */
    public static final FloatBuffer RECTANGLE_2D_TEXTURE_BUFFER =
            createFloatBuffer(new float[]{
                    0.0f, 0.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f,
            });
    /**
     * Same corners with u reversed: the bottom-left vertex samples (1, 0) and the bottom-right (0,
     * 0), mirroring the image across the vertical axis.
     */
    public static final FloatBuffer RECTANGLE_2D_TEXTURE_MIRROR_Y_BUFFER =
            createFloatBuffer(new float[]{
                    1.0f, 0.0f,
                    0.0f, 0.0f,
                    1.0f, 1.0f,
                    0.0f, 1.0f,
            });

    /**
     * 2x2矩阵,只旋转0, 90, 180, 270度, 用于修正filter pass的texcoord
     */
    public static final float[] IDENTITY_MAT_2x2 = new float[]{
            1.0f, 0.0f,
            0.0f, 1.0f
    };
    /**
     * 2x2矩阵,只旋转0, 90, 180, 270度, 用于修正画Y轴反转后顶点的位置
     */
    public static final float[] Y_MIRROR_R0_MAT_2x2 = new float[]{
            1.0f, 0.0f,
            0.0f, -1.0f
    };
    /**
     * Like R0, each of these has a single ±1 per row and column, so applied to a point it only
     * swaps and negates x and y and maps the square's corners onto its corners.
     */
    public static final float[] Y_MIRROR_R90_MAT_2x2 = new float[]{
            0.0f, -1.0f,
            -1.0f, 0.0f
    };
    public static final float[] Y_MIRROR_R180_MAT_2x2 = new float[]{
            -1.0f, 0.0f,
            0.0f, 1.0f
    };
    public static final float[] Y_MIRROR_R270_MAT_2x2 = new float[]{
            0.0f, 1.0f,
            1.0f, 0.0f
    };
    /**
     * Ordered R0, R90, R180, R270, so index k holds the matrix for k quarter turns; an index
     * outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public static final float[][] Y_MIRROR_ROTATE_MAT_2x2 = new float[][]{
            Y_MIRROR_R0_MAT_2x2,
            Y_MIRROR_R90_MAT_2x2,
            Y_MIRROR_R180_MAT_2x2,
            Y_MIRROR_R270_MAT_2x2
    };
    /**
     * 2x2矩阵,只旋转0, 90, 180, 270度, 用于修正filter pass的texcoord
     */
    public static final float[] FILTER_R0_MAT_2x2 = new float[]{
            1.0f, 0.0f,
            0.0f, -1.0f
    };
    public static final float[] FILTER_R90_MAT_2x2 = new float[]{
            0.0f, 1.0f,
            1.0f, 0.0f
    };
    public static final float[] FILTER_R180_MAT_2x2 = new float[]{
            -1.0f, 0.0f,
            0.0f, 1.0f
    };
    public static final float[] FILTER_R270_MAT_2x2 = new float[]{
            0.0f, -1.0f,
            -1.0f, 0.0f
    };
    /**
     * Same index rule as Y_MIRROR_ROTATE_MAT_2x2; the R0 and R180 entries match that table, while
     * the R90 and R270 entries here equal its R270 and R90 entries.
     */
    public static final float[][] FILTER_ROTATE_MAT_2x2 = new float[][]{
            FILTER_R0_MAT_2x2,
            FILTER_R90_MAT_2x2,
            FILTER_R180_MAT_2x2,
            FILTER_R270_MAT_2x2
    };

    /**
     * 4x4矩阵, 只旋转0, 90, 180, 270度, 用于修正filter preview的texcoord
     */
    public static final float[] IDENTITY_MAT_4x4 = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    /**
     * Read column-major, the order glUniformMatrix4fv takes, the fourth group of four is the
     * translation, so this maps texcoord (s, t) to (s, 1 - t); e.g. (0, 0) becomes (0, 1), a
     * vertical flip.
     */
    public static final float[] TEX_MAT_R0_4x4 = new float[]{
            1.0f,  0.0f,  0.0f, 0.0f,
            0.0f, -1.0f,  0.0f, 0.0f,
            0.0f,  0.0f,  1.0f, 0.0f,
            0.0f,  1.0f,  0.0f, 1.0f
    };
    /**
     * Maps (s, t) to (1 - t, 1 - s); e.g. (0, 0) becomes (1, 1) and (1, 0) stays (1, 0).
     */
    public static final float[] TEX_MAT_R90_4x4 = new float[]{
            0.0f, -1.0f, 0.0f, 0.0f,
            -1.0f, 0.0f, 0.0f, 0.0f,
            0.0f,  0.0f, 1.0f, 0.0f,
            1.0f,  1.0f, 0.0f, 1.0f
    };
    /**
     * Maps (s, t) to (1 - s, t); e.g. (0, 0) becomes (1, 0), a horizontal flip.
     */
    public static final float[] TEX_MAT_R180_4x4 = new float[]{
            -1.0f,  0.0f, 0.0f, 0.0f,
            0.0f,  1.0f,  0.0f, 0.0f,
            0.0f,  0.0f,  1.0f, 0.0f,
            1.0f,  0.0f,  0.0f, 1.0f
    };
    /**
     * No translation column here, so (s, t) simply becomes (t, s); e.g. (1, 0) becomes (0, 1).
     */
    public static final float[] TEX_MAT_R270_4x4 = new float[]{
            0.0f,  1.0f,  0.0f, 0.0f,
            1.0f,  0.0f,  0.0f, 0.0f,
            0.0f,  0.0f,  1.0f, 0.0f,
            0.0f,  0.0f,  0.0f, 1.0f
    };
    /**
     * Ordered R0, R90, R180, R270 like the 2x2 tables, so index k holds the matrix for k quarter
     * turns and must stay within 0..3.
     */
    public static final float[][] TEX_MAT_ROTATE_4x4 = new float[][]{
            TEX_MAT_R0_4x4,
            TEX_MAT_R90_4x4,
            TEX_MAT_R180_4x4,
            TEX_MAT_R270_4x4
    };


    /**
     * Reads a texWidth x texHeight RGBA8 block from framebuffer fborId at 4 bytes per pixel
     * (1280x720 needs 3,686,400 bytes) into a new ARGB_8888 Bitmap. glReadPixels returns the
     * bottom row first, so the framebuffer's bottom row becomes the bitmap's top row; fborId stays
     * bound afterwards.
     */
    public static Bitmap readFboToBitmap(int fborId, int texWidth, int texHeight) {
        ByteBuffer buf = ByteBuffer.allocateDirect(texWidth * texHeight * 4);
        Bitmap bmp;

        // Byte order does not affect the single bytes glReadPixels writes; what
        // copyPixelsFromBuffer relies on is position 0, since it reads from the current position.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.rewind();
        buf.position(0);

        glBindFramebuffer(GL_FRAMEBUFFER, fborId);
        glReadPixels(0, 0, texWidth, texHeight, GL_RGBA, GL_UNSIGNED_BYTE, buf);

        bmp = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);

        return bmp;
    }

    /**
     * 读取到本地内存
     */
    public static NativeBitmap readFboToNativeBitmap(int fborId, int texWidth, int texHeight) {
        // A zero width or height returns null before any GL work, so callers must handle null;
        // glFinish then blocks until every queued GL command has completed, so the read sees
        // finished rendering.
        if (0 == texWidth || 0 == texHeight) return null;
        NativeBitmap bmp;
        GLES20.glFinish();
        ByteBuffer buf = ByteBuffer.allocateDirect(texWidth * texHeight * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.rewind();
        buf.position(0);

        glBindFramebuffer(GL_FRAMEBUFFER, fborId);


        glReadPixels(0, 0, texWidth, texHeight, GL_RGBA, GL_UNSIGNED_BYTE, buf);

        bmp = NativeBitmap.createBitmap(texWidth, texHeight);
        bmp.copyPixelsFromBuffer(buf);
        buf.clear();

        return bmp;
    }

    /**
     * With texId 0 it reads whatever framebuffer is bound; otherwise it attaches texId to a
     * temporary framebuffer. The PNG name carries only the size, e.g. gl_dump_1280_720.png, so a
     * later dump of the same size overwrites it.
     */
    public static void saveTextureToSdcard(int texId, int w, int h) {
        ByteBuffer buff = ByteBuffer.allocateDirect(w * h * 4);
        if (texId == 0) {
            glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, buff);
        } else {
            readTexture(texId, buff, w, h);
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gl_dump_"
                + w + "_" + h + ".png";
        saveRgbToBitmap(buff, path, w, h);
    }

    /**
     * Creates a throwaway framebuffer, attaches the texture as color 0, reads it and deletes the
     * framebuffer; deleting the bound framebuffer resets the binding to 0, so whatever was bound
     * before the call is not restored.
     */
    private static void readTexture(int textureId, ByteBuffer buffer, int textureWidth, int textureHeight) {
        int[] framebuffer = new int[1];

        // generate the framebuffer and bind it
        glGenFramebuffers(1, framebuffer, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer[0]);

        // bind the texture
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D, textureId, 0);

        // get the image data
        glReadPixels(0, 0, textureWidth, textureHeight, GL_RGBA, GL_UNSIGNED_BYTE, buffer);


        glDeleteFramebuffers(1, framebuffer, 0);
    }

    /**
     * If the file cannot be opened the stack trace is printed and nothing is written; once opened,
     * the finally block closes the stream whether compress succeeds or throws. The bitmap is
     * recycled right after compressing since only the file is kept.
     */
    private static void saveRgbToBitmap(Buffer buf, String filePath, int w, int h) {
        BufferedOutputStream bos = null;
        try {
            try {
                bos = new BufferedOutputStream(new FileOutputStream(filePath));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Resetting to position 0 makes copyPixelsFromBuffer start at the first pixel.
            buf.rewind();
            buf.position(0);
            bmp.copyPixelsFromBuffer(buf);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bmp.recycle();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * GL attribute pointers need direct, native-ordered memory, 4 bytes per float (8 floats take
     * 32 bytes); position goes back to 0 after put so readers start at the first value.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    /**
     * Generates textureIds.length names into the array, then binds each in turn and applies wrapS
     * to both S and T and filterMin to both minification and magnification; no storage is
     * allocated, and the last texture stays bound to textureTarget.
     */
    public static void createTextures(@NonNull int[] textureIds,
                                      @Target int textureTarget,
                                      @WrapMode int wrapS,
                                      @FilterMode int filterMin) {
        glGenTextures(textureIds.length, textureIds, 0);

        for (int textureId : textureIds) {
            glBindTexture(textureTarget, textureId);
            glTexParameteri(textureTarget, GL_TEXTURE_WRAP_S, wrapS);
            glTexParameteri(textureTarget, GL_TEXTURE_WRAP_T, wrapS);
            glTexParameteri(textureTarget, GL_TEXTURE_MIN_FILTER, filterMin);
            glTexParameteri(textureTarget, GL_TEXTURE_MAG_FILTER, filterMin);
        }
    }

    public static void createTextures2D(@NonNull int[] textureIds) {
        createTextures(textureIds, GL_TEXTURE_2D, GL_CLAMP_TO_EDGE, GL_LINEAR);
    }

    public static void createExternalOESTextures(@NonNull int[] textureIds) {
        createTextures(textureIds, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL_CLAMP_TO_EDGE, GL_LINEAR);
    }

    /**
     * After the default parameters are set, each texture gets width x height RGBA8 storage with
     * undefined contents, ready to be a render target.
     */
    public static void createTextures2D(@NonNull int[] textureIds, @IntRange (from = 0) int width, @IntRange (from = 0) int height) {
        createTextures2D(textureIds);

        for (int textureId : textureIds) {
            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA,
                    GL_UNSIGNED_BYTE, null);
        }
    }

    /**
     * Compiles both shaders, links them and returns the program. The finally block deletes the
     * shader objects on every path; after a successful link an attached shader is only flagged for
     * deletion, so the program keeps working. A link failure deletes the program and throws with
     * its info log; if the vertex shader fails to compile no handle is set, and if the fragment
     * shader fails the vertex handle is deleted.
     */
    public static int createProgram(@NonNull String vertexShader, @NonNull String fragmentShader) {
        int vHandle = 0;
        int fHandle = 0;
        int program = 0;
        try {
            vHandle = GLUtils.createShader(GL_VERTEX_SHADER, vertexShader);
            fHandle = GLUtils.createShader(GL_FRAGMENT_SHADER, fragmentShader);

            program = glCreateProgram();
            glAttachShader(program, vHandle);
            glAttachShader(program, fHandle);
            glLinkProgram(program);

            int[] linkStatus = new int[1];
            glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] == GL_FALSE) {
                String errLog = glGetProgramInfoLog(program);
                glDeleteProgram(program);

                throw new RuntimeException("Failed to create shader program: " + errLog);
            }
        } finally {
            if (vHandle != 0) {
                glDeleteShader(vHandle);
            }
            if (fHandle != 0) {
                glDeleteShader(fHandle);
            }
        }
        return program;
    }

    /**
     * Any shader returned has compiled: on failure the info log is read first, because deleting
     * the shader discards it, and a RuntimeException carries it out.
     */
    public static int createShader(@ShaderType int type, @NonNull String shaderSource) {
        int shader = glCreateShader(type);
        glShaderSource(shader, shaderSource);
        glCompileShader(shader);

        int[] compileStatus = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == GL_FALSE) {
            String errLog = glGetShaderInfoLog(shader);
            glDeleteShader(shader);

            throw new RuntimeException("Failed to create shader: " + errLog);
        }

        return shader;
    }


    /**
     * Returns NO_TEXTURE for a null or recycled bitmap, and also when the upload throws, deleting
     * the new name in that case. GL_LUMINANCE rows are 1 byte per pixel, so unpack alignment drops
     * to 1 for the upload (a 3-pixel row is read as 3 bytes, not padded to 4) and then goes back
     * to 4, the GL default. The bitmap is recycled only after a successful upload and only when
     * autoRecycle is set.
     */
    public static int loadTexture(final Bitmap img, final boolean autoRecycle, int format) {
        if (img == null || img.isRecycled()) return NO_TEXTURE;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        try {
            if (format == GL_LUMINANCE) {
                glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
                android.opengl.GLUtils.texImage2D(GL_TEXTURE_2D, 0, format, img, GL_UNSIGNED_BYTE, 0);
                glPixelStorei(GL_UNPACK_ALIGNMENT, 4);
            } else {
                android.opengl.GLUtils.texImage2D(GL_TEXTURE_2D, 0, format, img, GL_UNSIGNED_BYTE, 0);
            }
        } catch (Exception e) {
            GLES20.glDeleteTextures(1, textures, 0);
            return NO_TEXTURE;
        }
        if (autoRecycle) {
            img.recycle();
        }
        return textures[0];
    }

    /**
     * Same flow as the Bitmap overload, but the upload goes through this class's native
     * texImage2D, whose null, recycled and bad-format exceptions the catch turns into NO_TEXTURE.
     */
    public static int loadTexture(final NativeBitmap img, final boolean autoRecycle, int format) {
        if (img == null || img.isRecycled()) return NO_TEXTURE;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        try {
            if (format == GL_LUMINANCE) {
                glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
                texImage2D(GL_TEXTURE_2D, 0, format, img, GL_UNSIGNED_BYTE, 0);
                glPixelStorei(GL_UNPACK_ALIGNMENT, 4);
            } else {
                texImage2D(GL_TEXTURE_2D, 0, format, img, GL_UNSIGNED_BYTE, 0);
            }
        } catch (Exception e) {
            GLES20.glDeleteTextures(1, textures, 0);
            return NO_TEXTURE;
        }
        if (autoRecycle) {
            img.recycle();
        }
        return textures[0];
    }

    /**
     * format serves as both internal and source format; a null buffer or a size of 0 or less
     * returns NO_TEXTURE before a name is generated. E.g. GL_LUMINANCE at 3x2 reads 6 bytes with
     * alignment 1. The buffer stays the caller's, as nothing here recycles it.
     */
    public static int loadTexture(final ByteBuffer buffer, int width, int height, int format) {
        if (buffer == null || width <= 0 || height <= 0) return NO_TEXTURE;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        try {
            if (format == GL_LUMINANCE) {
                glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
                GLES20.glTexImage2D(GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, buffer);
                glPixelStorei(GL_UNPACK_ALIGNMENT, 4);
            } else {
                GLES20.glTexImage2D(GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, buffer);
            }
        } catch (Exception e) {
            GLES20.glDeleteTextures(1, textures, 0);
            return NO_TEXTURE;
        }
        return textures[0];
    }


    /**
     * Pairs textures[i] with framebuffers[i] for every framebuffer index, so textures must be at
     * least as long as framebuffers. Each texture gets originBmp's pixels as RGBA before being
     * attached as color 0; an incomplete framebuffer is only logged, and the last framebuffer
     * stays bound.
     */
    public static void createFBO(int[] framebuffers, int[] textures, NativeBitmap originBmp) {
        createTextures2D(textures);
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);

        for (int i = 0; i < framebuffers.length; i++) {
            GLES20.glBindTexture(GL_TEXTURE_2D, textures[i]);
            texImage2D(GL_TEXTURE_2D, 0, GL_RGBA, originBmp, GL_UNSIGNED_BYTE, 0);

            GLES20.glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                    GL_TEXTURE_2D, textures[i], 0);

            // glGetError returns and clears the oldest error recorded since it was last read,
            // which may come from any earlier call, not just the attach above.
            Log.d(TAG, "initFBO error status: " + GLES20.glGetError());
            int status = GLES20.glCheckFramebufferStatus(GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e(TAG, "initFBO failed, status: " + status);
            }
        }
    }

    /**
     * Same pairing and logging as the NativeBitmap overload, but each texture gets empty texWidth
     * x texHeight RGBA storage.
     */
    public static void createFBO(int[] framebuffers, int[] textures, Buffer originBmp, int texWidth, int texHeight) {
        createTextures2D(textures);
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);

        for (int i = 0; i < framebuffers.length; i++) {
            GLES20.glBindTexture(GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, texWidth, texHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

            GLES20.glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                    GL_TEXTURE_2D, textures[i], 0);

            Log.d(TAG, "initFBO error status: " + GLES20.glGetError());
            int status = GLES20.glCheckFramebufferStatus(GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e(TAG, "initFBO failed, status: " + status);
            }
        }
    }





    /**
     * Like createFBO with empty width x height storage, except that an incomplete framebuffer
     * throws RuntimeException carrying the status and the pending glGetError value; names
     * generated before the throw are not deleted here.
     */
    public static void createFrameBuffers(int[] framebuffers,
                                          int[] textures,
                                          int width,
                                          int height) {
        createTextures2D(textures);
        glGenFramebuffers(framebuffers.length, framebuffers, 0);

        int status;
        int error;
        for (int i = 0; i < framebuffers.length; i++) {
            glBindTexture(GL_TEXTURE_2D, textures[i]);
            glTexImage2D(
                    GL_TEXTURE_2D,
                    0,
                    GL_RGBA,
                    width,
                    height,
                    0,
                    GL_RGBA,
                    GL_UNSIGNED_BYTE,
                    null
            );
            glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[i]);
            glFramebufferTexture2D(
                    GL_FRAMEBUFFER,
                    GL_COLOR_ATTACHMENT0,
                    GL_TEXTURE_2D,
                    textures[i],
                    0
            );

            status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            error = glGetError();

            if (status != GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException("Failed to create frame buffers: status = " + status + "; error = " + error);
            }
        }
    }

    /**
     * Checks the bitmap on the calling thread (null gives NullPointerException, recycled gives
     * IllegalArgumentException), then passes the native upload to the inherited
     * trySyncRunNativeMethod; a nonzero native result throws IllegalArgumentException inside the
     * Runnable. The target texture must already be bound, as loadTexture and createFBO do before
     * calling it.
     */
    public static void texImage2D(final int target, final int level, final int internalformat, final NativeBitmap bitmap, final int type, final int border) {
        if (bitmap == null) {
            throw new NullPointerException("texImage2D can't be used with a null Bitmap");
        }
        if (bitmap.isRecycled()) {
            throw new IllegalArgumentException("bitmap is recycled");
        }
        // 同步执行原生上传
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                int result = native_texImage2D(target, level, internalformat, bitmap.nativeInstance(), type, border);
                if (result != 0) {
                    throw new IllegalArgumentException("invalid Bitmap format");
                }
            }
        });
    }



    /**
     * Same checks as texImage2D, but the native update runs directly on the calling thread;
     * xoffset and yoffset place the bitmap inside an already allocated level of the bound texture.
     */
    public static void texSubImage2D(int target, int level, int xoffset, int yoffset, NativeBitmap bitmap, int format, int type) {
        if (bitmap == null) {
            throw new NullPointerException("texSubImage2D can't be used with a null Bitmap");
        }
        if (bitmap.isRecycled()) {
            throw new IllegalArgumentException("bitmap is recycled");
        }

        int result = native_texSubImage2D(target, level, xoffset, yoffset, bitmap.nativeInstance(), format, type);
        if (result != 0) {
            throw new IllegalArgumentException("invalid Bitmap format");
        }
    }

    /**
     * Both return 0 on success; the wrappers above treat any other value as an unsupported bitmap
     * format.
     */
    private native static int native_texImage2D(int target, int level, int internalformat, long nativeBitmap, int type, int border);
    private native static int native_texSubImage2D(int target, int level, int xoffset, int yoffset, long nativeBitmap, int format, int type);


    private static native boolean native_isSupportGlCaffe();

    public static boolean isSupportGlCaffe() {
        return native_isSupportGlCaffe();
    }

    private static native boolean native_gl3stubInit();
    /**
     * Each call goes back to native code, as nothing here caches the result.
     */
    public static boolean gl3stubInit() {
        return native_gl3stubInit();
    }



}
