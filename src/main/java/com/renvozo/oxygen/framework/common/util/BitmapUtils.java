/*
 * Crops, validates and recycles NativeBitmap images, with cropping done by native
 * ImageEditProcessor calls.
 */
package com.renvozo.oxygen.framework.common.util;

import android.graphics.Rect;

import com.renvozo.core.mbccore.MTProcessor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;

/**
 * Bitmap操作工具类
 */

public class BitmapUtils {

  /**
   * bitmap居中裁剪
   *
   * @param bitmap Bitmap
   * @param width  目标宽度
   * @param height 目标高度
   */
  public static void cropBitmap(NativeBitmap bitmap, int width, int height) {
    Rect sRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    Rect cropRect = BitmapShapeUtils.getCenterCropRect(sRect, width, height);
    // For portrait images the centered rect is shifted so its top is 0, keeping the top of the
    // image and dropping the bottom strip.
    if (bitmap.getHeight() > bitmap.getWidth()) {
      // 竖拍图片去掉底部比例不平衡处
      cropRect.offset(0, -cropRect.top);
    }
    ImageEditProcessor.cut(bitmap, cropRect);
  }

  public static boolean isValid(NativeBitmap bitmap) {
    return bitmap != null && !bitmap.isRecycled();
  }

  /**
   * 回收Bitmap
   *
   * @param bitmap Bitmap
   */
  public static void recycleBitmap(NativeBitmap bitmap) {
    if (isValid(bitmap)) {
      bitmap.recycle();
    }
  }
}
