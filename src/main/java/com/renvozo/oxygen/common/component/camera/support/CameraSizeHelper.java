/*
 * Chooses camera picture and preview sizes for a display aspect ratio. getPictureSize and
 * getPreviewSize scan a camera-supplied list, keeping the last size whose ratio matches within
 * 0.00002 and the last within 0.05, and prefer the close match. getPreviewSize also caps width
 * near cam_width and falls back to 640x480. getDefaultCameraSize needs no list; it picks a fixed
 * size from a memory tier and the screen width. The RAM tier checks and isRatioEqual are shared by
 * these methods.
 */
package com.renvozo.oxygen.common.component.camera.support;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.common.util.MemoryUtils;

import java.util.List;

/**
 * <p/>
 * 相机尺寸帮助类
 */
public class CameraSizeHelper {
    public static final String TAG = "";

    /**
     * 获取图片尺寸
     *
     * @param cameraSizes 尺寸列表
     * @param ratio       显示比例
     * @return 尺寸
     */
    public static MTCamera.PictureSize getPictureSize(List<MTCamera.PictureSize> cameraSizes, float ratio) {
        // A null list gives null; an empty list also ends with null, since no candidate is found.
        if (cameraSizes == null) {
            return null;
        }

        MTCamera.PictureSize optCameraSize = null;
        MTCamera.PictureSize optCameraSizeDiff = null;
        MTCamera.PictureSize previewSize = null;
        // Later entries overwrite earlier matches, so the result depends on list order.
        for (int i = 0; i < cameraSizes.size(); i++) {
            previewSize = cameraSizes.get(i);
            float aspectRatio = (float) previewSize.width / previewSize.height;
            float ratioDiff = aspectRatio - ratio;
            // A size that passes this close test also passes the 0.05 test below, so
            // optCameraSizeDiff may be the same object.
            if (Math.abs(ratioDiff) < 0.00002f) {
                optCameraSize = previewSize;
            }
            if (Math.abs(ratioDiff) < 0.05f) {
                optCameraSizeDiff = previewSize;
            }
        }
        Debug.d(TAG, "getPictureSize optCameraSize = " + optCameraSize + " optCameraSizeDiff=" + optCameraSizeDiff);
        // The close match wins unless the looser match is larger in both dimensions. Example:
        // ratio 16/9, close 1920x1080, loose 2560x1472 (ratio about 1.739, diff 0.038): 2560 >
        // 1920 and 1472 > 1080, so 2560x1472 is returned.
        if (optCameraSize != null) {
            if (null != optCameraSizeDiff
                    && optCameraSizeDiff.width > optCameraSize.width
                    && optCameraSizeDiff.height > optCameraSize.height) {
                return optCameraSizeDiff;
            }
            return optCameraSize;
        } else if (optCameraSizeDiff != null) {
            return optCameraSizeDiff;
        }
        return null;
    }

    /**
     * 获取默认相机尺寸
     *
     * @param ratio 显示比例
     * @return 尺寸
     */
    public static MTCamera.PreviewSize getDefaultCameraSize(float ratio) {
        // The local named height holds the screen width. Tiers: low for low RAM or width < 720;
        // middle for mid RAM with 720 ≤ width < 1080; high for more than 2048 MB with width ≥
        // 1080. They are checked in that order. Example: 2048 MB at width 1080 on SDK 19 or later
        // is in no tier (not mid, not above 2048), so 16:9 gives the default 960x540.
        long memoryMb = MemoryUtils.getTotalMemory();

        boolean isLowRam = isLowRam(memoryMb);
        int height = DeviceUtil.getScreenWidth();
        boolean useLowResolution = false;
        if (isLowRam || height < 720) {
            useLowResolution = true;
        }

        boolean isMidRam = isMidRam(memoryMb);
        boolean useMiddleResolution = false;
        if (isMidRam && (720 <= height && height < 1080)) {
            useMiddleResolution = true;
        }

        // One device model is forced into the middle tier; because middle is tested before high,
        // it always gets a middle size.
        if ("vivo Y17T".equalsIgnoreCase(DeviceUtil.getDeviceModel())) {
            useLowResolution = false;
            useMiddleResolution = true;
        }

        boolean isHighRam = isHighRam(memoryMb);
        boolean useHighResolution = false;
        if (isHighRam && height >= 1080) {
            useHighResolution = true;
        }

        // Any ratio not within 0.05 of 16/9, such as 1:1, uses the 4:3 table below.
        boolean is169 = isRatioEqual(ratio, 16f / 9f);
        if (is169) {
            if (useLowResolution) {
                return new MTCamera.PreviewSize(640, 360);
            }

            if (useMiddleResolution) {
                return new MTCamera.PreviewSize(864, 480);
            }

            if (useHighResolution) {
                return new MTCamera.PreviewSize(1280, 720);
            }

            return new MTCamera.PreviewSize(960, 540);
        } else {
            if (useLowResolution) {
                return new MTCamera.PreviewSize(480, 360);
            }

            if (useMiddleResolution) {
                return new MTCamera.PreviewSize(640, 480);
            }

            if (useHighResolution) {
                return new MTCamera.PreviewSize(1024, 768);
            }

            return new MTCamera.PreviewSize(800, 600);
        }
    }


    /**
     * 获取预览尺寸
     *
     * @param previewSizes 预览尺寸列表
     * @param ratio        显示比例
     * @param cam_width    相机宽度
     * @return 尺寸
     */
    public static MTCamera.PreviewSize getPreviewSize(List<MTCamera.PreviewSize> previewSizes, float ratio, int cam_width) {
        // A null or empty list yields a fixed 640x480.
        if (previewSizes == null || previewSizes.isEmpty()) {
            return new MTCamera.PreviewSize(640, 480);
        }
        // On one device model, a ratio near 4:3 returns 1024x768 directly if the camera lists it.
        if ("ASUS_T00F".equals(Build.MODEL)) {
            float ratioDiff = ratio - (4.0f / 3.0f);
            if (Math.abs(ratioDiff) < 0.05) {
                for (MTCamera.PreviewSize item : previewSizes) {
                    if (item.width == 1024 && item.height == 768) {
                        return item;
                    }
                }
            }
        }
        // Integer arithmetic: cam_width 1920 gives a 1920x1080 cap for 16:9 and 1920x1440
        // otherwise; only the cap's width is used below.
        MTCamera.PreviewSize definedMaxCameraSize;
        if (isRatioEqual(ratio, 16f / 9f)) {
            definedMaxCameraSize = new MTCamera.PreviewSize(cam_width, cam_width * 9 / 16);
        } else {
            definedMaxCameraSize = new MTCamera.PreviewSize(cam_width, cam_width * 3 / 4);
        }
        Debug.d(TAG, "getPreviewSize definedMaxCameraSize=" + definedMaxCameraSize);

        MTCamera.PreviewSize optPreviewSize = null;
        MTCamera.PreviewSize optPreviewSizeDiff = null;
        MTCamera.PreviewSize previewSize = null;
        for (int i = 0; i < previewSizes.size(); i++) {
            previewSize = previewSizes.get(i);
            float aspectRatio = (float) previewSize.width / previewSize.height;
            float ratioDiff = aspectRatio - ratio;
            // A close match may exceed the cap width by up to 10 px (1930 passes with cap 1920,
            // 1931 doesn't); a looser match may exceed it by less than 30 px.
            if (Math.abs(ratioDiff) <= 0.00002f && (previewSize.width <= definedMaxCameraSize.width || Math.abs(previewSize.width - definedMaxCameraSize.width) <= 10)) {
                optPreviewSize = previewSize;
            }
            if (Math.abs(ratioDiff) <= 0.05f && (previewSize.width <= definedMaxCameraSize.width || Math.abs(previewSize.width - definedMaxCameraSize.width) < 30)) {
                optPreviewSizeDiff = previewSize;
            }
        }
        Debug.d(TAG, "getPreviewSize optPreviewSize=" + optPreviewSize + " optPreviewSizeDiff=" + optPreviewSizeDiff);
        // A chosen size below 640x480 falls back to 640x480. When a close match exists but is too
        // small, the looser candidate is not tried.
        if (optPreviewSize != null) {
            if (isValidSize(optPreviewSize)) {
                return optPreviewSize;
            }
            return new MTCamera.PreviewSize(640, 480);
        } else if (optPreviewSizeDiff != null) {
            if (isValidSize(optPreviewSizeDiff)) {
                return optPreviewSizeDiff;
            }
            return new MTCamera.PreviewSize(640, 480);
        }

        return new MTCamera.PreviewSize(640, 480);
    }

    /**
     * Symmetric tolerance of 0.05; 4/3 and 16/9 differ by about 0.444, so they never compare
     * equal.
     */
    public static boolean isRatioEqual(float ratio, float ratio3) {
        return Math.abs(ratio - ratio3) < 0.05f;
    }

    /**
     * Below API 19 the device counts as low RAM whatever its memory.
     */
    public static boolean isLowRam(long memoryMb) {
        return Build.VERSION.SDK_INT < 19 || memoryMb < 1024;
    }

    /**
     * 检测预览分辨率是否合格
     */
    private static boolean isValidSize(MTCamera.PreviewSize previewSize) {
        if (previewSize == null) {
            return false;
        }
        if (previewSize.width >= 640 && previewSize.height >= 480) {
            return true;
        }
        return false;
    }


    /**
     * 获取默认预览尺寸
     */
    public static MTCamera.PreviewSize getDefaultPreviewSize(List<MTCamera.PreviewSize> previewSizes, float aspectRatio) {
        // Uses a 1920-pixel cap width.
        return getPreviewSize(previewSizes, aspectRatio, 1920);
    }

    /**
     * On API 19 or later this means 1024 to 1535 MB; 1536 to 2048 MB is neither mid nor high.
     */
    public static boolean isMidRam(long memoryMb) {
        return !isLowRam(memoryMb) && memoryMb < 1536;
    }

    /**
     * Ignores the SDK level, unlike the low and mid checks.
     */
    public static boolean isHighRam(long memoryMb) {
        return memoryMb > 2048;
    }
}
