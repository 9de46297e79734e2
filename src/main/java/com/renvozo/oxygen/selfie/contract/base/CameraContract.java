/*
 * Defines the camera view, which supplies host, preview size and orientation, and a presenter base
 * that drives CameraManager. startCamera first puts the subclass's FocusHelper and a new
 * FaceDetectorHelper on the manager, then asks the manager to build the camera, because the
 * manager reads those parts only while building its delegater. Face results arrive through a
 * callback, are converted to FaceData and passed to the subclass's onFaceDetected.
 */
package com.renvozo.oxygen.selfie.contract.base;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.mbccore.face.MBCFaceDetectHelper;
import com.renvozo.face.ext.MTFaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.common.component.camera.service.FaceDetectorHelper;
import com.renvozo.oxygen.common.component.camera.service.FocusHelper;
import com.renvozo.oxygen.selfie.camera2.CameraManager;

public interface CameraContract {
    abstract class CameraPresenter<V extends CameraView> extends BaseContractPresenter<V> {
        private CameraManager cameraManager;

        private void bindCameraService() {
            getCameraManager().setCameraConfig(provideCameraService());
        }

        private void setupFaceDetection() {
            // A new helper is made on every startCamera, taking the view's orientation and the
            // enabled flag as they are at that moment.
            FaceDetectorHelper faceDetectorHelper = new FaceDetectorHelper(getView().getOrientation(), isFaceDetectEnabled());
            // Converts detected face data and forwards it to this presenter
            faceDetectorHelper.setFaceDataCallback(new FaceDetectorHelper.FaceDataCallback() {
                @Override
                public void onFaceData(MTFaceData mtFaceData) {
                    FaceData faceData = MBCFaceDetectHelper.convertMTFaceDataToFaceData(mtFaceData, null);
                    CameraPresenter.this.onFaceDetected(faceData);
                }

                // Asks the subclass on each call, so turning detection on or off later needs no
                // new helper.
                @Override
                public boolean isEnabled() {
                    return CameraPresenter.this.isFaceDetectEnabled();
                }
            });
            getCameraManager().setFaceDetectorHelper(faceDetectorHelper);
        }

        protected abstract FocusHelper provideCameraService();

        protected abstract MTCamera.CameraConfig getCameraConfig();

        protected abstract boolean isFaceDetectEnabled();

        protected abstract void onFaceDetected(FaceData data);

        public void startCamera() {
            // Returns without doing anything when no view is attached, since every later step
            // reads from getView().
            if (!isViewAttached()) {
                return;
            }
            // Order matters: both parts must be on the manager before its startCamera builds the
            // delegater.
            bindCameraService();
            setupFaceDetection();
            getCameraManager().startCamera(getView().getHostContext(), getView().getPreviewWidth(),
                    getCameraConfig());
        }

        /**
         * Created once on first use from the view's host context and preview width, so the first
         * call needs an attached view. Later calls return the same manager even if the view has
         * changed.
         */
        public CameraManager getCameraManager() {
            if (cameraManager == null) {
                cameraManager = new CameraManager(getView().getHostContext(), getView().getPreviewWidth());
            }
            return cameraManager;
        }
    }

    interface CameraView extends MvpView {
        int getPreviewWidth();

        int getPreviewHeight();

        Object getHostContext();

        int getOrientation();
    }
}
