/*
 * An image view that only stores a FilterMenuState passed to setFilterMenuState. Its init step and
 * the FilterMenuState interface are both empty, so otherwise it behaves as a plain
 * AppCompatImageView.
 */
package com.renvozo.oxygen.selfie.widget.filterRv;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class FilterEntranceLayout extends AppCompatImageView {

    private FilterMenuState filterMenuState;

    private boolean enabled = false;

    public FilterEntranceLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public void setFilterMenuState(FilterMenuState filterMenuState) {
        this.filterMenuState = filterMenuState;
    }

    public interface FilterMenuState {
    }
}
