/*
 * Album edit-confirm face-part category layer, reusing the selfie face-part type fragment with an
 * album model type, adapter, layout and presenter, and wiring in the layout's two-direction seek
 * bar. Selecting a package sets the seek bar's range and progress from that package's selected sub
 * item. User seek bar moves update the album face-part change flag, and a finger-up with a new
 * value is applied by the presenter. On confirm, the reset dialog clears the change flag and the
 * selected sub item in both model and adapter, has the presenter reapply the face part, and hides
 * the seek bar. The album face-part model state is destroyed together with the fragment.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.selfie.adapter.AlbumEditConfirmFacePartTypeAdapter;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter;
import com.renvozo.oxygen.selfie.contract.type.FacePartContract;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieFacePartTypeFragment;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.presenter.album.AlbumFacePartPresenter;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;

/**
 * 编辑确认相册 五官类别图层Fragment
 */
public class AlbumEditConfirmFacePartFragment extends SelfieFacePartTypeFragment {
    public static final String FRAGMENT_TAG = AlbumEditConfirmFacePartFragment.class.getSimpleName();

    private AlbumFacePartPresenter presenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changeRatioUI(CameraDelegater.AspectRatioEnum.RATIO_4_3);
        // Wires in the layout's own seek bar after the base view setup has run.
        setSeekBar((TwoDirSeekBar) view.findViewById(R.id.tdsb_album_edit_confirm_alpha));
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_face_part_fragment, container, false);
    }

    @Override
    protected AbsPackageAdapter createAdapter() {
        return new AlbumEditConfirmFacePartTypeAdapter();
    }

    @Override
    protected void applyPartValue(boolean isUserInteracted, int value, boolean isUpEvent) {
        if (isUserInteracted) {
            // The new value is compared with the model's selected sub item for the album type, not
            // with the adapter's.
            FacePartSubItemBean selectedBean = FacePartModelProxy.getInstance().getSelectedSubItem(getFacePartType());
            if (selectedBean != null) {
                //值改变了，并且手指抬起来了，才应用脸型滑动值
                if (isUpEvent && value != selectedBean.getAlpha()) {
                    // Reports the selected sub item's type name together with the new value before
                    // the presenter applies it.
                    AnalyticsReporter.reportBeautyChoose(MakeupConfig.MakeupTypeCodes.getTypeName(FacePartModelProxy.getInstance().getSelectedSubItem(getFacePartType()).getIntType()), String.valueOf(value));
                    ((FacePartContract.FacePartPresenter) getPresenter()).selectItem(value);
                }
            }

            // Sets the change flag to whatever isCleanEnable returns for the album type, on every
            // user move and not only on finger-up.
            FacePartModelProxy.getInstance().setAnythingChange(FacePartModelProxy.getInstance().isCleanEnable(getFacePartType()), getFacePartType());
        }
        // Sits outside the user check, so any finger-up, including one caused by code, also
        // redraws the adapter's alpha state and the reset alpha.
        if (isUpEvent && getAdapter() != null) {
            getAdapter().onChangeAlphaUp();
            updateResetAlpha();
        }
    }

    @Override
    public void onItemSelected(boolean selected, AbsPackageBean model, View view) {
        // Only face-part packages are handled, and deselection also returns, leaving the seek bar
        // as it was.
        if (!(model instanceof FacePartPackageBean)) {
            return;
        }

        FacePartPackageBean packageBean = (FacePartPackageBean) model;
        if (!selected) {
            return;
        }

        FacePartSubItemBean selectDetailBean = packageBean.getSelectSubItemBean();
        if (selectDetailBean == null) {
            return;
        }

        // The range and two-sided mode come from the sub item and are set before the progress, so
        // the progress is applied against that sub item's range.
        applySeekBarRange(selectDetailBean.isSeekBarTwoSide(), selectDetailBean.getSuggestAlpha());
        setSeekBarProgress(selectDetailBean.getAlpha());

        // For package type 2 the seek bar follows the package's isOpen flag and the presenter is
        // not told. Every other type shows the bar and selects the package in the presenter.
        if (packageBean.getType() == 2) {
            setSeekBarVisible(packageBean.isOpen);
        } else {
            setSeekBarVisible(true);

            ((FacePartContract.FacePartPresenter) getPresenter()).selectPackage(packageBean);
        }
    }

    @Override
    protected void onResetSelected() {
        // The dialog builder needs getActivity(), which is null when the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        AnalyticsReporter.reportBeautyFunctionClick(null);
        CommonDialog dialog = new CommonDialog.Builder(getActivity())
                .setTitle(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming after the list is gone does nothing.
                        if (getAdapter() == null) {
                            return;
                        }

                        // Clears the change flag, then the album's selected sub item in both model
                        // and adapter, before applyFacePart runs on that empty selection.
                        FacePartModelProxy.getInstance().setAnythingChange(false, getFacePartType());
                        FacePartModelProxy.getInstance().setSelectedSubItem(null, FacePartModelProxy.TypeEnum.TYPE_ALBUM);
                        ((AlbumEditConfirmFacePartTypeAdapter) getAdapter()).setSelectBean(null);
                        ((FacePartContract.FacePartPresenter) getPresenter()).applyFacePart();
                        getAdapter().notifyDataSetChanged();
                        // Hidden because no sub item is selected any more.
                        setSeekBarVisible(false);
                        updateResetAlpha();
                        AnalyticsReporter.reportBeautyReset();
                    }
                }).setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create();
        dialog.show();
    }

    @Override
    protected boolean isResetEnabled() {
        return FacePartModelProxy.getInstance().isCleanEnable(getFacePartType());
    }

    @Override
    public MvpPresenter createPresenter() {
        return createPresenterImpl();
    }

    @Override
    public FacePartContract.FacePartPresenter createPresenterImpl() {
        if (presenter == null) {
            presenter = new AlbumFacePartPresenter();
        }
        return presenter;
    }

    @Override
    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    /**
     * Redraws the list and the reset alpha from the current model state, using the adapter field
     * from the base class.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
        updateResetAlpha();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the album face-part model state once the base class has finished its own cleanup.
        FacePartModelProxy.getInstance().destroy(getFacePartType());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible, so the reset button reflects changes made while the fragment
        // was hidden.
        if (!hidden) {
            updateResetAlpha();
        }
    }
}
