/*
 * Atmosphere panel. A fold list of atmosphere packages and suits is driven by AtmospherePresenter,
 * and the seek bar edits the alpha of the selected suit. Adapter callbacks pick a suit through the
 * presenter and then sync the bar to it. User drags send the alpha to the presenter and, on the
 * first drag, set the "ATMOSPHERE" flag in AdjustStateManager and redraw the first list item. The
 * reset dialog clears the adapter, the presenter and that flag. The bar stays in one-direction
 * 0..100 mode here and is hidden when there is no selection or the suit is original.
 */
package com.renvozo.oxygen.selfie.fragment.bottom;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonAlertDialog;
import com.renvozo.oxygen.framework.selfie.statistics.SelfieStatistics;
import com.renvozo.oxygen.selfie.adapter.AtmosphereAdapter;
import com.renvozo.oxygen.selfie.adapter.BaseFolderAdapter;
import com.renvozo.oxygen.selfie.contract.AtmosphereContract;
import com.renvozo.oxygen.selfie.fragment.base.AbsFolderFragment;
import com.renvozo.oxygen.selfie.manager.AdjustStateManager;
import com.renvozo.oxygen.selfie.presenter.AtmospherePresenter;

/**
 * 氛围页面
 */
public class SelfieCameraAtmosphereFragment extends AbsFolderFragment implements AtmosphereAdapter.Callback, AtmosphereContract.IView {
    public static final String TAG = SelfieCameraAtmosphereFragment.class.getSimpleName();

    @Override
    public MvpPresenter createPresenter() {
        return providePresenter();
    }

    /**
     * A null package hides the bar. Otherwise the bar follows the presenter's selected suit, not
     * the package itself. The statistics call sits inside the null check, so it is recorded only
     * when a suit is selected and tapType is 17.
     */
    @Override
    public void onPackageSelected(@Nullable AtmospherePackageBean selectPackage, int tapType) {
        if (selectPackage == null) {
            setSeekBarVisible(false);
        } else {
            AtmosphereSuitItemBean origin = ((AtmosphereContract.Presenter) getPresenter()).getSelectedSuit();
            if (origin != null) {
                setSeekBarProgress(origin.getAlpha());
                setSeekBarVisible(!origin.isOriginal());
                if (tapType == 17) {
                    SelfieStatistics.onAtmospherePackageSelected(selectPackage);
                }
            }
        }
    }

    /**
     * Only pre-select callbacks are acted on; other suit callbacks are ignored. The bar is hidden
     * for an original suit.
     */
    @Override
    public void onSuitSelected(AtmosphereSuitItemBean suitItem, boolean positionChanged, boolean isPreSelect) {
        if (isPreSelect) {
            ((AtmosphereContract.Presenter) getPresenter()).selectSuit(suitItem);
            setSeekBarProgress(suitItem.getAlpha());
            setSeekBarVisible(!suitItem.isOriginal());
        }
    }

    /**
     * Rebinds the whole list through the adapter currently attached to the list.
     */
    public void onSuitUpdated(OxygenSuitBean suitBean) {
        if (getFoldListView() != null && getFoldListView().getAdapter() != null) {
            getFoldListView().getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Changes with fromUser false are ignored. The first user change sets the flag and redraws
     * item 0; later changes skip that step because the flag is already set. Statistics are logged
     * only at the end of a drag (trackingTouch true), and only while a suit is selected.
     */
    @Override
    protected void onSeekBarChanged(boolean fromUser, int progress, boolean trackingTouch) {
        super.onSeekBarChanged(fromUser, progress, trackingTouch);
        if (fromUser) {
            ((AtmosphereContract.Presenter) getPresenter()).changeAlpha(progress);
            if (!AdjustStateManager.getInstance().isAdjusted("ATMOSPHERE")) {
                AdjustStateManager.getInstance().setAdjusted("ATMOSPHERE", true);
                refreshAdapter();
            }
            if (((AtmosphereContract.Presenter) getPresenter()).getSelectedSuit() != null && trackingTouch) {
                SelfieStatistics.onAtmosphereAlphaChanged(((AtmosphereContract.Presenter) getPresenter()).getSelectedSuit().getId());
            }
        }
    }

    /**
     * Logs a null package selection as soon as the dialog opens, before the user confirms or
     * cancels. Cancel has no listener and only dismisses the dialog.
     */
    @Override
    public void showResetDialog() {
        if (isAdded()) {
            SelfieStatistics.onAtmospherePackageSelected((AtmospherePackageBean) null);
            final CommonAlertDialog dialog = new CommonAlertDialog.Builder(getActivity())
                    .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                    .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getFoldListView() == null || getFoldListView().getAdapter() == null) {
                                return;
                            }
                            // Order: reset the adapter, reset the presenter, clear the flag, then
                            // redraw the whole list. After that the bar is synced to whatever
                            // selection the presenter holds once the reset is done.
                            resetAdapter();
                            ((AtmosphereContract.Presenter) getPresenter()).reset();
                            AdjustStateManager.getInstance().setAdjusted("ATMOSPHERE", false);
                            getFoldListView().getAdapter().notifyDataSetChanged();
                            AtmosphereSuitItemBean origin = ((AtmosphereContract.Presenter) getPresenter()).getSelectedSuit();

                            if (origin != null) {
                                setSeekBarProgress(origin.getAlpha());
                                setSeekBarVisible(!origin.isOriginal());
                            }
                            SelfieStatistics.onAtmosphereReset();
                        }
                    })
                    .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                    .create();
            dialog.show();
        }
    }

    @NonNull
    @Override
    protected int getLayoutId() {
        return R.layout.selfie_camera_atmosphere_fragment;
    }

    @NonNull
    @Override
    protected BaseFolderAdapter createAdapter() {
        // Adapter callbacks such as onPackageSelected and onSuitSelected come back to this
        // fragment.
        AtmosphereAdapter adapter = new AtmosphereAdapter(getActivity());
        adapter.setCallback(this);
        return adapter;
    }

    public AtmosphereContract.Presenter providePresenter() {
        return new AtmospherePresenter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the bar is forced back to 0..100 mode, because another panel may have
        // changed it. It is then synced to the selected suit, or hidden when the presenter has no
        // selection.
        if (!hidden) {
            updateSeekBarMode(false);
            if (((AtmosphereContract.Presenter) getPresenter()).hasSelection()) {
                AtmosphereSuitItemBean origin = ((AtmosphereContract.Presenter) getPresenter()).getSelectedSuit();
                if (origin != null) {
                    setSeekBarProgress(origin.getAlpha());
                    setSeekBarVisible(!origin.isOriginal());
                }
            } else {
                setSeekBarVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar starts in one-direction mode and hidden until a selection arrives.
        updateSeekBarMode(false);
        setSeekBarVisible(false);
    }


}
