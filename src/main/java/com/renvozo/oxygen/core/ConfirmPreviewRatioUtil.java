/*
 * Classifies a preview size into one of four aspect-ratio types by comparing its long-to-short
 * side ratio with 4:3, 16:9 and 1:1, each within 0.05.
 */
package com.renvozo.oxygen.core;

/**
 * 确定相机的宽高比
 *
 *
 */
public class ConfirmPreviewRatioUtil {
    public enum PreviewRatioTypeEnum {
        SIZE_1_1, SIZE_4_3, SIZE_16_9, SIZE_FULLSCREEN
    }

    /**
     * The sides are swapped so the ratio is always at least 1, which makes argument order
     * irrelevant. Ratios are tried as 4:3, then 16:9, then 1:1. For example, 1080 by 1920 gives
     * 1.778, so the result is SIZE_16_9. A ratio of 2.0 or a zero side matches none of these and
     * yields SIZE_FULLSCREEN.
     */
    public static PreviewRatioTypeEnum getPreviewRatioType(float fHeight, float fWidth) {
        float fTemp = 0;
        if (fWidth > fHeight) {
            fTemp = fWidth;
            fWidth = fHeight;
            fHeight = fTemp;
        }
        double dRatio = fHeight / fWidth;
        PreviewRatioTypeEnum type;
        if (Math.abs(dRatio - (double) 4 / 3) < 0.05f) {
            type = PreviewRatioTypeEnum.SIZE_4_3;
        } else if (Math.abs(dRatio - (double) 16 / 9) < 0.05f) {
            type = PreviewRatioTypeEnum.SIZE_16_9;
        } else if (Math.abs(dRatio - (double) 1 / 1) < 0.05f) {
            type = PreviewRatioTypeEnum.SIZE_1_1;
        } else {
            type = PreviewRatioTypeEnum.SIZE_FULLSCREEN;
        }
        return type;
    }
}
