/*
 * Drives the face-part (face shape) panel of the selfie camera's bottom area, with a
 * FacePartSuitPresenter applying, resetting and saving items. A fold adapter reports header taps,
 * package expansion and sub-item selection to this fragment. Each handled item sets whether the
 * seek bar is two-sided, its progress from the item's alpha, and makes it visible. A flag in the
 * shared FacePartModelProxy singleton, kept per suit type, records whether a non-default face type
 * has been picked. Together with the default type from FacePartSpManager, it decides when the
 * first item is refreshed. The presenter saves its state whenever the fragment pauses.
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
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.selfie.adapter.FoldPackageAdapter;
import com.renvozo.oxygen.selfie.adapter.SelfieCameraFacePartFoldAdapter;
import com.renvozo.oxygen.selfie.contract.FacePartContract;
import com.renvozo.oxygen.selfie.fragment.bottom.base.AbsFolderFragment;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.presenter.FacePartSuitPresenter;
import com.renvozo.oxygen.selfie.util.FacePartSpManager;

public class SelfieCameraFacePartFragment extends AbsFolderFragment implements SelfieCameraFacePartFoldAdapter.FacePartFoldListener, FacePartContract.FacePartView {
    public static final String TAG = "SelfieCameraFacePartFragment";

    @Override
    @NonNull
    protected int getLayoutId() {
        // Uses the same layout resource as the makeup panel.
        return R.layout.selfie_camera_makeup_fragment;
    }

    @Override
    @NonNull
    protected FoldPackageAdapter createAdapter() {
        SelfieCameraFacePartFoldAdapter adapter = new SelfieCameraFacePartFoldAdapter(getActivity());
        // This listener registration routes the adapter's callbacks to onHeaderClick,
        // onHeadNodeExpandChange2 and onSubItemSelected.
        adapter.setOnFacePartFoldAdapterListener(this);
        return adapter;
    }

    @Override
    public void onHeaderClick() {
        if (!isAdded()) return; //fragment未添加到Activity

        // The header tap is reported with type 0 before the dialog opens, whether or not the reset
        // is confirmed.
        BeautyStatistics.reportMeiyanEffectClick(0);
        new CommonDialog.Builder(getActivity()).setTitle(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getFoldListView() != null && getFoldListView().getAdapter() != null) {
                                    // Clearing the flag first lets the next non-default face-type
                                    // pick trigger refreshFirstItem again.
                                    FacePartModelProxy.getInstance().setFaceShapeChanged(false, getSuitType());
                                    resetAdapter();
                                    getFoldListView().getAdapter().notifyDataSetChanged();

                                    // The selection is read after the adapter reset and its alpha
                                    // is pushed to the seek bar before resetItem runs; unlike the
                                    // other panels, visibility is left unchanged here.
                                    FacePartSubItemBean item = ((FacePartContract.FacePartPresenter) getPresenter()).getSelectedItem();
                                    if (item != null) {
                                        setSeekBarProgress(item.getAlpha());
                                    }
                                    ((FacePartContract.FacePartPresenter) getPresenter()).resetItem();

                                    BeautyStatistics.reportBeautySureReset();
                                }
                            }
                        })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create().show();
    }

    @Override
    public void onHeadNodeExpandChange2(FacePartPackageBean packageItem, int reason) {
        if (packageItem == null) {
            return;
        }
        // Only reason 17 reports the package type; a null package is ignored entirely.
        if (reason == 17) {
            BeautyStatistics.reportMeiyanEffectClick(packageItem.getType());
        }
    }

    @Override
    public void onSubItemSelected(boolean passive, FacePartSubItemBean item, boolean hasChange) {
        // Selections without passive set are ignored, including the analytics report below.
        if (!passive) {
            return;
        }
        if (item == null) {
            return;
        }

        int id = item.getIntType();
        //第一次点击除默认类型外的脸型item时，使第一个item高亮
        if ((101 == id || 102 == id || 103 == id || 104 == id)
                && FacePartSpManager.getDefaultFaceType() != id
                && !FacePartModelProxy.getInstance().isFaceShapeChanged(getSuitType())) {
            FacePartModelProxy.getInstance().setFaceShapeChanged(true, getSuitType());
            refreshFirstItem();
        }

        // Every handled selection shows the seek bar, configured from the item before the
        // presenter applies it.
        configureSeekBar(item.isSeekBarTwoSide());
        setSeekBarProgress(item.getAlpha());
        setSeekBarVisible(true);
        ((FacePartContract.FacePartPresenter) getPresenter()).applyItem(item);

        // The report fires only when hasChange is false.
        if (!hasChange) {
            BeautyStatistics.reportMeiyanEffectClick(item.getIntType());
        }
    }

    @Override
    public MvpPresenter createPresenter() {
        return createSuitPresenter();
    }

    public FacePartContract.FacePartPresenter createSuitPresenter() {
        // createPresenter delegates here, and getPresenter() is cast to FacePartPresenter
        // throughout, so an override must return that contract.
        return new FacePartSuitPresenter();
    }

    protected FacePartModelProxy.TypeEnum getSuitType() {
        // Suit type under which FacePartModelProxy keeps the face-shape-changed flag read and
        // written above.
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onHiddenChanged(boolean isHide) {
        super.onHiddenChanged(isHide);
        if (!isHide) {
            // Visibility depends only on whether the presenter has a selected item, unlike the
            // package check in the other panels.
            boolean visible = false;
            FacePartSubItemBean item = ((FacePartContract.FacePartPresenter) getPresenter()).getSelectedItem();
            if (item != null) {
                configureSeekBar(item.isSeekBarTwoSide());
                setSeekBarProgress(item.getAlpha());
                visible = true;
            }
            setSeekBarVisible(visible);
        }
    }

    @Override
    public void onPause() {
        ((FacePartContract.FacePartPresenter) getPresenter()).saveState();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same sync as onHiddenChanged, so a panel created with an existing selection shows its
        // seek bar at once.
        boolean visible = false;
        FacePartSubItemBean item = ((FacePartContract.FacePartPresenter) getPresenter()).getSelectedItem();
        if (item != null) {
            configureSeekBar(item.isSeekBarTwoSide());
            setSeekBarProgress(item.getAlpha());
            visible = true;
        }
        setSeekBarVisible(visible);
    }
}
