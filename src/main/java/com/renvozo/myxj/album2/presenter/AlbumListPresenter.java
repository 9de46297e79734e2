/*
 * Loads the media buckets for the spec's media type and hands them to a bucket list view.
 * loadBuckets stores the spec and its media type. release starts a LoadTask on a pool executor:
 * the task shows loading on the main thread, queries the buckets in the background, then hides
 * loading and shows the result.
 */
package com.renvozo.myxj.album2.presenter;

import android.os.AsyncTask;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.myxj.album2.AlbumHelper;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.contract.BucketListContract;
import com.renvozo.myxj.album2.interpolator.MediaUtils;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumListPresenter extends BucketListContract.Presenter {

    private static final String TAG = "a";
    private SelectionSpec spec;
    /**
     * Media type used for the query; it is 2 until loadBuckets replaces it with the spec's value.
     */
    private int mediaType = 2;

    @Override
    public void loadBuckets(SelectionSpec spec) {
        if (spec == null) {
            spec = AlbumHelper.createDefaultSpec();
            Debug.warn(TAG, "null Spec!!!");
        }
        this.spec = spec;
        this.mediaType = spec.getMediaType();
    }

    @Override
    public void release() {
        LoadTask task = new LoadTask(this);
        // Each call starts a separate task on an executor taken from the task pools, not on
        // AsyncTask's default executor.
        task.executeOnExecutor(TaskPools.pickPool().getExecutorService());
    }

    /**
     * Holds the presenter only weakly, so a pending load does not keep it alive. Each step gets
     * the presenter again and stops if it has been collected.
     */
    private static class LoadTask extends AsyncTask<Void, Void, List<AlbumBucketItem>> {

        private WeakReference<AlbumListPresenter> presenterRef;

        LoadTask(AlbumListPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        protected void onPreExecute() {
            AlbumListPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            BucketListContract.View2 view = presenter.getView();
            if (view != null) {
                view.showLoading();
            }
        }

        @Override
        protected List<AlbumBucketItem> doInBackground(Void... params) {
            AlbumListPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return null;
            }
            List<AlbumBucketItem> AlbumBuckets = null;
            if (presenter.spec != null) {
                // Without a spec, which means loadBuckets never ran, the result is null and the
                // view is later shown an empty list.
                AlbumBuckets = MediaUtils.getBuckets(BaseApplication.getApplication(), presenter.mediaType, true);
            }
            return AlbumBuckets;
        }

        @Override
        protected void onPostExecute(List<AlbumBucketItem> buckets) {
            AlbumListPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            BucketListContract.View2 view = presenter.getView();
            // If the view has gone, loading is neither hidden nor is the list shown.
            if (view != null) {
                if (buckets == null) {
                    // A null result becomes an empty list, so showBuckets always receives a list.
                    buckets = new ArrayList<>();
                }
                view.hideLoading();
                view.showBuckets(buckets);
            }
        }
    }
}
