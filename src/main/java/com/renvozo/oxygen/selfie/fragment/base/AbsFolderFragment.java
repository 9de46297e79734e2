/*
 * Base class for a selfie-camera bottom panel that shows a FoldListView and a two-direction seek
 * bar. The list's adapter comes from the subclass through createAdapter. The seek bar is handed in
 * later through setSeekBar, and its events reach the subclass through onSeekBarChanged.
 * onViewCreated finds the list, turns off its change animations, builds the adapter and links the
 * list and adapter to each other. The seek bar and adapter helpers do nothing while the bar or
 * adapter is null, so subclasses can call them before setSeekBar or before the view exists.
 */
package com.renvozo.oxygen.selfie.fragment.base;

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
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.BaseSeekBar;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.selfie.adapter.BaseFolderAdapter;
import com.renvozo.oxygen.selfie.contract.base.AbsSelfieCameraPresenter;

/**
 * 拍照样式父类
 */
public abstract class AbsFolderFragment<V extends MvpView, P extends AbsSelfieCameraPresenter<V>>
        extends AbsBaseSelfieCameraFragment<V, P> {
    /**
     * Set in onViewCreated. It stays null before that, or when the layout has no view with the
     * folder-list id.
     */
    private FoldListView foldListView;

    /**
     * Supplied from outside by setSeekBar and may stay null, so every use is null-checked.
     */
    @Nullable
    private TwoDirSeekBar seekBar;

    /**
     * Created only when the fold list is found in onViewCreated.
     */
    @Nullable
    private BaseFolderAdapter adapter;

    protected void setSeekBarProgress(int progress) {
        if (seekBar != null) {
            this.seekBar.setProgress(progress);
        }
    }

    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatio aspectRatio) {
        super.onAspectRatioChanged(aspectRatio);
        if (adapter != null) {
            adapter.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Stores the bar and routes its listener. onStopTrackingTouch reports fromUser true and
     * trackingTouch true. onProgressChanged passes the listener's fromUser with trackingTouch
     * false. Events that arrive while this fragment is not visible are dropped.
     */
    public void setSeekBar(TwoDirSeekBar seekBar) {
        this.seekBar = seekBar;
        if (this.seekBar != null) {
            this.seekBar.setBaseLineType(1);
            this.seekBar.setOnProgressChangedListener(new BaseSeekBar.OnProgressChangedListener() {
                @Override
                public void onStopTrackingTouch(int progress, float fraction) {
                    if (isVisible()) {
                        onSeekBarChanged(true, progress, true);
                    }
                }

                @Override
                public void onProgressSet(int progress, float fraction) {
                }

                @Override
                public void onProgressChanged(boolean fromUser, int progress, float fraction) {
                    if (isVisible()) {
                        onSeekBarChanged(fromUser, progress, false);
                    }
                }

                @Override
                public void onStartTrackingTouch() {
                }
            });
        }
    }

    /**
     * Two-direction mode uses the range -50..50 with 0.5f as the first setRange argument and shows
     * section marks. The other mode uses 0..100 with 0f and no marks. refresh(true) runs last so
     * that both settings take effect together.
     */
    protected void updateSeekBarMode(boolean isTwoDir) {
        if (seekBar != null) {
            if (isTwoDir) {
                seekBar.setShowSectionMark(true);
                seekBar.setRange(0.5f, -50, 50);
            } else {
                seekBar.setShowSectionMark(false);
                seekBar.setRange(0f, 0, 100);
            }
            seekBar.refresh(true);
        }
    }

    /**
     * Hook with no default behaviour; subclasses override it to react to bar changes.
     */
    protected void onSeekBarChanged(boolean fromUser, int progress, boolean trackingTouch) {

    }

    protected void setSeekBarVisible(boolean visible) {
        if (seekBar != null) {
            seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    protected abstract int getLayoutId();

    @NonNull
    protected abstract BaseFolderAdapter createAdapter();

    protected FoldListView getFoldListView() {
        return foldListView;
    }

    protected void resetAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    /**
     * Rebinds only the item at position 0. Subclasses call this after the first user adjustment.
     */
    protected void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A layout without this id leaves both the list and the adapter null.
        foldListView = view.findViewById(R.id.flv_selfie_folder_list);
        if (foldListView != null) {
            RecyclerView.ItemAnimator itemAnimator = foldListView.getItemAnimator();
            // Turning off change animations makes notifyItemChanged rebind an item in place,
            // without the default change animation.
            if (itemAnimator instanceof SimpleItemAnimator) {
                SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
                simpleItemAnimator.setSupportsChangeAnimations(false);
            }

            // A new adapter is built on every view creation, then linked to the list in both
            // directions.
            adapter = createAdapter();
            foldListView.setFoldAdapter(adapter);
            adapter.setFoldListView(foldListView);
        }
    }

}
