package com.renvozo.oxygen.core;

import com.renvozo.core.MTRtEffectRender;
import com.renvozo.oxygen.framework.common.util.MemoryUtils;

/**
 * The device grade the effect renderers are set up with: low on devices with less than 3 GB of
 * memory, the same line the face detector's fast mode draws.
 */
public class ArContext {

    public static MTRtEffectRender.DeviceGrade get() {
        return MemoryUtils.getTotalMemory() < 3072L ? MTRtEffectRender.DeviceGrade.LOW : MTRtEffectRender.DeviceGrade.HIGH;
    }
}
