/*
 * Runs the face-part list in the selfie bottom panel together with a two-direction seek bar handed
 * in from outside. Selecting an item reads its selected sub-item and sets the bar's range,
 * suggested value and alpha from it. The bar is then faded in and the package goes to the
 * FacePartPresenter, while drags on the bar flow back through applyPartValue. A per-type "anything
 * changed" flag in FacePartModelProxy is raised by package, alpha and slider changes and by some
 * face-type choices. It is cleared by a confirmed reset and alone decides whether reset is
 * enabled. The bar is rebuilt from the presenter's current item on view creation and whenever the
 * fragment is shown again, and onPause asks the presenter to resetFaceParts.
 */
package com.renvozo.oxygen.selfie.fragment.bottom.beauty;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.selfie.adapter.AbsPackageAdapter;
import com.renvozo.oxygen.selfie.adapter.SelfieFacePartTypeAdapter;
import com.renvozo.oxygen.selfie.contract.type.FacePartContract;
import com.renvozo.oxygen.selfie.fragment.bottom.base.AbsTypeFragment;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.presenter.mode.FacePartPresenter;
import com.renvozo.oxygen.selfie.util.FacePartSpManager;
import com.renvozo.oxygen.selfie.animation.SeekBarAnimHelper;

public class SelfieFacePartTypeFragment extends AbsTypeFragment implements AbsPackageAdapter.ItemSelectListener, FacePartContract.FacePartView {
    public static final String TAG = SelfieFacePartTypeFragment.class.getSimpleName();
    /**
     * Not inflated here: it is null until setSeekBar is called, and each seek-bar helper returns
     * early while it is null.
     */
    protected TwoDirSeekBar seekBar;
    /**
     * Built on the first reset tap and reused afterwards.
     */
    private Dialog resetDialog;

    @Override
    protected AbsPackageAdapter createAdapter() {
        return new SelfieFacePartTypeAdapter();
    }

    protected void setSeekBarProgress(int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
    }

    public void setSeekBar(TwoDirSeekBar seekBar) {
        this.seekBar = seekBar;
        if (this.seekBar != null) {
            // Baseline type 1 and the listener are attached each time a bar is handed in.
            this.seekBar.setBaseLineType(1);
            this.seekBar.setOnProgressChangedListener(new BaseBubbleSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(boolean preview, int progress, float progressFloat) {
                    // Slider events are ignored while this fragment is not visible.
                    if (!isVisible()) {
                        return;
                    }
                    // A move during a drag is applied as a preview that is not confirmed.
                    applyPartValue(preview, progress, false);
                }

                @Override
                public void getProgressOnActionDown(int progress) {
                }

                @Override
                public void onProgressDisableTouch() {
                }

                @Override
                public void getProgressOnActionUp(int progress, float progressFloat) {
                    if (!isVisible()) {
                        return;
                    }
                    // Lifting the finger applies the value as both preview and confirmed.
                    applyPartValue(true, progress, true);
                }

                @Override
                public void getProgressOnFinally(int progress, float progressFloat) {
                }
            });
        }
    }

    @Override
    public void onPackageChanged(AbsPackageBean packageBean) {
        FacePartModelProxy.getInstance().setAnythingChange(true, getFacePartType());
        super.onPackageChanged(packageBean);
    }

    protected void setSeekBarVisible(boolean visible) {
        if (seekBar == null) {
            return;
        }
        seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void applySeekBarRange(boolean isTwoSide, int suggestValue) {
        if (seekBar == null) {
            return;
        }
        // A two-sided item uses bounds -50 to 50 with the zero point at 50% and section marks
        // shown. A one-sided item uses 0 to 100 starting from the left edge.
        if (isTwoSide) {
            seekBar.setShowSectionMark(true);
            seekBar.setPercentAndBounds(0.5f, -50, 50);
        } else {
            seekBar.setShowSectionMark(false);
            seekBar.setPercentAndBounds(0f, 0, 100);
        }
        seekBar.refreshRange(true);
        seekBar.setSuggestValue(suggestValue);
    }

    /**
     * A preview passes progress to selectItem and raises the flag if it is not already set.
     * Confirm also reports the selected sub-item's type, calls onChangeAlphaUp and refreshes the
     * reset alpha. For example, a drag ending at 30 gives (true, 30, false) while moving and then
     * (true, 30, true) on finger-up.
     */
    protected void applyPartValue(boolean preview, int progress, boolean confirm) {
        if (preview) {
            ((FacePartContract.FacePartPresenter) getPresenter()).selectItem(progress);
            if (!FacePartModelProxy.getInstance().isAnythingChange(getFacePartType())) {
                FacePartModelProxy.getInstance().setAnythingChange(true, getFacePartType());
            }
            if (FacePartModelProxy.getInstance().getSelectedSubItem(getFacePartType()) != null && confirm) {
                BeautyStatistics.reportMeiyanSeekBarChange(FacePartModelProxy.getInstance().getSelectedSubItem(getFacePartType()).getIntType());
            }
        }
        if (confirm && getAdapter() != null) {
            getAdapter().onChangeAlphaUp();
            FacePartModelProxy.getInstance().setAnythingChange(true, getFacePartType());
            updateResetAlpha();
        }
    }

    @Override
    public void onItemSelected(boolean preview, AbsPackageBean packageBean, View view) {
        // Only face-part packages that have a selected sub-item are handled; anything else is
        // ignored.
        if (!(packageBean instanceof FacePartPackageBean)) {
            return;
        }
        FacePartPackageBean packageBean1 = (FacePartPackageBean) packageBean;
        FacePartSubItemBean subItemBean = packageBean1.getSelectSubItemBean();
        if (subItemBean == null) {
            return;
        }
        // Type 2 packages act as toggles. A closed one fades the bar out; an open one sets up the
        // bar and records its sub-item as selected. Both cases return at once, whatever the
        // preview flag, and never reach selectPackage.
        if (packageBean1.getType() == 2) {
            if (!packageBean1.isOpen) {
                SeekBarAnimHelper.fadeOutSeekBar(seekBar, getView());
            } else {
                applySeekBarRange(subItemBean.isSeekBarTwoSide(), subItemBean.getSuggestAlpha());
                setSeekBarProgress(subItemBean.getAlpha());
                SeekBarAnimHelper.fadeInSeekBar(seekBar, getView());
                FacePartModelProxy.getInstance().setSelectedSubItem(subItemBean, getFacePartType());
            }
            return;
        }
        // Other packages are handled only for preview selections.
        if (!preview) {
            return;
        }
        // For sub-items of types 101 to 104, the type is saved through setSlimFaceType. The change
        // flag is raised only when that type differs from the default face type and the flag is
        // not already set.
        if (101 == subItemBean.getIntType()
                || 102 == subItemBean.getIntType()
                || 103 == subItemBean.getIntType()
                || 104 == subItemBean.getIntType()) {
            FacePartSpManager.setSlimFaceType(subItemBean.getIntType());
            // 本次的值不相同才引起调整变化
            if (FacePartSpManager.getDefaultFaceType() != subItemBean.getIntType()) {
                if (!FacePartModelProxy.getInstance().isAnythingChange(getFacePartType())) {
                    FacePartModelProxy.getInstance().setAnythingChange(true, getFacePartType());
                    updateResetAlpha();
                }
            }
        }
        // The range is applied before the progress, so the progress is set against the sub-item's
        // own bounds.
        applySeekBarRange(subItemBean.isSeekBarTwoSide(), subItemBean.getSuggestAlpha());
        setSeekBarProgress(subItemBean.getAlpha());
        if (seekBar != null) {
            // A hidden bar is faded in; a visible one only has its visibility set again, which
            // avoids replaying the fade.
            if (seekBar.getVisibility() != View.VISIBLE) {
                SeekBarAnimHelper.fadeInSeekBar(seekBar, getView());
            } else {
                setSeekBarVisible(true);
            }
        }

        ((FacePartContract.FacePartPresenter) getPresenter()).selectPackage((FacePartPackageBean) packageBean);
    }


    @Override
    protected void onResetSelected() {
        if (!isAdded()) {
            return;
        }
        // The reset statistic is sent on tap, before the user confirms.
        BeautyStatistics.reportFacePartResetClick();
        if (resetDialog == null) {
            resetDialog = new CommonDialog.Builder(getActivity())
                    .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                    .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getAdapter() == null) {
                                        return;
                                    }
                                    // The flag is cleared before applyFacePart, so later
                                    // isResetEnabled checks report false.
                                    FacePartModelProxy.getInstance().setAnythingChange(false, getFacePartType());
                                    ((FacePartContract.FacePartPresenter) getPresenter()).applyFacePart();
                                    // This branch runs when the adapter's current selection is of
                                    // type 101 to 104. The selection moves back to the first
                                    // data-source item whose type matches the default bean's
                                    // selected sub-item type. That sub-item becomes current and
                                    // the bar's range is reapplied; with no match the selection is
                                    // left unchanged.
                                    FacePartPackageBean resetBean = FacePartModelProxy.getInstance().getSlimFacePackageBean(getFacePartType());
                                    // 重置FacePart的类型到默认值
                                    if (resetBean != null && getAdapter() instanceof SelfieFacePartTypeAdapter) {
                                        SelfieFacePartTypeAdapter adapter = ((SelfieFacePartTypeAdapter) getAdapter());
                                        FacePartSubItemBean originSubItemBean = resetBean.getSelectSubItemBean();
                                        FacePartPackageBean lastSelectBean = adapter.getSelectBean();
                                        if (lastSelectBean != null && (lastSelectBean.getType() == 101 || lastSelectBean.getType() == 102
                                                || lastSelectBean.getType() == 103 || lastSelectBean.getType() == 104)) {
                                            for (FacePartPackageBean itemBean : FacePartModelProxy.getInstance().getDataSource(getFacePartType())) {
                                                if (itemBean.getType() == originSubItemBean.getIntType()) {
                                                    adapter.setSelectBean(itemBean);
                                                    FacePartModelProxy.getInstance().setSelectedSubItem(originSubItemBean, getFacePartType());
                                                    applySeekBarRange(originSubItemBean.isSeekBarTwoSide(), originSubItemBean.getSuggestAlpha());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // After the redraw, the bar's progress is reread from the
                                    // presenter's current item, which the reset may have changed.
                                    getAdapter().notifyDataSetChanged();
                                    FacePartSubItemBean subItemBean = ((FacePartContract.FacePartPresenter) getPresenter()).getCurrentItem();
                                    if (subItemBean != null) {
                                        setSeekBarProgress(subItemBean.getAlpha());
                                    }
                                    updateResetAlpha();
                                    BeautyStatistics.reportBeautySureReset();
                                }
                            })
                    .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                    .create();
        }
        // Repeated taps while the dialog is open do not show it a second time.
        if (!resetDialog.isShowing()) {
            resetDialog.show();
        }
    }

    @Override
    public void onPackageAlphaChanged(AbsPackageBean packageBean) {
        FacePartModelProxy.getInstance().setAnythingChange(true, getFacePartType());
        super.onPackageAlphaChanged(packageBean);
    }

    @Override
    protected boolean isResetEnabled() {
        // Reset is enabled exactly when the flag for this face-part type is set.
        return FacePartModelProxy.getInstance().isAnythingChange(getFacePartType());
    }

    @Override
    public MvpPresenter createPresenter() {
        return createPresenterImpl();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Items get 12.5dp on each side, or 2.5dp for type 999 items. The first item's left gap
        // and the last item's right gap are then set to 20dp, overriding those values. With a
        // single item, position 0 is both first and last and gets 20dp on both sides.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                outRect.left = DeviceUtil.dip2px(12.5f);
                outRect.right = outRect.left;
                // This adapter is the fragment's package adapter field, used to read the item
                // bean.
                if (adapter != null) {
                    AbsPackageBean packageBean = adapter.getItemBean(position);
                    if (packageBean instanceof FacePartPackageBean && ((FacePartPackageBean) packageBean).getType() == 999) {
                        outRect.left = DeviceUtil.dip2px(2.5f);
                        outRect.right = outRect.left;
                    }
                }
                if (position == 0) {
                    outRect.left = DeviceUtil.dip2px(20f);
                }
                // This local adapter is the one attached to the RecyclerView and is used only for
                // the item count; it hides the field inside this block.
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null && position == adapter.getItemCount() - 1) {
                    outRect.right = DeviceUtil.dip2px(20f);
                }
            }
        };
    }

    public FacePartContract.FacePartPresenter createPresenterImpl() {
        return new FacePartPresenter();
    }

    /**
     * Protected hook: the selfie face-part slot is used unless a subclass returns another type.
     */
    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment is shown again, the bar is rebuilt from the presenter's current
        // item. It is hidden when there is no current item.
        if (!hidden) {
            FacePartSubItemBean subItemBean = ((FacePartContract.FacePartPresenter) getPresenter()).getCurrentItem();
            boolean visible = false;
            if (subItemBean != null) {
                applySeekBarRange(subItemBean.isSeekBarTwoSide(), subItemBean.getSuggestAlpha());
                setSeekBarProgress(subItemBean.getAlpha());
                visible = true;
            }
            setSeekBarVisible(visible);
        }
    }

    @Override
    public void onPause() {
        FacePartContract.FacePartPresenter facePartPresenter = (FacePartContract.FacePartPresenter) getPresenter();
        // Face parts are reset through the presenter before the base class pauses.
        facePartPresenter.resetFaceParts();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AbsPackageAdapter adapter = getAdapter();
        if (adapter != null) {
            // Registers this fragment as the adapter's item-select listener so taps reach
            // onItemSelected.
            adapter.setOnTypeListener(this);
            adapter.setRecyclerView(getRecyclerView());
        }
        boolean visible = false;
        // Same rebuild as in onHiddenChanged: the range comes first, then the progress, then the
        // visibility.
        FacePartSubItemBean subItemBean = ((FacePartContract.FacePartPresenter) getPresenter()).getCurrentItem();
        if (subItemBean != null) {
            applySeekBarRange(subItemBean.isSeekBarTwoSide(), subItemBean.getSuggestAlpha());
            setSeekBarProgress(subItemBean.getAlpha());
            visible = true;
        }
        setSeekBarVisible(visible);
    }
}
