package com.renvozo.library.camera.observer.listener;

import com.renvozo.library.camera.observer.CameraObserver;
import com.renvozo.library.renderarch.arch.data.frame.DetectionFrameData;
import com.renvozo.library.renderarch.arch.data.frame.RenderFrameData;

import java.util.Map;

/**
 * A detector the camera input runs on the RGBA detection frame; the result is handed back through
 * onDetected and then recycled.
 */
public interface FrameDetector extends CameraObserver {

    boolean isDetectionRequired();

    Object detect(DetectionFrameData frameData, Map<String, Object> results);

    void onDetected(Object result, RenderFrameData renderFrameData);

    void recycle(Object result);

    int getRequiredFrameType();

    String getName();

    String getTag();

    void setOrientation(int orientation);
}
