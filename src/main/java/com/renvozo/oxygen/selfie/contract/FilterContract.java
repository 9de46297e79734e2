package com.renvozo.oxygen.selfie.contract;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.renvozo.oxygen.selfie.contract.base.CameraContract;

public interface FilterContract {

    abstract class FilterPresenter extends CameraContract.CameraPresenter<FilterView> {

        /**
         * The super call runs first, so the base class stores the controller before this
         * presenter's camera manager is handed to it.
         */
        @Override
        public void setController(SelfieCameraContract.Presenter controller) {
            super.setController(controller);
            // A null controller only reaches the base class; any previous controller keeps its
            // manager.
            if (controller != null) {
                controller.setCameraManager(getCameraManager());
            }
        }

        public abstract void setFilterType(int type);

        public abstract void setFilterParams(float[] intensityParams);

        public abstract boolean isFilterEnabled();

        public abstract void setFilterRect(@NonNull Rect rect);

        public abstract void setFilterMode(int mode);

        public abstract Rect getFilterRect();
    }

    interface FilterView extends CameraContract.CameraView {
        void showFilterTouch(boolean handle, float phaseValue, float baseValue, int viewId);
    }
}
