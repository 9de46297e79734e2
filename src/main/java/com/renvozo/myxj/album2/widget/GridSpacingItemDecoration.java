/*
 * Adds spacing between cells of a GridLayoutManager grid: bottom spacing for every row except the
 * last, and left and right insets split by column so that every column gives up the same total
 * width. Views under any other layout manager get no offsets.
 */
package com.renvozo.myxj.album2.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager man = parent.getLayoutManager();
        if (!(man instanceof GridLayoutManager)) {
            return;
        }

        final RecyclerView.Adapter adapter = parent.getAdapter();

        int itemPosition = parent.getChildAdapterPosition(view);
        GridLayoutManager layout = (GridLayoutManager) man;
        final int spanCount = layout.getSpanCount();
        final int itemCount = adapter.getItemCount();
        // The threshold is itemCount + (spanCount - itemCount % spanCount) % spanCount - spanCount. E.g. 10
        // items in 3 columns gives 9, so only position 9 lacks bottom spacing.
        if (itemPosition < itemCount + (spanCount - itemCount % spanCount) % spanCount - spanCount) {
            outRect.bottom = spacing;
        }
        // With spacing 12 and 3 columns, column 0 gets left 0 and right 8, column 1 gets 4 and 4,
        // and column 2 gets 8 and 0, so every cell gives up 8 and every gap between cells is 12.
        int colPosition = itemPosition % spanCount;
        outRect.left = (int) ((colPosition * 1.0f / spanCount) * spacing + 0.5f);
        outRect.right = spacing - (colPosition + 1) * spacing / spanCount;
    }
}
