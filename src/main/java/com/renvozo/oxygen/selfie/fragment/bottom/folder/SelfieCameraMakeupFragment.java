/*
 * Drives the makeup panel of the selfie camera's bottom area. A fold adapter reports header taps,
 * package expansion and sub-item selection to this fragment, and each is handed to a
 * MakeupSuitPresenter. The seek bar is then synced with the selected item: its alpha becomes the
 * progress, and the bar is hidden when the item is flagged original. A confirmed reset reloads the
 * suit makeup and clears the "MAKEUP" modified flag in the shared OxygenSuitModelProxy singleton
 * for this fragment's suit type.
 */
package com.renvozo.oxygen.selfie.fragment.bottom.folder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.data.MakeupPackageBean;
import com.renvozo.oxygen.selfie.adapter.FoldPackageAdapter;
import com.renvozo.oxygen.selfie.adapter.SelfieCameraMakeupFoldAdapter;
import com.renvozo.oxygen.selfie.contract.MakeupContract;
import com.renvozo.oxygen.selfie.fragment.bottom.base.AbsFolderFragment;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.MakeupSuitPresenter;

public class SelfieCameraMakeupFragment extends AbsFolderFragment implements SelfieCameraMakeupFoldAdapter.FoldListener, MakeupContract.MakeupView {
    public static final String TAG = "SelfieCameraMakeupFragment";

    @Override
    @NonNull
    protected int getLayoutId() {
        return R.layout.selfie_camera_makeup_fragment;
    }

    @Override
    @NonNull
    protected FoldPackageAdapter createAdapter() {
        SelfieCameraMakeupFoldAdapter adapter = new SelfieCameraMakeupFoldAdapter(getActivity());
        // Registering this fragment as the fold listener routes the adapter's callbacks to the
        // methods below.
        adapter.setOnMakeupFoldListener(this);
        return adapter;
    }

    @Override
    public MvpPresenter createPresenter() {
        return createSuitPresenter();
    }

    public MakeupContract.MakeupPresenter createSuitPresenter() {
        // createPresenter delegates here, and getPresenter() is cast to MakeupPresenter
        // throughout, so an override must return that contract.
        return new MakeupSuitPresenter();
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        // Suit type passed to OxygenSuitModelProxy when the reset clears the modified flag.
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onHeaderClick() {
        if (!isAdded()) return; //fragment未添加到Activity

        // The header tap is reported with an empty id before the dialog opens, whether or not the
        // reset is confirmed.
        BeautyStatistics.reportMakeupEffectClick("");
        new CommonDialog.Builder(getActivity()).setTitle(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is reset if the list or its adapter is gone by the time
                                // the dialog is confirmed.
                                if (getFoldListView() != null && getFoldListView().getAdapter() != null) {
                                    // The adapter is reset and the suit makeup reloaded before
                                    // getSelectedMakeup is read below, so the seek bar follows the
                                    // reloaded selection.
                                    resetAdapter();
                                    ((MakeupContract.MakeupPresenter) getPresenter()).loadOxygenSuitMakeup();
                                    OxygenSuitModelProxy.getInstance().setModified("MAKEUP", false, getSuitType());
                                    getFoldListView().getAdapter().notifyDataSetChanged();

                                    MakeupSuitItemBean makeupItem = ((MakeupContract.MakeupPresenter) getPresenter()).getSelectedMakeup();
                                    // With no selection after the reload, the seek bar keeps its
                                    // previous progress and visibility.
                                    if (makeupItem != null) {
                                        setSeekBarProgress(makeupItem.getAlpha());
                                        setSeekBarVisible(!makeupItem.isOriginal());
                                    }

                                    BeautyStatistics.reportMakeupResetConfirm();
                                }
                            }
                        })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create().show();

    }

    @Override
    public void onSubItemSelected(MakeupSuitItemBean makeupItem, boolean passive, boolean hasChange) {
        ((MakeupContract.MakeupPresenter) getPresenter()).applySuit(makeupItem);

        setSeekBarProgress(makeupItem.getAlpha());
        setSeekBarVisible(!makeupItem.isOriginal());
    }

    @Override
    public void onHeadNodeExpandChange3(MakeupPackageBean makeupItem, int reason) {
        if (makeupItem == null) {
            // A null package hides the seek bar; otherwise the bar follows the presenter's current
            // selection, not the expanded package.
            setSeekBarVisible(false);
        } else {
            MakeupSuitItemBean makeupSelectedItem = ((MakeupContract.MakeupPresenter) getPresenter()).getSelectedMakeup();
            if (makeupSelectedItem != null) {
                setSeekBarProgress(makeupSelectedItem.getAlpha());
                setSeekBarVisible(!makeupSelectedItem.isOriginal());
            }

            // Unlike the atmosphere panel, the package id is reported at reason 17 even when no
            // item is selected.
            if (reason == 17) {
                BeautyStatistics.reportMakeupEffectClick(makeupItem.getId());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean isHide) {
        super.onHiddenChanged(isHide);
        if (!isHide) {
            // Example: with a package present and a selected item whose isOriginal is true, the
            // bar gets that alpha but stays hidden; with no package it is hidden.
            configureSeekBar(false);

            boolean visible = false;
            if (((MakeupContract.MakeupPresenter) getPresenter()).hasMakeupPackage()) {
                MakeupSuitItemBean makeupItem = ((MakeupContract.MakeupPresenter) getPresenter()).getSelectedMakeup();
                if (makeupItem == null) {
                    // Returning here skips setSeekBarVisible, leaving visibility as it was.
                    return;
                }
                setSeekBarProgress(makeupItem.getAlpha());
                visible = !makeupItem.isOriginal();
            }
            setSeekBarVisible(visible);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The seek bar starts one-sided and hidden until expansion, selection or being shown again
        // reveals it.
        configureSeekBar(false);
        setSeekBarVisible(false);
    }
}
