/*
 * Adapts camera preview events to an ARProcessor and a PreviewListener. The constructor builds a
 * CameraPreviewComponent with an anonymous FrameCallback, and each of its methods forwards one
 * event to one of those two targets, with the arguments passed as they are or lightly adapted.
 * Frame pixels, sizes, regions, matrices, face data and touch points go to the processor. Face
 * rectangles and preview start and stop go to the listener. Ratio and pause changes reach the
 * processor only as Runnables handed to the listener's runOnUi. Either target may be null, and
 * every callback that uses one checks it first.
 */
package com.renvozo.oxygen.selfie.camera;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.core.mbccore.face.MBCFaceDetectHelper;
import com.renvozo.face.ext.MTFaceData;
import com.renvozo.oxygen.common.component.camera.preview.CameraPreviewComponent;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.core.ConfirmPreviewRatioUtil;
import com.renvozo.oxygen.core.FrameCallback;

/**
 * @description preview数据流容器
 */

public class CameraPreviewBridge {

    /**
     * Callbacks from the bridge to its owner. runOnUi receives the Runnables that apply ratio and
     * pause changes to the processor, so an implementation that never runs them drops those
     * changes.
     */
    public interface PreviewListener {
        void onFaceRectChanged(Rect face, RectF rectF);

        void onPreviewReady();

        void onPreviewStopped();

        void runOnUi(Runnable runnable);
    }

    /**
     * The bridge keeps no fields for processor or listener. They live only as captured finals
     * inside the callback that this component holds.
     */
    private CameraPreviewComponent mCameraController;

    public CameraPreviewBridge(final ARProcessor processor, final PreviewListener listener) {

        mCameraController = new CameraPreviewComponent(new FrameCallback() {

            @Override
            public void onCreate() {
                // nothing to do on create
            }

            // GL resources are released before the listener hears onPreviewStopped, which is the
            // reverse of the order in onStart.
            @Override
            public void onRelease() {
                if (processor != null) {
                    processor.releaseGlResource();
                }
                if (listener != null) {
                    listener.onPreviewStopped();
                }
            }

            @Override
            public void onStart() {
                // Initializing first means a listener reacting to onPreviewReady finds the
                // processor's GL resources already set up.
                if (processor != null) {
                    processor.initGlResource();
                }
                if (listener != null) {
                    listener.onPreviewReady();
                }
            }

            @Override
            public void onFrameTypeChanged(int type) {
                if (processor != null) {
                    processor.setDeviceOrientation2(type);
                }
            }

            @Override
            public void onOrientationChanged(int orientation) {
                if (processor != null) {
                    processor.setFrameDataType(orientation);
                }
            }

            @Override
            public void onOutputSizeChanged(int outputWidth, int outputHeight) {
                if (processor != null) {
                    processor.setPreviewResolution2(outputWidth, outputHeight);
                }
            }

            @Override
            public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
                if (processor != null) {
                    processor.setViewSize2(previewWidth, previewHeight);
                }
            }

            @Override
            public void onRegionChanged(int left, int top, int right, int bottom, int sourceWidth, int sourceHeight) {
                if (processor != null) {
                    processor.setValidRect2(left, top, right, bottom, sourceWidth, sourceHeight);
                }
            }

            @Override
            public void onRectChanged(Rect faceRect, RectF mappedFaceRect) {
                if (listener != null) {
                    listener.onFaceRectChanged(faceRect, mappedFaceRect);
                }
            }

            @Override
            public void onFrameData(byte[] buffer, int top, int left, int right, int bottom, Rect rect) {
                if (processor != null) {
                    processor.setImagePixels(buffer, 0, top, left, right, bottom, rect);
                }
            }

            // Returns the texture id to use after processing: the result of renderFrame, or the
            // incoming textureId unchanged when there is no processor, so the frame passes through
            // unprocessed. For example, textureId 7 with a null processor yields 7.
            @Override
            public int processFrame(int bufferWidth, int bufferHeight, int textureId, int outputWidth,
                    int outputHeight, int height) {
                if (processor != null) {
                    return processor.renderFrame(bufferWidth, bufferHeight, textureId, outputWidth, outputHeight, height);
                } else {
                    return textureId;
                }
            }

            @Override
            public void onFaceDataUpdated(MTFaceData detectedFaceData) {
                if (processor != null) {
                    // Converts the detector's MTFaceData through MBCFaceDetectHelper into the
                    // processor's face data type, passing null as the helper's second argument.
                    processor.setFaceData(MBCFaceDetectHelper.convertMTFaceDataToFaceData(detectedFaceData, null));
                }
            }

            @Override
            public void onPreviewRatioChanged(final ConfirmPreviewRatioUtil
                    .PreviewRatioTypeEnum previewRatio) {
                // Without a listener there is no runOnUi, so the ratio is never applied even when
                // a processor exists. previewRatio is final so that the Runnable can capture it.
                if (listener != null) {
                    listener.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (processor != null) {
                                processor.applyPreviewRatio(previewRatio);
                            }
                        }
                    });
                }
            }

            @Override
            public void onPausedChanged(final boolean isPaused) {
                if (listener != null) {
                    // Uses the same hand-off as the ratio change. The flag is captured and applied
                    // later inside runOnUi, and it is dropped when listener is null.
                    listener.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (processor != null) {
                                processor.setFrontCamera(isPaused);
                            }
                        }
                    });
                }
            }

            @Override
            public void onMatrixUpdated(float[] matrix) {
                if (processor != null) {
                    processor.setFloatParams(matrix);
                }
            }

            @Override
            public void onRatioConfirmed(boolean isFront, ConfirmPreviewRatioUtil.PreviewRatioTypeEnum previewRatio) {
                if (processor != null) {
                    processor.setFrontCameraAndRatio(isFront, previewRatio);
                }
            }

            @Override
            public void onPointMoved(float mapX, float mapY, int viewId) {
                if (processor != null) {
                    processor.touchMove(mapX, mapY, viewId);
                }
            }

            @Override
            public void onPointReleased(float mapX, float mapY, int viewId) {
                if (processor != null) {
                    processor.touchEnd(mapX, mapY, viewId);
                }
            }

            @Override
            public void onScaleChanged(float rawX, float rawY, int viewId) {
                if (processor != null) {
                    processor.touchBegin(rawX, rawY, viewId);
                }
            }
        });
    }

    /**
     * Returns the component built in the constructor, the same instance on every call. It is the
     * only member the bridge exposes.
     */
    public CameraPreviewComponent getCameraController() {
        return mCameraController;
    }
}
