/*
 * Runs a still image through the AR filter engine synchronously on the calling thread, which must
 * hold the current GL context. loadBitmap uploads the image as a source texture, allocates a pair
 * of framebuffer textures of the same size when the size changes, and builds a one-byte-per-pixel
 * gray copy of at most 640 pixels per side for the engine. process then draws the source into
 * framebufferA, lets the engine filter between the two buffers, optionally flips the result, and
 * hands the pixels of framebufferA to the FrameCallback. init must have run before process can do
 * more than report null; loadBitmap calls it, and release undoes it.
 */
package com.renvozo.oxygen.selfie.processor.texture;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.renvozo.core.mbccore.MTProcessor.ImageEditProcessor;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.mbccore.gl.GLUtils;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.yuvutils.YuvUtils;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.core.GlResources;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.selfie.processor.CameraImageProcessor;
import com.renvozo.oxygen.selfie.util.SelfieLogger;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * 图像处理器 - 在调用线程中同步完成图像加载与滤镜渲染。
 *
 * <p>该类将静态图像送入 AR 滤镜引擎（优先复用共享引擎），
 * 支持叠加纹理和人脸数据。</p>
 */
public class FrameProcessor implements ARProcessor.ResultListener {

    /** 日志标签 */
    private static final String TAG = "b";

    /** 纹理坐标数组 */
    public static final float[] TEXCOORDS = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    /** 纹理坐标 FloatBuffer */
    public static final FloatBuffer TEXCOORD_BUFFER = GLUtils.createFloatBuffer(TEXCOORDS);

    /** 渲染结果回调 */
    private FrameCallback callback;

    /** GL 资源渲染器 */
    private GlResources renderer;

    /** AR 特效引擎 */
    private ARProcessor engine;

    /** 原始图片纹理 */
    private int sourceTexture;

    /** 滤镜处理 FBO 关联纹理 A */
    private int textureA;

    /** 滤镜处理 FBO 关联纹理 B */
    private int textureB;

    /** 纹理 A 对应的帧缓冲区对象 */
    private int framebufferA;

    /** 纹理 B 对应的帧缓冲区对象 */
    private int framebufferB;

    /** 当前图片原始宽度（渲染专用） */
    private int textureWidth;

    /** 当前图片原始高度（渲染专用） */
    private int textureHeight;

    /** YUV 格式图像缓冲区 */
    private ByteBuffer yuvBuffer;

    /** 渲染原始纹理时使用的旋转标志 */
    private boolean rotate;

    /** 是否在滤镜渲染后再翻转输出 */
    private boolean flip;

    /** 当前图片缩放后宽度 */
    private int sourceWidth;

    /** 当前图片缩放后高度 */
    private int sourceHeight;

    /** YUV 缓冲区宽度 */
    private int yuvWidth;

    /** YUV 缓冲区高度 */
    private int yuvHeight;

    /** 叠加纹理 ID */
    private int overlayTexture;

    /** 叠加纹理宽度 */
    private int overlayWidth;

    /** 叠加纹理高度 */
    private int overlayHeight;

    /** 遮罩纹理 ID（亮度格式） */
    private int maskTexture;

    /** 人脸数据 */
    private FaceData faceData;

    private int frameCount = 0;

    /** 图片是否就绪 */
    private boolean loaded;

    /** GL 资源是否已初始化 */
    private boolean glInitialized;

    /**
     * 创建处理器。优先复用共享的滤镜引擎，不存在时新建。
     *
     * @param config 处理器配置
     */
    public FrameProcessor(ARProcessor.ProcessorConfig config) {
        // A shared engine from CameraImageProcessor is reused when one exists, and only its
        // listener is pointed at this instance. Otherwise a private engine is built. In both cases
        // the engine's GL resources are created later by init, not here.
        engine = CameraImageProcessor.getSharedCallback();
        if (engine == null) {
            engine = new ARProcessor(this, config, false);
        } else {
            engine.setListener(this);
        }
    }

    /**
     * 交换 ping-pong 缓冲区纹理索引。
     *
     * @param outputTexture 当前输出纹理 ID，为 0 或等于 textureB 时触发交换
     */
    private void swapBuffers(int outputTexture) {
        // renderFrame returns the texture that holds its output. When that is textureB, or 0, the
        // pair is swapped so textureA/framebufferA name the latest result, which process reads
        // back from framebufferA. Any other value, such as textureA itself, leaves the pair as is.
        if (outputTexture == textureB || outputTexture == 0) {
            int tmpTex = textureA;
            textureA = textureB;
            textureB = tmpTex;
            int tmpFbo = framebufferA;
            framebufferA = framebufferB;
            framebufferB = tmpFbo;
        }
    }

    /**
     * 无条件交换缓冲区。
     */
    private void resetBuffers() {
        // Passing 0 always meets the swap condition, so the pair flips no matter where the output
        // is. process relies on this after the flip pass has written into framebufferB.
        swapBuffers(0);
    }

    /**
     * 获取底层滤镜引擎。
     *
     * @return ARProcessor 实例
     */
    public ARProcessor getEngine() {
        return engine;
    }

    /**
     * 加载 Bitmap 并准备滤镜渲染。
     *
     * @param bitmap          待处理位图
     * @param faceData        人脸数据
     * @param recycleOriginal 是否回收原始位图
     * @param updateYuvBuffer 是否更新 YUV 缓冲区（false 时复用上次的 YUV 数据）
     */
    public void loadBitmap(NativeBitmap bitmap, FaceData faceData, boolean recycleOriginal, boolean updateYuvBuffer) {
        // An invalid bitmap returns at once without calling the callback, and the previous
        // texture, size and gray buffer stay in place.
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }
        // The face data is stored through copy() rather than by reference. null clears it, and
        // process then skips setFaceData.
        this.faceData = faceData != null ? faceData.copy() : null;
        // Creates the renderer and the engine GL resources on the first call or after release;
        // later calls do nothing.
        init();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The source texture is deleted and uploaded again on every load, even when the size is
        // unchanged.
        if (sourceTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
            sourceTexture = 0;
        }
        SelfieLogger.logDebug(">>>oriBitmap isAvailable=" + BitmapUtils.isValid(bitmap));
        sourceTexture = GLUtils.loadTexture(bitmap, false, 6408);// GLES20.GL_RGBA 6408
        
        // The framebuffer textures are sized from the bitmap, so they are rebuilt only when the
        // size differs from the last load. release zeroes textureWidth/textureHeight, which forces
        // a rebuild on the next load.
        if (textureWidth != width || textureHeight != height) {
            textureWidth = width;
            textureHeight = height;

            // 创建双缓冲 FBO 用于滤镜 ping-pong 渲染
            int[] fboArray = new int[2];
            int[] fbArray = new int[2];
            try {
                // Judging by the assignments below, createFBO fills fbArray with framebuffer IDs
                // and fboArray with their attached textures. On failure the callback gets null and
                // the old buffers are kept.
                GLUtils.createFBO(fbArray, fboArray, bitmap);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onBitmapReady(null);
                }
                return;
            }

            // 清理旧的 FBO 和纹理
            if (textureA != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureA}, 0);
                textureA = 0;
            }
            if (textureB != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureB}, 0);
                textureB = 0;
            }
            if (framebufferA != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{framebufferA}, 0);
                framebufferA = 0;
            }
            if (framebufferB != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{framebufferB}, 0);
                framebufferB = 0;
            }

            // Index 0 of each array becomes the A side and index 1 the B side. swapBuffers
            // exchanges texture and framebuffer together, so each texture stays paired with its
            // own framebuffer.
            textureA = fboArray[0];
            textureB = fboArray[1];
            framebufferA = fbArray[0];
            framebufferB = fbArray[1];
        }
        
        // With updateYuvBuffer false, the previous gray buffer and yuvWidth/yuvHeight are kept, so
        // the engine sees the earlier image's pixels next to the new texture. recycleOriginal is
        // also ignored in that case.
        if (updateYuvBuffer) {
            // 清空上一次的 YUV 缓冲区
            if (yuvBuffer != null) {
                yuvBuffer.clear();
            }

            // 将过大的图像按比例缩放至 640 以内
            NativeBitmap scaled;
            // The longer side is clamped to 640 and the other side is scaled in proportion, then
            // truncated by the int cast. For example, 1280x960 becomes 640x480, 960x1280 becomes
            // 480x640, and a square 800x800 takes the else branch and becomes 640x640.
            if (bitmap.getWidth() > 640 || bitmap.getHeight() > 640) {
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    scaled = bitmap.scale(640, (int) (640 * bitmap.getHeight() * 1.0f / bitmap.getWidth()));
                } else {
                    scaled = bitmap.scale((int) (640 * bitmap.getWidth() * 1.0f / bitmap.getHeight()), 640);
                }
                // The original is recycled only when a scaled copy exists. The source texture has
                // already been created from it above.
                if (recycleOriginal) {
                    bitmap.recycle();
                }
            } else {
                scaled = bitmap;
            }

            // 两个标志同时开启时对缩放后的图像做旋转处理
            if (rotate && flip) {
                // The rotation acts in place on the bitmap that feeds the gray copy. The GL source
                // texture was uploaded earlier, so it is not affected.
                ImageEditProcessor.rotate(scaled, 2);
            }

            // If the bitmap is invalid here, the load ends without setting loaded in this call and
            // without reaching the callback.
            if (!BitmapUtils.isValid(scaled)) {
                return;
            }

            // 将缩放后的位图数据写入 Direct ByteBuffer，再转换为 YUV
            sourceWidth = scaled.getWidth();
            sourceHeight = scaled.getHeight();
            // RGBA takes four bytes per pixel, so a 640x480 image needs 1,228,800 bytes here.
            ByteBuffer rgbBuffer = ByteBuffer.allocateDirect(sourceWidth * sourceHeight * 4);
            scaled.copyPixelsToBuffer(rgbBuffer);
            // A scaled copy is owned by this method and is freed once its pixels are copied. The
            // caller's bitmap is never recycled at this point.
            if (scaled != bitmap) {
                scaled.recycle();
            }

            // The gray buffer size is kept separate from textureWidth/textureHeight because the
            // engine receives the scaled image while rendering happens at full size.
            yuvWidth = sourceWidth;
            yuvHeight = sourceHeight;
            // One byte per pixel, so 640x480 needs 307,200 bytes. The source
            // converted is sourceWidth*sourceHeight*4 bytes of RGBA.
            yuvBuffer = ByteBuffer.allocateDirect(sourceWidth * sourceHeight);
            // The length argument is the RGBA byte count, four times the number of gray bytes
            // written.
            YuvUtils.rgba8888ToGray(rgbBuffer, 0, yuvBuffer, 0, sourceWidth * sourceHeight * 4);
            rgbBuffer.clear();
        }

        // This is also set when updateYuvBuffer is false, so process runs with the gray buffer
        // that was kept.
        loaded = true;
        SelfieLogger.logDebug(">>>loadBitmap");
    }

    /**
     * 设置叠加位图。
     *
     * @param bitmap             叠加位图
     * @param recycleAfterUpload 上传后是否回收
     */
    public void setOverlayBitmap(NativeBitmap bitmap, boolean recycleAfterUpload) {
        // A null or recycled bitmap leaves the current overlay and its size unchanged.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (overlayTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
            overlayTexture = 0;
        }
        overlayWidth = bitmap.getWidth();
        overlayHeight = bitmap.getHeight();
        // Uploaded as a single-channel luminance texture after any previous overlay has been
        // deleted.
        overlayTexture = GLUtils.loadTexture(bitmap, recycleAfterUpload, GLES20.GL_LUMINANCE);
    }

    /**
     * 配置处理结果回调。
     *
     * @param cb 回调接口实例
     */
    public void setCallback(FrameCallback cb) {
        callback = cb;
    }

    @Override
    public void onStateChanged(boolean paused, boolean running) {
    }

    /**
     * 初始化 GL 资源（仅在未初始化时生效）。
     */
    public void init() {
        // release clears this flag, so the next loadBitmap creates a new renderer and calls
        // initGlResource again.
        if (!glInitialized) {
            renderer = new GlResources();
            if (engine != null) {
                engine.initGlResource();
            }
            glInitialized = true;
        }
    }

    /**
     * 设置遮罩位图。
     *
     * @param bitmap             遮罩位图
     * @param recycleAfterUpload 上传后是否回收
     */
    public void setMaskBitmap(NativeBitmap bitmap, boolean recycleAfterUpload) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (maskTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = 0;
        }
        // Also a luminance upload; any earlier mask texture is deleted first so only one exists at
        // a time.
        maskTexture = GLUtils.loadTexture(bitmap, recycleAfterUpload, GLES20.GL_LUMINANCE);
    }

    /**
     * 释放 GL 资源、渲染器和 YUV 缓冲区。
     */
    public void release() {
        // GL objects are deleted only when init has run, so this must happen on the thread that
        // owns the context. The engine's own GL resources are not released here.
        if (glInitialized) {
            if (overlayTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
                overlayTexture = 0;
            }
            if (maskTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
                maskTexture = 0;
            }
            if (framebufferA != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{framebufferA}, 0);
                framebufferA = 0;
            }
            if (framebufferB != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{framebufferB}, 0);
                framebufferB = 0;
            }
            if (textureA != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureA}, 0);
                textureA = 0;
            }
            if (textureB != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureB}, 0);
                textureB = 0;
            }
            if (sourceTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
                sourceTexture = 0;
            }
            textureWidth = 0;
            textureHeight = 0;
            glInitialized = false;
            SelfieLogger.logDebug(">>>releaseGLResource mIsInitGLResource=" + glInitialized);
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (yuvBuffer != null) {
            yuvBuffer.clear();
            yuvBuffer = null;
        }
    }

    /**
     * 同步处理渲染（必须在 GL 线程中调用），结果通过回调返回。
     */
    public void process() {
        // With no loaded image, or after release, the callback receives null instead of a bitmap.
        if (!loaded || !glInitialized) {
            if (callback != null) {
                callback.onBitmapReady(null);
            }
            return;
        }

        // 同步人脸数据
        if (engine != null && faceData != null) {
            // Face data is sent to the engine again on every call, before any rendering.
            engine.setFaceData(faceData);
        }

        // 将原始纹理渲染到帧缓冲区 A
        if (renderer != null) {
            // Draws the source texture into framebufferA at full size with the rotate flag, so
            // textureA holds the unfiltered input.
            renderer.render(sourceTexture, framebufferA, textureWidth, textureHeight, rotate);
        }

        // Filter 渲染
        if (engine != null) {
            Rect imageRect = new Rect(0, 0, yuvWidth, yuvHeight);
            // The engine gets the gray copy at its scaled size, with a rectangle covering all of
            // it.
            engine.setImageBuffer(yuvBuffer, 0, yuvWidth, yuvHeight, yuvWidth, 1, imageRect);
            // renderFrame is given both buffer pairs and the full texture size, and returns the
            // output texture that decides the swap.
            int outputTex = engine.renderFrame(framebufferA, framebufferB, textureA, textureB, textureWidth, textureHeight);
            swapBuffers(outputTex);
        }
        
        // 翻转输出图像
        if (flip && renderer != null) {
            // textureA is drawn flipped into framebufferB, then the unconditional swap makes that
            // buffer framebufferA for the read-back.
            renderer.render(textureA, framebufferB, textureWidth, textureHeight, true);
            resetBuffers();
        }

        // The read-back always uses framebufferA at the full texture size, whichever path ran
        // above.
        NativeBitmap result = GLUtils.readFboToNativeBitmap(framebufferA, textureWidth, textureHeight);
        if (callback != null) {
            callback.onBitmapReady(result);
        }

    }

    /**
     * 渲染结果回调接口，用于返回处理后的位图。
     */
    public interface FrameCallback {
        void onBitmapReady(NativeBitmap result);
    }
}
