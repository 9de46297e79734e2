package com.renvozo.library.camera.component.videorecorder;

/**
 * Stand-in for the camera library's MediaRecorder recorder: the camera device stand-in hands its
 * frames to the same recording as the encoding recorder's.
 */
public class MediaRecorderVideoRecorder extends MediaCodecVideoRecorder {
    MediaRecorderVideoRecorder(VideoRecorderBuilder builder) {
        super(builder);
    }
}
