/*
 * Base model for a list of folder beans whose subNodes hold the selectable items.
 * executeLoadDataSource runs on a worker thread: unless a non-empty list is already present, it
 * fills mDataSource from the subclass's blocking loadDataSource, runs the subclass network load
 * with a null callback, then posts onDataModelLoadComplete to the main thread for the one data
 * listener. Network listeners are kept apart as weak references. resetAlpha and resetSelect walk
 * every AbsSubNodeBean under each folder, and destroy drops the data, the open folder and the
 * network listener list but not the data listener.
 */
package com.renvozo.oxygen.framework.selfie.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Serializable, but both listener fields are transient, so a deserialized model has no data
 * listener and a null network listener list until they are set again.
 */
public abstract class AbsFolderModel<FolderBean extends AbsPackageBean, SubItemBean extends AbsSubNodeBean>
        implements Serializable {

    /**
     * isDataReady treats null and empty alike, so a load that returned an empty list runs again on
     * the next executeLoadDataSource call.
     */
    protected ArrayList<FolderBean> mDataSource;
    protected FolderBean mOpenFolderBean;
    private transient IOnDataModelListener mListener;
    protected transient ArrayList<WeakReference<IOnNetDataModelListener>> mNetListeners;

    /**
     * 加载数据源
     * <p>
     * 这个方法会阻塞线程
     */
    @WorkerThread
    protected abstract ArrayList<FolderBean> loadDataSource();

    /**
     * 加载网络数据
     * <p>
     * 这个方法会阻塞线程
     */
    @WorkerThread
    protected abstract void executeLoadNetDataSource(NetLoadCallback callback);

    public ArrayList<FolderBean> getDataSource() {
        return mDataSource;
    }

    public FolderBean getOpenFolderBean() {
        return mOpenFolderBean;
    }

    protected void setDataSource(ArrayList<FolderBean> mDataSource) {
        this.mDataSource = mDataSource;
    }

    public void setOpenFolderBean(FolderBean openFolderBean) {
        this.mOpenFolderBean = openFolderBean;
    }

    public boolean isDataReady() {
        return mDataSource != null && mDataSource.size() > 0;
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

        // 开始懒加载网络数据
        executeLoadNetDataSource(null);
        // Reached only after the blocking network load returns; the listener is checked again
        // inside run because setOnDataModelListener(null) may clear it before the main thread runs
        // the post.
        if (mListener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener == null) {
                        return;
                    }
                    mListener.onDataModelLoadComplete();
                }
            });
        }
    }

    public void resetAlpha() {
        if (!isDataReady()) {
            return;
        }

        for (FolderBean folderBean : mDataSource) {
            if (folderBean.subNodes == null) {
                continue;
            }
            for (FoldListView.SubNode subNode : folderBean.subNodes) {
                if (!(subNode instanceof AbsSubNodeBean)) {
                    continue;
                }
                final AbsSubNodeBean bean = (AbsSubNodeBean) subNode;
                // Only FacePartSubItemBean items get the changed-by-user flag, and it is set
                // before bean.resetAlpha() so the comparison still sees the alpha the user left.
                if (bean instanceof FacePartSubItemBean) {
                    // 透明度与建议值不同时，标记为用户修改过
                    if (bean.getAlpha() != bean.getSuggestAlpha()) {
                        bean.setAlphaChangeByUser(true);
                    }
                }
                bean.resetAlpha();
            }
        }
    }

    /**
     * 重设成原图
     *
     * @return 是否有重设
     */
    public boolean resetSelect() {
        if (!isDataReady()) {
            return false;
        }
        boolean result = false;
        // getSelectSubItemBean() is called without a null check, so each folder needs a selection;
        // for each folder not already on its original item, the first sub node with isOriginal
        // true becomes the selection, e.g. with one folder on its original and another whose
        // original is its second node, that second node is chosen and the method returns true.
        for (FolderBean folderBean : mDataSource) {
            // 已经选中原图的不需要重设
            if (folderBean.getSelectSubItemBean().isOriginal()) {
                continue;
            }
            if (folderBean.subNodes == null) {
                continue;
            }
            for (FoldListView.SubNode subNode : folderBean.subNodes) {
                if (!(subNode instanceof AbsSubNodeBean)) {
                    continue;
                }
                AbsSubNodeBean subNodeBean = (AbsSubNodeBean) subNode;
                if (subNodeBean.isOriginal()) {
                    folderBean.setSelectSubItemBean(subNodeBean);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void setOnDataModelListener(IOnDataModelListener listener) {
        this.mListener = listener;
    }

    public void addNetListener(IOnNetDataModelListener listener) {
        if (listener == null) {
            return;
        }
        if (mNetListeners == null) {
            mNetListeners = new ArrayList<>();
        }
        // Duplicates are not filtered, so adding the same listener twice leaves two entries.
        mNetListeners.add(new WeakReference<>(listener));
    }

    public void removeNetListener(IOnNetDataModelListener listener) {
        if (listener == null) {
            return;
        }
        if (mNetListeners == null) {
            return;
        }
        for (WeakReference<IOnNetDataModelListener> netListener : mNetListeners) {
            if (netListener != null && netListener.get() == listener) {
                // The reference is cleared rather than removed, so the entry stays in the list
                // with a null referent.
                netListener.clear();
            }
        }
    }

    public void destroy() {
        mDataSource = null;
        mOpenFolderBean = null;
        mNetListeners = null;
    }

    public interface IOnDataModelListener extends Serializable {
        void onDataModelLoadComplete();
    }

    public interface IOnNetDataModelListener extends Serializable {
        void onNetDataModelLoadComplete();
    }

    public interface NetLoadCallback {
        void onNetLoaded();
    }
}
