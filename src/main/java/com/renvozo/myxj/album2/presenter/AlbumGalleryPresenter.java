/*
 * Base presenter for a full-screen media gallery that pages through one bucket and can delete the
 * shown item. loadMedia stores the spec. toggleSelection loads every item of the given item's
 * bucket in the background, keeps what the subclass's filterItems returns, and shows that list
 * positioned at the item. The shown list is kept in items so that release, which deletes the
 * view's current media off the UI thread, can drop it from the list and show the list again with a
 * corrected position. canSelectMore reads a flag from the spec.
 */
package com.renvozo.myxj.album2.presenter;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.myxj.album2.AlbumHelper;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.contract.MediaContract;
import com.renvozo.myxj.album2.interpolator.MediaUtils;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AlbumGalleryPresenter extends MediaContract.Presenter {

    /**
     * Set only by a successful toggleSelection. While it is null, release skips re-showing the
     * list after a delete.
     */
    List<AlbumMediaItem> items;
    private SelectionSpec spec;
    private int mediaType;

    /**
     * Subclasses decide which items the gallery pages through. The result must not be null,
     * because indexOf is called on it.
     */
    abstract protected List<AlbumMediaItem> filterItems(List<AlbumMediaItem> item);

    @Override
    public void toggleSelection(final AlbumMediaItem item) {
        final MediaContract.View2 view = getView();
        // Does nothing, not even showing loading, until loadMedia has stored a spec.
        if (view != null && item != null && spec != null) {
            view.showLoading();
            TaskManager.getInstance().submit(new SyncTask("AlbumGalleryPresenterloadData") {
                @Override
                public Object execute() {
                    ArrayList<AlbumMediaItem> files = MediaUtils.getMediaItems(
                            BaseApplication.getApplication(),
                            item.getBucketId(),
                            spec.getMediaType());
                    List<AlbumMediaItem> itemsNoCapture = filterItems(files);
                    // Gives -1 when the item was filtered out or has left the bucket, and that -1
                    // is passed to showMedia unchanged.
                    int index = itemsNoCapture.indexOf(item);
                    return new GalleryResult(index, itemsNoCapture);
                }
            }, new TaskCallback() {
                @Override
                public void onSuccess(Object o) {
                    view.hideLoading();
                    if (o instanceof GalleryResult) {
                        final GalleryResult result = (GalleryResult) o;
                        items = result.items;
                        view.showMedia(result.items, result.index);
                    }
                }

                @Override
                public void onFailure() {
                    view.hideLoading();
                }
            });

        }
    }

    @Override
    public void loadMedia(SelectionSpec spec) {
        // A null spec is replaced with the default spec, so canSelectMore and the loads have a
        // spec to read.
        if (spec == null) {
            spec = AlbumHelper.createDefaultSpec();
            Debug.warn("AlbumGalleryPresenter", "null Spec!!!");
        }
        this.spec = spec;
        this.mediaType = this.spec.getMediaType();
    }

    @Override
    public void release() {
        final MediaContract.View2 view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();
        TaskManager.getInstance().submit(new SyncTask("AlbumGalleryPresenterdeleteCurrentItem") {
            @Override
            public Object execute() {
                // The current media is read from the view inside the background task, at the
                // moment the task runs.
                AlbumMediaItem item = view.getCurrentMedia();
                if (item == null) {
                    return null;
                }
                // a missing file counts as deleted
                boolean success = !FileUtils.fileExists(item.getImagePath()) || MediaUtils.deleteMediaItem(BaseApplication.getApplication(), item);
                return success ? item : null;
            }
        }, new TaskCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof AlbumMediaItem) {
                    final AlbumMediaItem item = (AlbumMediaItem) o;
                    int index = view.getCurrentPosition();
                    Debug.debug("AlbumGalleryPresenter", "Delete image success: " + item.toString());
                    if (items != null) {
                        // Removal uses equals on the item.
                        items.remove(item);
                        // For example, with 3 items and the last one (index 2) deleted, the size
                        // drops to 2 and the index moves back to 1. For a middle item the index
                        // stays the same and the next item takes its place. If the list becomes
                        // empty, the index becomes -1.
                        if (index >= items.size()) {
                            index--;
                        }
                        view.showMedia(items, index);
                    }
                    // Called even when items is null, with the view's position unchanged.
                    view.updateItem(item, index);
                }
                view.hideLoading();
            }

            @Override
            public void onFailure() {
                view.hideLoading();
            }
        });
    }

    @Override
    public boolean canSelectMore() {
        if (spec != null) {
            // Always false before loadMedia has stored a spec.
            return spec.isForseult();
        }
        return false;
    }

    /**
     * Carries the filtered list and the start position from the background task to the callback in
     * one object.
     */
    public static class GalleryResult {
        int index;
        List<AlbumMediaItem> items;

        public GalleryResult(int index, List<AlbumMediaItem> items) {
            this.index = index;
            this.items = items;
        }
    }

}
