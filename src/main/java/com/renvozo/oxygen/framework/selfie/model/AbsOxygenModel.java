/*
 * Base model for a flat list of items plus one selected item. executeLoadDataSource, run on a
 * worker thread, fills the list from the subclass's blocking loadDataSource unless a non-empty
 * list is already present, posts onLoaded to the main thread for the weakly held listener, and
 * only then starts the network load with a null listener. destroy clears list and selection, while
 * clearDateSource clears only the list so the next load runs again.
 */
package com.renvozo.oxygen.framework.selfie.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.renvozo.oxygen.framework.selfie.data.IOxygenItem;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AbsOxygenModel<Bean extends IOxygenItem> implements Serializable {

    /**
     * 数据源
     */
    private List<Bean> mDataSource;
    /**
     * 选中的数据
     */
    private Bean mSelectBean;
    /**
     * 数据加载监听，不参与序列化
     */
    private transient WeakReference<LoadListener> mListener;

    /**
     * 添加监听
     *
     * @param listener 数据加载完成监听
     */
    public void setOnDataModelListener(LoadListener listener) {
        // Only a weak reference is kept, so a listener with no other strong reference can be
        // collected and its onLoaded skipped.
        this.mListener = new WeakReference<>(listener);
    }

    protected LoadListener getListener() {
        if (mListener == null) {
            return null;
        }
        return mListener.get();
    }

    /**
     * @return 是否已经加载完成
     */
    public boolean isDataReady() {
        return mDataSource != null && mDataSource.size() > 0;
    }

    /**
     * 设置数据源
     */
    protected void setDataSource(List<Bean> list) {
        this.mDataSource = list;
    }

    /**
     * 设置选中的数据
     */
    public void setSelectBean(Bean bean) {
        this.mSelectBean = bean;
    }

    /**
     * @return 已经加载的数据集合
     */
    public List<Bean> getDataSource() {
        return mDataSource;
    }

    /**
     * @return 选中的数据对象
     */
    public Bean getSelectBean() {
        return this.mSelectBean;
    }

    /**
     * 加载数据源，不在主线程中执行，防止阻塞界面显示
     */
    @WorkerThread
    public void executeLoadDataSource() {
        if (isDataReady()) {
            return;
        }
        setDataSource(loadDataSource());
        // Unlike AbsFolderModel, the notice is posted before the network load starts, so onLoaded
        // does not wait for that blocking call.
        if (getListener() != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Read again on the main thread, since the referent may have been collected
                    // after the post.
                    if (getListener() == null) {
                        return;
                    }
                    getListener().onLoaded();
                }
            });
        }
        executeLoadNetDataSource(null);
    }

    /**
     * 加载数据源
     * <p>
     * 这个方法会阻塞线程
     */
    @WorkerThread
    protected abstract List<Bean> loadDataSource();


    @WorkerThread
    public abstract void executeLoadNetDataSource(LoadListener listener);

    /**
     * 释放资源
     */
    public void destroy() {
        mDataSource = null;
        mSelectBean = null;
    }

    /**
     * 清空数据源
     */
    public void clearDateSource() {
        mDataSource = null;
    }

    public interface LoadListener {
        void onLoaded();
    }
}
