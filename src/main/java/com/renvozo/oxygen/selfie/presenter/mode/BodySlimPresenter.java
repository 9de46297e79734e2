package com.renvozo.oxygen.selfie.presenter.mode;

import android.support.annotation.Nullable;

import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.contract.type.SliderContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.util.SelfieSkeletonStorage;

/**
 * Body slim slider: the value is the skeleton (body slim) alpha of the take mode. The enabled flag
 * is stored as the user-guide-displayed setting.
 */
public class BodySlimPresenter extends SliderContract.SliderPresenter {

    private TakeModeHelper modeHelper;
    private boolean enabled;

    public BodySlimPresenter() {
        // The initial state comes from storage, so it survives a new presenter.
        this.enabled = SelfieSkeletonStorage.isUserGuideDisplayed();
    }

    @Nullable
    private TakeModeHelper getModeHelper() {
        if (modeHelper != null) {
            return modeHelper;
        }
        if (getController() != null && getController().getModeRegistry() != null) {
            BaseModeHelper modeHelper = getController().getModeRegistry().getCurrentHelper();
            if (modeHelper instanceof TakeModeHelper) {
                this.modeHelper = (TakeModeHelper) modeHelper;
                return this.modeHelper;
            }
        }
        return null;
    }

    @Override
    public void setValue(int value) {
        if (getModeHelper() == null) {
            return;
        }
        getModeHelper().setSuitIndex(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early so an unchanged value is not written to storage again.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        SelfieSkeletonStorage.setUserGuideDisplayed(enabled);
    }

    @Override
    public boolean canUndo() {
        // True on the front camera, where body slim does not apply. False without a controller,
        // camera manager or state service.
        if (getController() != null && getController().getCameraManager() != null) {
            CameraManager cameraManager = getController().getCameraManager();
            if (cameraManager.getStateService() == null) {
                return false;
            }
            return cameraManager.getStateService().isFrontFacing();
        }
        return false;
    }

    @Override
    public boolean canRedo() {
        // Reports the enabled flag, not any redo history.
        return enabled;
    }

}
