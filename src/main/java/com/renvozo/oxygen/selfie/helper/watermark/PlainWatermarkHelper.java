/*
 * WatermarkHelper with no overrides, built from a kind and a file name.
 */
package com.renvozo.oxygen.selfie.helper.watermark;

public class PlainWatermarkHelper extends WatermarkHelper {
    public PlainWatermarkHelper(int kind, String fileName) {
        super(kind, fileName);
    }
}
