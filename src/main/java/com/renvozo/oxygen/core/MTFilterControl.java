/*
 * Wraps up to two real-time effect renders, a beauty render and a filter render, each created only
 * when its constructor flag is set. start initialises them and installs listeners. updateFilter
 * resolves plist config paths from a filter directory and the camera side, then loads them. The
 * setters push effect strengths into each render's parameter block or config object. Every
 * strength set through setEffectValue is cached in effectValues and replayed after each config
 * load. updateFilter does nothing until start has run, nor after release, which also drops the
 * cached paths so the next start reloads everything.
 */
package com.renvozo.oxygen.core;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.core.MTRtEffectFaceData;
import com.renvozo.core.MTRtEffectRender;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTask;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTaskBuilder;

import java.io.File;

public class MTFilterControl {
    private static final String TAG = MTFilterControl.class.getName();

    private MTRtEffectRender beautyRender;
    private MTRtEffectRender filterRender;
    private MTRtEffectFaceData faceData;
    private boolean initialized = false;
    /**
     * When true, the next updateFilter reloads the beauty config even if its path is unchanged,
     * and resets this flag to false.
     */
    private boolean configDirty = false;
    /**
     * Holds the last filter config path handed to loadFilterConfig. It is null before the first
     * load and after release. A load is skipped while the resolved path equals it.
     */
    private String filterPath;
    /**
     * Holds the last beauty config path, recorded only when updateFilter is called with isCache
     * true. While it is null, every updateFilter reloads the beauty config.
     */
    private String beautyPath;
    /**
     * Has one slot per RtEffectTypeEnum constant before the RT_EFFECT_NUM sentinel, ten in all,
     * indexed by ordinal. Each slot holds the last strength passed to setEffectValue, so
     * applyDefaultEffectValues can replay it.
     */
    private float[] effectValues = new float[RtEffectTypeEnum.RT_EFFECT_NUM.ordinal()];
    private boolean isPrepared = false;
    private boolean isReady = false;
    private boolean isBusy = false;
    private RenderCallback renderCallback = null;

    /**
     * Picks a platform type by matching Build.MODEL exactly against five model strings, falling
     * back to Others for any other or empty model. It then builds the beauty render when
     * needBeauty is set and the filter render when needBeautyData is set, both with the same
     * effect type, platform and device grade. Either render field stays null when its flag is
     * false, and every later method checks for that.
     */
    public MTFilterControl(MTRtEffectRender.DeviceGrade level, boolean needBeauty, boolean needBeautyData) {
        MTRtEffectRender.MTRTDevicePlatformType platformType = MTRtEffectRender.MTRTDevicePlatformType.Others;
        String phoneModelName = Build.MODEL;
        if (!TextUtils.isEmpty(phoneModelName)) {
            switch (phoneModelName) {
                case "vivo X20A":
                    platformType = MTRtEffectRender.MTRTDevicePlatformType.VIVO_x20a;
                    break;
                case "OPPO A59s":
                    platformType = MTRtEffectRender.MTRTDevicePlatformType.OPPO_A59s;
                    break;
                case "OPPO A57":
                    platformType = MTRtEffectRender.MTRTDevicePlatformType.OPPO_A57;
                    break;
                case "OPPO A37m":
                    platformType = MTRtEffectRender.MTRTDevicePlatformType.OPPO_a37;
                    break;
                case "OPPO R9s Plus":
                    platformType = MTRtEffectRender.MTRTDevicePlatformType.OPPO_R9sPlus;
                    break;
            }
        }

        if (needBeauty) {
            beautyRender = new MTRtEffectRender(MTRtEffectRender.MLabRtEffectType.MLabRtEffectType_O2Cam, platformType);
            beautyRender.setDeviceGrade(level);
            preLoadFaceModel();
        }
        if (needBeautyData) {
            filterRender = new MTRtEffectRender(MTRtEffectRender.MLabRtEffectType.MLabRtEffectType_O2Cam, platformType);
            filterRender.setDeviceGrade(level);
        }
        isPrepared = false;
    }

    /**
     * Starts a named SingleTask whose work is a single log line; the constructor does not wait for
     * it.
     */
    private void preLoadFaceModel() {
        SingleTask task = new SingleTask("preLoad3DFaceModel") {
            @Override
            public void doWork() {
                Debug.log(TAG, "[async] [204] preLoad3DFaceModel");
            }
        };
        SingleTaskBuilder.of(task).start();
    }

    /**
     * Chooses the default beauty plist by mode: the album plist for MBC_ALBUM_MODEL_NORMAL and the
     * regular one for every other mode. updateFilter may replace this with a beautyConfig plist
     * found in the filter directory.
     */
    private String getFinalBeautyPath(MBCSelfieModelEnum type, String filterPath) {

        if (type == MBCSelfieModelEnum.MBC_ALBUM_MODEL_NORMAL) {
            return "selfie/anatta/configuration_beauty_album.plist";
        }
        return "selfie/anatta/configuration_beauty.plist";
    }

    /**
     * Writes the same scale type into the config of each render that exists, then flushes it.
     * Every config setter here edits the object from getRtEffectConfig and then pushes it with
     * flushRtEffectConfig.
     */
    private void setPreviewRatioType(MTRtEffectRender.MTFilterScaleType scaleType) {
        if (beautyRender != null) {
            beautyRender.getRtEffectConfig().previewRatioType = scaleType;
            beautyRender.flushRtEffectConfig();
        }
        if (filterRender != null) {
            filterRender.getRtEffectConfig().previewRatioType = scaleType;
            filterRender.flushRtEffectConfig();
        }
    }
    /**
     * Called from start after both renders are initialised. The beauty listener forwards face
     * 2D/3D reconstruction and config-loaded events to renderCallback, and answers false when no
     * callback is set. The filter listener forwards only its config-loaded event and always
     * answers false for reconstruction. Both listeners log errors rather than passing them on.
     */
    private void setListeners() {
        if (beautyRender != null) {
            beautyRender.setRtEffectListener(new MTRtEffectRender.MTRtEffectListener() {

                @Override
                public boolean face2DReconstruct(final int faceCount, int faceID, long timestamp, int orientation, int isFlippedFrame, float confidence) {
                    if (renderCallback != null) {
                        return renderCallback.onFace2DReconstruct(faceCount, faceID, timestamp, orientation, isFlippedFrame, confidence);
                    }
                    return false;
                }
                @Override
                public boolean face3DReconstruct(int faceCount, int faceID, int width, int height, long timestamp, boolean needUpdateVbo, boolean needUpdateTexture) {
                    if (renderCallback != null) {
                        return renderCallback.onFace3DReconstruct(faceCount, faceID, width, height, timestamp, needUpdateVbo, needUpdateTexture);
                    }
                    return false;
                }

                @Override
                public void loadConfigFinish(boolean isSuccess, String filterName) {
                    if (renderCallback != null)
                        renderCallback.onBeautyConfigLoaded(isSuccess, filterName);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Debug.log(TAG, "beauty render error: " + errorCode + "; path: " + errorMsg);
                }
            });
        }
        if (filterRender != null) {
            filterRender.setRtEffectListener(new MTRtEffectRender.MTRtEffectListener() {
                @Override
                public void loadConfigFinish(boolean isSuccess, String filterName) {
                    if (renderCallback != null)
                        renderCallback.onFilterConfigLoaded(isSuccess, filterName);
                }

                @Override
                public boolean face2DReconstruct(int faceCount, int faceID, long timestamp, int orientation, int isFlippedFrame, float confidence) {
                    return false;
                }

                @Override
                public boolean face3DReconstruct(int faceCount, int faceID, int width, int height, long timestamp, boolean needUpdateVbo, boolean needUpdateTexture) {
                    return false;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Debug.log(TAG, "filter render error: " + errorCode + "; path: " + errorMsg);
                }
            });
        }
    }

    /**
     * initialized is set first, under the same lock that updateFilter checks, because the initial
     * updateFilter below would otherwise return at once.
     */
    public void start(MBCSelfieModelEnum type) {
        synchronized (this) {
            initialized = true;
        }

        if (beautyRender != null) {
            beautyRender.init();
        }
        if (filterRender != null) {
            filterRender.init();
        }
        // Listeners are attached after init; release detaches them again before releasing each
        // render.
        setListeners();
        // The initial load runs only when both renders exist. With an empty location it loads just
        // the default beauty plist for the given mode, using front-camera rules, no ratio scaling
        // and no path caching.
        if (beautyRender != null && filterRender != null) {
            updateFilter("", true, MTRtEffectRender.MTFilterScaleType.Filter_Scale_NO, type, false);
        }
    }

    /**
     * Resolves the filter and beauty config paths under the lock and loads whatever changed. Every
     * "assets/" is removed from the location, so "assets/filter/a" becomes "filter/a". Locations
     * starting with "selfie/" are checked through AssetUtils, others as files. On the front camera
     * the filter config is "filter/a/filterConfig.plist", and a beautyConfig.plist in the same
     * directory, when present, replaces the mode default. The scale type is applied on every call
     * that passes the initialized check.
     */
    public void updateFilter(String filterLocation, boolean isFrontCameraOpen, MTRtEffectRender.MTFilterScaleType scaleType, MBCSelfieModelEnum type, boolean isCache) {
        synchronized (this) {
            if (!initialized) return;

            if (!TextUtils.isEmpty(filterLocation)) {
                String path = filterLocation.replaceAll("assets/", "");
                filterLocation = path;
            }
            String finalFilterLocation = filterLocation;
            String finalBeautyLocation = getFinalBeautyPath(type, finalFilterLocation);
            if (!TextUtils.isEmpty(finalFilterLocation)) {
                if (isFrontCameraOpen) {
                    finalFilterLocation += File.separator + "filterConfig.plist";
                    String testPath = filterLocation + File.separator + "beautyConfig.plist";
                    // Asset directories are checked with hasAssetFile(dir, name); plain
                    // directories are checked with FileUtils.exists on the joined path.
                    boolean exists = filterLocation.startsWith("selfie/") ? AssetUtils.hasAssetFile(filterLocation, "beautyConfig.plist") : FileUtils.exists(testPath);
                    if (exists) {
                        finalBeautyLocation = testPath;
                    }
                } else {
                    // back camera: use the "_back" configs when present, else fall back to the front ones
                    finalFilterLocation += File.separator + "filterConfig_back.plist";
                    // On the back camera the filter falls back to filterConfig.plist when
                    // filterConfig_back.plist is missing. For the beauty config, an asset
                    // directory's beautyConfig_back.plist is preferred; otherwise only
                    // beautyConfig.plist from the filter directory is chosen.
                    if (!filterLocation.startsWith("selfie/")) {
                        if (!FileUtils.exists(finalFilterLocation)) {
                            finalFilterLocation = filterLocation + File.separator + "filterConfig.plist";
                        }
                        if (!FileUtils.exists(finalBeautyLocation)) {
                            String testPath = filterLocation + File.separator + "beautyConfig.plist";
                            if (FileUtils.exists(testPath)) {
                                finalBeautyLocation = testPath;
                            }
                        }
                    } else {
                        if (!AssetUtils.hasAssetFile(filterLocation, "filterConfig_back.plist")) {
                            finalFilterLocation = filterLocation + File.separator + "filterConfig.plist";
                        }
                        if (!AssetUtils.hasAssetFile(filterLocation, "beautyConfig_back.plist")) {
                            String testPath = filterLocation + File.separator + "beautyConfig.plist";
                            if (AssetUtils.hasAssetFile(filterLocation, "beautyConfig.plist")) {
                                finalBeautyLocation = testPath;
                            }
                        } else {
                            finalBeautyLocation = filterLocation + File.separator + "beautyConfig_back.plist";
                        }
                    }
                }
            }

            // A resolved filter path that is neither an existing file nor an asset becomes null,
            // and null is then what reaches loadFilterConfig and filterPath.
            if (!FileUtils.exists(finalFilterLocation) && !AssetUtils.isAssetDirFile(finalFilterLocation)) {
                finalFilterLocation = null;
            }

            Debug.log(TAG, ">>>updateFilter isFrontCameraOpen=" + isFrontCameraOpen + " filterPath=" + finalFilterLocation + "; beautyPath=" + finalBeautyLocation);
            // The beauty config reloads when configDirty is set, when no path is cached, or when
            // the resolved path differs. For example, if isCache has not been true since the last
            // release, beautyPath is null and every call reloads.
            if (beautyRender != null && (configDirty || beautyPath == null || !beautyPath.equals(finalBeautyLocation))) {
                configDirty = false;
                beautyRender.loadBeautyConfig(finalBeautyLocation);
                // Replays the stored strengths into the renders once the new beauty config is
                // loaded.
                applyDefaultEffectValues();
                if (isCache) {
                    beautyPath = finalBeautyLocation;
                }
            }
            if (filterRender != null) {
                // The filter render's config and the beauty parameter block are flushed on every
                // call, even when no reload follows.
                applyConfig(filterRender);
                if (filterPath == null || !filterPath.equals(finalFilterLocation)) {
                    filterRender.loadFilterConfig(finalFilterLocation);
                    // Unlike beautyPath, filterPath is recorded on every load regardless of
                    // isCache, so passing the same location again skips the reload.
                    filterPath = finalFilterLocation;
                    applyDefaultEffectValues();
                }
            }
            setPreviewRatioType(scaleType);
        }
    }

    /**
     * Flushes the given render's effect config and, when a beauty render exists, its beauty
     * parameter block as well.
     */
    public void applyConfig(MTRtEffectRender render) {
        render.getRtEffectConfig();
        render.flushRtEffectConfig();
        if (beautyRender != null) {
            beautyRender.flushAnattaParameter();
        }
    }

    /**
     * Replays six stored beauty strengths through setEffectValue, which writes each value back
     * into effectValues unchanged. Filter alpha and real-time blur are not replayed here.
     * Remove-pouch is not taken from the store: it is forced to 0 when Build.MANUFACTURER matches
     * the string below, ignoring case, and to 0.7 elsewhere, overwriting the stored value.
     */
    private void applyDefaultEffectValues() {
        setEffectValue(RtEffectTypeEnum.RT_EFFECT_BEAUTY,
                effectValues[RtEffectTypeEnum.RT_EFFECT_BEAUTY.ordinal()]);
        setEffectValue(RtEffectTypeEnum.RT_EFFECT_BRIGHT_EYE,
                effectValues[RtEffectTypeEnum.RT_EFFECT_BRIGHT_EYE.ordinal()]);
        setEffectValue(RtEffectTypeEnum.RT_EFFECT_WHITE_TEETH,
                effectValues[RtEffectTypeEnum.RT_EFFECT_WHITE_TEETH.ordinal()]);
        setEffectValue(RtEffectTypeEnum.RT_EFFECT_HIGH_LIGHT,
                effectValues[RtEffectTypeEnum.RT_EFFECT_HIGH_LIGHT.ordinal()]);
        setEffectValue(RtEffectTypeEnum.RT_EFFECT_SHARPEN,
                effectValues[RtEffectTypeEnum.RT_EFFECT_SHARPEN.ordinal()]);
        setEffectValue(RtEffectTypeEnum.RT_EFFECT_TONES,
                effectValues[RtEffectTypeEnum.RT_EFFECT_TONES.ordinal()]);

        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            setEffectValue(RtEffectTypeEnum.RT_EFFECT_REMOVE_POUCH,
                    0);
        } else {
            setEffectValue(RtEffectTypeEnum.RT_EFFECT_REMOVE_POUCH,
                    0.7f);
        }
    }

    /**
     * Copies detection results into one reused MTRtEffectFaceData and hands it to both renders. A
     * null argument leaves the renders' face data unchanged. Faces are indexed from 0 to
     * getFaceCount() - 1, and gender or race values outside the listed constants map to the
     * undefined entries.
     */
    public void setFaceData(FaceData faceData) {
        if (faceData == null) {
            return;
        }

        if (this.faceData == null) {
            this.faceData = new MTRtEffectFaceData();
        }

        this.faceData.setFaceCount(faceData.getFaceCount());
        this.faceData.setDetectSize(faceData.getDetectWidth(), faceData.getDetectHeight());
        for (int i = 0; i < faceData.getFaceCount(); i++) {
            this.faceData.setFaceID(i, faceData.getFaceID(i));
            this.faceData.setFaceRect(i, faceData.getFaceRectPercent(i));
            this.faceData.setFaceLandmark2D(faceData.getFaceLandmarkPercentWithPoint(i, 2), i);
            if (faceData.getGender(i) == FaceData.MTGenderEnum.FEMALE) {
                this.faceData.setGender(i, MTRtEffectFaceData.RtEffectGender.FEMALE);
            } else if (faceData.getGender(i) == FaceData.MTGenderEnum.MALE) {
                this.faceData.setGender(i, MTRtEffectFaceData.RtEffectGender.MALE);
            } else {
                this.faceData.setGender(i, MTRtEffectFaceData.RtEffectGender.UNDEFINE_GENDER);
            }
            // An age of 0 is not passed on to the render data.
            if (faceData.getAge(i) != 0) {
                this.faceData.setAge(i, faceData.getAge(i));
            }
            if (faceData.getRace(i) == FaceData.MTRaceEnum.YELLOW_SKIN_RACE) {
                this.faceData.setRace(i, MTRtEffectFaceData.RtEffectRace.YELLOW_SKIN_RACE);
            } else if (faceData.getRace(i) == FaceData.MTRaceEnum.BLACK_SKIN_RACE) {
                this.faceData.setRace(i, MTRtEffectFaceData.RtEffectRace.BLACK_SKIN_RACE);
            } else if (faceData.getRace(i) == FaceData.MTRaceEnum.WHITE_SKIN_RACE) {
                this.faceData.setRace(i, MTRtEffectFaceData.RtEffectRace.WHITE_SKIN_RACE);
            } else {
                this.faceData.setRace(i, MTRtEffectFaceData.RtEffectRace.UNDEFINE_SKIN_RACE);
            }
        }

        if (beautyRender != null) {
            beautyRender.setFaceData(this.faceData);
        }
        if (filterRender != null) {
            filterRender.setFaceData(this.faceData);
        }
    }

    /**
     * Only the filter render reads real-time blur, where it sets defocusDegree. With no filter
     * render, only the stored value changes.
     */
    public void setRealTimeBlur(float value) {
        setEffectValue(RtEffectTypeEnum.RT_EFFECT_REAL_TIME_BLUR, value);
    }

    /**
     * Applies one strength to whichever render reads that type, then stores it. Beauty types set
     * their alpha and switch on the beauty parameter block, and the switch turns on only above
     * 0.001. So 0.0005 stores alpha 0.0005 with the effect off. Filter alpha and real-time blur go
     * to the filter config. A type that a render does not handle, such as RT_EFFECT_NONE, changes
     * nothing there. RT_EFFECT_NUM has no slot in effectValues, so the final store is out of range
     * for it.
     */
    public void setEffectValue(RtEffectTypeEnum type, float value) {
        if (beautyRender != null) {
            switch (type) {
                case RT_EFFECT_BEAUTY:
                    MTRtEffectRender.AnattaParameter beautyParameter = beautyRender.getAnattaParameter();
                    // Only the blur alpha is clamped: a value of 1.4 sends 1.0 to the render while
                    // effectValues keeps 1.4.
                    beautyParameter.blurAlpha = Math.min(value, 1.0f);
                    if (value > 0.001f) {
                        beautyParameter.blurSwitch = true;
                        beautyRender.flushAnattaParameter();
                    } else {
                        beautyParameter.blurSwitch = false;
                        beautyRender.flushAnattaParameter();
                    }
                    break;
                case RT_EFFECT_BRIGHT_EYE:
                    MTRtEffectRender.AnattaParameter parameter = beautyRender.getAnattaParameter();
                    parameter.brightEyeAlpha = value;
                    if (value > 0.001f) {
                        parameter.brightEyeSwitch = true;
                        beautyRender.flushAnattaParameter();
                    } else {
                        parameter.brightEyeSwitch = false;
                        beautyRender.flushAnattaParameter();
                    }
                    break;
                case RT_EFFECT_WHITE_TEETH:
                    MTRtEffectRender.AnattaParameter whiteTeethParameter = beautyRender.getAnattaParameter();
                    whiteTeethParameter.whiteTeethAlpha = value;
                    if (value > 0.001f) {
                        whiteTeethParameter.whiteTeethSwitch = true;
                        beautyRender.flushAnattaParameter();
                    } else {
                        whiteTeethParameter.whiteTeethSwitch = false;
                        beautyRender.flushAnattaParameter();
                    }
                    break;
                case RT_EFFECT_REMOVE_POUCH:
                    MTRtEffectRender.AnattaParameter removePouchParameter = beautyRender.getAnattaParameter();
                    removePouchParameter.removePouchAlpha = value;
                    if (value > 0.001f) {
                        removePouchParameter.removePouchSwitch = true;
                        beautyRender.flushAnattaParameter();
                    } else {
                        removePouchParameter.removePouchSwitch = false;
                        beautyRender.flushAnattaParameter();
                    }
                    break;
                case RT_EFFECT_HIGH_LIGHT:
                    MTRtEffectRender.AnattaParameter highLightParameter = beautyRender.getAnattaParameter();
                    highLightParameter.shadowLightAlpha = value;
                    if (value > 0.001f) {
                        highLightParameter.shadowLightSwitch = true;
                        beautyRender.flushAnattaParameter();
                    } else {
                        highLightParameter.shadowLightSwitch = false;
                        beautyRender.flushAnattaParameter();
                    }
                    break;
                case RT_EFFECT_SHARPEN:
                    MTRtEffectRender.AnattaParameter sharpenParameter = beautyRender.getAnattaParameter();
                    sharpenParameter.sharpenAlpha = value;
                    if (value > 0.001f) {
                        sharpenParameter.sharpenSwitch = true;
                        beautyRender.flushAnattaParameter();
                    } else {
                        sharpenParameter.sharpenSwitch = false;
                        beautyRender.flushAnattaParameter();
                    }
                    break;
                case RT_EFFECT_TONES:
                    MTRtEffectRender.AnattaParameter tonesParameter = beautyRender.getAnattaParameter();
                    tonesParameter.faceColorAlpha = value;
                    if (value > 0.001f) {
                        tonesParameter.faceColorSwitch = true;
                        beautyRender.flushAnattaParameter();
                    } else {
                        tonesParameter.faceColorSwitch = false;
                        beautyRender.flushAnattaParameter();
                    }
                    break;
            }
        }
        if (filterRender != null) {
            switch (type) {
                case RT_EFFECT_FILTER:
                    filterRender.getRtEffectConfig().filterAlpha = value;
                    filterRender.flushRtEffectConfig();
                    break;
                case RT_EFFECT_REAL_TIME_BLUR:
                    filterRender.getRtEffectConfig().defocusDegree = value;
                    filterRender.flushRtEffectConfig();
                    break;
            }
        }
        // The value is stored even when no render handled the type.
        effectValues[type.ordinal()] = value;
    }

    /**
     * This toggle and the dark-corner one affect only the filter render. Unlike strengths, they
     * are not kept in effectValues, so applyDefaultEffectValues never replays them.
     */
    public void setBlurAlongEnabled(boolean bAlong) {
        if (filterRender != null) {
            filterRender.getRtEffectConfig().bBlurAlongEnable = bAlong;
            filterRender.flushRtEffectConfig();
        }
    }

    public void setDarkCornerEnabled(boolean bDarkCorner) {
        if (filterRender != null) {
            filterRender.getRtEffectConfig().bDarkCornerEnable = bDarkCorner;
            filterRender.flushRtEffectConfig();
        }
    }

    /**
     * Filter strength is stored but, unlike the beauty strengths, is not replayed after a config
     * reload.
     */
    public void setFilterAlpha(float value) {
        setEffectValue(RtEffectTypeEnum.RT_EFFECT_FILTER, value);
    }

    /**
     * Maps 0 to 3 to the video, last, capture and isolate frame types, and writes the result into
     * both renders' configs. Any other index, including a negative one, falls back to the video
     * frame type.
     */
    public void setFrameType(int index) {
        MTRtEffectRender.MLabRtEffectFrameType frameType = MTRtEffectRender.MLabRtEffectFrameType.MLabRtEffectFrameType_VideoFrame;
        switch (index) {
            case 0: {
                frameType = MTRtEffectRender.MLabRtEffectFrameType.MLabRtEffectFrameType_VideoFrame;
                break;
            }
            case 1: {
                frameType = MTRtEffectRender.MLabRtEffectFrameType.MLabRtEffectFrameType_LastFrame;
                break;
            }
            case 2: {
                frameType = MTRtEffectRender.MLabRtEffectFrameType.MLabRtEffectFrameType_CaptureFrame;
                break;
            }
            case 3: {
                frameType = MTRtEffectRender.MLabRtEffectFrameType.MLabRtEffectFrameType_IsolateFrame;
                break;
            }
        }
        if (beautyRender != null) {
            beautyRender.getRtEffectConfig().frameType = frameType;
            beautyRender.flushRtEffectConfig();
        }
        if (filterRender != null) {
            filterRender.getRtEffectConfig().frameType = frameType;
            filterRender.flushRtEffectConfig();
        }
    }

    /**
     * Under the lock, clears initialized so that updateFilter returns early until the next start,
     * and drops both cached paths so that start reloads every config. Each render has its listener
     * detached before release; for the beauty render this follows a setNevusMaskTexture call with
     * all zeros.
     */
    public void release() {
        synchronized (this) {
            initialized = false;
            filterPath = null;
            beautyPath = null;
            if (beautyRender != null) {
                beautyRender.setNevusMaskTexture(0, 0, 0);
                beautyRender.setRtEffectListener(null);
                beautyRender.release();
            }
            if (filterRender != null) {
                filterRender.setRtEffectListener(null);
                filterRender.release();
            }
            renderCallback = null;
        }
    }

    /**
     * Returns null when the constructor was not asked for this render; the same holds for
     * getFilterRender.
     */
    public MTRtEffectRender getBeautyRender() {
        return beautyRender;
    }

    public MTRtEffectRender getFilterRender() {
        return filterRender;
    }

    /**
     * Receives events from both renders' listeners and is installed through setRenderCallback. The
     * listeners read the field on each event, so swapping or clearing it takes effect on the next
     * one.
     */
    public interface RenderCallback {
        void onBeautyConfigLoaded(boolean isSuccess, String configLocation);
        void onFilterConfigLoaded(boolean isSuccess, String configLocation);

        // forwarded from the beauty render's MTRtEffectListener
        boolean onFace2DReconstruct(final int faceCount, int faceID, long timestamp, int orientation, int isFlippedFrame, float confidence);
        boolean onFace3DReconstruct(int faceCount, int faceID, int width, int height, long timestamp, boolean needUpdateVbo, boolean needUpdateTexture);
    }

    public void setRenderCallback(RenderCallback callback) {
        renderCallback = callback;
    }

    public boolean hasRenderCallback(){
        return renderCallback != null;
    }

    /**
     * Ordinals index effectValues; RT_EFFECT_NUM counts the constants before it and is not itself
     * an effect.
     */
    public enum RtEffectTypeEnum {
        RT_EFFECT_NONE,
        RT_EFFECT_BEAUTY,
        RT_EFFECT_BRIGHT_EYE,
        RT_EFFECT_WHITE_TEETH,
        RT_EFFECT_REMOVE_POUCH,
        RT_EFFECT_REAL_TIME_BLUR,
        RT_EFFECT_HIGH_LIGHT,
        RT_EFFECT_SHARPEN,
        RT_EFFECT_TONES,
        RT_EFFECT_FILTER,
        RT_EFFECT_NUM,
    }

    /**
     * Selects which default beauty plist getFinalBeautyPath returns.
     */
    public enum MBCSelfieModelEnum {
        MBC_SELFIE_MODEL_NORMAL,
        MBC_ALBUM_MODEL_NORMAL,
    }

    public enum FilterTypeEnum {
        MTFilterControl_FilterType_Origin,
        MTFilterControl_FilterType_Other,
        MTFilterControl_FilterType_O2Cam,
        MTFilterControl_FilterType_MYXJ,
        MTFilterControl_FilterType_COCO,

    }

    public enum MBCARPreviewTypeEnum {
        MBCAR_PREVIEW_TYPE_UNSPECIFIED,
        MBCAR_PREVIEW_TYPE_1_V_1,
        MBCAR_PREVIEW_TYPE_4_V_3,
        MBCAR_PREVIEW_TYPE_16_V_9,
        MBCAR_PREVIEW_TYPE_FULL
    }
}
