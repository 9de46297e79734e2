/*
 * Face-part adjustment panel. Picking a sub item sets the bar's mode (two-side or one-side), its
 * progress and its visibility, and passes the sub item to FacePartPresenter. The adjusted flag and
 * the selected item come from the FacePartManager singleton rather than AdjustStateManager. Drags
 * send the alpha to the presenter. The bar is restored from the presenter's selected sub item each
 * time the view is created or shown again. Data is saved through the presenter on every pause.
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
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonAlertDialog;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.framework.selfie.statistics.SelfieStatistics;
import com.renvozo.oxygen.selfie.adapter.BaseFolderAdapter;
import com.renvozo.oxygen.selfie.adapter.FacePartAdapter;
import com.renvozo.oxygen.selfie.contract.FacePartContract;
import com.renvozo.oxygen.selfie.fragment.base.AbsFolderFragment;
import com.renvozo.oxygen.selfie.manager.FacePartManager;
import com.renvozo.oxygen.selfie.presenter.FacePartPresenter;

/**
 * 面部局部调整
 */
public class SelfieCameraFacePartFragment extends AbsFolderFragment implements FacePartAdapter.Callback, FacePartContract.IView {
    public static final String TAG = SelfieCameraFacePartFragment.class.getSimpleName();

    @Override
    public MvpPresenter createPresenter() {
        return providePresenter();
    }

    /**
     * Package selection only records statistics for tapType 17; the bar is not touched here.
     */
    @Override
    public void onPackageSelected(@Nullable FacePartPackageBean selectPackage, int tapType) {
        if (selectPackage == null) {
            return;
        }
        if (tapType == 17) {
            SelfieStatistics.onFacePartSelected(selectPackage.getType());
        }
    }

    /**
     * Same flow as the other panels, but the flag and the selected item come from FacePartManager.
     * Statistics are keyed by the selected item's type and logged only at the end of a drag.
     */
    @Override
    protected void onSeekBarChanged(boolean fromUser, int progress, boolean trackingTouch) {
        super.onSeekBarChanged(fromUser, progress, trackingTouch);
        if (fromUser) {
            ((FacePartContract.Presenter) getPresenter()).changeAlpha(progress);
            if (!FacePartManager.getInstance().isAdjusted()) {
                FacePartManager.getInstance().setAdjusted(true);
                refreshAdapter();
            }
            if (FacePartManager.getInstance().getSelectedItem() != null && trackingTouch) {
                SelfieStatistics.onFacePartAlphaChanged(FacePartManager.getInstance().getSelectedItem().getType());
            }
        }
    }

    /**
     * Unchecked or null sub items are ignored. Selecting type 101 or 103 marks the panel adjusted
     * and redraws item 0 even without a drag; type 102 passes the outer check but not the inner
     * one.
     */
    @Override
    public void onSubItemSelected(boolean isCheck, FacePartSubItemBean subItemBean, boolean pieSelect) {
        if (isCheck && subItemBean != null) {
            if (subItemBean.getType() == 101 || subItemBean.getType() == 102 || subItemBean.getType() == 103) {
                if (subItemBean.getType() != 102 && !FacePartManager.getInstance().isAdjusted()) {
                    FacePartManager.getInstance().setAdjusted(true);
                    refreshAdapter();
                }
            }
            // The mode is switched first and the progress applied after it. For example, a
            // two-side item's alpha is set once the bar spans -50..50.
            updateSeekBarMode(subItemBean.isSeekBarTwoSide());
            setSeekBarProgress(subItemBean.getAlpha());
            setSeekBarVisible(true);
            ((FacePartContract.Presenter) getPresenter()).selectSubItem(subItemBean);
            // When pieSelect is true, the statistics call is skipped.
            if (!pieSelect) {
                SelfieStatistics.onFacePartSelected(subItemBean.getType());
            }
        }
    }

    @Override
    public void showResetDialog() {
        if (isAdded()) {
            // Logs a selection of type 0 as soon as the dialog opens. Cancel has no listener and
            // only dismisses the dialog.
            SelfieStatistics.onFacePartSelected(0);
            final CommonAlertDialog dialog = new CommonAlertDialog.Builder(getActivity())
                    .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                    .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getFoldListView() == null || getFoldListView().getAdapter() == null) {
                                return;
                            }
                            // Order: clear the adjusted flag, clear adapter state, redraw, reset the
                            // presenter. The bar then takes the selected sub item's alpha after the
                            // reset. Bar visibility is left unchanged.
                            FacePartManager.getInstance().setAdjusted(false);
                            resetAdapter();
                            getFoldListView().getAdapter().notifyDataSetChanged();
                            ((FacePartContract.Presenter) getPresenter()).reset();
                            FacePartSubItemBean origin = ((FacePartContract.Presenter) getPresenter()).getSelectedSubItem();
                            if (origin != null) {
                                setSeekBarProgress(origin.getAlpha());
                            }
                            SelfieStatistics.onFacePartReset();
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
        FacePartAdapter adapter = new FacePartAdapter(getActivity());
        adapter.setCallback(this);
        return adapter;
    }

    public FacePartContract.Presenter providePresenter() {
        return new FacePartPresenter();
    }

    /**
     * When shown again, mode, progress and visibility all come from the selected sub item. Any
     * selected item shows the bar; only having no selection hides it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FacePartSubItemBean origin = ((FacePartContract.Presenter) getPresenter()).getSelectedSubItem();
            if (origin != null) {
                updateSeekBarMode(origin.isSeekBarTwoSide());
                setSeekBarProgress(origin.getAlpha());
                setSeekBarVisible(true);
            } else {
                setSeekBarVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same sync as onHiddenChanged, so a selection the presenter already holds appears when
        // the view is created.
        FacePartSubItemBean origin = ((FacePartContract.Presenter) getPresenter()).getSelectedSubItem();
        if (origin != null) {
            updateSeekBarMode(origin.isSeekBarTwoSide());
            setSeekBarProgress(origin.getAlpha());
            setSeekBarVisible(true);
        } else {
            setSeekBarVisible(false);
        }
    }

    @Override
    public void onPause() {
        ((FacePartContract.Presenter) getPresenter()).saveData();
        super.onPause();
    }
}
