/*
 * Wraps a subclass's data items between the header and footer views held by a RecyclerListView,
 * presenting them as one position space: headers first, then data, then footers. Header and footer
 * counts are read from the list view on every call, so positions and types follow its lists. Fixed
 * views report their FixedView.position as the view type, and onCreateViewHolder routes any
 * negative type to the stored view, so those positions must be negative while getDataItemViewType
 * must return zero or more. Binding only reaches the subclass for non-negative types.
 */
package com.renvozo.support.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 抽象的 配备 header footer 封装的 Adapter。
 */

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case the header and footer counts are zero and every position is a
     * data item.
     */
    protected RecyclerListView listView;

    public HeaderFooterAdapter(RecyclerListView listView) {
        this.listView = listView;
    }

    /**
     * @return 子类实现，数据的数量
     */
    public abstract int getDataCount();

    protected abstract VH createDataViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindDataViewHolder(VH holder, int dataPosition);

    protected int getDataItemViewType(int position) {
        return 0;
    }

    public final int getHeaderCount() {
        if (listView != null) {
            return listView.getHeaderViewsCount();
        }
        return 0;
    }

    public final int getFooterCount() {
        if (listView != null) {
            return listView.getFooterViewsCount();
        }
        return 0;
    }

    @Override
    public final int getItemCount() {
        // With 2 headers, 5 data items and 1 footer this returns 8.
        return getDataCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public long getItemId(int i) {
        // The id is the adapter position, so an item's id changes whenever headers or data are
        // inserted before it.
        return i;
    }

    @Override
    public final int getItemViewType(int position) {
        int header = getHeaderCount();
        int footer = getFooterCount();
        if (header > 0 && position < header) {
            RecyclerListView.FixedView fixed = listView.getHeaderAt(position);
            if (fixed == null) return 0;
            return fixed.position;
        } else if (position < getDataCount() + getHeaderCount() || footer <= 0) {
            return getDataItemViewType(position - getHeaderCount());
        } else {
            // Position 7 in that example gives footer index 7 - (5 + 2) = 0.
            int footerPosition = position - (getDataCount() + getHeaderCount());
            RecyclerListView.FixedView fixed = listView.getFooterAt(footerPosition);
            if (fixed == null) return 0;
            return fixed.position;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) return;
        // Header and footer types are negative, so their holders skip binding and show the stored
        // view as is.
        if (getItemViewType(position) >= 0) {
            // The clamp keeps the data position at zero or more even if a non-negative type
            // arrives at a header position.
            bindDataViewHolder((VH) holder, Math.max(0, position - getHeaderCount()));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) {
            //FooterView or HeaderView .
            View view = null;
            // Types from -100 up to -1 are looked up as headers, and anything below -100 as
            // footers, so header positions must stay in that band.
            if (viewType >= -100) {
                view = listView.findHeaderView(viewType);
            } else {
                view = listView.findFooterView(viewType);
            }
            return new FixedViewHolder(view);
        }
        return createDataViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow((VH) holder);

        final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only staggered grids need this, because their fixed items would otherwise occupy a
        // single column.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            final int position = holder.getLayoutPosition();
            // A position before the data or past it is a header or footer, so it is stretched
            // across every span.
            if (position < getHeaderCount() || position >= (getHeaderCount() + getDataCount())) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    /**
     * 重复使用 headerView or FooterView
     */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
