/*
 * Declares the camera preview presenter and view. The presenter exposes the preview rectangle,
 * focus, orientation and capture component, and the view supplies layout ids and face overlay
 * updates.
 */
package com.renvozo.oxygen.selfie.contract;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.renvozo.oxygen.common.component.camera.service.RecordController;
import com.renvozo.oxygen.selfie.contract.base.CameraContract;

public interface FilterContract {

    abstract class FilterPresenter extends CameraContract.CameraPresenter<FilterView> {

        /**
         * Hands this presenter's camera manager to the main presenter after the base class stores
         * the controller, which is one way the main presenter's getCameraManager gets a value. A
         * null controller is still passed to super, but the hand-off is skipped.
         */
        @Override
        public void setController(SelfieCameraContract.Presenter controller) {
            super.setController(controller);
            if (controller != null) {
                controller.setCameraManager(getCameraManager());
            }
        }

        public abstract Rect getPreviewRect();

        public abstract void setFocusRect(@NonNull Rect rect);

        public abstract void setFocusPoint(float[] points);

        public abstract void setSkeletonAngle(int angle);

        public abstract void onOrientationChanged(int orientation);

        public abstract void onFragmentAttach();

        public abstract boolean isAudioPermissionIgnored();

        public abstract RecordController getCaptureComponent();
    }

    interface FilterView extends CameraContract.CameraView {
        int getPreviewType();

        int getFocusLayoutId();

        int getCameraLayoutId();

        void updateFaceLayout(boolean isFaceGot, float centerX, float centerY, int degrees);
    }
}
