package com.renvozo.oxygen.common.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.oxygen.framework.common.widget.pulltorefresh.PullToRefreshListView;

/**
 * Hands pages of T to a pull-to-refresh list on its looper. Message 7 (the load failed) ends the
 * list's refresh; the subclass handles the pages themselves.
 */
public class ListRefreshHandler<T> extends Handler {

    public static final int MSG_LOAD_FAILED = 7;

    private PullToRefreshListView listView;
    private boolean clearOnLoad;

    public ListRefreshHandler(Looper looper) {
        super(looper);
    }

    public void attachListView(PullToRefreshListView listView) {
        this.listView = listView;
    }

    /**
     * Whether the next page replaces the list rather than adding to it.
     */
    public void setClearOnLoad(boolean clearOnLoad) {
        this.clearOnLoad = clearOnLoad;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOAD_FAILED && listView != null && listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }
}
