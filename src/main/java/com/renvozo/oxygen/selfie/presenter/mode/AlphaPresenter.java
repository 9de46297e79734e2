package com.renvozo.oxygen.selfie.presenter.mode;

import android.support.annotation.Nullable;

import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.contract.type.SliderContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.util.SelfieSkeletonStorage;

/**
 * The slider value picks the suit index. The enabled flag is stored as the user-guide-displayed
 * setting.
 */
public class AlphaPresenter extends SliderContract.SliderPresenter {

    private TakeModeHelper modeHelper;
    private boolean enabled;

    public AlphaPresenter() {
        // The initial state comes from storage, so it survives a new presenter.
        this.enabled = SelfieSkeletonStorage.isUserGuideDisplayed();
    }

    @Nullable
    private TakeModeHelper getModeHelper() {
        if (modeHelper != null) {
            return modeHelper;
        }
        if (getController() != null && getController().getListenerService() != null) {
            BaseModeHelper modeHelper = getController().getListenerService().getModeHelper();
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
        // False without a controller, state listener or delegater.
        if (getController() != null && getController().getStateListener() != null) {
            CameraManager cameraManager = getController().getStateListener();
            if (cameraManager.getDelegater() == null) {
                return false;
            }
            return cameraManager.getDelegater().canUndo();
        }
        return false;
    }

    @Override
    public boolean canRedo() {
        // Reports the enabled flag, not any redo history.
        return enabled;
    }

}
