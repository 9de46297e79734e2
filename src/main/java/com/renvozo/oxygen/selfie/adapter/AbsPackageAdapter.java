/*
 * Shows package beans in a RecyclerView, binding each row's name, icon-font glyph and selected
 * indicator, with text white in full-screen ratio and black otherwise. Subclasses supply the list
 * through initData, handle taps in onItemClick and add their own binding in the three-argument
 * onBindViewHolder, which the base bind calls last. The ratio starts from the saved apply ratio in
 * SelfieSettings, and changeRatioUI replaces it and rebinds every row. Scrolling needs
 * setRecyclerView and a LinearLayoutManager, and it lands on a neighbour position from
 * RecyclerViewUtils, stepping one further when a subclass marks that neighbour as skipped.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater.AspectRatioEnum;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.recycler.RecyclerViewUtils;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;

import java.util.List;

/**
 * Abstract adapter for package items; item clicks are handled by subclasses.
 */
public abstract class AbsPackageAdapter<Bean extends AbsPackageBean, VH extends AbsPackageAdapter.PackageViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Only stored here; being protected, subclasses read it themselves.
     */
    protected ItemSelectListener mListener;

    /**
     * Used only by autoScrollToPosition, which does nothing while this is null.
     */
    private RecyclerView mRecyclerView;

    private List<Bean> mDataSource;

    /**
     * Read once when the adapter is created; changeRatioUI is the only place that changes it
     * afterwards.
     */
    protected AspectRatioEnum mAspectRatio = AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());

    public void setRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

    public void setOnTypeListener(ItemSelectListener listener) {
        this.mListener = listener;
    }


    /**
     * Keeps the caller's list reference and sends no change notification.
     */
    protected void initData(List<Bean> dataSource) {
        mDataSource = dataSource;
    }

    protected List<Bean> getDataSource() {
        return mDataSource;
    }

    public void changeRatioUI(AspectRatioEnum aspectRatioEnum) {
        mAspectRatio = aspectRatioEnum;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A missing list counts as empty.
        return mDataSource != null ? mDataSource.size() : 0;
    }

    public Bean getItemBean(int position) {
        // Only a null list is guarded, so the position must be inside the list.
        return mDataSource == null ? null : mDataSource.get(position);
    }

    /**
     * Matches by reference, so an equal but distinct bean is not found; a null or empty list, or
     * no match, gives -1.
     */
    public int getItemPosition(Bean itemBean) {
        if (mDataSource != null && !mDataSource.isEmpty()) {
            for (int i = 0; i < mDataSource.size(); i++) {
                if (mDataSource.get(i) == itemBean) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * A bean that is not in the list is ignored instead of triggering a refresh.
     */
    public void notifyItemChange(Bean bean) {
        int position = getItemPosition(bean);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }


    /**
     * Overrides must call super, since this is where the shared views and the click listener are
     * bound.
     */
    @CallSuper
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        final Bean bean = getItemBean(position);
        if (holder.nameView != null) {
            holder.nameView.setText(bean.getName());
            holder.nameView.setTextColor(mAspectRatio == AspectRatioEnum.FULL_SCREEN ? ResourceUtils.getColor(R.color.white_1) : ResourceUtils.getColor(R.color.black_1));
        }
        if (holder.iconView != null) {
            holder.iconView.setText(bean.getItemAssetsThumb());
            holder.iconView.setTextColor(
                    mAspectRatio == AspectRatioEnum.FULL_SCREEN ? ResourceUtils.getColor(R.color.white_1) : ResourceUtils.getColor(R.color.black_1));
        }

        if (holder.selectedIndicator != null) {
            AbsSubNodeBean select = bean.getSelectSubItemBean();
            // The dot shows only when a sub item is chosen and it is not the original entry, so
            // choosing the original hides it.
            holder.selectedIndicator.setVisibility(select != null && !select.isOriginal() ? View.VISIBLE : View.GONE);
        }

        // 不同 item 有不同的事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userAction is true because this comes from a tap; the listener is replaced on
                // every bind, so a recycled view always reports its current bean.
                onItemClick(true, bean, holder.itemView);
            }
        });

        // 子类要做的额外工作
        onBindViewHolder(holder, bean, position);
    }

    /**
     * Runs after the base binding and click listener, so subclasses can override either one.
     */
    protected void onBindViewHolder(VH holder, Bean bean, int position) {

    }

    protected abstract void onItemClick(boolean userAction, Bean bean, View itemView);

    /**
     * 通知Recycler是否需要滑动过滤该Bean
     *
     * @return true 滑动时不要停在这个item上
     */
    protected boolean scrollSkipItem(Bean bean) {
        // By default no item is skipped.
        return false;
    }


    protected void autoScrollToPosition(int position, long delay, final boolean smooth) {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int adjacentPosition = RecyclerViewUtils.getAdjacentPosition(mRecyclerView, position);
            if (adjacentPosition == -1) {
                return;
            }
            // Moves one further away from the target, e.g. target 5 with neighbour 6 skipped gives
            // 7, and neighbour 4 skipped gives 3.
            if (scrollSkipItem(getItemBean(adjacentPosition))) {
                // 使得最终停留的位置为前后某个item
                if (adjacentPosition > position) {
                    adjacentPosition += 1;
                } else {
                    adjacentPosition -= 1;
                }
            }
            if (delay > 0) {
                // The Runnable needs a final copy, because adjacentPosition may have been
                // reassigned above.
                final int targetPosition = adjacentPosition;
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (smooth) {
                            mRecyclerView.smoothScrollToPosition(targetPosition);
                        } else {
                            mRecyclerView.scrollToPosition(targetPosition);
                        }
                    }
                }, delay);
            } else {
                if (smooth) {
                    mRecyclerView.smoothScrollToPosition(adjacentPosition);
                } else {
                    mRecyclerView.scrollToPosition(adjacentPosition);
                }
            }
        }
    }

    /**
     * Empty hooks; the base class does nothing here.
     */
    public void onChangeAlphaUp() {
    }

    public void onChangeAlphaUp(Bean itemBean) {
    }


    public interface ItemSelectListener {
        /**
         * 项目被选中的回调
         *
         * @param userAction 用户操作triggered
         * @param bean       被选中的项目
         * @param itemView   被选中的项目view,用于动画定位
         */
        void onItemSelected(boolean userAction, @NonNull AbsPackageBean bean, @Nullable View itemView);
    }


    /**
     * Base item view
     */
    public static class PackageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Any of these may stay null when a layout lacks the view, and binding skips null ones;
         * badgeView is not used in the base class.
         */
        public TextView nameView;
        public IconFontView iconView;
        public View badgeView;
        public View selectedIndicator;

        public PackageViewHolder(View itemView) {
            super(itemView);
        }
    }

}
