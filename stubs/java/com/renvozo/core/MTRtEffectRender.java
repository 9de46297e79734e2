/*
 * Creates each settings object once and returns that same object from its getter, so callers
 * change settings in place; the flush calls, the constructor's arguments and the image, touch and
 * texture setters do nothing.
 */
package com.renvozo.core;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Stand-in for the real-time beauty and filter renderer (native GPU effect engine): it keeps its
 * settings, loads a configuration when its file exists (telling the listener), and renders by
 * handing back the source texture it got.
 */
public class MTRtEffectRender {

    public enum MLabRtEffectType {
        MLabRtEffectType_O2Cam
    }

    public enum MTRTDevicePlatformType {
        Others, VIVO_x20a, OPPO_A59s, OPPO_A57, OPPO_a37, OPPO_R9sPlus
    }

    public enum DeviceGrade {
        LOW, HIGH
    }

    public enum MTFilterScaleType {
        Filter_Scale_NO, Filter_Scale_1_1, Filter_Scale_4_3, Filter_Scale_16_9, Filter_Scale_FullScreen
    }

    public enum MLabRtEffectFrameType {
        MLabRtEffectFrameType_VideoFrame, MLabRtEffectFrameType_LastFrame, MLabRtEffectFrameType_CaptureFrame,
        MLabRtEffectFrameType_IsolateFrame
    }

    public interface MTRtEffectListener {
        boolean face2DReconstruct(int faceCount, int faceID, long timestamp, int orientation, int isFlippedFrame, float confidence);

        boolean face3DReconstruct(int faceCount, int faceID, int width, int height, long timestamp, boolean needUpdateVbo, boolean needUpdateTexture);

        void loadConfigFinish(boolean isSuccess, String filterName);

        void onError(int errorCode, String errorMsg);
    }

    public static class RtEffectConfig {
        public MTFilterScaleType previewRatioType = MTFilterScaleType.Filter_Scale_NO;
        public float filterAlpha = 1f;
        public float defocusDegree;
        public boolean bBlurAlongEnable;
        public boolean bDarkCornerEnable;
        public MLabRtEffectFrameType frameType = MLabRtEffectFrameType.MLabRtEffectFrameType_VideoFrame;
    }

    public static class AnattaParameter {
        public float blurAlpha;
        public float brightEyeAlpha;
        public boolean brightEyeSwitch;
        public boolean blurSwitch;
        public float whiteTeethAlpha;
        public boolean whiteTeethSwitch;
        public float removePouchAlpha;
        public boolean removePouchSwitch;
        public float shadowLightAlpha;
        public boolean shadowLightSwitch;
        public float sharpenAlpha;
        public boolean sharpenSwitch;
        public float faceColorAlpha;
        public boolean faceColorSwitch;
    }

    public static class RtEffectMaskTexture {
        public int skinMaskTexture;
    }

    private final RtEffectConfig config = new RtEffectConfig();
    private final AnattaParameter anattaParameter = new AnattaParameter();
    private final RtEffectMaskTexture maskTexture = new RtEffectMaskTexture();
    private MTRtEffectListener listener;
    private DeviceGrade deviceGrade;
    private MTRtEffectFaceData faceData;
    private boolean initialized;

    public MTRtEffectRender(MLabRtEffectType type, MTRTDevicePlatformType platformType) {
    }

    public void setDeviceGrade(DeviceGrade grade) {
        deviceGrade = grade;
    }

    public void setRtEffectListener(MTRtEffectListener listener) {
        this.listener = listener;
    }

    public void init() {
        initialized = true;
    }

    public void release() {
        initialized = false;
    }

    public RtEffectConfig getRtEffectConfig() {
        return config;
    }

    public void flushRtEffectConfig() {
    }

    public AnattaParameter getAnattaParameter() {
        return anattaParameter;
    }

    public void flushAnattaParameter() {
    }

    public boolean loadBeautyConfig(String path) {
        return loadConfig(path);
    }

    public boolean loadFilterConfig(String path) {
        return loadConfig(path);
    }

    /**
     * Beauty and filter loads both end here: success only means the path is non-null and names an
     * existing file. The listener, if one is set, gets that result with the path as the filter
     * name before it is returned.
     */
    private boolean loadConfig(String path) {
        boolean success = path != null && new File(path).exists();
        if (listener != null) {
            listener.loadConfigFinish(success, path);
        }
        return success;
    }

    public void setFaceData(MTRtEffectFaceData faceData) {
        this.faceData = faceData;
    }

    /** Hands back the source texture. */
    public int renderToTexture(int srcFbo, int srcTexture, int dstFbo, int dstTexture, int width, int height) {
        // dstFbo and dstTexture are left untouched.
        return srcTexture;
    }

    public void setImagePixelsData(byte[] data, int width, int height, int stride, int orientation, int format) {
    }

    public void setImageWithByteBuffer(ByteBuffer data, int width, int height, int stride, int orientation, int format) {
    }

    public void setBodySegmentDataWithBytebuffer(ByteBuffer data, int width, int height, int length, int channel) {
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setDeviceOrientation(int orientation) {
    }

    public void setBodyTexture(int texture, int width, int height) {
    }

    public void setNevusMaskTexture(int texture, int width, int height) {
    }

    public RtEffectMaskTexture getRtEffectMaskTexture() {
        return maskTexture;
    }

    public void flushRtEffectMaskTexture() {
    }

    public void onTouchBegin(float x, float y, int id) {
    }

    public void onTouchMove(float x, float y, int id) {
    }

    public void onTouchEnd(float x, float y, int id) {
    }
}
