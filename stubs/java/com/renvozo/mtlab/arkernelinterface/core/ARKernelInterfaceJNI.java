package com.renvozo.mtlab.arkernelinterface.core;

import com.renvozo.mtlab.arkernelinterface.callback.ARKernelCallback;
import com.renvozo.mtlab.arkernelinterface.callback.ARKernelCallbackPartCallback;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AR kernel (native GPU effect engine): it parses configurations into empty
 * plists, keeps the settings it is given, and draws a frame by handing back the source texture.
 */
public class ARKernelInterfaceJNI {

    private final List<ARKernelPlistDataInterfaceJNI> configurations = new ArrayList<>();
    private ARKernelCallback callback;
    private ARKernelCallbackPartCallback partCallback;
    private ARKernelFaceInterfaceJNI faceData;
    private ARKernelBodyInterfaceJNI bodyData;
    private int result;
    private int previewWidth;
    private int previewHeight;
    private boolean frontCamera;
    private float musicVolume = 1f;

    public boolean initialize() {
        return true;
    }

    public void release() {
        configurations.clear();
    }

    public void setCallbackObject(ARKernelCallback callback) {
        this.callback = callback;
    }

    public void clearCallbackObject() {
        callback = null;
    }

    public void setCallbackPartCallbackObject(ARKernelCallbackPartCallback partCallback) {
        this.partCallback = partCallback;
    }

    public void clearCallbackPartCallbackObject() {
        partCallback = null;
    }

    /** A plist for the configuration file, or null when there is no such file. */
    public ARKernelPlistDataInterfaceJNI parserConfiguration(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        ARKernelPlistDataInterfaceJNI plist = new ARKernelPlistDataInterfaceJNI(path);
        configurations.add(plist);
        return plist;
    }

    public void deleteConfiguration(ARKernelPlistDataInterfaceJNI plist) {
        configurations.remove(plist);
    }

    public boolean loadPublicParamConfiguration(String path) {
        return path != null && new File(path).exists();
    }

    public void reloadPartControl() {
    }

    public void unloadPart() {
    }

    public ARKernelPartControlInterfaceJNI[] getLoadedPartControl() {
        return new ARKernelPartControlInterfaceJNI[0];
    }

    public int getCurrentMakeupCount() {
        return 0;
    }

    /** 2 while the kernel has a face to draw on. */
    public int getTotalFaceState() {
        return faceData != null && faceData.getFaceCount() > 0 ? 2 : 0;
    }

    public void setNativeFaceData(ARKernelFaceInterfaceJNI faceData) {
        this.faceData = faceData;
    }

    public void setNativeBodyData(ARKernelBodyInterfaceJNI bodyData) {
        this.bodyData = bodyData;
    }

    public boolean onDrawFrame(int srcTexture, int dstTexture, int width, int height, int srcFbo, int dstFbo) {
        result = srcTexture;
        return true;
    }

    public int getResult() {
        return result;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setPreviewResolution(int width, int height) {
        setPreviewSize(width, height);
    }

    public void setViewSize(int width, int height) {
    }

    public void setValidRect(int left, int top, int right, int bottom, int width, int height) {
    }

    public void setDeviceIsFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setDeviceOrientationType(int type) {
    }

    public void setCurrentRenderIsForImageCapture(boolean capture) {
    }

    public void setGyroscopeQuaternionData(float x, float y, float z, float w) {
    }

    public void setInternalTimerType(int type) {
    }

    public void setOutsideDeltaTime(float deltaTime) {
    }

    public void updateCacheData() {
    }

    public void setIsSyncToTextureOut(boolean sync) {
    }

    public void setSlamDataSource(int source) {
    }

    public void setBodySegmentMask(int texture, int width, int height) {
    }

    public void setHairSegmentMask(int texture, int width, int height) {
    }

    public void setSkySegmentMask(int texture, int width, int height) {
    }

    public void setPreviewGrayData(byte[] data, int width, int height, int stride, int orientation) {
    }

    public void setPreviewGrayDataWithByteBuffer(ByteBuffer data, int width, int height, int stride, int orientation) {
    }

    public void setMusicEnable(boolean enable) {
    }

    public void setMusicVolume(float volume) {
        musicVolume = volume;
    }

    public void onTouchBegin(float x, float y, int id) {
    }

    public void onTouchMove(float x, float y, int id) {
    }

    public void onTouchEnd(float x, float y, int id) {
    }
}
