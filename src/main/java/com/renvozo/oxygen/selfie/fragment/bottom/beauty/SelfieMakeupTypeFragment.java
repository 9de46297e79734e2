/*
 * Drives the makeup tab of the selfie beauty panel: a list of makeup packages backed by
 * SelfieMakeupTypeAdapter and a MakeupPresenter, plus a reset control. Package and intensity
 * changes set the "MAKEUP" change flag in OxygenSuitModelProxy for the current suit type, and that
 * flag decides whether reset is enabled; confirming reset asks the presenter to refresh, clears
 * the flag and redraws the list. A banner is shown whenever a suit with an id other than "0" is
 * selected, and the list, reset view and separator then move down 16dp; this is recomputed after
 * the view is created and on each FlagHolder event received over EventBus between onCreate and
 * onDestroy.
 */
package com.renvozo.oxygen.selfie.fragment.bottom.beauty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter;
import com.renvozo.oxygen.selfie.adapter.SelfieMakeupTypeAdapter;
import com.renvozo.oxygen.selfie.contract.type.RefreshContract;
import com.renvozo.oxygen.selfie.fragment.bottom.base.AbsTypeFragment;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.mode.MakeupPresenter;
import com.renvozo.oxygen.state.FlagHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfieMakeupTypeFragment extends AbsTypeFragment implements RefreshContract.RefreshView {
    public static final String TAG = "SelfieMakeupTypeFragment";


    private RelativeLayout toastLayout;

    private FrameLayout listContainer;


    /**
     * Sets an absolute offset, 16dp converted to pixels or 0, so repeated calls never stack.
     */
    private void applyTranslation(View view, boolean hasToast) {
        view.setTranslationY(hasToast ? DeviceUtil.dip2px(16.0F) : 0);
    }

    private void refreshMakeupState() {
        // FlagHolder events can arrive after onCreate registers with EventBus but before
        // onViewCreated looks up the views, when toastLayout and listContainer are still null.
        if (toastLayout == null) {
            return;
        }

        OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        boolean hasToast;

        // A null selection and a suit whose id is "0" are treated alike and hide the banner.
        if (oxygenSuitBean == null || oxygenSuitBean.getId().equals("0")) {
            hasToast = false;
            hideToast();
        } else {
            hasToast = true;
            showToast();
        }
        applyTranslation(listContainer, hasToast);
        applyTranslation(resetView, hasToast);
        applyTranslation(separatorView, hasToast);
    }

    private void hideToast() {
        toastLayout.setVisibility(View.GONE);
    }

    private void showToast() {
        toastLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_makeup_type_fragment, container, false);
    }

    @Override
    protected AbsPackageAdapter createAdapter() {
        return new SelfieMakeupTypeAdapter();
    }

    @Override
    public void onPackageChanged(AbsPackageBean bean) {
        // Sets the flag before the base class handles the new package; isResetEnabled reads this
        // same flag.
        OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", true, getSuitType());
        super.onPackageChanged(bean);
    }

    @Override
    protected void onResetSelected() {
        // The confirmation dialog is built from getActivity(), so nothing is shown once the
        // fragment is detached.
        if (!isAdded()) {
            return;
        }

        BeautyStatistics.reportMakeupEffectClick("");
        new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The fragment may have lost its adapter while the dialog was
                                // open, in which case the confirmation does nothing.
                                if (getAdapter() == null) {
                                    return;
                                }
                                ((RefreshContract.RefreshPresenter) getPresenter()).refresh();
                                // Clearing the flag makes isResetEnabled return false until the
                                // next package or intensity change, and updateResetAlpha runs
                                // after it.
                                OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", false, getSuitType());
                                getAdapter().notifyDataSetChanged();
                                updateResetAlpha();
                                BeautyStatistics.reportMakeupResetConfirm();
                            }
                        })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create()
                .show();
    }

    @Override
    public void onPackageAlphaChanged(AbsPackageBean bean) {
        // A change of intensity counts as a change just like picking another package.
        OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", true, getSuitType());
        super.onPackageAlphaChanged(bean);
    }

    @Override
    protected boolean isResetEnabled() {
        return OxygenSuitModelProxy.getInstance().isAnythingChange("MAKEUP", getSuitType());
    }


    @Override
    public MvpPresenter createPresenter() {
        // The reset handler casts the presenter to RefreshContract.RefreshPresenter, so newPresenter must
        // keep returning one.
        return newPresenter();
    }

    public RefreshContract.RefreshPresenter newPresenter() {
        return new MakeupPresenter();
    }

    /**
     * Every proxy call in this class passes this value, so a subclass overriding it keeps its
     * selection and change flag under another suit type.
     */
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy so the default bus holds no reference to a destroyed
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because refreshMakeupState changes view visibility and
     * translation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagHolder flagHolder) {
        refreshMakeupState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toastLayout = (RelativeLayout) view.findViewById(R.id.rl_selfie_toast);
        listContainer = (FrameLayout) view.findViewById(R.id.fl_selfie_list_container);
        // Applies the current selection straight away instead of waiting for the next FlagHolder
        // event.
        refreshMakeupState();
    }
}
