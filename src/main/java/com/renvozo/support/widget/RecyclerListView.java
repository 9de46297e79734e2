/*
 * Holds header and footer view lists that HeaderFooterAdapter queries by index for view types and
 * by position value to create holders. The view also reports first and last visible positions for
 * linear and staggered layout managers, sharing one scratch array. An internal scroll listener
 * uses these counts to tell a LastItemVisibleListener when downward scrolling reaches the last
 * data item or a configurable number of items before it. The listener also remembers the last
 * position it reported, which damps repeat notifications.
 */
package com.renvozo.support.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;

public class RecyclerListView extends RecyclerView {

    /**
     * Turns on the logging inside the scroll listener.
     */
    public static boolean debugEnabled = false;

    //FIXME 是否 时刻记录 HeaderView 和 FooterView ?
    private final LinkedList<FixedView> footerViews = new LinkedList<>();
    /**
     * Each FixedView's position doubles as its view type, which HeaderFooterAdapter relies on.
     */
    private final LinkedList<FixedView> headerViews = new LinkedList<>();
    private HeaderFooterAdapter headerFooterAdapter;
    /**
     * Starts at 0 and only grows on the reporting branch; any scroll that ends above the target
     * sets it back to the current last visible position.
     */
    private int lastNotifiedPosition;

    //是否预计加载数据。 当滚动到底部前几个 item 出现时，调用预加载。
    //默认 1 ：一个条目才出现的时候反馈。 0，当且仅当最后一个条目出现时候反馈。
    private int positionOffset = 1;
    /**
     * Scratch buffer reused by both visible-position methods; it only ever grows.
     */
    private int[] staggeredPositions;

    private LastItemVisibleListener lastItemVisibleListener;
    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 检测先决条件  向上滚动不算
            if (dy <= 0) {
                if (debugEnabled) {
                    Log.w("RecyclerView", "onScrolled dx=" + dx + ",dy=" + dy);
                }

                return;
            }

            Adapter adapter = getAdapter();
            if (adapter == null) {
                return;
            }

            //数据集合的数量， 不包括 header 和 footer
            int dataCount = Math.max(0, adapter.getItemCount() - getFooterViewsCount() - getHeaderViewsCount());

            if (debugEnabled) {
                Log.d("RecyclerView", "dataCount=" + dataCount);
            }

            //没数据不处理
            if (dataCount == 0) {
                if (debugEnabled) {
                    Log.w("RecyclerView", "dataCount is 0 ");
                }
                return;
            }

            //没布局不处理
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager == null) {
                if (debugEnabled) {
                    Log.w("RecyclerView", "layoutManager is null ");
                }
                return;
            }

            int lastVisiblePosition = getLastVisiblePosition();
            int visibleItemCount = layoutManager.getChildCount();
            if (debugEnabled) {
                Log.d("RecyclerView", "visibleItemCount=" + visibleItemCount + ",lastVisiblePosition=" + lastVisiblePosition);
            }

            //不在有 children 的情况反馈
            if (visibleItemCount > lastVisiblePosition) {
                return;
            }

            //预期出现的 最后一个 item position
            int preLoadPosition = adapter.getItemCount() - getFooterViewsCount() - positionOffset;

            if (debugEnabled) {
                Log.v("RecyclerView", "lastVisiblePosition=" + lastVisiblePosition
                        + ",preLoadPosition=" + preLoadPosition + ",mPositionOffset=" + positionOffset);
            }

            //已经浏览到预期 ~ 最底部的情况。
            if (lastVisiblePosition >= preLoadPosition) {
                // The target or any position past it, including footers, reports true. Earlier
                // positions report false and reset lastNotifiedPosition, so returning to the target
                // fires again.
                if (lastNotifiedPosition < lastVisiblePosition) {
                    lastNotifiedPosition = lastVisiblePosition;
                    if (lastItemVisibleListener != null) {
                        lastItemVisibleListener.onLastItemVisibilityChanged(true);
                    }
                }
            } else {
                // 还没浏览到对应位置的情况
                lastNotifiedPosition = lastVisiblePosition;
                if (lastItemVisibleListener != null) {
                    lastItemVisibleListener.onLastItemVisibilityChanged(false);
                }
            }
        }
    };

    public RecyclerListView(Context context) {
        this(context, null);
    }

    public RecyclerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Tells RecyclerView that adapter content changes do not change the list's own size, which
        // lets it skip some relayouts.
        setHasFixedSize(true);
    }

    final View findHeaderView(int position) {
        // Linear search matching the stored position value, not the list index. It returns null
        // when no entry has that value.
        if (!headerViews.isEmpty()) {
            for (FixedView fixed : headerViews) {
                if (fixed.position == position) {
                    return fixed.view;
                }
            }
        }
        return null;
    }

    final View findFooterView(int position) {
        if (!footerViews.isEmpty()) {
            for (FixedView fixed : footerViews) {
                if (fixed.position == position) {
                    return fixed.view;
                }
            }
        }
        return null;
    }

    final FixedView getHeaderAt(int index) {
        // An index past the end gives null, which the adapter turns into view type 0.
        if (index < headerViews.size()) {
            return headerViews.get(index);
        }
        return null;
    }

    final FixedView getFooterAt(int index) {
        if (index < footerViews.size()) {
            return footerViews.get(index);
        }
        return null;
    }

    /**
     * @return 第一个可见位置
     */
    public final int getFirstVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            try {
                // Any exception is printed and the method falls through to return 0, as it does
                // for any other kind of layout manager.
                return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            try {
                final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                final int spanNumber = layoutManager.getSpanCount();
                if (spanNumber == 0) {
                    return 0;
                }
                // Reallocated when the span count outgrows it, and shared with
                // getLastVisiblePosition.
                if (staggeredPositions == null || staggeredPositions.length < spanNumber) {
                    staggeredPositions = new int[spanNumber];
                }
                final int[] values = layoutManager.findFirstVisibleItemPositions(staggeredPositions);
                // The smallest first-visible position across all spans is the list's first visible
                // item.
                int firstVisible = values[0];
                for (int i = 1; i < spanNumber; ++i) {
                    firstVisible = Math.min(values[i], firstVisible);
                }
                return firstVisible;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public final int getFooterViewsCount() {
        if (footerViews != null) {
            return footerViews.size();
        } else {
            return 0;
        }
    }

    public final int getHeaderViewsCount() {
        if (headerViews != null) {
            return headerViews.size();
        } else {
            return 0;
        }
    }

    public LastItemVisibleListener getLastItemVisibleChangeListener() {
        return lastItemVisibleListener;
    }

    /**
     * @return the last visible item position
     */
    public final int getLastVisiblePosition() {
        int last = 0;
        try {
            if (getLayoutManager() instanceof LinearLayoutManager) {
                last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                final int spanNumber = layoutManager.getSpanCount();
                if (spanNumber == 0) {
                    return 0;
                }
                if (staggeredPositions == null || staggeredPositions.length < spanNumber) {
                    staggeredPositions = new int[spanNumber];
                }
                final int[] values = layoutManager.findLastVisibleItemPositions(staggeredPositions);
                last = values[0];
                for (int i = 1; i < spanNumber; ++i) {
                    // The largest last-visible position across spans is used, so a tall item in
                    // one column cannot hide progress in another.
                    last = Math.max(values[i], last);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return last;
    }

    @Override
    public void setAdapter(@NonNull Adapter adapter) {
        //header footer support
        if (adapter instanceof HeaderFooterAdapter) {
            // Keeps a typed reference when the adapter is a HeaderFooterAdapter; other adapters
            // leave the field unchanged.
            headerFooterAdapter = (HeaderFooterAdapter) adapter;
        }
        super.setAdapter(adapter);
    }

    /**
     * 设置 ScrollListener 最后一个数据item 的可见状态，内部封装
     */
    public final void setOnLastItemVisibleChangeListener(LastItemVisibleListener l) {
        lastItemVisibleListener = l;
        // Removing first keeps the internal listener registered at most once. A null argument just
        // detaches it.
        removeOnScrollListener(scrollListener);
        if (l != null) {
            // Registering a listener resets the offset to 1, so setPositionOffset has to be called
            // after this method to take effect.
            positionOffset = 1;
            addOnScrollListener(scrollListener);
        }
    }

    /**
     * 注意 如果要使用 {@link RecyclerListView#setOnLastItemVisibleChangeListener(LastItemVisibleListener)}
     * 这个回调，请使用 {@link RecyclerListView#addOnScrollListener(OnScrollListener)}
     *
     * @deprecated
     */
    @Deprecated
    @Override
    public final void setOnScrollListener(OnScrollListener l) {
        // Adding instead of replacing keeps the internal last-item listener attached alongside the
        // caller's.
        addOnScrollListener(l);
    }

    /**
     * 默认 1，
     * 标记 DataItem 被显示之前的 第几个 position 就被调用。（倒数）
     * 如果有 footer ,请累计。
     */
    public void setPositionOffset(int positionOffset) {
        // The offset can only grow. A request of 0 while the value is 1 leaves it at 1, and 3
        // raises it to 3.
        this.positionOffset = Math.max(positionOffset, this.positionOffset);
    }

    public final void setSection(int position) {
        // Negative positions are ignored, and the call does nothing before a layout manager is
        // set.
        if (position >= 0) {
            final LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * 统计最后一个 dataitem 滚动到可见区域的情况
     */
    public interface LastItemVisibleListener {
        /**
         * 滚到列表视图 底部的前一个 条目被展开。
         */
        void onLastItemVisibilityChanged(boolean visible);
    }

    /**
     * Pairs a stored header or footer view with the position value that serves as its view type
     * and lookup key.
     */
    static class FixedView {
        int position;
        View view;
    }
}
