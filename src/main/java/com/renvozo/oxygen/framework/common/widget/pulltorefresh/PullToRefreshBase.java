/*
 * A vertical LinearLayout with a hidden text header above a subclass-built view. The intercept and
 * touch handlers share downY and dragging: a downward move past the touch slop while
 * isReadyForPullStart holds starts a drag that pads the header by half the distance. Release then
 * calls setRefreshing or onRefreshComplete; while disabled or refreshing, nothing is intercepted.
 */
package com.renvozo.oxygen.framework.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.oxygen.framework.R;

/**
 * 下拉刷新容器：可刷新的View在下，顶部有一个加载提示。View已在顶端时向下拖过阈值即开始刷新，
 * 通知 OnRefreshListener；刷新结束由调用方 onRefreshComplete 收起提示。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum ModeEnum {
        /** 不允许下拉刷新 */
        DISABLED,
        /** 从顶部下拉刷新 */
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView headerView;
    private final int touchSlop;
    /**
     * Read only by onInterceptTouchEvent; DISABLED blocks pulls but not a direct setRefreshing
     * call.
     */
    private ModeEnum mode = ModeEnum.PULL_FROM_START;
    /**
     * Read by setRefreshing; a release past the threshold resets it to PULL_FROM_START first.
     */
    private ModeEnum curMode = ModeEnum.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * While true, onInterceptTouchEvent lets every touch through to the child.
     */
    private boolean refreshing;
    private boolean dragging;
    /**
     * Set on each ACTION_DOWN seen by onInterceptTouchEvent; every pull distance is measured from
     * it.
     */
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.common_loading);
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs inside the base constructor, before the subclass's field initialisers, so
        // implementations must not rely on their own fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的View已滚动到顶端
     */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public final void setCurMode(ModeEnum curMode) {
        this.curMode = curMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 以当前方式开始刷新：显示加载提示，提示显示后（下一帧）通知监听
     */
    public final void setRefreshing() {
        if (refreshing || curMode != ModeEnum.PULL_FROM_START) {
            return;
        }
        refreshing = true;
        // Clears the top padding left by a drag.
        headerView.setPadding(0, 0, 0, 0);
        headerView.setVisibility(VISIBLE);
        // Posted so the header is laid out first; the refreshing check skips the call if
        // onRefreshComplete ran meanwhile.
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing && onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    public final void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == ModeEnum.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward moves count: with a slop of 16, a move 20 pixels down at the top
                // starts a drag, while upward moves never do.
                if (event.getY() - downY > touchSlop && isReadyForPullStart()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // True steals the gesture from the child; the rest of it goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        float pulled = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                headerView.setVisibility(pulled > 0 ? VISIBLE : GONE);
                // Half the distance becomes padding: 120 pixels pulled gives 60, and upward
                // distances give 0.
                headerView.setPadding(0, (int) Math.max(0, pulled / 2), 0, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // 下拉距离超过提示高度才刷新，否则收起
                if (pulled / 2 > headerView.getHeight() - headerView.getPaddingTop()) {
                    setCurMode(ModeEnum.PULL_FROM_START);
                    setRefreshing();
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
