/*
 * A linear layout manager whose prefetch step catches any IllegalArgumentException thrown by the
 * superclass and passes it to Debug.e. A failed lookup of adjacent prefetch positions is therefore
 * skipped instead of propagating out of RecyclerView.
 */
package com.renvozo.oxygen.framework.common.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.renvozo.library.util.Debug.Debug;

public class FastLinearLayoutManager extends com.renvozo.library.uxkit.widget.foldview.util.MTLinearLayoutManager {
    private int itemWidth;

    public FastLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        // Prefetch only warms up upcoming views. If the superclass throws partway, only the
        // positions registered before the throw are kept for this call.
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (IllegalArgumentException e) {
            Debug.e(e);
        }
    }

    /**
     * The width of the fold list's sub items.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }
}
