/*
 * Wires a FilterRecyclerView to a FilterAdapter, a horizontal FilterRVLayoutManager and a shared
 * FilterItemSizer, and acts as both the item click listener and the adapter's click-state source.
 * A selection moves in three ways: by a tap, by moveSelection stepping one item, or by a direct
 * jump to an index. Each path hands the target to the layout manager, which scrolls and reports
 * the settled item to the SelectionListener. The clickPending flag is the shared state. While it
 * is set, the selected item is drawn unselected, and a tap on the selected item fires
 * onSelectedClicked instead of scrolling.
 */
package com.renvozo.oxygen.selfie.widget.filterRv;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.bean.FilterEntity;

import java.util.List;

/**
 * filterRv 移动，点击在这里执行
 */
public class FilterController implements View.OnClickListener, FilterAdapter.ClickStateProvider {

    /**
     * The same sizer object is passed to the layout manager, which hands it to its snap helper, so
     * all of them read one set of dimensions.
     */
    private final FilterItemSizer itemSizer;
    private FilterAdapter adapter;
    private FilterRecyclerView recyclerView;
    private FilterRVLayoutManager layoutManager;
    private final Handler handler;

    /**
     * Set only by markClickPending. It is cleared by clearClickPending and the methods that call
     * it, and read by the adapter during binding and by onClick.
     */
    private boolean clickPending = false;

    public FilterController(FilterRecyclerView recyclerView, Handler handler, List<FilterEntity> datas) {

        this.handler = handler;
        this.recyclerView = recyclerView;

        this.itemSizer = new FilterItemSizer();

        //recyclerView
        this.adapter = new FilterAdapter(OxygenApplication.getApplication(), datas, this, this);
        // The adapter built above gets this controller both as the click listener for every item
        // and as its ClickStateProvider.
        this.recyclerView.setAdapter(adapter);
        // The layout manager attaches its snap helper, padding and scroll listener to the view as
        // it is constructed.
        this.layoutManager = new FilterRVLayoutManager(OxygenApplication.getApplication(), LinearLayoutManager.HORIZONTAL, this.recyclerView, itemSizer);
        this.recyclerView.setLayoutManager(layoutManager);
        // Keeps the padding as scrollable space, so the first and last items can still be drawn at
        // the centre.
        this.recyclerView.setClipToPadding(false);
    }

    public static int computeKey(int base, int offset) {
        return base + offset * 10;
    }

    /**
     * Jumps without animation. The layout manager sets both old and current selection to the
     * index, so no selection report follows.
     */
    public void locatePosition2(int index) {
        Debug.d("FilterRVController", "locatePosition() called with: index = [" + index + "]");
        this.layoutManager.locatePositionDirectly2(index);
    }

    public void setSelectionListener(final FilterController.SelectionListener listener) {
        // The assignment waits in the view's message queue. Until it runs, moveSelection sees no
        // listener and jumps instead of animating.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                FilterController.this.layoutManager.setSelectionListener(listener);
            }
        });

    }

    public void setFilters(List<FilterEntity> filterData) {
        if (adapter != null) {
            adapter.setFilters(filterData);
        }
    }

    @Override
    public boolean isClickPending() {
        return clickPending;
    }

    /**
     * Returns false at the boundary. Because the adapter reports Integer.MAX_VALUE items, moving
     * down stops only at Integer.MAX_VALUE - 1, and moving up stops at 0. For example, selection 7
     * moving down targets 8.
     */
    public boolean moveSelection(boolean down) {
        clearClickPending();
        // The view clears this flag again on its next touch event.
        recyclerView.setAutoDismiss(true);

        final int filterCount = adapter.getItemCount();
        final int boundary = down ? filterCount - 1 : 0;
        final int position = layoutManager.getCurSelection();
        if (position == boundary) {
            return false;
        }

        final int targetPos;
        if (down) {
            targetPos = position + 1;
        } else {
            targetPos = position - 1;
        }

        // Makes the target's inner root fill its item before the move starts.
        recyclerView.resetItemLayout(targetPos);
        // With no listener there is nothing to notify, so the strip jumps directly. With a
        // listener, smoothSelect scrolls and the idle scroll state reports the change.
        if (!hasSelectionListener()) {
            layoutManager.locatePositionDirectly2(targetPos);
        } else {
            layoutManager.smoothSelect(targetPos);
        }

        return true;
    }

    public int getSelectedPosition() {
        return layoutManager.getCurSelection();
    }

    public FilterEntity getFilterAt(int position) {
        return adapter.getFilterAt(position);
    }

    public FilterEntity getSelectedFilter() {
        return getFilterAt(getSelectedPosition());
    }

    public boolean hasSelectionListener() {
        return layoutManager != null && layoutManager.getSelectionListener() != null;
    }

    /**
     * Rebinds the selected item so it switches to the unselected style while the flag is set.
     */
    public void markClickPending() {
        clickPending = true;
        if (adapter != null) {
            adapter.notifyItemChanged(getSelectedPosition());
        }
    }

    public void refreshSelectedItem() {
        clearClickPending();
        if (adapter != null) {
            adapter.notifyItemChanged(getSelectedPosition());
        }
    }

    public void refreshAll() {
        clearClickPending();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void clearClickPending() {
        clickPending = false;
    }

    /**
     * Unlike refreshAll, this leaves the click-pending flag as it is.
     */
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The tag is the holder set at bind time. With a click pending, the flag is cleared on any
     * tap; a tap on the selected item then only calls onSelectedClicked. Every other tap scrolls
     * the tapped item to the centre.
     */
    @Override
    public void onClick(View v) {
        FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) v.getTag();
        if (holder == null) {
            return;
        }
        if (clickPending) {
            clearClickPending();
            if (holder.position == getSelectedPosition()) {
                if (layoutManager.getSelectionListener() != null) {
                    layoutManager.getSelectionListener().onSelectedClicked();
                }
                return;
            }
        }
        layoutManager.smoothSelect(holder.position);
    }

    /**
     * Implemented by the owner of the strip. In onFilterSelected, down is true when the new
     * position is greater than the previously reported one.
     */
    public interface SelectionListener {
        /**
         * 选中回调
         *
         * @param filterData 选中数据类型
         * @param position   在列表中的位置
         * @param down       滚动方向
         */
        void onFilterSelected(FilterEntity filterData, int position, boolean down);

        /**
         * 选中项被再次点击回调
         */
        void onSelectedClicked();
    }
}
