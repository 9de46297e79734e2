/*
 * Base for bottom panels that show a fold list of packages plus an optional two-direction seek
 * bar. onViewCreated looks both views up in the layout named by getLayoutId. The adapter from
 * createAdapter is built only when the fold list exists, and the list and adapter are linked to
 * each other. Ratio changes, resets and first-item refreshes go to that adapter and are skipped
 * while it is null. The seek bar helpers let subclasses set its mode, progress and visibility.
 */
package com.renvozo.oxygen.selfie.fragment.bottom.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.selfie.adapter.FoldPackageAdapter;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;

public abstract class AbsFolderFragment<V extends MvpView, P extends BaseContractPresenter<V>>
        extends AbsBaseSelfieCameraFragment<V, P> {

    private TwoDirSeekBar seekBar;
    private FoldListView foldListView;
    private FoldPackageAdapter adapter;

    /**
     * All seek bar helpers do nothing while seekBar is null, as in a layout without
     * tdsb_selfie_alpha.
     */
    protected void setSeekBarProgress(int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
    }

    protected void configureSeekBar(boolean shouldShowMark) {
        if (seekBar == null) {
            return;
        }

        // With the mark, the bar gets percent 0.5 and bounds -50 to 50, a range centred on zero.
        // Without it, it gets 0 and bounds 0 to 100.
        if (shouldShowMark) {
            seekBar.setShowSectionMark(true);
            seekBar.setPercentAndBounds(0.5f, -50, 50);
        } else {
            seekBar.setShowSectionMark(false);
            seekBar.setPercentAndBounds(0f, 0, 100);
        }

        seekBar.applyTheme(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @NonNull
    protected abstract int getLayoutId();

    protected void setSeekBarVisible(boolean isVisible) {
        if (seekBar == null) {
            return;
        }
        // GONE rather than INVISIBLE, so a hidden bar takes no layout space.
        seekBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBar = (TwoDirSeekBar) view.findViewById(R.id.tdsb_selfie_alpha);
        foldListView = (FoldListView) view.findViewById(R.id.flv_selfie_folder_list);
        if (foldListView != null) {
            RecyclerView.ItemAnimator itemAnimator = foldListView.getItemAnimator();
            // Change animations are turned off so item updates redraw in place instead of
            // cross-fading.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            // createAdapter is called only when the layout has the fold list, so otherwise adapter
            // stays null and the adapter helpers below do nothing.
            adapter = createAdapter();
            foldListView.setFoldAdapter(adapter);
            // Linked both ways: the list gets the adapter and the adapter keeps a reference to the
            // list.
            adapter.setFoldListView(foldListView);
        }
    }

    @NonNull
    protected abstract FoldPackageAdapter createAdapter();

    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        super.changeRatioUI(aspectRatioEnum);

        if (adapter != null) {
            adapter.changeRatioUI(aspectRatioEnum);
        }
    }

    protected FoldListView getFoldListView() {
        return foldListView;
    }

    protected void resetAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    protected void refreshFirstItem() {
        if (adapter != null) {
            // Rebinds only position 0; other items are left as they are.
            adapter.notifyItemChanged(0);
        }
    }
}
