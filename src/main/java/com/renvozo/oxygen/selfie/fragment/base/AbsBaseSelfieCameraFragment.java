/*
 * Base for selfie camera fragments. On attach it links the fragment's presenter to the host
 * activity's presenter: as controller for SelfieCameraActivity, or as effect panel for
 * AlbumEditConfirmActivity. It also chooses the bottom panel height for each aspect ratio. For 4:3
 * that height depends on the gap a 4:3 preview leaves below it, read through the controller's
 * CameraManager, so it can only differ once onAttach has set a controller. An OrientationTracker
 * created in onCreate receives orientation updates passed through onOrientationChanged.
 */
package com.renvozo.oxygen.selfie.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.helper.OrientationTracker;
import com.renvozo.oxygen.selfie.activity.AlbumEditConfirmActivity;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.contract.effect.EffectContract;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.selfie.camera2.CameraManager;

public abstract class AbsBaseSelfieCameraFragment<V extends MvpView, P extends BaseContractPresenter<V>>
        extends MvpBaseFragment<V, P> {

    protected OrientationTracker mOrientationUIHelper;

    /**
     * Empty hook that subclasses override to restyle their views for a new aspect ratio.
     */
    public void changeRatioUI(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
    }

    protected int getBottomContentHeight(CameraDelegater.AspectRatioEnum currentRatioEnum) {
        // 1:1 keeps this dimension, and every ratio other than 1:1 and 4:3 switches to the general
        // bottom height.
        int resId = R.dimen.selfie_camera_bottom_suit_beauty_1_1_height;
        if (currentRatioEnum != CameraDelegater.AspectRatioEnum.RATIO_1_1) {
            if (currentRatioEnum != CameraDelegater.AspectRatioEnum.RATIO_4_3) {
                resId = R.dimen.selfie_camera_bottom_suit_beauty_height;
            } else {
                SelfieCameraContract.Presenter presenter2 = getPresenter().getController();
                // For 4:3 the 1:1 height is kept only when a controller with a camera manager
                // exists and isPreviewButtonOverlap returns true. With no controller, as when the
                // host is not SelfieCameraActivity, it falls back to the general height.
                if (presenter2 == null || presenter2.getCameraManager() == null
                        || !isPreviewButtonOverlap(presenter2.getCameraManager())) {
                    resId = R.dimen.selfie_camera_bottom_suit_beauty_height;
                }
            }
        }
        return getResources().getDimensionPixelOffset(resId);
    }

    /**
     * 按钮是否会压中拍照按钮
     */
    protected boolean isPreviewButtonOverlap(CameraManager cameraManager) {
        int top = cameraManager.getDelegater().getCamera().getCurrentPreviewParams().marginTop;
        int screenH = DeviceUtil.getScreenSize();
        int screenW = DeviceUtil.getScreenWidth();
        // Space left under a 4:3 preview that starts top pixels down, truncated to int; e.g.
        // screenH 2160, screenW 1080, top 200 gives 2160 - 1440 - 200 = 520.
        int bottom = (int) (screenH - screenW * 4.0D / 3.0D - top);
        int prebuttonHeight = getResources().getDimensionPixelOffset(R.dimen.selfie_camera_bottom_action_translation_y_oxygen)
                + getResources().getDimensionPixelOffset(R.dimen.selfie_camera_margin_bottom);
        // True only when that space is strictly larger than the sum of the two bottom dimensions,
        // so equal values give false.
        return bottom > prebuttonHeight;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The two checks are independent, and for any other host activity neither the controller
        // nor the panel is set.
        if (activity instanceof SelfieCameraActivity) {
            SelfieCameraContract.Presenter presenter2 = (SelfieCameraContract.Presenter) ((SelfieCameraActivity) activity).getPresenter();
            getPresenter().setController(presenter2);
        }

        if (activity instanceof AlbumEditConfirmActivity) {
            EffectContract.EffectPresenter effectPresenter = (EffectContract.EffectPresenter) ((AlbumEditConfirmActivity) activity).getPresenter();
            getPresenter().setPanel(effectPresenter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrientationUIHelper = new OrientationTracker();
    }

    public void onOrientationChanged(int orientation) {
        // The tracker is null until onCreate runs, so earlier calls are dropped.
        if (mOrientationUIHelper != null) {
            mOrientationUIHelper.onOrientationChanged(orientation);
        }
    }
}
