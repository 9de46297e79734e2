package com.renvozo.mtmvcore.backend.android.surfaceview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.renvozo.mtmvcore.backend.android.AndroidGraphics;

/**
 * 使用 OpenGL ES 渲染的 TextureView.
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureView20 extends MTTextureView {

    final ResolutionStrategy resolutionStrategy;  // 分辨率对象.
    static String TAG = "TextureView20";
    private static final boolean DEBUG = false;
    private long glThreadId = 0;



    /**
     * Uses the RGB565 config with a 16-bit depth buffer and no stencil buffer.
     */
    public TextureView20(Context context, ResolutionStrategy resolutionStrategy,AndroidGraphics glSurfaceListener) {

        super(context);

        this.resolutionStrategy = resolutionStrategy;

        init(false, 16, 0,glSurfaceListener);
    }

    /**
     * 初始化.
     * @param translucent true 表示使用 RGBA8888 配置，否则使用 RGB565
     * @param depth 深度缓冲位数
     * @param stencil 模板缓冲位数
     * @param glSurfaceListener 传给 ContextFactory 的 AndroidGraphics
     */
    public TextureView20(Context context, boolean translucent, int depth, int stencil,
                         ResolutionStrategy resolutionStrategy, AndroidGraphics glSurfaceListener) {
        super(context);

        this.resolutionStrategy = resolutionStrategy;

        init(translucent, depth, stencil,glSurfaceListener);
    }


    /**
     * 重要方法: 初始化 OpenGl.
     * @param translucent true 表示使用 RGBA8888 配置，否则使用 RGB565
     * @param depth 深度缓冲位数
     * @param stencil 模板缓冲位数
     * @param glSurfaceListener 传给 ContextFactory 的 AndroidGraphics.
     */
    private void init(boolean translucent, int depth, int stencil,AndroidGraphics glSurfaceListener) {

        // The context factory receives the AndroidGraphics passed to the constructor.
        setEGLContextFactory(new GLSurfaceView20.ContextFactory(glSurfaceListener)); //初始化的时候，绑定了ContextFactory对象,而这个对象构造器需要一个AndroidGraphics对象.
        //translucent 为true 执行下面的操作, red:8 ,green:8 , blue:8 alpha:8 ；               为false,执行 red：5,green:6,blue:5.
        setEGLConfigChooser(translucent ? new GLSurfaceView20.ConfigChooser(8, 8, 8, 8, depth, stencil) : new GLSurfaceView20.ConfigChooser(5, 6, 5, 0, depth, stencil));
    }

    /**
     * 重写view finalize方法时，需要设置glThreadId为0.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.glThreadId = 0;
    }

    public long getGlThreadId() {
        return glThreadId;
    }

    /**
     * 当前view从窗体脱离出来时候，glThreadId=0.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, getGlThreadId returns 0 until setGlThreadId is called again.
        this.glThreadId = 0;
    }

    /**
     * 测量尺寸由 resolutionStrategy 计算.
     * @param widthMeasureSpec 宽度测量规格
     * @param heightMeasureSpec 高度测量规格
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are used only as input to resolutionStrategy. Its width and
        // height are applied as they are.
        ResolutionStrategy.MeasuredDimension measures = resolutionStrategy.calcMeasures(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measures.width, measures.height);
    }

    public void setGlThreadId(long glThreadId) {
        this.glThreadId = glThreadId;
    }
}
