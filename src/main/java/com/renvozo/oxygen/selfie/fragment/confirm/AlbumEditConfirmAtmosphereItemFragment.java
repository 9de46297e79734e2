/*
 * Album edit-confirm child list of atmosphere items, reusing the selfie type-item fragment with
 * album suit, atmosphere and download sources, its own layout and a lazily created album
 * atmosphere presenter. A user seek bar change first raises the album suit's "ATMOSPHERE" change
 * flag, even in the middle of a drag. Only on finger-up, and only with a value different from the
 * selected item's alpha, does it apply the value through the presenter, pass the current package
 * to the listener and report a slide for atmosphere suit items. Item clicks report analytics only
 * for user clicks on original atmosphere suit items.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.selfie.contract.type.PackageContract;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.album.AlbumAtmospherePresenter;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;

/**
 * 相册编辑确认 子列表Fragment
 */
public class AlbumEditConfirmAtmosphereItemFragment extends SelfieTypeItemFragment {
    public static final String TAG = AlbumEditConfirmAtmosphereItemFragment.class.getSimpleName();
    private AlbumAtmospherePresenter mAlbumEditConfirmAtmosphereItemPresenter;

    @Override
    protected void changeProgress(boolean isUserInteracted, int progress, boolean isUpEvent) {
        // Progress set by code, and changes arriving before the adapter exists, are ignored.
        if (!isUserInteracted || mAdapter == null) {
            return;
        }

        AbsSubNodeBean selectedBean = mAdapter.getSelectedBean();
        if (selectedBean == null) {
            return;
        }
        // Checked on every user move, not just on finger-up, so the flag is raised even if the
        // drag ends on the same value.
        if (!OxygenSuitModelProxy.getInstance().isAnythingChange("ATMOSPHERE", getSuitSourceType())) {
            OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getSuitSourceType());
        }

        // Events from a moving finger stop here, and the value is applied only on finger-up.
        if (!isUpEvent) {
            return;
        }

        // Example: lifting the finger at 60 while the item's alpha is already 60 applies nothing
        // and triggers no listener call or analytics.
        if (progress == selectedBean.getAlpha()) {
            return;
        }

        getPresenter().showSubNodeAt(selectedBean, progress);

        if (mListener != null) {
            // The listener gets the package the presenter holds after the new value has been
            // applied.
            mListener.onPackageChanged(getPresenter().getCurrentPackage());
        }
        if(selectedBean instanceof AtmosphereSuitItemBean) {
            // Only atmosphere suit items report a slide, using the item's id.
            AnalyticsReporter.reportFenweiSlide(selectedBean.getId());
        }
    }

    @Override
    public PackageContract.PackagePresenter createPresenter() {
        if (mAlbumEditConfirmAtmosphereItemPresenter == null) {
            mAlbumEditConfirmAtmosphereItemPresenter = new AlbumAtmospherePresenter();
        }
        return mAlbumEditConfirmAtmosphereItemPresenter;
    }

    @Override
    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.ALBUM;
    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getSuitSourceType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereSourceType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected View loadLayout(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_atmosphere_item_fragment, container, false);
    }

    @Override
    protected void onItemClickAnalytics(boolean isUserInteracted, boolean isClick, AbsSubNodeBean selectedNodeBean) {
        // Ignores events caused by code, events that are not clicks, and items that are not
        // atmosphere suit items.
        if (!isUserInteracted || !isClick || !(selectedNodeBean instanceof AtmosphereSuitItemBean)) {
            return;
        }

        // Only original items report a function click, with a null argument.
        if (selectedNodeBean.isOriginal()) {
            AnalyticsReporter.reportFenweiFunctionClick(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changeRatioUI(CameraDelegater.AspectRatioEnum.RATIO_4_3);
    }
}
