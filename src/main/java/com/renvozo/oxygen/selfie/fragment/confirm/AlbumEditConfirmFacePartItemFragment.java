/*
 * Album edit-confirm face-part child list, reusing the selfie type-item fragment with an album
 * suit source, its own layout and a lazily created album face-part item presenter. On finger-up, a
 * user seek bar value that differs from the selected item's alpha is applied through the
 * presenter. Every user move raises the album suit's "ATMOSPHERE" change flag. A second finger-up
 * check against the bean's alpha then decides whether the listener is notified and the item's type
 * name and value are reported. User clicks on face-part sub items report a function click with
 * that type name.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.selfie.contract.type.PackageContract;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.album.AlbumFacePartItemPresenter;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;

/**
 * 相册编辑确认五官 子列表Fragment
 */
public class AlbumEditConfirmFacePartItemFragment extends SelfieTypeItemFragment {
    public static final String TAG = AlbumEditConfirmFacePartItemFragment.class.getSimpleName();

    private AlbumFacePartItemPresenter mAlbumEditConfirmFacePartItemPresenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changeRatioUI(CameraDelegater.AspectRatioEnum.RATIO_4_3);
    }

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

        //值改变了，并且手指抬起来了，才应用五官滑动值
        if (isUpEvent && selectedBean.getAlpha() != progress) {
            getPresenter().showSubNodeAt(selectedBean, progress);
        }

        // Raises the suit's "ATMOSPHERE" flag on every user move, the same key the atmosphere list
        // uses.
        if (!OxygenSuitModelProxy.getInstance().isAnythingChange("ATMOSPHERE", getSuitSourceType())) {
            OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getSuitSourceType());
        }
        // Reads the bean's alpha again after the presenter call. The listener and analytics run
        // only on finger-up when that alpha still differs from progress.
        if (!isUpEvent || selectedBean.getAlpha() == progress) {
            return;
        }

        if (mListener != null) {
            // 页面订阅了alpha滑动值，需要回调给页面
            mListener.onPackageChanged(getPresenter().getCurrentPackage());
        }

        // The selected bean is cast to FacePartSubItemBean to read the int type behind the
        // reported type name.
        AnalyticsReporter.reportBeautyChoose(MakeupConfig.MakeupTypeCodes.getTypeName(((FacePartSubItemBean) selectedBean).getIntType()), String.valueOf(progress));

    }

    @Override
    public PackageContract.PackagePresenter createPresenter() {
        if (mAlbumEditConfirmFacePartItemPresenter == null) {
            mAlbumEditConfirmFacePartItemPresenter = new AlbumFacePartItemPresenter();
        }
        return mAlbumEditConfirmFacePartItemPresenter;
    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getSuitSourceType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected View loadLayout(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_face_part_item_fragment, container, false);
    }

    @Override
    protected void onItemClickAnalytics(boolean isUserInteracted, boolean isClick, AbsSubNodeBean selectedNodeBean) {
        // Ignores events caused by code, events that are not clicks, and items that are not
        // face-part sub items.
        if (!isUserInteracted || !isClick || !(selectedNodeBean instanceof FacePartSubItemBean)) {
            return;
        }
        AnalyticsReporter.reportBeautyFunctionClick(MakeupConfig.MakeupTypeCodes.getTypeName(((FacePartSubItemBean) selectedNodeBean).getIntType()));
    }
}
