/*
 * Drives the atmosphere-effect panel of the selfie camera's bottom area. A fold adapter sends
 * header taps, package expansion and sub-item selection back to this fragment. The fragment hands
 * each one to an AtmosphereSuitPresenter and then syncs the seek bar with the selected item. The
 * bar takes the item's alpha as progress and is hidden when the item is flagged original. A
 * confirmed reset reloads the suit atmosphere and clears the "ATMOSPHERE" modified flag in the
 * shared OxygenSuitModelProxy singleton for the suit type this fragment reports.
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
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.adapter.FoldPackageAdapter;
import com.renvozo.oxygen.selfie.adapter.SelfieCameraAtmosphereFoldAdapter;
import com.renvozo.oxygen.selfie.contract.AtmosphereContract;
import com.renvozo.oxygen.selfie.fragment.bottom.base.AbsFolderFragment;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.AtmosphereSuitPresenter;

public class SelfieCameraAtmosphereFragment extends AbsFolderFragment implements SelfieCameraAtmosphereFoldAdapter.FoldListener, AtmosphereContract.AtmosphereView {
    public static final String TAG = "SelfieCameraAtmosphereFragment";

    @Override
    @NonNull
    protected int getLayoutId() {
        return R.layout.selfie_camera_atmosphere_fragment;
    }

    @Override
    @NonNull
    protected FoldPackageAdapter createAdapter() {
        SelfieCameraAtmosphereFoldAdapter adapter = new SelfieCameraAtmosphereFoldAdapter(getActivity());
        // Registering this fragment as the fold listener is what routes the adapter's header,
        // expand and selection callbacks to the methods below.
        adapter.setOnMakeupFoldListener(this);
        return adapter;
    }

    @Override
    public MvpPresenter createPresenter() {
        return createSuitPresenter();
    }

    /**
     * createPresenter delegates here, and getPresenter() is cast to AtmospherePresenter everywhere
     * below, so an override must return that contract.
     */
    public AtmosphereContract.AtmospherePresenter createSuitPresenter() {
        return new AtmosphereSuitPresenter();
    }

    /**
     * Suit type passed to OxygenSuitModelProxy when the reset clears the modified flag; overriding
     * it changes which suit's state the reset touches.
     */
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onHeaderClick() {
        if (!isAdded()) return; //fragment未添加到Activity

        // The header tap is reported as an atmosphere selection with a null package, before and
        // regardless of whether the reset is confirmed.
        BeautyStatistics.reportAtmosphereSelect((AtmospherePackageBean) null);
        new CommonDialog.Builder(getActivity()).setTitle(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog can be confirmed after the list or its adapter is
                                // gone, so nothing is reset in that case.
                                if (getFoldListView() != null && getFoldListView().getAdapter() != null) {
                                    // The adapter is reset and the suit atmosphere reloaded before
                                    // getSelectedAtmosphere is read below, so the seek bar follows
                                    // the reloaded selection rather than the one before the reset.
                                    resetAdapter();
                                    ((AtmosphereContract.AtmospherePresenter) getPresenter()).loadOxygenSuitAtmosphere();
                                    OxygenSuitModelProxy.getInstance().setModified("ATMOSPHERE", false, getSuitType());
                                    getFoldListView().getAdapter().notifyDataSetChanged();

                                    AtmosphereSuitItemBean atmosphereItem = ((AtmosphereContract.AtmospherePresenter) getPresenter()).getSelectedAtmosphere();
                                    // With no selection after the reload, the seek bar keeps its
                                    // previous progress and visibility.
                                    if (atmosphereItem != null) {
                                        setSeekBarProgress(atmosphereItem.getAlpha());
                                        setSeekBarVisible(!atmosphereItem.isOriginal());
                                    }

                                    BeautyStatistics.reportAtmosphereSureResetClick();
                                }
                            }
                        })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create().show();
    }

    @Override
    public void onHeadExpandChanged(AtmospherePackageBean atmosphereItem, int reason) {
        // A null package hides the seek bar; otherwise the bar follows the presenter's current
        // selection, not the expanded package.
        if (atmosphereItem == null) {
            setSeekBarVisible(false);
        } else {
            AtmosphereSuitItemBean selectedItem = ((AtmosphereContract.AtmospherePresenter) getPresenter()).getSelectedAtmosphere();
            if (selectedItem != null) {
                setSeekBarProgress(selectedItem.getAlpha());
                setSeekBarVisible(!selectedItem.isOriginal());

                // The package is reported only when reason is 17 and a selected item exists; other
                // reasons just update the seek bar.
                if (reason == 17) {
                    BeautyStatistics.reportAtmosphereSelect(atmosphereItem);
                }
            }
        }
    }

    @Override
    public void onSubItemSelected(AtmosphereSuitItemBean atmosphereItem, boolean passive, boolean hasChange) {
        if (hasChange) {
            ((AtmosphereContract.AtmospherePresenter) getPresenter()).applySuit(atmosphereItem);

            setSeekBarProgress(atmosphereItem.getAlpha());
            setSeekBarVisible(!atmosphereItem.isOriginal());
        }
    }

    @Override
    public void onHiddenChanged(boolean isHide) {
        super.onHiddenChanged(isHide);
        if (!isHide) {
            // Example: with a package present and a selected item whose isOriginal is false, the
            // bar gets that item's alpha and is shown; with no package it is hidden.
            configureSeekBar(false);
            boolean visible = false;
            if (((AtmosphereContract.AtmospherePresenter) getPresenter()).hasAtmospherePackage()) {
                AtmosphereSuitItemBean atmosphereItem = ((AtmosphereContract.AtmospherePresenter) getPresenter()).getSelectedAtmosphere();
                if (atmosphereItem == null) {
                    // Returning here skips setSeekBarVisible, leaving visibility as it was before
                    // the fragment was shown.
                    return;
                }
                setSeekBarProgress(atmosphereItem.getAlpha());
                visible = !atmosphereItem.isOriginal();
            }
            setSeekBarVisible(visible);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The seek bar starts one-sided and hidden; only expansion, selection or being shown again
        // can reveal it.
        configureSeekBar(false);
        setSeekBarVisible(false);
    }
}
