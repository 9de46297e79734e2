/*
 * Turns an aspect type code into a fresh two-element width, height array. Any type outside the
 * three listed codes falls back to 3:4, the same as type 1.
 */
package com.renvozo.oxygen.ad.util;

/**
 * //0，1：1；1，3：4；2，9：16
 */

public class AspectRatios {
    public static int[] getAspectRatio (int type) {
        switch (type) {
            case 0:
                return new int[]{1, 1};
            case 1:
                return new int[]{3, 4};
            case 2:
                return new int[]{9, 16};
            default:
                return new int[]{3, 4};
        }
    }

}
