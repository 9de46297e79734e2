/*
 * Contract for a selectable material item in the multi-level list: current and reset alpha,
 * display name and thumbnails, colour, original and inside flags, id, and the float from
 * getNoneEffectNativeProgress.
 */
package com.renvozo.oxygen.framework.selfie.data;

import java.io.Serializable;

/**
 * 描述：多级素材接口
 */

public interface IOxygenItem extends Serializable
{
    void resetAlpha();

    int getAlpha();

    void setAlpha(int alpha);

    String getItemName();

    String getItemAssetsThumb();

    String getItemSDCardThumb();

    int getUIColor();

    boolean isInside();

    boolean isOriginal();

    String getId();

    float getNoneEffectNativeProgress();
}
