/*
 * Makeup panel. A fold list of makeup packages and suits is driven by MakeupPresenter, and the
 * seek bar edits the alpha of the selected suit. Suit callbacks select the suit through the
 * presenter and sync the bar. User drags send the alpha to the presenter and, on the first drag,
 * set the "MAKEUP" flag in AdjustStateManager and redraw the first list item. The reset dialog
 * clears the adapter, the presenter and that flag. The bar always uses one-direction 0..100 mode
 * and is hidden for no selection or an original suit.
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
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonAlertDialog;
import com.renvozo.oxygen.framework.selfie.data.MakeupPackageBean;
import com.renvozo.oxygen.framework.selfie.statistics.SelfieStatistics;
import com.renvozo.oxygen.selfie.adapter.BaseFolderAdapter;
import com.renvozo.oxygen.selfie.adapter.MakeupAdapter;
import com.renvozo.oxygen.selfie.contract.MakeupContract;
import com.renvozo.oxygen.selfie.fragment.base.AbsFolderFragment;
import com.renvozo.oxygen.selfie.manager.AdjustStateManager;
import com.renvozo.oxygen.selfie.presenter.MakeupPresenter;

/**
 * 美妆
 */
public class SelfieCameraMakeupFragment extends AbsFolderFragment implements MakeupAdapter.Callback, MakeupContract.IView {
    public static final String TAG = SelfieCameraMakeupFragment.class.getSimpleName();

    @Override
    public MvpPresenter createPresenter() {
        return providePresenter();
    }

    /**
     * Unlike the atmosphere panel, every suit callback is acted on, including ones that are not
     * pre-selects. suitItem is dereferenced here, so it must not be null.
     */
    @Override
    public void onSuitSelected(MakeupSuitItemBean suitItem, boolean positionChanged, boolean isPreSelect) {
        ((MakeupContract.Presenter) getPresenter()).selectSuit(suitItem);
        setSeekBarProgress(suitItem.getAlpha());
        setSeekBarVisible(!suitItem.isOriginal());
    }

    /**
     * Rebinds the whole list through the adapter currently attached to the list.
     */
    public void onSuitUpdated(OxygenSuitBean suitBean) {
        if (getFoldListView() != null && getFoldListView().getAdapter() != null) {
            getFoldListView().getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPackageSelected(MakeupPackageBean selectPackage, int tapType) {
        if (selectPackage == null) {
            setSeekBarVisible(false);
        } else {
            MakeupSuitItemBean origin = ((MakeupContract.Presenter) getPresenter()).getSelectedSuit();
            if (origin != null) {
                setSeekBarProgress(origin.getAlpha());
                setSeekBarVisible(!origin.isOriginal());
            }
            if (tapType == 17) {
                SelfieStatistics.onMakeupPackageSelected(selectPackage.getId());
            }
        }
    }

    /**
     * Changes with fromUser false are ignored. The first user change sets the "MAKEUP" flag and
     * redraws item 0. At the end of a drag, statistics are logged with the selected suit's type
     * and id.
     */
    @Override
    protected void onSeekBarChanged(boolean fromUser, int progress, boolean trackingTouch) {
        super.onSeekBarChanged(fromUser, progress, trackingTouch);
        if (fromUser) {
            ((MakeupContract.Presenter) getPresenter()).changeAlpha(progress);
            if (!AdjustStateManager.getInstance().isAdjusted("MAKEUP")) {
                AdjustStateManager.getInstance().setAdjusted("MAKEUP", true);
                refreshAdapter();
            }
            if (((MakeupContract.Presenter) getPresenter()).getSelectedSuit() != null && trackingTouch) {
                SelfieStatistics.onMakeupAlphaChanged(((MakeupContract.Presenter) getPresenter()).getSelectedSuit().getType(), ((MakeupContract.Presenter) getPresenter()).getSelectedSuit().getId());
            }
        }
    }

    /**
     * A package selection is logged when the dialog opens, before the user confirms or cancels.
     * Cancel has no listener and only dismisses the dialog.
     */
    @Override
    public void showResetDialog() {
        if (isAdded()) {
            SelfieStatistics.onMakeupPackageSelected("");
            final CommonAlertDialog dialog = new CommonAlertDialog.Builder(getActivity())
                    .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                    .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getFoldListView() == null || getFoldListView().getAdapter() == null) {
                                return;
                            }
                            // Order: reset the adapter, reset the presenter, clear the flag, then
                            // redraw the whole list. After that the bar follows the presenter's
                            // selection once the reset is done.
                            resetAdapter();
                            ((MakeupContract.Presenter) getPresenter()).reset();
                            AdjustStateManager.getInstance().setAdjusted("MAKEUP", false);
                            getFoldListView().getAdapter().notifyDataSetChanged();
                            MakeupSuitItemBean origin = ((MakeupContract.Presenter) getPresenter()).getSelectedSuit();
                            if (origin != null) {
                                setSeekBarProgress(origin.getAlpha());
                                setSeekBarVisible(!origin.isOriginal());
                            }
                            SelfieStatistics.onMakeupReset();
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
        return R.layout.selfie_camera_makeup_fragment;
    }

    @NonNull
    @Override
    protected BaseFolderAdapter createAdapter() {
        // Adapter callbacks such as onSuitSelected and onPackageSelected come back to this
        // fragment.
        MakeupAdapter adapter = new MakeupAdapter(getActivity());
        adapter.setCallback(this);
        return adapter;
    }

    public MakeupContract.Presenter providePresenter() {
        return new MakeupPresenter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the bar is forced back to 0..100 mode. It is then synced to the
        // selected suit, or hidden when the presenter has no selection.
        if (!hidden) {
            updateSeekBarMode(false);
            if (((MakeupContract.Presenter) getPresenter()).hasSelection()) {
                MakeupSuitItemBean origin = ((MakeupContract.Presenter) getPresenter()).getSelectedSuit();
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
        // The bar starts in one-direction mode and hidden until a package or suit is selected.
        updateSeekBarMode(false);
        setSeekBarVisible(false);
    }

}
