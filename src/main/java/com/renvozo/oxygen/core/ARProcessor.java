/*
 * Wraps an AR effect filter and a beauty/filter render controller behind one object that runs them
 * in sequence over camera frames on the GL thread. Most setters record their value in a field and
 * forward it only when GL resources are ready. initGlResource creates and starts the renderers and
 * then replays the recorded state, so settings made before GL setup are kept, and
 * releaseGlResource clears the ready flag before tearing the renderers down. renderFrame chains
 * the stages by swapping source and destination framebuffer/texture pairs after each stage, so
 * each stage reads the previous stage's output.
 */
package com.renvozo.oxygen.core;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.MTRtEffectConfigJNI;
import com.renvozo.core.MTRtEffectRender;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelGlobalInterfaceJNI;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelPlistDataInterfaceJNI;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.time.TimeFormatUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ARProcessor implements MBCARKernelFilter.FilterListener {

    /**
     * Set to true at the end of initGlResource and back to false at the start of
     * releaseGlResource; read without the lock by every ready-gated method.
     */
    private final AtomicBoolean glReady = new AtomicBoolean();
    private ProcessorConfig config;
    /**
     * Serializes initGlResource and releaseGlResource so native init, renderer start and teardown
     * never interleave.
     */
    private final Object glLock = new Object();
    private GlResources glResources;
    private MBCARKernelFilter arFilter;
    private MTFilterControl filterControl;
    /**
     * During renderFrame these four hold, in order, the source framebuffer, destination
     * framebuffer, source texture and destination texture, not coordinates or sizes;
     * swapTextureCoords swaps them as pairs.
     */
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private boolean enableMode;
    private MTFilterControl.MBCSelfieModelEnum selfieModel = MTFilterControl.MBCSelfieModelEnum.MBC_SELFIE_MODEL_NORMAL;
    private MTFilterControl.MBCARPreviewTypeEnum previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_UNSPECIFIED;
    private String faceConfig;
    private String arConfig;
    private String filterConfigPath;
    private float filterAlpha;
    private float focusAlpha;
    private boolean supportDarkCorner;
    private boolean supportBlurAlong;
    /**
     * True only between a camera or ratio change and the next applyArConfig that reaches the AR
     * filter, which passes it to setPreviewConfig and then clears it.
     */
    private boolean configPending;
    private boolean frontCamera;
    private ResultListener listener;
    private MTRtEffectRender.MTFilterScaleType scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_NO;
    /**
     * A private copy of the last makeup configs, replayed to the AR filter in initGlResource; null
     * means none were applied or they were cleared.
     */
    private ConcurrentHashMap<String, String> makeupConfigs;
    /**
     * Values from setFilterParam keyed by face part type; replayed in initGlResource, but only
     * when an AR config is set.
     */
    private ConcurrentHashMap<Integer, Float> faceLiftValues = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Float> faceLiftValueLog = new ConcurrentHashMap<>(); //保存所有的美颜参数，用于initGlResource时恢复

    private boolean replaceMakeupInAr;

    private int renderSort = 0; //0:美颜--->滤镜--->ar贴纸 1:美颜--->ar贴纸--->滤镜

    private boolean useRenderSort = true;

    /**
     * Only stores arguments; no renderer is created until initFilters or initGlResource runs.
     */
    public ARProcessor(ResultListener listener, ProcessorConfig config, boolean enableMode) {
        this.config = config;
        this.enableMode = enableMode;
        this.listener = listener;
    }

    /**
     * Maps a ratio choice onto both the AR preview type and the filter scale type; null returns at
     * once, and a ratio not listed below leaves both fields as they were.
     */
    private void setPreviewRatio(ConfirmPreviewRatioUtil.PreviewRatioTypeEnum previewType) {
        if (previewType == null) {
            return;
        }
        log(">>>setPreviewType=" + previewType);
        if (previewType == ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_1_1) {
            this.previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_1_V_1;
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_1_1;
        } else if (previewType == ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_4_3) {
            this.previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_4_3;
        } else if (previewType == ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_16_9) {
            this.previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_16_V_9;
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_16_9;
        } else if (previewType == ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_FULLSCREEN) {
            this.previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_FULL;
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_FullScreen;
        }
    }

    /**
     * Logging happens only when AppEnvironment reports a test configuration, so these calls are
     * silent in other builds.
     */
    private void log(String message) {
        if (AppEnvironment.isTestConfigFound()) {
            Debug.w("ARProcessor", message);
        }
    }

    // 渲染结果落在目标纹理上时交换源/目标，使下一步以该结果为输入
    private void swapTextureCoords(int textureId) {
        // Swaps when the stage returned the current destination texture or 0. Example: with source
        // texture 10 in framebuffer 5 and destination texture 11 in framebuffer 6, a stage
        // returning 11 leaves source 11 in framebuffer 6 and destination 10 in framebuffer 5, so
        // the next stage reads 11 and writes into 10.
        if ((textureId == frameHeight || textureId == 0)) {
            final int tW = frameWidth;
            frameWidth = frameHeight;
            frameHeight = tW;
            final int tX = frameX;
            frameX = frameY;
            frameY = tX;
        }
    }

    /**
     * Runs beauty, then filter and AR in the order set by renderSort, ping-ponging between the two
     * framebuffer/texture pairs, and returns the texture holding the final image; if no stage
     * exists the textureId argument is returned unchanged.
     */
    public int renderFrame(int srcFrameBuffer, int dstFrameBuffer, int textureId, int dstTexture, int width, int height) {
        // The incoming ids are stored in the frame fields so that swapTextureCoords can flip them
        // between stages; every renderer call passes (source fb, source texture, destination fb,
        // destination texture).
        frameX = srcFrameBuffer;
        frameY = dstFrameBuffer;
        frameWidth = textureId;
        frameHeight = dstTexture;
        if (filterControl != null) {
            if (filterControl.getBeautyRender() != null) {
                // The beauty stage always runs first when present, whatever renderSort holds.
                textureId = filterControl.getBeautyRender().renderToTexture(frameX, frameWidth, frameY, frameHeight, width, height);
                swapTextureCoords(textureId);
            }
        }
        // Only the value 1 puts the AR stage before the filter stage; 0 and any other value run
        // the filter first.
        if (renderSort == 1) {
            if (arFilter != null) {
                textureId = arFilter.renderFrame(frameX, frameWidth, frameY, frameHeight, width, height);
                swapTextureCoords(textureId);
            }
            if (filterControl != null) {
                if (filterControl.getFilterRender() != null) {
                    textureId = filterControl.getFilterRender().renderToTexture(frameX, frameWidth, frameY, frameHeight, width, height);
                    swapTextureCoords(textureId);
                }
            }
        } else {
            if (filterControl != null) {
                if (filterControl.getFilterRender() != null) {
                    textureId = filterControl.getFilterRender().renderToTexture(frameX, frameWidth, frameY, frameHeight, width, height);
                    swapTextureCoords(textureId);
                }
            }
            if (arFilter != null) {
                textureId = arFilter.renderFrame(frameX, frameWidth, frameY, frameHeight, width, height);
                swapTextureCoords(textureId);
            }
        }
        // After the last stage this is the texture that stage reported, which may be either of the
        // two input textures.
        return textureId;
    }

    /**
     * Chooses which renderers exist: with no config both are created, otherwise each is created or
     * taken from the config only when its flag allows. Running again replaces the current
     * references.
     */
    public void initFilters() {
        if (config == null) {
            arFilter = new MBCARKernelFilter(BaseApplication.getApplication());
            // With no config, the control is built with both of its flags set to true.
            filterControl = new MTFilterControl(ArContext.get(), true, true);
        } else {
            if (config.isArFilterEnabled()) {
                arFilter = config.getArFilter() == null ? new MBCARKernelFilter(BaseApplication.getApplication()) : config.getArFilter();
            }
            // The control is needed when either filtering or blur is enabled; the constructor
            // takes the blur flag before the filter flag.
            if (config.isFilterControlEnabled() || config.isBlurEnabled()) {
                if (config.getFilterControl() == null) {
                    filterControl = new MTFilterControl(ArContext.get(), config.isBlurEnabled(), config.isFilterControlEnabled());
                } else {
                    filterControl = config.getFilterControl();
                }
            }
        }
        // Sound follows enableMode, and this object is registered as the listener so plist key and
        // apply-finished callbacks arrive here.
        if (arFilter != null) {
            arFilter.setSoundEnabled(enableMode);
            arFilter.setListener(this, null);
        }
    }

    /**
     * The value is kept even when GL is not ready, so applyFilter and initGlResource can push it
     * later.
     */
    public void setFilterAlpha(float alpha) {
        log(">>>setFilterAlpha=" + alpha);
        filterAlpha = alpha;
        if (!isGlReady()) {
            return;
        }
        if (filterControl != null) {
            filterControl.setFilterAlpha(alpha);
        }
    }

    /**
     * Touch events are dropped, not queued, while GL is not ready or the AR kernel is absent.
     */
    public void touchBegin(float x, float y, int eventId) {
        if (isGlReady()) {
            if (arFilter != null) {
                if (arFilter.getKernel() != null) {
                    arFilter.getKernel().onTouchBegin(x, y, eventId);
                }
            }
        }
    }

    public void setRenderSort(int sort) {
        log(">>>setRenderSort = " + sort);
        renderSort = sort;
    }

    /**
     * Records the value before forwarding and is not gated on GL readiness, so the recorded map is
     * replayed after the next GL init.
     */
    public void setFilterParam(int type, float param) {
        faceLiftValues.put(type, param);
        if (arFilter != null) {
            arFilter.setFacePartValue(type, param);
        }
    }

    /**
     * Ready-gated and not stored, so a size set before initGlResource is lost and has to be sent
     * again.
     */
    public void setViewSize2(int width, int height) {
        if (!isGlReady()) {
            return;
        }
        if (arFilter != null) {
            if (arFilter.getKernel() != null) {
                arFilter.getKernel().setViewSize(width, height);
            }
        }
    }

    /**
     * Every index reaches the AR filter's segment mask; index 0 also goes to the beauty and filter
     * renders as the body texture, and index 3 only updates the beauty render's mask texture.
     */
    public void setBodyTexture2(int index, int textureId, int width, int height) {
        if (arFilter != null) {
            arFilter.setSegmentMask(index, textureId, width, height);
        }
        if (index == 0 && filterControl != null) {
            if (filterControl.getBeautyRender() != null) {
                filterControl.getBeautyRender().setBodyTexture(textureId, width, height);
            }
            if (filterControl.getFilterRender() != null) {
                filterControl.getFilterRender().setBodyTexture(textureId, width, height);
            }
        } else if (index == 3) {
            if (filterControl != null) {
                if (filterControl.getBeautyRender() != null) {
                    // skinMaskTexture is written into the mask object and then flushed, so the new
                    // mask takes effect through the flush call.
                    filterControl.getBeautyRender().getRtEffectMaskTexture().skinMaskTexture = textureId;
                    filterControl.getBeautyRender().flushRtEffectMaskTexture();
                }
            }
        }
    }

    public void setBodyData(int index, float[] landmarks, float[] tinans, int channelID) {
        if (arFilter != null) {
            arFilter.setBodyData(index, landmarks, tinans, channelID);
        }
    }

    /**
     * Both the GL-not-ready case and null face data return before any renderer sees the data.
     */
    public void setFaceData(FaceData faceData) {
        if (!isGlReady() || faceData == null) {
            return;
        }
        if (arFilter != null) {
            arFilter.setFaceData(faceData);
        }
        if (filterControl != null) {
            filterControl.setFaceData(faceData);
        }
    }

    @Override
    public void onPlistStringKeysReady(ARKernelPlistDataInterfaceJNI plistDataInterfaceJNI, ArrayList<String> arrayList) {
        // Null or empty key lists and a missing AR filter are ignored.
        if (arrayList != null && arrayList.size() > 0 && arFilter != null) {
            // A list whose only key is EMPTY_BASE is skipped outright; in longer lists that key is
            // skipped one entry at a time below.
            if (arrayList.size() == 1 && "EMPTY_BASE".equals(arrayList.get(0))) {
                return;
            }
            for (String key : arrayList) {
                if (!TextUtils.isEmpty(key)) {
                    if ("EMPTY_BASE".equals(key)) {
                        continue;
                    }
                    // Each key is formatted through TimeFormatUtils.format2, and the pair is sent
                    // only when the formatted result is non-empty.
                    String formatKey = TimeFormatUtils.format2(key);
                    if (!TextUtils.isEmpty(formatKey)) {
                        arFilter.setStringParam(plistDataInterfaceJNI, key, formatKey);
                    }
                }
            }
        }
    }

    /**
     * The ratio is stored before the readiness check, so initGlResource uses it; when ready, the
     * AR config and filter are reapplied so both pick up the new preview and scale types.
     */
    public void applyPreviewRatio(ConfirmPreviewRatioUtil.PreviewRatioTypeEnum previewRatioType) {
        setPreviewRatio(previewRatioType);
        if (!isGlReady()) {
            return;
        }
        if (arConfig != null) {
            // Forces setPreviewConfig to receive a true pending flag on this reapply.
            configPending = true;
            applyArConfig(arConfig);
        }
        if (filterConfigPath != null) {
            applyFilter(filterConfigPath, filterAlpha, focusAlpha);
        }
    }

    public void setSelfieModel(MTFilterControl.MBCSelfieModelEnum model) {
        log(">>>setFilterSelfieModel model=" + model);
        selfieModel = model;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the path first so initGlResource can replay it, then forwards it with the current
     * camera side, preview type and pending flag.
     */
    public void applyArConfig(String configPath) {
        log(">>>applyARConfig=" + configPath + " isGLInitReady=" + isGlReady());
        arConfig = configPath;
        if (!isGlReady()) {
            return;
        }
        if (arFilter != null) {
            arFilter.setPreviewConfig(configPath, frontCamera, previewType, configPending);
            // Cleared only after a call that reached the AR filter; with no AR filter it stays set
            // for a later call.
            configPending = false;
        }
    }

    /**
     * Not ready-gated and not recorded, so values sent before GL setup are not replayed.
     */
    public void setFilterValue(@NonNull String key, float value) {
        if (arFilter != null) {
            arFilter.setParamValue(key, value);
        }
    }

    /**
     * All three values are stored before the readiness check. When ready, the filter is reloaded
     * with the current camera side, scale type and selfie model, and then both alphas are pushed
     * through their own setters.
     */
    public void applyFilter(String configPath, float filterAlpha, float focusAlpha) {
        log(">>>applyFilter configPath=" + configPath + " filterAlpha=" + filterAlpha + " focusAlpha=" + focusAlpha);
        filterConfigPath = configPath;
        this.filterAlpha = filterAlpha;
        this.focusAlpha = focusAlpha;
        if (!isGlReady()) {
            return;
        }
        if (filterControl != null) {
            filterControl.updateFilter(configPath, frontCamera, scaleType, selfieModel, true);
        }
        setFilterAlpha(filterAlpha);
        setFocusAlpha(focusAlpha);
    }

    /**
     * The same buffer goes to the filter render, the beauty render and the AR body mask.
     */
    public void setBodySegmentData(ByteBuffer data, int width, int height, int length, int channelID) {
        if (filterControl != null) {
            if (filterControl.getFilterRender() != null) {
                filterControl.getFilterRender().setBodySegmentDataWithBytebuffer(data, width, height, length, channelID);
            }
            if (filterControl.getBeautyRender() != null) {
                filterControl.getBeautyRender().setBodySegmentDataWithBytebuffer(data, width, height, length, channelID);
            }
        }
        if (arFilter != null) {
            arFilter.setBodyMask(data, width, height, length, channelID);
        }
    }

    /**
     * The AR filter receives the crop rect; the beauty and filter renders receive the buffer with
     * offset 0 and no rect.
     */
    public void setImageBuffer(ByteBuffer buffer, int length, int width, int height, int orientation, int horizontalRatio, Rect rect) {
        if (arFilter != null) {
            arFilter.setPreviewGrayBuffer(buffer, width, height, orientation, horizontalRatio, rect);
        }
        if (filterControl != null) {
            if (filterControl.getBeautyRender() != null) {
                filterControl.getBeautyRender().setImageWithByteBuffer(buffer, 0, width, height, orientation, horizontalRatio);
            }
            if (filterControl.getFilterRender() != null) {
                filterControl.getFilterRender().setImageWithByteBuffer(buffer, 0, width, height, orientation, horizontalRatio);
            }
        }
    }

    /**
     * Config keys are logged only when a test configuration is found. The map is copied into
     * makeupConfigs so initGlResource can replay it, while the AR filter receives the caller's map
     * directly.
     */
    public void applyMakeupConfig(Map<String, String> configs, boolean isNeedReplaceMakeupInAR) {
        if (configs != null && AppEnvironment.isTestConfigFound()) {
            for (Map.Entry<String, String> entry : configs.entrySet()) {
                log(">>>applyMakeupSubitemsConfig key=" + entry.getKey() + " path=" + entry.getValue() + " isNeedReplaceMakeupInAR=" + isNeedReplaceMakeupInAR);
            }
        }
        // A null map clears the stored configs, so nothing is replayed on the next init.
        if (configs == null) {
            makeupConfigs = null;
        } else {
            if (makeupConfigs == null) {
                makeupConfigs = new ConcurrentHashMap<>();
            } else {
                makeupConfigs.clear();
            }
            makeupConfigs.putAll(configs);
        }
        replaceMakeupInAr = isNeedReplaceMakeupInAR;
        if (arFilter != null) {
            // Not gated on GL readiness; the stored copy is also sent again after initGlResource.
            arFilter.setMakeupConfigs(configs, isNeedReplaceMakeupInAR);
        }
    }

    /**
     * Sends configs with an explicit preview type, ignoring the stored one; nothing is recorded,
     * so a call made before GL setup has no effect.
     */
    public void applyMakeupWithPreview(Map<String, String> configs, boolean isNeedReplaceMakeupInAR, MTFilterControl.MBCARPreviewTypeEnum previewType) {
        if (!isGlReady()) {
            return;
        }
        if (arFilter != null) {
            arFilter.setConfigs(configs, isNeedReplaceMakeupInAR, previewType);
        }
    }

    /**
     * When ready, a camera switch reapplies both the AR config, marked pending, and the filter so
     * they follow the new camera side.
     */
    public void setFrontCamera(boolean isFrontCamera) {
        log(">>>setIsFrontCamera=" + isFrontCamera);
        frontCamera = isFrontCamera;
        if (!isGlReady()) {
            return;
        }
        if (arConfig != null) {
            configPending = true;
            applyArConfig(arConfig);
        }
        if (filterConfigPath != null) {
            applyFilter(filterConfigPath, filterAlpha, focusAlpha);
        }
    }

    /**
     * Only updates state; nothing is reapplied, so the caller needs a later apply or init for the
     * change to take effect.
     */
    public void setFrontCameraAndRatio(boolean isFrontCamera, ConfirmPreviewRatioUtil.PreviewRatioTypeEnum previewRatioType) {
        frontCamera = isFrontCamera;
        setPreviewRatio(previewRatioType);
    }

    /**
     * Relays the AR filter's apply-finished callback; the listener gets the sticker-empty flag
     * first and the sound flag second.
     */
    @Override
    public void onApplyFinished(boolean isStickerEmpty, boolean isArEffectTypeWithSound) {
        if (listener != null) {
            listener.onStateChanged(isStickerEmpty, isArEffectTypeWithSound);
        }
    }

    /**
     * Null data is ignored; the AR filter gets the crop rect, the two renders get offset 0.
     */
    public void setImagePixels(byte[] data, int length, int width, int height, int orientation, int horizontalRatio, Rect rect) {
        if (data == null) {
            return;
        }
        if (arFilter != null) {
            arFilter.setPreviewGrayData(data, width, height, orientation, horizontalRatio, rect);
        }
        if (filterControl != null) {
            if (filterControl.getFilterRender() != null) {
                filterControl.getFilterRender().setImagePixelsData(data, 0, width, height, orientation, horizontalRatio);
            }
            if (filterControl.getBeautyRender() != null) {
                filterControl.getBeautyRender().setImagePixelsData(data, 0, width, height, orientation, horizontalRatio);
            }
        }
    }

    /**
     * The params array is forwarded as the gyro quaternion to the AR filter.
     */
    public void setFloatParams(float[] params) {
        if (arFilter != null) {
            arFilter.setGyroQuaternion(params);
        }
    }

    /**
     * Recorded for replay; when ready the value drives the control's real-time blur.
     */
    public void setFocusAlpha(float alpha) {
        log(">>>setFocusAlpha=" + alpha);
        focusAlpha = alpha;
        if (!isGlReady()) {
            return;
        }
        if (filterControl != null) {
            filterControl.setRealTimeBlur(alpha);
        }
    }

    /**
     * Dropped while GL is not ready.
     */
    public void touchMove(float x, float y, int eventId) {
        if (!isGlReady()) {
            return;
        }
        if (arFilter != null) {
            if (arFilter.getKernel() != null) {
                arFilter.getKernel().onTouchMove(x, y, eventId);
            }
        }
    }

    /**
     * Forwarded to all three renderers that exist, with no readiness check.
     */
    public void setDeviceOrientation2(int orientation) {
        if (arFilter != null) {
            arFilter.setDeviceOrientation(orientation);
        }
        if (filterControl != null) {
            if (filterControl.getBeautyRender() != null) {
                filterControl.getBeautyRender().setDeviceOrientation(orientation);
            }
            if (filterControl.getFilterRender() != null) {
                filterControl.getFilterRender().setDeviceOrientation(orientation);
            }
        }
    }

    /**
     * Same call as setSecondaryFilterValue(int, float) and, unlike setFilterParam, nothing is
     * recorded.
     */
    public void setFaceLiftValue(int index, float value) {
        if (arFilter != null) {
            arFilter.setBaseFacePartValue(index, value);
        }
    }

    /**
     * Ready-gated and not stored, so it has to be called after initGlResource.
     */
    public void setPreviewResolution2(int width, int height) {
        if (!isGlReady()) {
            return;
        }
        if (arFilter != null) {
            if (arFilter.getKernel() != null) {
                arFilter.getKernel().setPreviewResolution(width, height);
            }
        }
    }

    /**
     * Ready-gated and not stored; the six values go to the AR kernel unchanged.
     */
    public void setValidRect2(int left, int top, int right, int bottom, int capture_sizeWidth, int capture_sizeHeight) {
        if (!isGlReady()) {
            return;
        }
        if (arFilter != null) {
            if (arFilter.getKernel() != null) {
                arFilter.getKernel().setValidRect(left, top, right, bottom, capture_sizeWidth, capture_sizeHeight);
            }
        }
    }

    /**
     * Stored before the readiness check; initGlResource reapplies it first among the replayed
     * configs.
     */
    public void applyFaceConfig(String configPath) {
        log(">>>applyFaceConfig=" + configPath);
        faceConfig = configPath;
        if (!isGlReady()) {
            return;
        }
        if (arFilter != null) {
            arFilter.setFaceliftConfig(configPath);
        }
    }

    /**
     * Sets a base parameter by name on the AR filter, without recording or readiness check.
     */
    public void setSecondaryFilterValue(@NonNull String key, float value) {
        if (arFilter != null) {
            arFilter.setBaseParamValue(key, value);
        }
    }

    /**
     * The makeup part's value by its part code (FacePartNames.getPartCode).
     */
    public void setFilterValue(int key, float value) {
        if (arFilter != null) {
            arFilter.setFacePartValue(key, value);
        }
    }

    /**
     * Forwards to the AR filter's base face part value; not recorded.
     */
    public void setSecondaryFilterValue(int key, float value) {
        if (arFilter != null) {
            arFilter.setBaseFacePartValue(key, value);
        }
    }

    /**
     * Recorded and reapplied by initGlResource only when a filter config path is set.
     */
    public void setSupportDarkCorner(boolean isSupport) {
        log(">>>setSupportDarkCorner=" + isSupport);
        supportDarkCorner = isSupport;
        if (!isGlReady()) {
            return;
        }
        if (filterControl != null) {
            filterControl.setDarkCornerEnabled(isSupport);
        }
    }

    /**
     * Lock-free read, so it may briefly disagree with a concurrent init or release.
     */
    public boolean isGlReady() {
        return glReady.get();
    }

    /**
     * Must run on the GL thread with a current context before rendering. Native setup, renderer
     * creation and start happen under the lock, then stored state is replayed in a fixed order:
     * face config, AR config with both face value maps, filter with dark corner and blur, then
     * makeup configs.
     */
    public void initGlResource() {
        long startTime = System.currentTimeMillis();
        log(">>>initGLResource " + startTime);
        // The application context is handed to the native kernel interface, then both native cores
        // are initialised before any renderer is started.
        synchronized (glLock) {
            ARKernelGlobalInterfaceJNI.setContext(BaseApplication.getApplication().getBaseContext());
            MBCCoreConfigJni.ndkInit(BaseApplication.getApplication());
            MTRtEffectConfigJNI.ndkInit(BaseApplication.getApplication());
            // If either reference is null, initFilters runs and reassigns both from the config or
            // from new instances.
            if (arFilter == null || filterControl == null) {
                initFilters();
            }
            if (filterControl != null) {
                filterControl.start(selfieModel);
            }
            if (arFilter != null) {
                arFilter.start();
                arFilter.setMusicMuted(false);
            }
            // A no-op callback is installed only when the control has none, so an existing
            // callback is kept.
            if (filterControl != null && !filterControl.hasRenderCallback()) {
                filterControl.setRenderCallback(emptyFilterListener);
            }
            glResources = new GlResources();
            // Set inside the lock after start, so the replay calls below pass their readiness
            // checks.
            glReady.set(true);
        }
        // Replay runs outside the lock and goes through the public setters, which store the same
        // values again.
        if (faceConfig != null) {
            applyFaceConfig(faceConfig);
        }
        // The timer reset flag is set before the config is reapplied. Both face value maps are
        // replayed only inside this branch, so without an AR config they are kept but not sent.
        if (arConfig != null) {
            if (arFilter != null) {
                arFilter.setNeedsTimerReset(true);
            }
            applyArConfig(arConfig);
            for (Map.Entry<Integer, Float> entry : faceLiftValues.entrySet()) {
                setFilterParam(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<Integer, Float> entry : faceLiftValueLog.entrySet()) {
                setFaceLiftParam(entry.getKey(), entry.getValue());
            }
        }
        // Dark corner and blur-along are replayed only when a filter path is set, after
        // applyFilter has reloaded the filter.
        if (filterConfigPath != null) {
            applyFilter(filterConfigPath, filterAlpha, focusAlpha);
            setSupportDarkCorner(supportDarkCorner);
            setSupportBlurAlong(supportBlurAlong);
        }
        // Replays the stored copy, not the caller's original map.
        if (makeupConfigs != null && arFilter != null) {
            arFilter.setMakeupConfigs(makeupConfigs, replaceMakeupInAr);
        }
        log(">>>initGLResource complete " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Sets the AR parameter named Filter; not recorded and not ready-gated.
     */
    public void setFilterIntensity(float value) {
        if (arFilter != null) {
            arFilter.setParamValue("Filter", value);
        }
    }

    /**
     * Dropped while GL is not ready.
     */
    public void touchEnd(float x, float y, int eventId) {
        if (!isGlReady()) {
            return;
        }
        if (arFilter != null) {
            if (arFilter.getKernel() != null) {
                arFilter.getKernel().onTouchEnd(x, y, eventId);
            }
        }
    }

    /**
     * Not ready-gated; the AR filter switches to image capture for any non-zero type, and only 0
     * turns it off.
     */
    public void setFrameDataType(int frameDataType) {
        log(">>>setFrameDataType = " + frameDataType + " isGLInitReady=" + isGlReady());
        if (filterControl != null) {
            filterControl.setFrameType(frameDataType);
        }
        if (arFilter != null) {
            arFilter.setCaptureForImage(frameDataType != 0);
        }

    }

    /**
     * Every value is recorded first, so even calls that return early for a missing control are
     * replayed by initGlResource when an AR config is set.
     */
    public void setFaceLiftParam(int index, float value) {
        log(">>>setFaceLiftParam type = " + index + " value=" + value);
        faceLiftValueLog.put(index, value);

        // Seven indices select built-in effects on the filter control: 10 sharpen, 19 highlight,
        // 11 tones, 1 beauty, 13 bright eye, 16 white teeth and 21 pouch removal; each returns
        // quietly when there is no control.
        if (10 == index) {
            if (null == filterControl) {
                return;
            }
            filterControl.setEffectValue(MTFilterControl.RtEffectTypeEnum.RT_EFFECT_SHARPEN, value);
        } else if (19 == index) {
            if (null == filterControl) {
                return;
            }
            filterControl.setEffectValue(MTFilterControl.RtEffectTypeEnum.RT_EFFECT_HIGH_LIGHT, value);
        } else if (11 == index) {
            if (null == filterControl) {
                return;
            }
            filterControl.setEffectValue(MTFilterControl.RtEffectTypeEnum.RT_EFFECT_TONES, value);
        } else if (1 == index) {
            if (null == filterControl) {
                return;
            }
            filterControl.setEffectValue(MTFilterControl.RtEffectTypeEnum.RT_EFFECT_BEAUTY, value);
        } else if (13 == index) {
            if (null == filterControl) {
                return;
            }
            filterControl.setEffectValue(MTFilterControl.RtEffectTypeEnum.RT_EFFECT_BRIGHT_EYE, value);
        } else if (16 == index) {
            if (null == filterControl) {
                return;
            }
            filterControl.setEffectValue(MTFilterControl.RtEffectTypeEnum.RT_EFFECT_WHITE_TEETH, value);
        } else if (21 == index) {
            if (null == filterControl) {
                return;
            }
            filterControl.setEffectValue(MTFilterControl.RtEffectTypeEnum.RT_EFFECT_REMOVE_POUCH, value);
        } else {
            if (arFilter != null) {
                arFilter.setFacePartValue(MakeupConfig.MakeupTypeCodes.getTypeCode(index), value);
            }
        }
    }

    /**
     * Recorded and reapplied by initGlResource only when a filter config path is set.
     */
    public void setSupportBlurAlong(boolean isSupport) {
        log(">>>setSupportBlurAlong=" + isSupport);
        supportBlurAlong = isSupport;
        if (!isGlReady()) {
            return;
        }
        if (filterControl != null) {
            filterControl.setBlurAlongEnabled(isSupport);
        }
    }

    /**
     * Call on the GL thread before the context goes away. Recorded state is kept, so a later
     * initGlResource restores it.
     */
    public void releaseGlResource() {
        log(">>>releaseGLResource");
        synchronized (glLock) {
            // The flag drops first, so gated setters and touch handlers stop forwarding while the
            // renderers are released.
            glReady.set(false);
            if (filterControl != null) {
                filterControl.release();
            }
            if (arFilter != null) {
                arFilter.stop();
            }
            if (glResources != null) {
                glResources.release();
            }
        }
    }

    /**
     * Placeholder callback for a control with none: load notices are ignored, and both reconstruct
     * callbacks return false.
     */
    private MTFilterControl.RenderCallback emptyFilterListener = new MTFilterControl.RenderCallback() {


        @Override
        public void onBeautyConfigLoaded(boolean isLoadSuccess, String name) {

        }

        @Override
        public boolean onFace2DReconstruct(int l, int t, long datapointer, int r, int b, float ss) {
            return false;
        }

        @Override
        public boolean onFace3DReconstruct(int num, int p1, int p2, int p3, long p4, boolean p5, boolean p6) {
            return false;
        }

        @Override
        public void onFilterConfigLoaded(boolean isLoadSuccess, String name) {

        }

    };

    /**
     * Returns null until initFilters has created or adopted an AR filter, or when the config
     * disables it.
     */
    public MBCARKernelFilter getArFilter() {
        return this.arFilter;
    }

    /**
     * Receives the sticker-empty flag and the AR-sound flag from onApplyFinished, in that order.
     */
    public interface ResultListener {
        void onStateChanged(boolean z, boolean z1);
    }

    /**
     * Controls which renderers initFilters creates and can supply existing instances for it to
     * adopt instead.
     */
    public static class ProcessorConfig {
        private int width;
        private int height;
        private boolean arFilterEnabled;
        private boolean filterControlEnabled;
        private boolean blurEnabled;
        private MBCARKernelFilter arFilter;
        private MTFilterControl filterControl;
        private boolean darkCornerEnabled;

        public ProcessorConfig() {
        }

        /**
         * Copies every builder field through the setters; the builder has no methods for the two
         * renderer references, so a built config leaves them null and initFilters creates new
         * ones.
         */
        private ProcessorConfig(ProcessorConfigBuilder builder) {
            setWidth(builder.width);
            setHeight(builder.height);
            setArFilterEnabled(builder.arFilterEnabled);
            setFilterControlEnabled(builder.filterControlEnabled);
            setBlurEnabled(builder.blurEnabled);
            setArFilter(builder.arFilter);
            setFilterControl(builder.filterControl);
            setDarkCornerEnabled(builder.darkCornerEnabled);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setArFilter(MBCARKernelFilter arFilter) {
            this.arFilter = arFilter;
        }

        public void setFilterControl(MTFilterControl filterControl) {
            this.filterControl = filterControl;
        }

        public void setFilterControlEnabled(boolean filterControlEnabled) {
            this.filterControlEnabled = filterControlEnabled;
        }

        public boolean isFilterControlEnabled() {
            return this.filterControlEnabled;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setBlurEnabled(boolean blurEnabled) {
            this.blurEnabled = blurEnabled;
        }

        public boolean isBlurEnabled() {
            return this.blurEnabled;
        }

        public void setArFilterEnabled(boolean arFilterEnabled) {
            this.arFilterEnabled = arFilterEnabled;
        }

        public boolean isArFilterEnabled() {
            return this.arFilterEnabled;
        }

        public MBCARKernelFilter getArFilter() {
            return this.arFilter;
        }

        public void setDarkCornerEnabled(boolean darkCornerEnabled) {
            this.darkCornerEnabled = darkCornerEnabled;
        }

        public MTFilterControl getFilterControl() {
            return this.filterControl;
        }

        /**
         * Every with-method returns the same builder for chaining; build can be called more than
         * once, and each call returns a new config.
         */
        public static class ProcessorConfigBuilder {
            private int width;
            private int height;
            private boolean arFilterEnabled;
            private boolean filterControlEnabled;
            private boolean blurEnabled;
            private MBCARKernelFilter arFilter;
            private MTFilterControl filterControl;
            private boolean darkCornerEnabled;

            public ProcessorConfigBuilder withWidth(int width) {
                this.width = width;
                return this;
            }

            public ProcessorConfigBuilder withArFilterEnabled(boolean width) {
                this.arFilterEnabled = width;
                return this;
            }

            public ProcessorConfig build() {
                return new ProcessorConfig(this);
            }

            public ProcessorConfigBuilder withHeight(int height) {
                this.height = height;
                return this;
            }

            public ProcessorConfigBuilder withFilterControlEnabled(boolean filterControlEnabled) {
                this.filterControlEnabled = filterControlEnabled;
                return this;
            }

            public ProcessorConfigBuilder withBlurEnabled(boolean blurEnabled) {
                this.blurEnabled = blurEnabled;
                return this;
            }

            public ProcessorConfigBuilder withDarkCornerEnabled(boolean darkCornerEnabled) {
                this.darkCornerEnabled = darkCornerEnabled;
                return this;
            }
        }

    }
}
