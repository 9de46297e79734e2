/*
 * Shows the atmosphere category layer of the album edit-confirm screen by reusing the selfie
 * atmosphere type fragment and binding it to album-typed models, an album adapter, its own layout
 * and an album suit presenter. After the view is created, and each time the fragment is shown or
 * hidden, a toast overlay fades and slides in when the album's selected suit has an id other than
 * "pure", and is faded out otherwise. Reset asks for confirmation in a dialog. On confirm it
 * commits through the presenter, clears the album suit's "ATMOSPHERE" change flag, and redraws the
 * list and the reset button's alpha.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.selfie.adapter.AlbumEditConfirmAtmosphereTypeAdapter;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter;
import com.renvozo.oxygen.selfie.contract.type.ProcessContract;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieAtmosphereTypeFragment;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.album.AlbumOxygenSuitPresenter;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;

/**
 * 编辑确认相册氧气气氛类别图层Fragment
 */
public class AlbumEditConfirmAtmosphereFragment extends SelfieAtmosphereTypeFragment {
    public static final String FRAGMENT_TAG = AlbumEditConfirmAtmosphereFragment.class.getSimpleName();

    /**
     * Toast overlay, null until onViewCreated looks it up, so every method that touches it checks
     * for null first.
     */
    private RelativeLayout toastView;

    /**
     * Created lazily by createPresenterImpl and then reused, so createPresenter and
     * createPresenterImpl both return the same instance.
     */
    private AlbumOxygenSuitPresenter presenter;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the selected suit on every show or hide, so the toast matches choices made
        // while the fragment was hidden.
        refreshToastState();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changeRatioUI(CameraDelegater.AspectRatioEnum.RATIO_4_3);
        toastView = (RelativeLayout) view.findViewById(R.id.rl_album_edit_confirm_toast);

        // Runs only after toastView is assigned, because refreshToastState returns early while the
        // overlay is still null.
        refreshToastState();
    }

    private void refreshToastState() {
        if (toastView == null) {
            return;
        }

        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
        // No selection is treated like the "pure" id: both hide the toast, and any other id shows
        // it.
        if (bean == null || "pure".equals(bean.getId())) {
            hideToast();
        } else {
            showToast();
        }
    }

    private void hideToast() {
        if (toastView != null) {
            // Hides by alpha only and leaves visibility as it is, which is why showToast sets
            // VISIBLE and animates alpha back up from 0.
            toastView.setAlpha(0);
        }
    }

    private void showToast() {
        if (toastView == null) {
            return;
        }
        toastView.setVisibility(View.VISIBLE);

        // Both animators run together for 300 ms. The view fades from 0 to 1 alpha while sliding
        // down from 15 px above its resting position to 0.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(toastView, "alpha", 0, 1);
        ObjectAnimator translate = ObjectAnimator.ofFloat(toastView, "translationY", -15, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, translate);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_atmosphere_fragment, container, false);
    }

    @Override
    protected AbsPackageAdapter createAdapter() {
        return new AlbumEditConfirmAtmosphereTypeAdapter();
    }

    @Override
    protected void onResetSelected() {
        // The dialog builder needs getActivity(), which is null when the fragment is not attached,
        // so nothing happens in that case.
        if (!isAdded()) {
            return;
        }

        AnalyticsReporter.reportFenweiFunctionClick(null);
        CommonDialog dialog = new CommonDialog.Builder(getActivity())
                .setTitle(ResourceUtils.getString(R.string.album_edit_confirm_one_key_clear))
                .setPositiveButton(ResourceUtils.getString(R.string.album_edit_confirm_clear_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog can be confirmed after the list is gone, and with no adapter
                        // nothing is reset.
                        if (getAdapter() == null) {
                            return;
                        }
                        ((ProcessContract.ProcessPresenter) getPresenter()).commit();
                        // Cleared after the commit so the album suit no longer counts the
                        // atmosphere as changed. The list and the reset alpha are then redrawn
                        // from that state.
                        OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", false, getOxygenSuitType());
                        getAdapter().notifyDataSetChanged();
                        updateResetAlpha();
                        AnalyticsReporter.reportFenweiReset();
                    }
                }).setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create();
        dialog.show();
    }

    @Override
    protected boolean isResetEnabled() {
        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
        // Example: a selected suit with id "pure" and cleanEnable returning true enables reset.
        // Any other id, or no selection at all, disables it.
        return bean != null && bean.getId().equals("pure") && AtmosphereModelProxy.getInstance().cleanEnable(getAtmosphereType());
    }

    @Override
    public MvpPresenter createPresenter() {
        return createPresenterImpl();
    }

    @Override
    public ProcessContract.ProcessPresenter createPresenterImpl() {
        if (presenter == null) {
            presenter = new AlbumOxygenSuitPresenter();
        }
        return presenter;
    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }
}
