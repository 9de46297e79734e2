package com.renvozo.oxygen.selfie.widget.filterRv;

import com.renvozo.library.util.device.DeviceUtil;

/**
 * Geometry of the filter strip, in pixels. An item is baseWidth wide at scale 1 and twice that
 * when centred; the scale ramps up over the near threshold before the centre slot and back down
 * over the far threshold after it.
 */
public class FilterItemSizer {
    private final int baseWidth = DeviceUtil.dip2px(40);
    private final int baseHeight = DeviceUtil.dip2px(28);
    private final int heightScale = DeviceUtil.dip2px(12);
    private final int itemSpacing = DeviceUtil.dip2px(4);

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    /**
     * Height added at scale 2.
     */
    public int getHeightScale() {
        return heightScale;
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    /**
     * Width of the centred item.
     */
    public int getItemWidth() {
        return baseWidth * 2;
    }

    /**
     * Distance from one item's left edge to the next one's at scale 1.
     */
    public int getNearThreshold() {
        return baseWidth + itemSpacing * 2;
    }

    public int getFarThreshold() {
        return getNearThreshold() * 2;
    }

    /**
     * Left edge, less the near threshold, at which an item is centred (scale 2).
     */
    public int getCenterOffset() {
        return (DeviceUtil.getScreenWidth() - getItemWidth()) / 2 - getNearThreshold();
    }
}
