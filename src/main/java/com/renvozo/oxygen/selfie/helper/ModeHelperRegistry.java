/*
 * Keeps camera mode helpers keyed by mode and hands out the one for the current mode. The
 * constructor registers only a TakeModeHelper under MODE_TAKE, and nothing in this class changes
 * currentMode, so getCurrentHelper returns that helper. setCallbackOnAll passes the presenter to
 * each registered helper.
 */
package com.renvozo.oxygen.selfie.helper;

import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;

import java.util.HashMap;
import java.util.Map;

public class ModeHelperRegistry {
    private Map<BaseModeHelper.ModeEnum, BaseModeHelper> modeHelpers;
    private BaseModeHelper.ModeEnum currentMode = BaseModeHelper.ModeEnum.MODE_TAKE;

    public ModeHelperRegistry(CameraManager cameraManager) {
        this.modeHelpers = new HashMap(2);
        this.modeHelpers.put(BaseModeHelper.ModeEnum.MODE_TAKE, new TakeModeHelper(cameraManager));
    }

    public BaseModeHelper getCurrentHelper() {
        if (this.modeHelpers == null) {
            return null;
        }
        return this.modeHelpers.get(this.currentMode);
    }

    /**
     * Returns null for any mode that has no registered helper.
     */
    public BaseModeHelper getHelper(BaseModeHelper.ModeEnum e) {
        if (this.modeHelpers == null) {
            return null;
        }
        return this.modeHelpers.get(e);
    }

    public void setCallbackOnAll(SelfieCameraContract.Presenter presenter) {
        // Relies on modeHelpers being non-null, which the constructor guarantees.
        for (Map.Entry<BaseModeHelper.ModeEnum, BaseModeHelper> entry : this.modeHelpers.entrySet()) {
            entry.getValue().setView(presenter);
        }
    }
}
