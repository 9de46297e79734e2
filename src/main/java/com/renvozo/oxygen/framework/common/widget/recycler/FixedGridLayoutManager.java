/*
 * A GridLayoutManager whose layout pass catches any IndexOutOfBoundsException thrown by the
 * superclass and passes it to Debug.e. The three constructors only forward to the matching
 * GridLayoutManager constructors.
 */
package com.renvozo.oxygen.framework.common.widget.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.renvozo.library.util.Debug.Debug;

public class FixedGridLayoutManager extends GridLayoutManager {
    public FixedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Catching here ends this layout pass early, keeping whatever the superclass had already
        // done before the throw. The exception never leaves onLayoutChildren.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Debug.e(e);
        }
    }
}
