/*
 * Builds the camera focus manager, with a focus area sized from dimension resources, and gives a
 * switch for touch focus.
 */
package com.renvozo.oxygen.common.component.camera.service;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.oxygen.camera.R;
import com.renvozo.oxygen.framework.common.util.FeatureToggle;

/**
 * 对焦助手
 */
public class FocusHelper {

    public FocusHelper(int focusMode, boolean touchEventEnabled) {

        int focusSize_w = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_focus_width);
        int focusSize_h = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_focus_height);
        // focusMode becomes the focus view id; the focus action is FOCUS_ONLY gated by
        // touchEventEnabled, while touch is always on with FOCUS_AND_METERING.
        MTCameraFocusManager.FocusManagerBuilder mMtFocusManagerBuilder = new MTCameraFocusManager.FocusManagerBuilder(focusSize_w, focusSize_h)
                .setFocusViewId(focusMode)
                .setFocusAction(MTCameraFocusManager.Action.FOCUS_ONLY, touchEventEnabled)
                .setTouchAction(MTCameraFocusManager.Action.FOCUS_AND_METERING, true);
        this.focusManager = mMtFocusManagerBuilder.build();

        if (FeatureToggle.isEnabled()) {
            // When the toggle is on, the face action is set to metering only and disabled.
            this.focusManager.setFaceAction(MTCameraFocusManager.Action.METERING_ONLY, false); // 屏蔽测光
        }
    }

    public MTCameraFocusManager getFocusManager() {
        return this.focusManager;
    }

    /**
     * 设置是否开启对焦
     */
    public void setFocusEnabled(boolean enable) {
        // Only touch focus is switched; the other actions keep their builder settings.
        if (focusManager == null) {
            return;
        }
        this.focusManager.setTouchFocusEnabled(enable);
    }

    private MTCameraFocusManager focusManager;

}
