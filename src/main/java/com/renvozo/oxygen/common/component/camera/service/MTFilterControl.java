/*
 * Wraps one real-time effect renderer for camera preview, choosing a device platform type from the
 * model string and fixing the effect types at construction. updateFilter is the main entry: it
 * refreshes the switches and the device grade, resolves a front or back filter config file, loads
 * the beauty and filter configs only when their paths differ from the cached ones, then pushes
 * every strength value. Each setter writes a field of the renderer's parameter or config object
 * and flushes it at once. reloadFilterForCamera shares the cached paths when the camera switches,
 * and clearCachedPaths makes the next update load both configs.
 */
package com.renvozo.oxygen.common.component.camera.service;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.core.MTRtEffectRender;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.framework.common.util.AssetUtil;
import com.renvozo.oxygen.framework.common.util.EffectAbSwitch;
import com.renvozo.oxygen.framework.common.util.task.NamedTask;
import com.renvozo.oxygen.framework.common.util.task.TaskExecutor;

import java.io.File;

public class MTFilterControl {
    private static final String TAG = MTFilterControl.class.getName();
    private String filterConfigPath;
    private String beautyConfigPath;
    private String filterBasePath;
    private MTRtEffectRender effectRender;
    private boolean paused;

    public MTFilterControl() {
        paused = false;
        paused = false;
        // Unknown, empty or null model strings keep this default.
        MTRtEffectRender.MTRTDevicePlatformType oxygenDevicePlatformType = MTRtEffectRender.MTRTDevicePlatformType.Others;
        String deviceModel = Build.MODEL;
        if (!TextUtils.isEmpty(deviceModel)) {
            int modelIndex = -1;
            // The model string is first mapped to an index and then to a platform type. A model
            // not in the list leaves the index at -1, which matches no case.
            switch (deviceModel) {
                case "OPPO A59s":
                    modelIndex = 0;
                    break;
                case "OPPO A57":
                    modelIndex = 1;
                    break;
                case "OPPO A37m":
                    modelIndex = 2;
                    break;
                case "vivo X20A":
                    modelIndex = 3;
                    break;
                case "OPPO R9s Plus":
                    modelIndex = 4;
                    break;
                default:
                    break;
            }

            switch (modelIndex) {
                case 0:
                    oxygenDevicePlatformType = MTRtEffectRender.MTRTDevicePlatformType.OPPO_A59s;
                    break;
                case 1:
                    oxygenDevicePlatformType = MTRtEffectRender.MTRTDevicePlatformType.OPPO_A57;
                    break;
                case 2:
                    oxygenDevicePlatformType = MTRtEffectRender.MTRTDevicePlatformType.OPPO_a37;
                    break;
                case 3:
                    oxygenDevicePlatformType = MTRtEffectRender.MTRTDevicePlatformType.VIVO_x20a;
                    break;
                case 4:
                    oxygenDevicePlatformType = MTRtEffectRender.MTRTDevicePlatformType.OPPO_R9sPlus;
            }
        }

        this.effectRender = new MTRtEffectRender(MTRtEffectRender.MLabRtEffectType.MLabRtEffectType_O2Cam, oxygenDevicePlatformType);
        this.effectRender.getAnattaParameter().anattaEffectType.faceColorType = MTRtEffectRender.FaceColorType.FaceColorType_Single_512_After_SkinSmooth;
        this.effectRender.getAnattaParameter().anattaEffectType.sharpenType = MTRtEffectRender.SharpenType.SharpenType_Clarity;
        this.effectRender.getAnattaParameter().anattaEffectType.shadowLightType = MTRtEffectRender.ShadowLightType.ShadowLightType_3D;
        this.effectRender.getAnattaParameter().anattaEffectType.skinSmoothType = MTRtEffectRender.SkinSmoothType.SkinSmoothType_Normal;
        // The effect types written into the parameter object reach the renderer only after this
        // flush. Every setter below uses the same write-then-flush pattern.
        this.effectRender.flushAnattaParameter();
        // The bright-eye switch is indexed by the enum's ordinal in the boolean array.
        this.effectRender.getRtEffectConfig().selfieAbCodes[MTRtEffectRender.SelfieABCode.SelfieABCode_Optim_BrightEye.ordinal()] = true;
        this.effectRender.flushRtEffectConfig();
        // Model preloading is submitted as a named task instead of being called inline in the
        // constructor.
        TaskExecutor.submit(new NamedTask("preLoad3DFaceModel") {
            @Override
            public void execute() {
                effectRender.preLoad3DFaceModel();
            }
        });
    }

    private String getBeautyConfigPath(BeautyType beauty) {
        // The same asset path is returned for every beauty type.
        return "selfie/anatta/configuration_beauty.plist";
    }

    public void applyDeviceAbCodes() {
        MTRtEffectRender.RtEffectConfig rtEffectConfig = this.effectRender.getRtEffectConfig();
        // The three switches are read from EffectAbSwitch on each call, so updateFilter picks up
        // their current values every time.
        rtEffectConfig.selfieAbCodes[MTRtEffectRender.SelfieABCode.SelfieABCode_Android_ColorOptim_FitPlatform.ordinal()] = EffectAbSwitch.isFitPlatformColorOptimEnabled();
        rtEffectConfig.selfieAbCodes[MTRtEffectRender.SelfieABCode.SelfieABCode_AutoContrast.ordinal()] = EffectAbSwitch.isAutoContrastEnabled();
        rtEffectConfig.selfieAbCodes[MTRtEffectRender.SelfieABCode.SelfieABCode_LICSmooth.ordinal()] = EffectAbSwitch.isLicSmoothEnabled();
        this.effectRender.flushRtEffectConfig();
    }

    public void setBrightEyeAlpha(float alpha) {
        this.effectRender.getAnattaParameter().brightEyeAlpha = alpha;
        this.effectRender.flushAnattaParameter();
    }

    public void setDeviceGrade(MTRtEffectRender.DeviceGrade deviceGrade) {
        // A null grade leaves the renderer's grade and config unchanged.
        if (deviceGrade != null) {
            this.effectRender.setDeviceGrade(deviceGrade);
            this.effectRender.flushRtEffectConfig();
        }
    }

    public void setPreviewRatioType(MTRtEffectRender.MTFilterScaleType filterScaleType) {
        this.effectRender.getRtEffectConfig().previewRatioType = filterScaleType;
        this.effectRender.flushRtEffectConfig();
    }

    public void applyRtEffectConfig(MTRtEffectRender.RtEffectConfig rtEffectConfig) {
        if (rtEffectConfig != null) {
            // Only these four fields are copied from the given config, and the rest of the
            // renderer's config is kept.
            this.effectRender.getRtEffectConfig().selfieModel = rtEffectConfig.selfieModel;
            this.effectRender.getRtEffectConfig().frameType = rtEffectConfig.frameType;
            this.effectRender.getRtEffectConfig().isFrontCamera = rtEffectConfig.isFrontCamera;
            this.effectRender.getRtEffectConfig().defocusDegree = rtEffectConfig.defocusDegree;
            this.effectRender.flushRtEffectConfig();
        }
    }

    public void updateFilterWithConfig(FilterParams filterParams, MTRtEffectRender.RtEffectConfig rtEffectConfig) {
        this.applyRtEffectConfig(rtEffectConfig);
        // isLoadConfig is true only when a config was passed, and it decides whether the beauty
        // path is cached.
        this.updateFilter(filterParams, rtEffectConfig != null);
    }

    public void updateFilter(FilterParams filterParams, boolean isLoadConfig) {
        if (filterParams != null) {
            this.applyDeviceAbCodes();
            this.setDeviceGrade(filterParams.deviceGrade);
            if (!TextUtils.isEmpty(filterParams.filterPath)) {
                // replaceAll removes every occurrence and writes back into the caller's object.
                // For example, assets/selfie/filter/a becomes selfie/filter/a, and the stored base
                // path is this stripped form.
                filterParams.filterPath = filterParams.filterPath.replaceAll("assets/", "");
            }

            String filterPath = filterParams.filterPath;
            // An empty or null path gets no file name appended and is passed on as is.
            if (!TextUtils.isEmpty(filterPath)) {
                if (filterParams.frontCameraOpen) {
                    filterPath = filterPath + File.separator + "filterConfig.plist";
                } else {
                    filterPath = filterPath + File.separator + "filterConfig_back.plist";
                    // Paths under selfie/filter are checked as bundled assets and other paths as
                    // files on disk. Without a back-camera file the front file is used, so base x
                    // gives x/filterConfig.plist.
                    if (filterParams.filterPath.startsWith("selfie/filter")) {
                        if (!AssetUtil.hasFile(filterParams.filterPath, "filterConfig_back.plist")) {
                            filterPath = filterParams.filterPath + File.separator + "filterConfig.plist";
                        }
                    } else if (!FileUtils.exists(filterPath)) {
                        filterPath = filterParams.filterPath + File.separator + "filterConfig.plist";
                    }
                }
            }

            Debug.log(TAG, ">>>updateFilter isFrontCameraOpen=" + filterParams.frontCameraOpen + " path=" + filterPath);
            String beautyConfigPath = this.getBeautyConfigPath(filterParams.beautyType);
            // The beauty config is loaded when its path differs from the cached one, but the path
            // is cached only if isLoadConfig is true. Calls with false therefore load it again
            // every time.
            if (this.beautyConfigPath == null || !this.beautyConfigPath.equals(beautyConfigPath)) {
                this.effectRender.loadBeautyConfig(beautyConfigPath);
                if (isLoadConfig) {
                    this.beautyConfigPath = beautyConfigPath;
                }
            }

            // The base path is stored with the resolved path so that reloadFilterForCamera can
            // rebuild the file name for the other camera.
            if (this.filterConfigPath == null || !this.filterConfigPath.equals(filterPath)) {
                this.effectRender.loadFilterConfig(filterPath);
                this.filterConfigPath = filterPath;
                this.filterBasePath = filterParams.filterPath;
            }

            // The manufacturer match ignores case. There the pouch removal is forced to 0, and
            // elsewhere the caller's value is applied.
            if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                this.setRemovePouchAlpha(0.0F);
            } else {
                this.setRemovePouchAlpha(filterParams.removePouchAlpha);
            }

            // The strengths are pushed on every call, whether or not any config was reloaded.
            this.setWhiteTeethAlpha(filterParams.whiteTeethAlpha);
            this.setBrightEyeAlpha(filterParams.brightEyeAlpha);
            this.setBlurAlpha(filterParams.blurAlpha);
            this.setSharpenAlpha(filterParams.sharpenAlpha);
            this.setShadowLightAlpha(filterParams.shadowLightAlpha);
            this.setFaceColorAlpha(filterParams.faceColorAlphaAll);
            this.setFilterAlpha(filterParams.filterAlpha);
            this.setDarkCornerEnable(filterParams.darkCornerEnable);
            this.setBlurAlongEnable(filterParams.blurAlongEnable);
        }
    }

    public void setDarkCornerEnable(boolean enable) {
        this.effectRender.getRtEffectConfig().bDarkCornerEnable = enable;
        this.effectRender.flushRtEffectConfig();
    }

    public MTRtEffectRender getEffectRender() {
        return this.effectRender;
    }

    public void setWhiteTeethAlpha(float alpha) {
        this.effectRender.getAnattaParameter().whiteTeethAlpha = alpha;
        this.effectRender.flushAnattaParameter();
    }

    public void setBlurAlongEnable(boolean enable) {
        this.effectRender.getRtEffectConfig().bBlurAlongEnable = enable;
        this.effectRender.flushRtEffectConfig();
    }

    public void clearCachedPaths() {
        // Nulling both makes the next updateFilter load both configs again. filterBasePath is left
        // as is.
        this.filterConfigPath = null;
        this.beautyConfigPath = null;
    }

    public void setRemovePouchAlpha(float alpha) {
        this.effectRender.getAnattaParameter().removePouchAlpha = alpha;
        this.effectRender.flushAnattaParameter();
    }

    public void reloadFilterForCamera(boolean isFrontCamera) {
        // This does nothing until updateFilter has recorded a base path. The config is loaded
        // again only when the camera's file differs from the cached one.
        if (!TextUtils.isEmpty(this.filterBasePath)) {
            String filterPath;
            if (isFrontCamera) {
                filterPath = this.filterBasePath + File.separator + "filterConfig.plist";
            } else {
                filterPath = this.filterBasePath + File.separator + "filterConfig_back.plist";
                if (filterPath.startsWith("selfie/filter")) {
                    if (!AssetUtil.hasFile(this.filterBasePath, "filterConfig_back.plist")) {
                        filterPath = this.filterBasePath + File.separator + "filterConfig.plist";
                    }
                } else if (!FileUtils.exists(filterPath)) {
                    filterPath = this.filterBasePath + File.separator + "filterConfig.plist";
                }
            }

            Debug.log(TAG, ">>>switchCameraReloadFilter isFrontCameraOpen=" + isFrontCamera + " path=" + filterPath);
            // A load needs a cached path that differs from the new one, and the new path is
            // recorded either way.
            if (this.effectRender != null && !TextUtils.isEmpty(this.filterConfigPath) && !this.filterConfigPath.equals(filterPath)) {
                this.effectRender.loadFilterConfig(filterPath);
            }

            this.filterConfigPath = filterPath;
        }
    }

    public void pause() {
        this.paused = true;
    }

    public void setBlurAlpha(float alpha) {
        this.effectRender.getAnattaParameter().blurAlpha = alpha;
        this.effectRender.flushAnattaParameter();
    }

    public void setShadowLightAlpha(float alpha) {
        this.effectRender.getAnattaParameter().shadowLightAlpha = alpha;
        this.effectRender.flushAnattaParameter();
        // The switch follows the strength: above 0.001 it is on, so 0.0005 counts as off while
        // 0.01 turns it on.
        if (alpha > 0.001F) {
            this.effectRender.getAnattaParameter().shadowLightSwitch = true;
            this.effectRender.flushAnattaParameter();
        } else {
            this.effectRender.getAnattaParameter().shadowLightSwitch = false;
            this.effectRender.flushAnattaParameter();
        }
    }

    public void setSharpenAlpha(float alpha) {
        this.effectRender.getAnattaParameter().sharpenAlpha = alpha;
        this.effectRender.flushAnattaParameter();
        // The same 0.001 cut-off as shadow light decides the sharpen switch.
        if (alpha > 0.001F) {
            this.effectRender.getAnattaParameter().sharpenSwitch = true;
            this.effectRender.flushAnattaParameter();
        } else {
            this.effectRender.getAnattaParameter().sharpenSwitch = false;
            this.effectRender.flushAnattaParameter();
        }
    }

    public void setFaceColorAlpha(float alpha) {
        this.effectRender.getAnattaParameter().faceColorAlphaAll = alpha;
        this.effectRender.flushAnattaParameter();
        // Unlike sharpen and shadow light, the face colour switch is turned on for any value,
        // including 0.
        this.effectRender.getAnattaParameter().faceColorSwitch = true;
        this.effectRender.flushAnattaParameter();
    }

    /**
     * Filter strength goes to the config object, not the beauty parameter object, so it is flushed
     * with the config.
     */
    public void setFilterAlpha(float alpha) {
        this.effectRender.getRtEffectConfig().filterAlpha = alpha;
        this.effectRender.flushRtEffectConfig();
    }

    public enum BeautyType {
        Beauty_Meiyan_Anatta,
        Beauty_Meiyan_Anatta_filter,
        Beauty_Meiyan_Anatta_makeup,
        Beauty_Meiyan_Anatta_funny
    }

    public static class FilterParams {
        /**
         * This path may carry an assets/ prefix, which updateFilter strips in place.
         */
        public String filterPath;
        public MTRtEffectRender.DeviceGrade deviceGrade;
        public float sharpenAlpha = 0.0F;
        /**
         * These defaults apply when a caller sets nothing: face colour 0.5, sharpen and shadow
         * light 0, and the front camera on.
         */
        public float faceColorAlphaAll = 0.5F;
        public float shadowLightAlpha = 0.0F;
        public boolean frontCameraOpen = true;
        public float whiteTeethAlpha;
        public float brightEyeAlpha;
        public float blurAlpha;
        public float removePouchAlpha;
        public float filterAlpha;
        public MTFilterControl.BeautyType beautyType;
        public boolean darkCornerEnable;
        public boolean blurAlongEnable;
    }
}
