package com.renvozo.library.camera.node.detector;

import com.renvozo.library.camera.node.Node;
import com.renvozo.library.renderarch.arch.data.frame.FrameInput;
import com.renvozo.library.renderarch.arch.data.frame.FrameOutput;

import java.util.Map;

/**
 * A detector the camera input runs on preview frames: detect on the frame, then the result is
 * handed back through onDetectResult and released.
 */
public interface FrameDetector extends Node {

    boolean isDetectRequired();

    Object detect(FrameInput input, Map<String, Object> results);

    void onDetectResult(Object result, FrameOutput output);

    void releaseResult(Object result);

    /** 1 asks for the YUV frame. */
    int getFrameType();

    String getDetectName();

    String getDetectorTag();

    void setRotation(int rotation);
}
