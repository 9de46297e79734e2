/*
 * A horizontal LinearLayoutManager that keeps one filter centred and tracks which position is
 * selected. On construction it attaches a FilterSnapHelper, pads the view so the end items can
 * reach the middle, and adds a scroll listener. While scrolling, it resizes each child from that
 * child's distance to the centre. When scrolling goes idle, it takes the snapped child as the
 * current selection and marks it in the adapter; if the selection changed, it posts a runnable
 * that reports it to the SelectionListener. locatePositionDirectly2 sets both old and current
 * selection, so no report follows, while smoothSelect sets only the target and relies on the idle
 * callback.
 */
package com.renvozo.oxygen.selfie.widget.filterRv;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.bean.FilterEntity;

/**
 * 添加padding，保证第一和最后一个显示在中间
 */
public class FilterRVLayoutManager extends LinearLayoutManager {

    //保持滚动到正中心
    private FilterSnapHelper snapHelper;

    private RecyclerView recyclerView;

    private FilterController.SelectionListener selectionListener;

    private FilterAdapter adapter;

    private FilterItemSizer itemSizer;

    /**
     * curSelection is the position centred or being scrolled to. oldSelection is the last position
     * reported. Comparing the two decides both whether to report and which direction to report.
     */
    private int curSelection;
    private int oldSelection;
    /**
     * Bound to the main looper, so reports run on the UI thread after the current scroll callback
     * returns.
     */
    private Handler mainHandler;

    private Runnable scrollSelectRunnable;

    // 滚动停止后更新选中项，并在选中项变化时通知外部
    private RecyclerView.OnScrollListener scrollListener;

    public FilterRVLayoutManager(Context context, int orientation, RecyclerView recyclerView, FilterItemSizer sizer) {
        super(context, orientation, false);
        setup(recyclerView, sizer);
    }

    private void setup(RecyclerView recyclerView, FilterItemSizer sizer) {
        this.recyclerView = recyclerView;
        this.itemSizer = sizer;

        mainHandler = new Handler(Looper.getMainLooper());

        snapHelper = new FilterSnapHelper(this.itemSizer);
        snapHelper.attachToRecyclerView(this.recyclerView);

        applyPadding();

        // The adapter is fetched lazily from the view on the first run, because the layout manager
        // is built without it. If the view holds some other adapter type, the report is skipped.
        scrollSelectRunnable = new Runnable() {
            @Override
            public void run() {

                if (adapter == null) {
                    RecyclerView.Adapter recycleAdapter = recyclerView.getAdapter();
                    if (!(recycleAdapter instanceof FilterAdapter)) {
                        Debug.d("FilterRVLayoutManager", "mScrollSelectRunnable called get adapter failure");
                        return;
                    }
                    adapter = (FilterAdapter) recycleAdapter;
                }

                final FilterEntity filterEntity = adapter.getFilterAt(curSelection);
                if (selectionListener != null) {
                    // down is true when the new position is higher than the last report, for
                    // example 4 to 5.
                    selectionListener.onFilterSelected(filterEntity, curSelection, oldSelection < curSelection);
                }
                // Updated only after a report, so the next change is measured against the last
                // reported position.
                oldSelection = curSelection;
            }
        };
        scrollListener = new RecyclerView.OnScrollListener() {
            // Idle settles the selection. A new drag removes any report still queued, so only the
            // place where scrolling finally stops is reported.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Debug.d("FilterRVLayoutManager", "onScrollStateChanged() called with:  newState = [" + newState + "] -mOldSelection = " + oldSelection);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The snap helper names the child nearest the centre. That child becomes the
                    // selection, and the adapter rebinds so its style changes.
                    View centerView = snapHelper.findSnapView(FilterRVLayoutManager.this);
                    if (centerView != null) {
                        curSelection = getPosition(centerView);
                        Debug.d("FilterRVLayoutManager", "onScrollStateChanged()->mOldSelection:" + oldSelection + " mCurSelectPosition:" + curSelection);

                        ((FilterAdapter) (recyclerView.getAdapter())).setSelectedPosition(curSelection, true);

                        // Nothing is reported when scrolling settles back on the item already
                        // reported, such as after a drag that snaps back.
                        if (oldSelection != curSelection) {
                            mainHandler.post(scrollSelectRunnable);
                        }
                    } else {
                        Debug.d("FilterRVLayoutManager", "onScrollStateChanged...centerView==null");
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //touching screen
                    mainHandler.removeCallbacks(scrollSelectRunnable);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Sizes are recomputed on every scroll step.
                updateItemSizes();
            }
        };
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Maps a child's distance past the centre offset to a scale between 1 and 2. The scale rises
     * linearly from 1 at 0 to 2 at the near threshold, falls back to 1 at the far threshold, and
     * stays 1 outside that range. For example, with near 100 and far 300, the distances 50 and 200
     * both give 1.5, and 300 gives 1.0.
     */
    private float computeScale(int childCenterX) {
        final float ratio;
        if (childCenterX <= 0) {
            ratio = 1.0F;
        } else if (childCenterX <= itemSizer.getNearThreshold()) {
            ratio = childCenterX / (float) itemSizer.getNearThreshold() + 1;
        } else if (childCenterX <= itemSizer.getFarThreshold()) {
            float delta = childCenterX - itemSizer.getNearThreshold();
            ratio = 2.0F - delta / (float) (itemSizer.getFarThreshold() - itemSizer.getNearThreshold());
        } else {
            ratio = 1.0F;
        }

        return ratio;
    }

    private void applyPadding() {
        // 左右留白，使选中项居中
        final int paddingHorizontal = (com.renvozo.library.util.device.DeviceUtil.getScreenWidth() - itemSizer.getItemWidth()) / 2 - itemSizer.getItemSpacing();
        recyclerView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the spacing on both sides, so the contents of neighbouring items
                // are two spacings apart.
                outRect.left = outRect.right = itemSizer.getItemSpacing();
            }
        });
    }

    /**
     * Walks the visible children from left to right. Each left edge is derived from the first
     * child's real left plus the widths already assigned in this pass, rather than from each
     * child's own left, because widths change during the pass.
     */
    private void updateItemSizes() {
        int childLeftPosition = 0;

        final int cnt = recyclerView.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = recyclerView.getChildAt(i);
            if (i == 0) {
                childLeftPosition = child.getLeft();
            }
            FilterAdapter.resetScale(child);
            // measure
            float scale = computeScale(childLeftPosition - itemSizer.getCenterOffset());
            // The width is the base width times the scale worked out from this child's running
            // left edge minus the centre offset.
            int pw = (int) (itemSizer.getBaseWidth() * scale);
            FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) child.getTag();
            //child size
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Params are set only when the width changes, which avoids layout requests for
            // children whose size is unchanged.
            if (layoutParams.width != pw) {
                layoutParams.width = pw;
                // The height grows by heightScale for each unit of scale above 1. For example,
                // scale 1.5 with heightScale 40 adds 20.
                layoutParams.height = (int) (itemSizer.getBaseHeight() + (scale - 1) * itemSizer.getHeightScale());
                holder.itemView.setLayoutParams(layoutParams);
            }

            //item root size
            layoutParams = holder.itemRoot.getLayoutParams();
            if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemRoot.setLayoutParams(layoutParams);
            }

            // The next child starts after this width plus the spacing on both sides.
            childLeftPosition += pw + (itemSizer.getItemSpacing() * 2);
        }
    }

    public int getCurSelection() {
        return curSelection;
    }

    public void locatePositionDirectly2(int index) {
        Debug.d("FilterRVLayoutManager", "locatePositionDirectly->index:" + index);

        // Both selections are set to the index, so the idle callback has nothing to report. The
        // adapter is marked without an immediate rebind.
        curSelection = index;
        oldSelection = index;

        ((FilterAdapter) recyclerView.getAdapter()).setSelectedPosition(curSelection, false);

        recyclerView.stopScroll();

        final View firstVisibleItem = getChildAt(0);
        final View lastVisibleItem = getChildAt(getChildCount() - 1);
        if (firstVisibleItem == null || lastVisibleItem == null) {
            scrollToPositionWithOffset(curSelection, 0);
        } else {

            FilterAdapter.FilterViewHolder startHolder = (FilterAdapter.FilterViewHolder) firstVisibleItem.getTag();
            FilterAdapter.FilterViewHolder endHolder = (FilterAdapter.FilterViewHolder) lastVisibleItem.getTag();

            Debug.d("FilterRVLayoutManager", "locatePositionDirectly() called with: index = [" + index + "], startPos =  " + startHolder.position + ", endPos = " + endHolder.position);
            // If the index lies between the positions recorded in the first and last visible
            // holders, scrollToPosition is used. Otherwise, or when no child exists yet, the index
            // is placed at offset 0 from the start.
            if (index >= startHolder.position && index <= endHolder.position) {
                recyclerView.scrollToPosition(index);
            } else {
                scrollToPositionWithOffset(curSelection, 0);
            }
        }
    }

    public void setSelectionListener(FilterController.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public FilterController.SelectionListener getSelectionListener() {
        return selectionListener;
    }

    /**
     * Returns early when already targeting that position. Otherwise it sets only curSelection;
     * oldSelection keeps the last reported value, so the change is reported once scrolling stops.
     */
    public void smoothSelect(int selectPosition) {
        Debug.d("cpy", "run() called" + selectPosition + " selectPosition:" + curSelection);
        if (curSelection == selectPosition) {
            return;
        }
        curSelection = selectPosition;
        recyclerView.smoothScrollToPosition(selectPosition);
    }
}
