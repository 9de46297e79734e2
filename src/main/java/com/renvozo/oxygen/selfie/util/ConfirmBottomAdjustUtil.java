/*
 * Works out how a confirm page lays a photo over the screen: the band above it, the display area
 * height, the bottom menu height and the camera aspect ratio the layout follows. The photo's
 * height-to-width ratio picks one of three layouts (full screen, 4:3 or 1:1). Each layout keeps
 * the bottom menu at least as tall as the caller's minimum. The result is a plain bean, or null
 * when the size is missing, has the wrong length or holds a zero.
 */
package com.renvozo.oxygen.selfie.util;

import android.util.Log;

import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater.AspectRatioEnum;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegaterImpl;
import com.renvozo.oxygen.framework.common.bean.BaseBean;
import com.renvozo.library.util.device.DeviceUtil;

public class ConfirmBottomAdjustUtil {

    /**
     * 调整底部菜单栏高度
     *
     * @param mBottomMenuHeight 底部按钮内容区域高度
     * @param bitmapSize        图片大小
     */
    public static ConfirmBottomAdjustResultBean computeAdjustResult(int mBottomMenuHeight, int[] bitmapSize) {
        // Stays null when bitmapSize is invalid, so callers must handle a null result.
        ConfirmBottomAdjustResultBean result = null;
        //屏幕宽度
        int screenWidth = com.renvozo.library.util.device.DeviceUtil.getScreenWidth();
        //屏幕高度
        int screenHeight = DeviceUtil.getScreenSize();
        if (bitmapSize != null && bitmapSize.length == 2
                && bitmapSize[0] != 0 && bitmapSize[1] != 0) {
            result = new ConfirmBottomAdjustResultBean();
            // bitmapSize holds width then height, so a 3000x4000 photo gives 4000 / 3000 ≈ 1.333,
            // and showHeight is the photo height when scaled to the screen width.
            float originalImageRatioFloatEx = 1.0f * bitmapSize[1] / bitmapSize[0];
            result.mBitmapRatio = originalImageRatioFloatEx;
            //高度
            int showHeight = (int) (screenWidth * originalImageRatioFloatEx);

            // Full screen applies when the ratio is within 0.1 of the screen's own height-to-width
            // ratio, or on a tall screen when it is above 1.5555556; e.g. a 2.0 photo on a
            // 1080x2160 screen matches exactly.
            if (Math.abs(originalImageRatioFloatEx - (screenHeight / (float) screenWidth)) <= 0.1f
                    || (DeviceUtil.isTallScreen()
                    && originalImageRatioFloatEx > 1.5555556f)) {
                //全屏显示
                result.mIsFullScreen = true;
                result.mTopHeight = 0;
                result.mShowAreaHeight = screenHeight;
                result.mBottomMenuHeight = CameraDelegaterImpl.getPreviewTop(AspectRatioEnum.FULL_SCREEN);
                if (result.mBottomMenuHeight < mBottomMenuHeight) {
                    result.mBottomMenuHeight = mBottomMenuHeight;
                }
                result.mCameraRatio = AspectRatioEnum.FULL_SCREEN;
            } else if (originalImageRatioFloatEx > 1.2222222f) {//显示4:3的
                result.mCameraRatio = AspectRatioEnum.RATIO_4_3;
                result.mTopHeight = CameraDelegaterImpl.getTopMargin(result.mCameraRatio);
                result.mShowAreaHeight = showHeight + 2 * result.mTopHeight;
                //黑边的时候，图片居中显示
                result.mBottomMenuHeight = screenHeight - result.mShowAreaHeight - result.mTopHeight;

                //计算得到的底部高度小于默认的底部高度
                if (result.mBottomMenuHeight < mBottomMenuHeight) {
                    // If that leaves too little room, the minimum menu height wins and the top
                    // band is set to zero.
                    result.mBottomMenuHeight = mBottomMenuHeight;
                    result.mTopHeight = 0;
                }
            } else {
                //显示1:1的
                result.mBottomMenuHeight = CameraDelegaterImpl.getPreviewTop(AspectRatioEnum.RATIO_1_1);
                if (result.mBottomMenuHeight < mBottomMenuHeight) {
                    result.mBottomMenuHeight = mBottomMenuHeight;
                }
                // The band takes whatever the photo and menu leave, e.g. screen 1920, menu 500 and
                // photo 1080 give 340.
                result.mTopHeight = screenHeight - result.mBottomMenuHeight - showHeight;

                // A negative band means photo plus menu exceed the screen, so the band becomes
                // zero and the menu shrinks to fit the whole photo, but never below the minimum.
                if (result.mTopHeight < 0) {
                    result.mTopHeight = 0;
                    //图展示得全先展示全，不能有遮挡
                    result.mBottomMenuHeight = screenHeight - showHeight;

                    //计算得到的底部高度小于默认的底部高度
                    if (result.mBottomMenuHeight < mBottomMenuHeight) {
                        result.mBottomMenuHeight = mBottomMenuHeight;
                    }
                } else if (!DeviceUtil.isTallScreen()) {
                    //非全面屏时，上方高度不超过屏幕宽度的 1/4
                    int topMax = (int) (1.0F * screenWidth / 4);
                    // Non-tall screens cap the band at a quarter of the screen width, e.g. 270 for
                    // a width of 1080.
                    if (result.mTopHeight > topMax) {
                        result.mTopHeight = topMax;
                    }
                }
                // The area is a screen-width square plus the band above and below; a menu taller
                // than the limit takes twice the excess off it. E.g. width 1080, screen 1920, a
                // square photo, menu 500 and band 340 give area 1760 and limit 500, so nothing
                // shrinks.
                result.mShowAreaHeight = screenWidth + 2 * result.mTopHeight;
                int minBottomMenuHeightLimit = screenHeight - result.mShowAreaHeight + result.mTopHeight
                        + (screenWidth - showHeight) / 2;
                if (result.mBottomMenuHeight > minBottomMenuHeightLimit) {
                    result.mShowAreaHeight -= 2 * (result.mBottomMenuHeight - minBottomMenuHeightLimit);
                }
                result.mCameraRatio = AspectRatioEnum.RATIO_1_1;
            }
        } else {
            Log.e("PictureConfirmActivity", "adjustConfirmBottom: 怎么会空呢？");
        }

        return result;
    }

    /**
     * Result holder whose public fields are all filled by computeAdjustResult; mBitmapRatio is
     * height divided by width.
     */
    public static class ConfirmBottomAdjustResultBean extends BaseBean {
        //是否全屏
        public boolean mIsFullScreen;
        //上面多出来的部分
        public int mTopHeight;
        //显示区域高度
        public int mShowAreaHeight;
        //底部菜单高度
        public int mBottomMenuHeight;
        //相机的比例
        public AspectRatioEnum mCameraRatio;
        //图片高宽比
        public float mBitmapRatio;
    }

}
