/*
 * Filters one still image through a private AR engine, with rendering done on the GL thread
 * through GlEngineHelper. The constructor creates the engine and posts the creation of the
 * renderer and the engine GL resources. loadBitmap calls GL directly, so it must run where the
 * context is current; it uploads the image, rebuilds the two framebuffer textures, and builds a
 * gray copy of at most 640 pixels per side. process posts a task that draws into framebufferA,
 * filters between the two buffers, optionally flips, and passes framebufferA's pixels to the
 * ProcessCallback. release posts the teardown and turns every later process call into a no-op.
 */
package com.renvozo.oxygen.selfie.processor.texture;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.renvozo.core.mbccore.MTProcessor.ImageEditProcessor;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.mbccore.gl.GLUtils;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.yuvutils.YuvUtils;
import com.renvozo.oxygen.common.component.camera.support.GlEngineHelper;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.core.GlResources;
import com.renvozo.oxygen.framework.common.util.BitmapShapeUtils;

import java.nio.ByteBuffer;

/**
 * 处理器 - 用于处理单张静态图像的滤镜渲染。
 *
 * <p>该类负责将 Bitmap 上传为 GL 纹理，并通过滤镜引擎在 GL 线程中完成渲染，
 * 支持人脸检测数据、叠加纹理以及旋转翻转处理。</p>
 *
 * <ol>
 *   <li>创建处理器并关联引擎监听器，初始化滤镜</li>
 *   <li>调用 {@link #loadBitmap(NativeBitmap, FaceData, boolean, boolean)} 加载图像</li>
 *   <li>可选调用 {@link #setOverlayBitmap(NativeBitmap, boolean)} 设置叠加纹理</li>
 *   <li>调用 {@link #process()} 触发渲染</li>
 *   <li>通过 {@link ProcessCallback#onBitmapReady(NativeBitmap)} 获取结果</li>
 * </ol>
 */
public class PhotoProcessor implements ARProcessor.ResultListener {

    /** 日志标签 */
    private static final String TAG = "a";

    /** 渲染结果回调，用于通知调用方处理完成的位图 */
    private ProcessCallback callback;

    /** GL 资源渲染器，负责将源纹理渲染到帧缓冲区 */
    private GlResources renderer;

    /** ARProcessor 实例，负责执行滤镜渲染管线 */
    private ARProcessor processor;

    /** 原始图片纹理 ID */
    private int sourceTexture;

    /** 滤镜处理 FBO 关联的纹理 A，与纹理 B 交替使用实现 ping-pong 渲染 */
    private int textureA;

    /** 滤镜处理 FBO 关联的纹理 B，与纹理 A 交替使用实现 ping-pong 渲染 */
    private int textureB;

    /** 纹理 A 对应的帧缓冲区对象 ID */
    private int framebufferA;

    /** 纹理 B 对应的帧缓冲区对象 ID */
    private int framebufferB;

    /** 图片缩放后的宽度（像素），即 YUV 缓冲区宽度 */
    private int width;

    /** 图片缩放后的高度（像素），即 YUV 缓冲区高度 */
    private int height;

    /** 原始图片宽度（像素），用于 GL 渲染 */
    private int textureWidth;

    /** 原始图片高度（像素），用于 GL 渲染 */
    private int textureHeight;

    private int frameIndex = 0;

    /** 渲染原始纹理时使用的旋转标志 */
    private boolean rotate;

    /** 是否在滤镜渲染后再翻转输出 */
    private boolean flip;

    /** 叠加纹理 ID */
    private int overlayTexture;

    /** 额外纹理 ID，释放时一并删除 */
    private int extraTexture;

    /** 人脸检测数据，供滤镜引擎使用以执行人脸相关特效 */
    private FaceData faceData;

    /** YUV 格式图像缓冲区，用于滤镜引擎消费 */
    ByteBuffer yuvBuffer;

    /** 标记资源是否已释放，防止重复释放 */
    private boolean released = false;

    /**
     * 创建处理器并初始化滤镜引擎和 GL 资源。
     *
     * @param config 处理器配置
     */
    public PhotoProcessor(ARProcessor.ProcessorConfig config) {
        // Each instance builds its own engine and initializes its filters on the calling thread.
        // GlResources and the engine's GL resources need the GL context, so their creation is
        // posted.
        processor = new ARProcessor(this, config, false);
        processor.initFilters();
        GlEngineHelper.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                renderer = new GlResources();
                if (processor != null) {
                    processor.initGlResource();
                }
            }
        });
    }

    /**
     * 交换纹理 ping-pong 缓冲区。
     *
     * @param outputTexture 当前输出纹理 ID，为 0 或等于 textureB 时触发交换
     */
    private void swapBuffers(int outputTexture) {
        // When renderFrame's output is textureB, or 0, the pair is swapped so
        // textureA/framebufferA name the latest result that process reads back. Any other value
        // keeps the pair as is.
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
     * 释放纹理和帧缓冲区资源。
     */
    private void releaseTextures() {
        // Deletes the source texture and both framebuffer pairs, zeroing each ID so a second call
        // does nothing. The overlay and extra textures are left alone.
        if (sourceTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
            sourceTexture = 0;
        }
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
    }

    /**
     * 无条件交换 ping-pong 缓冲区。
     */
    private void resetBuffers() {
        // The 0 argument always meets the swap condition, so the pair flips after the flip pass
        // has written into framebufferB.
        swapBuffers(0);
    }

    /**
     * 释放所有 GL 资源和引擎资源。
     *
     * <p>此方法为幂等操作，重复调用不会产生副作用。
     * 释放操作在 GL 线程中异步执行。</p>
     */
    public void release() {
        // The flag is set before posting, so a second release or any later process returns at
        // once, even though the cleanup itself runs later on the GL thread.
        if (released) {
            return;
        }
        released = true;
        GlEngineHelper.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if (extraTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{extraTexture}, 0);
                    extraTexture = 0;
                }
                if (overlayTexture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
                    overlayTexture = 0;
                }
                releaseTextures();
                // Nulling the engine also makes any task that is still queued skip its engine
                // steps, since each of them checks for null.
                if (processor != null) {
                    processor.releaseGlResource();
                    processor = null;
                }
                if (yuvBuffer != null) {
                    yuvBuffer.clear();
                    yuvBuffer = null;
                }
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                textureWidth = 0;
                textureHeight = 0;
            }
        });
    }

    /**
     * 加载图像并初始化渲染管线。
     *
     * <p>将 Bitmap 上传为 GL 纹理，必要时缩放并转换为 YUV 格式。
     * 加载完成后会同步人脸数据到滤镜引擎。</p>
     *
     * @param bitmap           待处理的位图
     * @param faceData         关联的人脸检测数据，可为 null
     * @param recycleOriginal  是否在缩放后回收原始位图
     * @param mirror           当前实现未使用
     */
    public void loadBitmap(NativeBitmap bitmap, FaceData faceData, boolean recycleOriginal, boolean mirror) {
        // An invalid input reports null to the callback at once. The check after scaling below
        // returns silently instead.
        if (!BitmapShapeUtils.isBitmapValid(bitmap)) {
            if (callback != null) {
                callback.onBitmapReady(null);
            }
            return;
        }
        // 释放旧的纹理资源
        releaseTextures();

        // 创建 GL 纹理并记录原始尺寸
        sourceTexture = GLUtils.loadTexture(bitmap, false, 6408);
        // Framebuffers are recreated on every load after releaseTextures, whether or not the size
        // changed.
        textureWidth = bitmap.getWidth();
        textureHeight = bitmap.getHeight();

        // 创建双缓冲 FBO 用于滤镜 ping-pong 渲染
        int[] fboArr = new int[2];
        int[] fbArr = new int[2];
        try {
            // As the assignments below show, createFBO fills fbArr with framebuffers and fboArr
            // with their textures. On failure the callback gets null.
            GLUtils.createFBO(fbArr, fboArr, bitmap);
        } catch (Exception e) {
            if (callback != null) {
                callback.onBitmapReady(null);
            }
            return;
        }

        // Index 0 forms the A side and index 1 the B side. swapBuffers keeps each texture paired
        // with its own framebuffer.
        textureA = fboArr[0];
        textureB = fboArr[1];
        framebufferA = fbArr[0];
        framebufferB = fbArr[1];

        // 清空上一次的 YUV 缓冲区
        if (yuvBuffer != null) {
            yuvBuffer.clear();
        }

        // 将过大的图像按比例缩放至 640 以内
        NativeBitmap target;
        // The long side is clamped to 640 and the other side is scaled and truncated. For example,
        // 1920x1080 gives 640x360 and 1080x1920 gives 360x640, while 600x400 is used unchanged.
        if (bitmap.getWidth() > 640 || bitmap.getHeight() > 640) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                target = bitmap.scale(640, (int) (640 * bitmap.getHeight() * 1.0f / bitmap.getWidth()));
            } else {
                target = bitmap.scale((int) (640 * bitmap.getWidth() * 1.0f / bitmap.getHeight()), 640);
            }
            // Only the original is recycled, and only when a scaled copy exists. Its GL texture
            // was already uploaded above.
            if (recycleOriginal) {
                bitmap.recycle();
            }
        } else {
            target = bitmap;
        }

        // 两个标志同时开启时对缩放后的图像做旋转处理
        if (rotate && flip) {
            // Rotates in place the bitmap that feeds the gray copy. The source texture was
            // uploaded before this, so it is not affected.
            ImageEditProcessor.rotate(target, 2);
        }

        // A failed scale or rotate ends the load silently. The new textures are kept along with
        // the previous gray buffer, size and face data.
        if (!BitmapShapeUtils.isBitmapValid(target)) {
            return;
        }

        // 将缩放后的位图数据写入 Direct ByteBuffer，再转换为 YUV
        int w = target.getWidth();
        int h = target.getHeight();
        int bufSize = w * h;
        // RGBA needs four bytes per pixel, so a 640x360 image takes 921,600 bytes here and 230,400
        // bytes for the gray copy.
        ByteBuffer rgbBuffer = ByteBuffer.allocateDirect(bufSize * 4);
        target.copyPixelsToBuffer(rgbBuffer);
        // The scaled copy belongs to this method and is recycled once copied. The caller's bitmap
        // is untouched here unless recycleOriginal already freed it.
        if (target != bitmap) {
            target.recycle();
        }

        this.width = w;
        this.height = h;

        yuvBuffer = ByteBuffer.allocateDirect(width * height);
        // The length argument is the RGBA byte count, so the output is exactly width*height gray
        // bytes.
        YuvUtils.rgba8888ToGray(rgbBuffer, 0, yuvBuffer, 0, width * height * 4);
        rgbBuffer.clear();

        // 同步人脸数据到滤镜引擎
        this.faceData = faceData;
        if (processor != null) {
            processor.setFaceData(faceData);
        }
    }

    /**
     * 设置叠加紋理。
     *
     * @param bitmap             叠加位图，可为 null
     * @param recycleAfterUpload 上传后是否回收位图
     */
    public void setOverlayBitmap(NativeBitmap bitmap, boolean recycleAfterUpload) {
        // A null or recycled input keeps any existing overlay.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (overlayTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
            overlayTexture = 0;
        }
        // Uploaded with the same format value as the source texture, after any earlier overlay has
        // been deleted.
        overlayTexture = GLUtils.loadTexture(bitmap, recycleAfterUpload, 6408);
    }

    /**
     * 配置处理结果回调。
     *
     * @param cb 回调接口实例
     */
    public void setCallback(ProcessCallback cb) {
        callback = cb;
    }

    /**
     * 将任务投递到 GL 线程执行。
     *
     * @param task 待执行的 Runnable 任务
     */
    public void postToGlThread(Runnable task) {
        // Lets callers run loadBitmap and other direct GL work on the GL thread, since only the
        // constructor setup, process and release post themselves.
        GlEngineHelper.runOnGlThread(task);
    }

    @Override
    public void onStateChanged(boolean paused, boolean running) {
    }

    /**
     * 触发渲染管线执行。
     *
     * <p>将原始纹理渲染到帧缓冲，执行滤镜引擎处理，必要时翻转输出，
     * 最终读取 FBO 像素并通过回调返回结果。整个流程在 GL 线程中异步执行。</p>
     */
    public void process() {
        // After release nothing is posted, so the callback is not invoked at all.
        if (released) {
            return;
        }
        // Every field is read when the task runs, not when process is called, so the last load to
        // finish before then decides what is rendered.
        GlEngineHelper.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // 重新同步人脸数据
                if (processor != null && faceData != null) {
                    processor.setFaceData(faceData);
                }
                // 绑定叠加纹理
                if (processor != null && overlayTexture != 0) {
                    // The overlay is bound with the image's texture size, not with the size of the
                    // overlay bitmap.
                    processor.setBodyTexture2(3, overlayTexture, textureWidth, textureHeight);
                }
                // 将原始纹理渲染到帧缓冲区 A
                if (renderer != null) {
                    // Draws the source into framebufferA with the rotate flag, giving the engine
                    // its full-size input in textureA.
                    renderer.render(sourceTexture, framebufferA, textureWidth, textureHeight, rotate);
                }
                // 向滤镜引擎传入 YUV 图像数据并执行滤镜渲染
                if (processor != null) {
                    Rect imageRect = new Rect(0, 0, width, height);
                    // The engine receives the gray copy at its scaled size, with a rectangle
                    // covering all of it, while rendering stays at the full texture size.
                    processor.setImageBuffer(yuvBuffer, 0, width, height, width, 1, imageRect);
                    Log.e("dbg", "run: textureA = " + textureA + ", textureB = " + textureB + ", mTextureWidth = " + textureWidth + ",mTextureHeight =" + textureHeight);
                    // renderFrame gets both buffer pairs and returns the texture holding its
                    // output, and swapBuffers then makes that the A side.
                    int outputTex = processor.renderFrame(framebufferA, framebufferB, textureA, textureB, textureWidth, textureHeight);
                    swapBuffers(outputTex);
                }
                // 翻转输出图像
                if (flip && renderer != null) {
                    // Flip pass: textureA is drawn flipped into framebufferB, and the forced swap
                    // makes that buffer framebufferA for the read-back.
                    renderer.render(textureA, framebufferB, textureWidth, textureHeight, true);
                    resetBuffers();
                }
                // 读取 GL 帧缓冲区内容为 Bitmap
                NativeBitmap result = GLUtils.readFboToNativeBitmap(framebufferA, textureWidth, textureHeight);
                if (callback != null) {
                    callback.onBitmapReady(result);
                }
            }
        });
    }

    /**
     * 获取底层滤镜引擎实例。
     *
     * @return ARProcessor 实例
     */
    public ARProcessor getProcessor() {
        return processor;
    }

    /**
     * 处理结果回调接口，用于异步返回处理后的位图。
     */
    public interface ProcessCallback {
        void onBitmapReady(NativeBitmap result);
    }
}
