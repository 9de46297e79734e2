/*
 * Lists sub-node beans in a RecyclerView with at most one selection, held by reference in
 * selectedBean. bindItem draws the title, the original-entry icon, a Glide thumbnail with a shared
 * transform and a check icon. A tap either moves the selection or reports a deselect of the
 * current one, refreshes the old and new rows, scrolls to a new selection and calls
 * onSelectionChanged. setSelectedBean does the same without the callback, while
 * setSelectedBeanSilently and setDataSource only set fields. The locked flag and isClickBlocked
 * gate taps, and scrolling needs setRecyclerView and a LinearLayoutManager.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater.AspectRatioEnum;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.recycler.RecyclerViewUtils;
import com.renvozo.oxygen.framework.common.widget.circle.CircleBorderTransform;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;

import java.util.List;

public abstract class AbsSubNodeAdapter<Bean extends AbsSubNodeBean, VH extends AbsSubNodeAdapter.SubNodeViewHolder>
        extends RecyclerView.Adapter {

    /**
     * Null until setDataSource, which makes the item count 0.
     */
    private List<Bean> dataSource;
    /**
     * Compared by reference; null means nothing is selected.
     */
    private Bean selectedBean;
    /**
     * Created lazily by getDecoration.
     */
    private ItemOffsetDecoration decoration;
    protected RecyclerView recyclerView;
    /**
     * While true, taps change nothing and fire no callback.
     */
    protected boolean locked;
    protected AspectRatioEnum aspectRatio = AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Rebinds every row so text colours follow the new ratio.
     */
    public void setAspectRatio(AspectRatioEnum aspectRatioEnum) {
        this.aspectRatio = aspectRatioEnum;
        notifyDataSetChanged();
    }

    public Bean getSelectedBean() {
        return selectedBean;
    }

    @Override
    public int getItemCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    public Bean getItemBean(int adapterPosition) {
        return dataSource == null ? null : dataSource.get(adapterPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw adapter type hands in a base ViewHolder, so subclasses must create
        // SubNodeViewHolder instances or this cast throws.
        bindItem((VH) holder, position);
    }

    /**
     * Positions are looked up before the field changes so the old row can be redrawn; e.g. moving
     * from index 2 to 5 rebinds rows 2 and 5, skips any -1, then jumps to the new row without
     * animation.
     */
    public void setSelectedBean(Bean bean) {
        if (selectedBean == bean) {
            return;
        }
        int oldPosition = getItemPosition(selectedBean);
        int newPosition = getItemPosition(bean);
        selectedBean = bean;
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        if (newPosition >= 0) {
            notifyItemChanged(newPosition);
        }
        scrollToSelected(0, false);
    }

    /**
     * Only sets the field: no rebind, no scroll and no callback.
     */
    public void setSelectedBeanSilently(Bean selectedBean) {
        this.selectedBean = selectedBean;
    }

    /**
     * Used only as the Glide transform for thumbnails, built with both values 0 by getDecoration.
     */
    private static class ItemOffsetDecoration extends CircleBorderTransform {

        public ItemOffsetDecoration(int itemOffset, int spanCount) {
            super(itemOffset, spanCount);
        }
    }

    public static class SubNodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView titleView;
        public IconFontView iconView;
        public IconFontView checkIcon;

        public SubNodeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called last in bindItem, after the click listener is set.
     */
    protected void onBindItem(VH holder, Bean bean, int adapterPosition) {

    }


    public void bindItem(final VH holder, int adapterPosition) {
        final Bean bean = getItemBean(adapterPosition);
        if (holder.titleView != null) {
            holder.titleView.setText(bean.getItemName());
            holder.titleView.setTextColor(
                    aspectRatio == AspectRatioEnum.FULL_SCREEN ? ResourceUtils.getColor(R.color.white_1) : ResourceUtils.getColor(R.color.black_1));
        }

        // 原图特殊处理
        if (holder.iconView != null) {
            // The glyph and background are set on every bind even when hidden, because holders are
            // recycled.
            holder.iconView.setVisibility(bean.isOriginal() ? View.VISIBLE : View.GONE);
            holder.iconView.setText(R.string.icon_selfie_beauty_original);
            holder.iconView.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));

            // When the original entry is selected its glyph is cleared, since checkIcon then shows
            // that glyph instead.
            if (bean.isOriginal() && selectedBean == bean) {
                holder.iconView.setText("");
                holder.iconView.setTextColor(ResourceUtils.getColor(R.color.white_1));
            } else {
                holder.iconView.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
        }

        if (holder.thumbView != null) {
            // The thumbnail loads from an asset URI built from getItemAssetsThumb, with the shared
            // decoration as transform; for the original entry it is loaded but hidden.
            com.bumptech.glide.request.RequestOptions options = ImageLoader.getInstance()
                    .createRequestOptions(0, R.drawable.selfie_camera_item_empty_thumb_ic)
                    .transform(getDecoration());
            ImageLoader.getInstance()
                    .displayBitmap(holder.thumbView,
                            ImageLoader.assetUri(bean.getItemAssetsThumb()),
                            options);
            holder.thumbView.setVisibility(bean.isOriginal() ? View.GONE : View.VISIBLE);
        }

        // checked ic
        if (holder.checkIcon != null) {
            holder.checkIcon.setText(R.string.icon_selfie_suit_panel_select);
            // Text and size are reset on each bind, or a recycled view would keep the 40dp
            // original glyph.
            holder.checkIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.f);

            if (selectedBean == bean) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (bean.isOriginal()) {
                    holder.checkIcon.setText(R.string.icon_selfie_beauty_original);
                    holder.checkIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.f);
                }
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locked is checked first, then isClickBlocked; either one swallows the tap with
                // no callback.
                if (locked) {
                    return;
                }

                if (isClickBlocked(bean)) {
                    return;
                }
                // Tapping the selected bean leaves it selected and reports check false; tapping
                // another makes it the selection and reports true.
                boolean check;
                int oldPosition = getItemPosition(selectedBean);
                if (selectedBean == bean) {
                    check = false;
                } else {
                    check = true;
                    selectedBean = bean;
                }
                // On a repeat tap this is the same as oldPosition, so that one row is notified
                // twice.
                int newPosition = getItemPosition(selectedBean);
                if (oldPosition >= 0) {
                    notifyItemChanged(oldPosition);
                }
                if (newPosition >= 0) {
                    notifyItemChanged(newPosition);
                }
                if (check) {
                    // Only a new selection scrolls, smoothly and at once.
                    scrollToItem(newPosition,0,true);
                }
                onSelectionChanged(true, check, bean);

            }
        });

        onBindItem(holder, bean, adapterPosition);
    }

    /**
     * 项目选中
     *
     * @param userAction 是否用户主动触发
     * @param selected   选项开关: true 选中; false 取消选中
     * @param bean       选中项目
     */
    protected abstract void onSelectionChanged(boolean userAction, boolean selected, Bean bean);

    /**
     * 返回项目是否被占用
     */
    protected abstract boolean isClickBlocked(Bean bean);


    /**
     * Replaces the list and selection without a change notification; if a view is attached it
     * jumps, unanimated, to the selection's index.
     */
    public void setDataSource(List<Bean> dataSource, Bean selected) {
        this.dataSource = dataSource;
        this.selectedBean = selected;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(getItemPosition(selected));
        }
    }

    /**
     * Matches by reference, giving -1 for a null or empty list or no match.
     */
    public int getItemPosition(Bean itemBean) {
        if (dataSource != null && !dataSource.isEmpty()) {
            for (int i = 0; i < dataSource.size(); i++) {
                if (dataSource.get(i) == itemBean) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Unlike the package adapter's scroll, this one has no skip step; -1 from RecyclerViewUtils
     * means no scroll.
     */
    private void scrollToItem(int itemPosition, long delayMills, final boolean smoothScroll) {
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final int adjacentPosition = RecyclerViewUtils.getAdjacentPosition(recyclerView, itemPosition);
            if (adjacentPosition == -1) {
                return;
            }
            if (delayMills > 0) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (smoothScroll) {
                            recyclerView.smoothScrollToPosition(adjacentPosition);
                        } else {
                            recyclerView.scrollToPosition(adjacentPosition);
                        }
                    }
                }, delayMills);
            } else {
                if (smoothScroll) {
                    recyclerView.smoothScrollToPosition(adjacentPosition);
                } else {
                    recyclerView.scrollToPosition(adjacentPosition);
                }
            }
        }
    }


    /**
     * Built once and shared by every thumbnail load.
     */
    protected ItemOffsetDecoration getDecoration() {
        if (decoration == null) {
            decoration = new ItemOffsetDecoration(0, 0);
        }
        return decoration;
    }

    /**
     * Does nothing when nothing is selected.
     */
    public void scrollToSelected(long timeDelay, final boolean smoothScroll) {
        Bean selectedBean = getSelectedBean();
        if (selectedBean == null) {
            return;
        }
        int itemPosition = getItemPosition(selectedBean);
        scrollToItem(itemPosition, timeDelay, smoothScroll);
    }

}
