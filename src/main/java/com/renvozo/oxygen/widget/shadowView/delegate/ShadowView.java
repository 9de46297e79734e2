package com.renvozo.oxygen.widget.shadowView.delegate;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * 阴影视图实现必须提供的接口
 */
public interface ShadowView {
    /**
     * 从自定义属性集初始化ShadowView
     *
     * @param context 当前视图的上下文
     * @param attrs 自定义属性集
     * @param defStyleAttr 默认自定义属性集
     * @param defStyleRes 默认自定义属性集资源引用
     */
    void initialize(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes);

    /**
     * 获取阴影内部视图背景颜色
     *
     * @return 阴影内部视图背景颜色
     */
    int getBackgroundColor();

    /**
     * 获取内部视图的背景圆角弧度
     *
     * @return 内部视图的背景圆角弧度
     */
    float getBackgroundCornerRadius();

    /**
     * 获取阴影透明度
     *
     * @return 阴影透明度
     */
    float getShadowAlpha();

    /**
     * 获取阴影扩散范围
     *
     * @return 阴影扩散范围
     */
    int getShadowBlur();

    /**
     * 获取阴影颜色
     *
     * @return 阴影颜色
     */
    int getShadowColor();

    /**
     * 获取阴影圆角弧度
     *
     * @return 阴影圆角弧度
     */
    float getShadowCornerRadius();

    /**
     * 获取阴影水平方向偏移量
     *
     * @return 阴影水平方向偏移量
     */
    float getShadowOffsetX();

    /**
     * 获取阴影垂直方向偏移量
     *
     * @return 阴影垂直方向偏移量
     */
    float getShadowOffsetY();

    /**
     * 设置阴影内部视图背景的圆角弧度
     *
     * @param backgroundCornerRadius 阴影内部视图背景的圆角弧度
     */
    void setBackgroundCornerRadius(float backgroundCornerRadius);

    /**
     * 设置阴影透明度
     *
     * @param shadowAlpha 阴影透明度
     */
    void setShadowAlpha(float shadowAlpha);

    /**
     * 设置阴影扩散范围
     *
     * @param shadowBlur 阴影扩散范围
     */
    void setShadowBlur(int shadowBlur);

    /**
     * 设置阴影颜色
     *
     * @param shadowColor 阴影颜色
     */
    void setShadowColor(int shadowColor);

    /**
     * 设置阴影圆角
     *
     * @param shadowCornerRadius 阴影圆角
     */
    void setShadowCornerRadius(float shadowCornerRadius);

    /**
     * 设置阴影水平方向偏移量
     *
     * @param shadowOffsetX 阴影水平方向偏移量
     */
    void setShadowOffsetX(float shadowOffsetX);

    /**
     * 设置阴影垂直方向偏移量
     *
     * @param shadowOffsetY 阴影垂直方向偏移量
     */
    void setShadowOffsetY(float shadowOffsetY);
}
