/*
 * Shows the camera's filter list and keeps its selection, the center icon's color and the
 * presenter's active filter in step. onCreateView inflates the layout, builds a FilterController
 * over the FilterRecyclerView and asks the presenter to load filters. The presenter answers
 * through showFilters, which fills the controller and selects the starting filter on the UI
 * thread. Picks made through the controller arrive in onFilterSelected, and programmatic moves
 * come through selectDefaultFilter; both end in applyFilter, which recolors the icon, passes the
 * filter to the presenter and may report statistics. The fragment is the controller's selection
 * listener only while it is shown, as set in onHiddenChanged.
 */
package com.renvozo.oxygen.selfie.fragment.top;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.FilterEntity;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.contract.filter.FilterContract;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.renvozo.oxygen.selfie.presenter.filter.TopFilterPresenter;
import com.renvozo.oxygen.selfie.util.TipAnimator;
import com.renvozo.oxygen.selfie.widget.filterRv.FilterController;
import com.renvozo.oxygen.selfie.widget.filterRv.FilterRecyclerView;
import com.renvozo.webview.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class SelfieCameraTopFilterFragment extends AbsBaseSelfieCameraFragment implements View.OnClickListener,
        FilterContract.FilterView, FilterController.SelectionListener {
    public static final String TAG = SelfieCameraTopFilterFragment.class.getSimpleName();

    /**
     * Null until onCreateView runs initViews, which is why most methods return early when it is
     * null.
     */
    private FilterController filterHelper;
    private FilterListener listener;
    private FilterRecyclerView recyclerView;
    private IconFontView centerIcon;
    /**
     * Set by selectDefaultFilter and reset by the next applyFilter with a non-null entity, so the
     * statistics can tell that kind of change from other applies.
     */
    private boolean filterChangedByUser = false;

    public static SelfieCameraTopFilterFragment newInstance() {
        return new SelfieCameraTopFilterFragment();
    }

    private void initViews(View view) {
        recyclerView = (FilterRecyclerView) view.findViewById(R.id.rv_selfie_top_filters);

        centerIcon = (IconFontView) view.findViewById(R.id.v_selfie_top_filter_center);
        // Starts with an empty list; the real entries arrive later through showFilters.
        filterHelper = new FilterController(recyclerView, new Handler(), new ArrayList<>());
    }

    /**
     * Also makes the icon visible again, undoing hideCenterIcon. A non-empty color string goes
     * through Color.parseColor, so it must be in a form that method accepts, such as "#RRGGBB". A
     * null or empty string falls back to color_1.
     */
    private void applyCenterColor(String filterColor) {
        if (centerIcon != null) {
            if (centerIcon.getVisibility() != View.VISIBLE) {
                centerIcon.setVisibility(View.VISIBLE);
            }
            if(!TextUtils.isEmpty(filterColor)) {
                centerIcon.setTextColor(Color.parseColor(filterColor));
            } else {
                centerIcon.setTextColor(ResourceUtils.getColor(R.color.color_1));
            }
        }
    }

    private void requestFilters() {
        ((FilterContract.FilterPresenter) getPresenter()).loadFilters();
    }

    /**
     * Moves the controller to pos with locatePosition2 and, for a non-null filter, recolors the
     * icon. pos is the controller's key; showFilters converts a list index into it with
     * computeKey. Synchronized on the fragment.
     */
    public synchronized void selectFilter(int pos, FilterEntity filter) {
        if (filterHelper == null) {
            return;
        }
        filterHelper.locatePosition2(pos);
        if (filter != null) {
            applyCenterColor(filter.getColor());
        }
    }

    @Override
    public void onFilterSelected(FilterEntity entity, int position, boolean fromUser) {
        if (filterHelper != null) {
            filterHelper.refreshSelectedItem();
        }
        applyFilter(entity, true);
    }

    /**
     * A null entity is ignored and leaves filterChangedByUser as it is. The statistics report the
     * controller's current selection, not the entity argument.
     */
    public void applyFilter(FilterEntity entity, boolean reportFilterSelected) {
        if (entity == null) {
            return;
        }
        applyCenterColor(entity.getColor());
        ((FilterContract.FilterPresenter) getPresenter()).applyFilter(entity.getId(), entity);
        if (reportFilterSelected && filterHelper != null) {
            BeautyStatistics.reportFilterSelect(filterHelper.getSelectedFilter(), filterChangedByUser);
        }
        filterChangedByUser = false;
    }

    /**
     * An original suit re-applies the current filter without statistics through onSelectedClicked.
     * Any other suit hides the center icon and marks a click pending.
     */
    public void onSuitChanged(OxygenSuitBean suit) {
        if (suit == null) {
            return;
        }
        if (suit.isOriginal()) {
            onSelectedClicked();
        } else {
            hideCenterIcon();
        }
    }

    @Override
    public void showFilters(final List<FilterEntity> filters, final int selectedIndex, final boolean needHideIcon) {
        // Checked before posting, so a presenter answer that arrives after the activity is
        // finishing or destroyed does nothing.
        final Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // The list and the selection are updated inside a runnable handed to
        // ThreadUtil.runOnUiThread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (filterHelper != null) {
                    filterHelper.setFilters(filters);
                }
                if (filters != null && !filters.isEmpty()) {
                    // selectedIndex indexes the filters list directly to fetch the entity for the
                    // color, and computeKey maps that same index with the list size to the
                    // controller's position key.
                    selectFilter(FilterController.computeKey(selectedIndex, filters.size()), filters.get(selectedIndex));
                }
                if (needHideIcon) {
                    hideCenterIcon();
                }
            }
        });
    }

    /**
     * 切换滤镜
     * @return 滤镜是否发生了切换
     */
    public boolean selectDefaultFilter(boolean toVisible) {
        // If moveSelection returns false, the method stops here without setting the flag or
        // touching the presenter.
        if(filterHelper == null || !filterHelper.moveSelection(toVisible)) {
            return false;
        }
        filterChangedByUser = true;
        // Without a selection listener (one is attached only while the fragment is shown, see
        // onHiddenChanged), the new selection is applied and the list refreshed here directly.
        if(!filterHelper.hasSelectionListener()) {
            applyFilter(filterHelper.getSelectedFilter(), true);
            filterHelper.refreshData();
        }
        // While the fragment is not visible, a tip shows the new filter's name; toVisible is
        // passed to TipAnimator as well.
        if(!isVisible()) {
            FilterEntity filterEntity = filterHelper.getSelectedFilter();
            if(filterEntity != null) {
                TipAnimator.show(filterEntity.getFilterShowName(),
                        getResources().getString(R.string.selfie_tip_filter), toVisible);
            }
        }
        return true;
    }

    public FilterContract.FilterPresenter newPresenter() {
        return new TopFilterPresenter();
    }

    /**
     * markClickPending makes onHiddenChanged skip its delayed reselect. INVISIBLE keeps the icon's
     * layout space until applyCenterColor shows it again.
     */
    public void hideCenterIcon() {
        if (filterHelper != null) {
            filterHelper.markClickPending();
        }
        centerIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Refreshes every item and re-applies the current selection without statistics, which also
     * makes the center icon visible again.
     */
    @Override
    public void onSelectedClicked() {
        if (filterHelper == null) {
            return;
        }
        filterHelper.refreshAll();
        applyFilter(filterHelper.getSelectedFilter(), false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is kept only when the activity implements FilterListener, and onDetach
        // clears it.
        if (activity instanceof FilterListener) {
            listener = (FilterListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.selfie_camera_top_filters, container, false);
        initViews(view);
        // Requested after initViews, so filterHelper already exists when showFilters answers.
        requestFilters();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (filterHelper == null) {
                return;
            }
            filterHelper.setSelectionListener(this);
            // Unless hideCenterIcon left a click pending, the current selection is located again
            // and its color re-applied 25 ms later, posted through the RecyclerView.
            if(!filterHelper.isClickPending()) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectFilter(filterHelper.getSelectedPosition(), filterHelper.getSelectedFilter());
                    }
                }, 25);
            }
        } else {
            if (filterHelper == null) {
                return;
            }
            filterHelper.setSelectionListener(null);
        }
    }

    public interface FilterListener {
    }

}
