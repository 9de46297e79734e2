/*
 * Decides once, then caches, whether the device supports the camera effects: SDK at least LOLLIPOP
 * plus GlSupportChecker's GL3 and texture checks. isSupported and isSupportChecked both re-apply
 * the A/B test codes on every call, and a failed apply yields false. supportState is -1 until
 * computed, then 0 or 1, and resetSupportState forces a recomputation.
 */
package com.renvozo.oxygen.common.component.camera.support;

import android.os.Build;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.gpucompat.GlSupportChecker;
import com.renvozo.oxygen.common.abtest.AbTestCodes;
import com.renvozo.oxygen.common.helper.AbCodeUtils;

/**
 * 相机能力：Android 5.0以上系统，支持Gles3，且CPU支持的能力。
 */
public class CameraCapability {
    //-1尚未检测 0不支持 1支持
    private static int supportState = -1;

    /**
     * 是否支持
     */
    public static synchronized boolean isSupported() {
        // When the A/B tests fail to apply, the cache is also cleared to -1, so the next call that
        // does apply probes the device again.
        boolean abApplied =  AbCodeUtils.applyAbTests(BaseApplication.getApplication(), AbTestCodes.getCodes());
        if(!abApplied) {
            supportState = -1;
            return false;
        }

        // The probe runs only when nothing is cached; all three conditions must hold for state 1.
        if (supportState < 0) {
            //Android5.0及以上系统
            boolean isAndroid5Later = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            //openglES3的支持
            boolean gl3Support = GlSupportChecker.isGl3Supported();
            //CPU支持的浮点纹理
            boolean textureSupport = GlSupportChecker.isTextureSupported();
            if (!isAndroid5Later || !gl3Support || !textureSupport) {
                supportState = 0;
            } else {
                supportState = 1;
            }
        }

        return supportState == 1;
    }

    /**
     * True only when A/B tests apply and no result is cached, meaning the next isSupported call
     * would probe; SkeletonModelHelper uses this to move that probe off the caller's thread.
     */
    public static boolean isSupportChecked() {
        boolean abApplied =  AbCodeUtils.applyAbTests(BaseApplication.getApplication(), AbTestCodes.getCodes());
        if(!abApplied) {
            return false;
        }

        return supportState == -1;
    }


    /**
     * The next isSupported call that gets past the A/B test check recomputes the state.
     */
    public static void resetSupportState() {
        supportState = -1;
    }

    /**
     * Builds a multi-line text from fresh probes on each call, independent of the cached
     * supportState.
     */
    public static String getDebugInfo() {
        String str = "";
        boolean isAndroid5Later = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean gl3Support = GlSupportChecker.isGl3Supported();
        boolean textureSupport = GlSupportChecker.isTextureSupported();
        str += "";
        str += "\n";
        str += "Android5.0及以上系统：" + (isAndroid5Later ? "" : "");
        str += "\n";
        str += "" + (gl3Support ? "" : "");
        str += "\n";
        str += "浮点纹理的支持：" + (textureSupport ? "" : "");
        return str;
    }
}
