/*
 * Tracks the selected media bucket and loads that bucket's media items for a folder view.
 * loadBuckets stores the spec and seeds both the current and the default bucket from it.
 * selectBucket switches the current bucket and calls release, which shows the selection at once
 * and submits a background task. The task re-resolves both buckets against the media store, first
 * by id and then by path, and picks the current bucket or, if it no longer resolves, the default
 * one. The callback prepends a capture placeholder when the spec asks for one, then reports the
 * media, the empty state and, after a fallback, the default bucket's title.
 */
package com.renvozo.myxj.album2.presenter;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.myxj.album2.AlbumHelper;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.contract.FolderContract;
import com.renvozo.myxj.album2.interpolator.MediaUtils;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;

import java.util.ArrayList;

public class AlbumBucketPresenter extends FolderContract.Presenter {

    private static final String TAG = "c";
    private SelectionSpec spec;
    /**
     * Media type used for the lookups; it is 2 until loadBuckets replaces it with the spec's
     * value.
     */
    private int mediaType = 2;
    private AlbumBucketItem currentBucket;
    private AlbumBucketItem defaultBucket;

    /**
     * Set by the background task when the current bucket falls back to the default one, then read
     * and cleared in onSuccess, so the default title is shown once per fallback.
     */
    private boolean usingDefaultBucket = false;

    @Override
    public synchronized void selectBucket(AlbumBucketItem item) {
        FolderContract.View2 view = getView();
        if (view == null) {
            return;
        }
        // Buckets are compared by id rather than by reference, so a new item object for the same
        // folder counts as unchanged.
        if (currentBucket != null && item.getBucketId() == currentBucket.getBucketId()) {
            view.hideLoading();
            return;
        }
        view.showLoading();
        currentBucket = item;
        release();
    }

    @Override
    public void loadBuckets(SelectionSpec spec) {
        // A null spec is replaced with the default spec, so the media type and the default bucket
        // always come from some spec.
        if (spec == null) {
            spec = AlbumHelper.createDefaultSpec();
            Debug.warn(TAG, "null Spec!!!");
        }
        this.spec = spec;
        this.mediaType = this.spec.getMediaType();
        // Both buckets start as the spec's default bucket, so loadBuckets must run before release
        // for the task to have anything to resolve.
        this.currentBucket = this.defaultBucket = this.spec.getDefaultBucket();
    }

    @Override
    public void release() {
        final FolderContract.View2 view = getView();
        if (view == null) {
            return;
        }
        // The stored item is shown before it is re-resolved in the background, so the selection
        // appears without waiting for the query.
        view.showSelectedBucket(currentBucket);
        TaskManager.getInstance().submit(new SyncTask(TAG + "loadData") {
            @Override
            public Object execute() {
                // Lookup is by id first and by path second. If both fail, defaultBucket keeps its
                // old value instead of becoming null.
                final AlbumBucketItem defItem = defaultBucket;
                if (defItem != null) {
                    AlbumBucketItem bucket = MediaUtils.getBucketById(BaseApplication.getApplication(), defItem.getBucketId(), mediaType);
                    if (bucket == null) {
                        bucket = MediaUtils.getBucketByPathType(BaseApplication.getApplication(), defItem.getBucketPath(), mediaType);
                        if (bucket != null) {
                            defaultBucket = bucket;
                        }
                    } else {
                        defaultBucket = bucket;
                    }
                }
                AlbumBucketItem cur = currentBucket;
                if (cur != null) {
                    // Unlike the default bucket, a failed path lookup here sets currentBucket to
                    // null, which triggers the fallback further down.
                    final AlbumBucketItem current = MediaUtils.getBucketById(BaseApplication.getApplication(), cur.getBucketId(), mediaType);
                    if (current == null) {
                        currentBucket = MediaUtils.getBucketByPathType(BaseApplication.getApplication(), cur.getBucketPath(), mediaType);
                    } else {
                        currentBucket = current;
                    }

                }

                // This local shadows the field and re-reads the media type from the spec, falling
                // back to 2 when there is no spec.
                int mediaType = 2;
                if (spec != null) {
                    mediaType = spec.getMediaType();
                }
                view.hideEmpty();
                // fall back to the default bucket when the current one no longer exists
                AlbumBucketItem target;
                if (currentBucket != null) {
                    usingDefaultBucket = false;
                    target = currentBucket;
                } else {
                    // The flag is set only when there is a default bucket to show. For example, if
                    // the current folder was deleted and a default exists, the flag becomes true
                    // and the default becomes current.
                    usingDefaultBucket = defaultBucket != null;
                    currentBucket = defaultBucket;
                    target = defaultBucket;
                }
                if (target == null) {
                    // A null result reaches onSuccess, which turns it into an empty list.
                    return null;
                }
                return MediaUtils.getMediaItems(BaseApplication.getApplication(), target.getBucketId(), mediaType);
            }
        }, new TaskCallback() {
            @Override
            public void onSuccess(Object o) {
                FolderContract.View2 view = getView();
                if (view == null) {
                    return;
                }
                ArrayList<AlbumMediaItem> medias = null;
                // Any other result, including null, leaves medias null, and it is replaced with an
                // empty list below.
                if (o instanceof ArrayList) {
                    medias = (ArrayList<AlbumMediaItem>) o;
                }
                if (medias == null) {
                    medias = new ArrayList<AlbumMediaItem>();
                }

                // leading placeholder item for capture
                if (spec != null && spec.isCapture()) {
                    // The placeholder has id -101 and goes in at index 0. It is added before the
                    // emptiness check, so a capture-enabled spec never shows the empty state.
                    medias.add(0, new AlbumMediaItem(-101L));
                }

                if (medias.isEmpty()) {
                    view.showEmpty();
                }
                view.showMedia(medias);
                if (usingDefaultBucket) {
                    usingDefaultBucket = false;
                    view.showTitle(defaultBucket.getBucketName());
                }
            }

            @Override
            public void onFailure() {
                // Uses the view captured when release ran, not a freshly fetched one.
                view.showEmpty();
            }
        });
    }

    @Override
    public AlbumBucketItem getSelectedBucket() {
        // Null before loadBuckets runs, and it may be replaced when a background load re-resolves
        // the bucket.
        return currentBucket;
    }
}
