/*
 * Ties a camera to the fragment lifecycle. In onCreate the subclass's createSelfieData supplies a
 * CameraManager, and its CameraDelegater then receives this fragment's lifecycle callbacks,
 * permission results and saved state. When createSelfieData returns null, every forwarding step is
 * skipped. shouldKeepCameraOn is passed to the delegater on resume and pause, so subclasses decide
 * whether the camera stays on.
 */
package com.renvozo.oxygen.selfie.fragment.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.service.CameraStateService;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.camera2.CameraManager;

public abstract class AbsBaseSelfieCameraPreviewFragment<V extends MvpView, P extends BaseContractPresenter<V>>
        extends AbsBaseSelfieCameraFragment<V, P> {

    private CameraStateService cameraStateService;
    private CameraDelegater cameraDelegater;
    private CameraManager selfieData;

    public void stopCameraPreview() {
        // Unlike the lifecycle methods this call is not null-checked, so it relies on onCreate
        // having set cameraDelegater from a non-null manager; startCameraPreview has the same
        // requirement.
        cameraDelegater.pausePreview();
    }

    /**
     * Called by initCameraComponents; returning null leaves the delegater, state service and
     * manager fields null.
     */
    protected abstract CameraManager createSelfieData();

    public void startCameraPreview() {
        cameraDelegater.resumePreview();
    }

    /**
     * Default false; the value is passed to the delegater's onPause and onResume, and subclasses
     * override it to change that.
     */
    public boolean shouldKeepCameraOn() {
        return false;
    }

    protected void initCameraComponents() {
        selfieData = createSelfieData();

        if (selfieData != null) {
            cameraDelegater = selfieData.getDelegater();
            cameraStateService = selfieData.getStateService();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the delegater checks below, because it is what sets cameraDelegater.
        initCameraComponents();
        if (cameraDelegater != null) {
            cameraDelegater.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraDelegater != null) {
            cameraDelegater.onDestroy();
        }
    }

    @Override
    public void onPause() {
        // The delegater and permission service pause before super.onPause, the reverse of onResume
        // where super runs first.
        if (cameraDelegater != null) {
            cameraDelegater.onPause(shouldKeepCameraOn());
        }
        // The permission service is fetched from the manager on each pause and may be null.
        if (selfieData != null && selfieData.getPermissionService() != null) {
            selfieData.getPermissionService().onPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (cameraDelegater != null) {
            cameraDelegater.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraDelegater != null) {
            cameraDelegater.onResume(shouldKeepCameraOn());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraDelegater != null) {
            cameraDelegater.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (cameraDelegater != null) {
            cameraDelegater.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cameraDelegater != null) {
            cameraDelegater.onStop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (cameraDelegater != null) {
            cameraDelegater.onViewCreated(view, savedInstanceState);
        }
    }
}
