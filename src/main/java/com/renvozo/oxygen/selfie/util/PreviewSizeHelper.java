/*
 * Picks a camera preview width from total device memory. getMemoryTier maps memory to an index
 * from 0 to 2, getPreviewSizes picks a three-entry width table for the same memory reading, and
 * the index selects the width.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.oxygen.framework.common.util.MemoryUtils;

public class PreviewSizeHelper {

    /**
     * Memory is in MB (1024 is marked 1G in the table comments). For 2048 the tier is 1 and the
     * table is {1280, 1600, 1920}, giving 1600; for 4096 the tier is 2, giving 2560.
     */
    public static int getPreviewWidth() {
        int tier = getMemoryTier();
        int[] sizes = getPreviewSizes();
        if (sizes != null && tier < sizes.length) {
            return sizes[tier];
        }

        return 1920;
    }

    private static int getMemoryTier() {
        int tier;
        long totalMemory = MemoryUtils.getTotalMemory();
        if (totalMemory <= 512) {
            tier = 0;
        } else if (totalMemory <= 1024) {
            tier = 1;
        } else if (totalMemory <= 3072) {
            tier = 1;
        } else {
            tier = 2;
        }
        return tier;
    }

    private static int[] getPreviewSizes() {
        int[] sizes;
        long totalMemory = MemoryUtils.getTotalMemory();
        if (totalMemory <= 1024) { //1G以下
            sizes = new int[] { 854, 1280, 1600 }; //480p, 720p, 900p
        } else if (totalMemory <= 3072) { //3G以下
            sizes = new int[] { 1280, 1600, 1920 }; //720p, 900p, 1080p
        } else { //3G以上
            sizes = new int[] { 1600, 1920, 2560 }; //900p, 1080p, 2K
        }
        return sizes;
    }
}
