/*
 * Drives the atmosphere-effect list in the selfie bottom panel. It inflates its own layout,
 * supplies an atmosphere adapter and a SuitPresenter, and raises the "ATMOSPHERE" change flag in
 * OxygenSuitModelProxy whenever a package or its alpha changes. A banner (mToastLayout) is shown
 * while a suit other than id "0" is selected. While the banner shows, the list, reset button and
 * separator shift down 16dp; this state is recomputed when the view is created and on every
 * FlagHolder event from EventBus. Confirming the reset dialog commits through the presenter and
 * clears the change flag.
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

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter;
import com.renvozo.oxygen.selfie.adapter.SelfieAtmosphereTypeAdapter;
import com.renvozo.oxygen.selfie.contract.type.ProcessContract;
import com.renvozo.oxygen.selfie.fragment.bottom.base.AbsTypeFragment;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.mode.SuitPresenter;
import com.renvozo.oxygen.state.FlagHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfieAtmosphereTypeFragment extends AbsTypeFragment implements ProcessContract.ProcessView {
    public static final String TAG = SelfieAtmosphereTypeFragment.class.getSimpleName();
    private RelativeLayout mToastLayout;
    private FrameLayout mListContainer;

    /**
     * 设置底部的view为有toast/无toast的偏移转换
     */
    private void setToastTranslation(View view, boolean withToast) {
        // Translation is set absolutely, not added, so repeated calls with the same flag leave the
        // view where it is. The 16dp offset is converted to pixels for the device density.
        view.setTranslationY(withToast ? DeviceUtil.dip2px(16.0f) : 0);
    }

    private void refreshToastState() {
        // The banner is looked up only in onViewCreated, while EventBus registration happens
        // earlier in onCreate, so an event can arrive before any view exists.
        if (mToastLayout == null) {
            return;
        }

        OxygenSuitBean oxygenSuit = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
        boolean withToast;
        // A missing selection and a suit with id "0" are both treated as no suit, which hides the
        // banner.
        if (oxygenSuit != null && !oxygenSuit.getId().equals("0")) {
            withToast = true;
            showToast();
        } else {
            withToast = false;
            hideToast();
        }

        // All three bottom views move by the same amount, so they stay aligned with each other
        // whether or not the banner is showing.
        setToastTranslation(mListContainer, withToast);
        setToastTranslation(resetView, withToast);
        setToastTranslation(separatorView, withToast);
    }

    private void hideToast() {
        mToastLayout.setVisibility(View.GONE);
    }

    private void showToast() {
        mToastLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_atmosphere_type_fragment, container, false);
    }

    @Override
    protected AbsPackageAdapter createAdapter() {
        return new SelfieAtmosphereTypeAdapter();
    }

    @Override
    public void onPackageChanged(AbsPackageBean packageBean) {
        // Marks the atmosphere as changed for this fragment's suit type before the base class
        // handles the new package.
        OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getOxygenSuitType());
        super.onPackageChanged(packageBean);
    }

    @Override
    protected void onResetSelected() {
        // The dialog is built on getActivity(), so nothing is shown once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // The selection statistic is reported with a null package as soon as reset is tapped,
        // before the user confirms or cancels.
        BeautyStatistics.reportAtmosphereSelect((AtmospherePackageBean) null);
        new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.selfie_atmosphere_clear))
                .setPositiveButton(ResourceUtils.getString(R.string.beauty_option_clear),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter is checked again at click time, because the dialog
                                // can outlive the list.
                                if (getAdapter() == null) {
                                    return;
                                }
                                ((ProcessContract.ProcessPresenter) getPresenter()).commit();
                                // Runs after the presenter commit: the change flag is cleared, the
                                // list is redrawn and the reset button's alpha is refreshed.
                                OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", false, getOxygenSuitType());
                                getAdapter().notifyDataSetChanged();
                                updateResetAlpha();
                                BeautyStatistics.reportAtmosphereSureResetClick();
                            }
                        })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create()
                .show();
    }

    @Override
    public void onPackageAlphaChanged(AbsPackageBean packageBean) {
        OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getOxygenSuitType());
        super.onPackageAlphaChanged(packageBean);
    }

    @Override
    protected boolean isResetEnabled() {
        // Reset is possible only when no suit is selected or the selected suit is the original
        // one, and the atmosphere model also reports cleanEnable for this type. While another suit
        // is active, reset stays disabled even if cleanEnable is true.
        OxygenSuitBean currentOxygenSuit = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
        // 先判断氧气的类型，再判断空气
        return (currentOxygenSuit == null || currentOxygenSuit.isOriginal()) && AtmosphereModelProxy.getInstance().cleanEnable(getAtmosphereType());
    }

    @Override
    public MvpPresenter createPresenter() {
        return createPresenterImpl();
    }

    public ProcessContract.ProcessPresenter createPresenterImpl() {
        return new SuitPresenter();
    }

    /**
     * Both type getters are protected hooks; this class binds to the selfie model slots, and a
     * subclass can return another type to use a different slot.
     */
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's life.
        // This is why refreshToastState guards against a missing view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler changes view visibility and translation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagHolder flagHolder) {
        refreshToastState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToastLayout = view.findViewById(R.id.rl_selfie_toast);
        mListContainer = view.findViewById(R.id.fl_selfie_list_container);
        // Sets the initial banner state once the views are found; later updates arrive through
        // FlagHolder events.
        refreshToastState();
    }
}
