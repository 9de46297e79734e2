/*
 * Keeps the set of picked media for a picker screen and turns taps into selection changes or a
 * finished result. init builds a SelectionManager from the spec's maximum count and item filter
 * and restores saved state into it. release runs on a worker thread: once per presenter it adds
 * the spec's preselected paths, then notifies the view on the UI thread. preview toggles an item
 * in or out of the selection, deselect either finishes with the selection or handles a single
 * item, and setMedia syncs the selection with a new item list. Each view update passes the current
 * count and the maximum.
 */
package com.renvozo.myxj.album2.presenter;

import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.myxj.album2.AlbumHelper;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.contract.PreviewContract;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.interpolator.MediaUtils;
import com.renvozo.myxj.album2.model.SelectionManager;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.webview.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectionPresenter extends PreviewContract.Presenter {

    /**
     * Set after release has added the preselected paths, so that step runs only once per
     * presenter.
     */
    private boolean loaded = false;
    private SelectionSpec spec;
    private SelectionManager selectionModel;

    /**
     * Returns true only when the selection changed. An item with an invalid path shows an error
     * tip and is not added. If add refuses the item while the selection is full, the view is moved
     * to the page numbered by the maximum.
     */
    private boolean trySelect2(AlbumMediaItem item) {
        if (selectionModel != null) {
            final PreviewContract.View2 view = getView();
            if (view != null && item != null) {
                if (!item.isPathValid()) {
                    view.showMessage(ResourceUtils.getString(R.string.album2_file_error_tip));
                    return false;
                }
                boolean changed = selectionModel.add(item);
                if (changed) {
                    view.updateItem(selectionModel.getCount(), selectionModel.getMaxSelectable(), item);
                } else if (selectionModel.isFull()) {
                    view.setCurrentPage(selectionModel.getMaxSelectable());
                }
                return changed;
            }
        }
        return false;
    }

    /**
     * The view is refreshed, with a null item, only when remove actually changed the selection.
     */
    private boolean deselect2(AlbumMediaItem item) {
        if (selectionModel != null) {
            boolean changed = selectionModel.remove(item);
            PreviewContract.View2 view = getView();
            if (view != null && changed) {
                view.updateItem(selectionModel.getCount(), selectionModel.getMaxSelectable(), null);
            }
            return changed;
        }
        return false;
    }

    @Override
    public void preview(AlbumMediaItem item) {
        if (selectionModel == null || item == null) {
            return;
        }
        // Integer.MIN_VALUE marks an item that is not selected
        boolean selected = selectionModel.getSelectedIndex(item) != Integer.MIN_VALUE;
        // Selected items are removed and unselected ones are tried, so preview acts as a toggle.
        if (!selected) {
            trySelect2(item);
        } else {
            deselect2(item);
        }
    }

    @Override
    public void init(SelectionSpec spec, Bundle stateBundle) {
        if (spec == null) {
            spec = AlbumHelper.createDefaultSpec();
            Debug.warn("AlbumMainPresenter", "null Spec!!!");
        }
        this.spec = spec;
        // Each init builds a new manager, which drops any earlier selection unless stateBundle
        // restores it.
        selectionModel = new SelectionManager(BaseApplication.getApplication(), this.spec.getMaxSelectable(), this.spec.getItemFilter());
        selectionModel.restoreState(stateBundle);
    }

    @Override
    public void setMedia(ArrayList<AlbumMediaItem> items) {
        if (selectionModel != null) {
            // The view is refreshed only when the sync reports a change.
            boolean changed = selectionModel.syncSelection(items);
            PreviewContract.View2 view = getView();
            if (changed && view != null) {
                view.updateItem(selectionModel.getCount(), selectionModel.getMaxSelectable(), null);
            }
        }
    }

    @Override
    public int indexOf(AlbumMediaItem item) {
        if (selectionModel != null) {
            return selectionModel.getSelectedIndex(item);
        }
        // Uses the same value that marks an unselected item, so callers can compare against one
        // sentinel.
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isSelected(AlbumMediaItem item) {
        if (item == null) {
            return false;
        }
        // Returns false for null and for any item when at most one can be selected; otherwise it
        // returns whether the item is an image. The current selection is not consulted.
        if (selectionModel != null && selectionModel.getMaxSelectable() <= 1) {
            return false;
        }
        return item.isImage();
    }

    @Override
    @WorkerThread
    public void release() {
        // loaded is set only after all three guards pass, so a call before init does not use up
        // the one-time load.
        if (loaded) {
            return;
        }
        if (spec == null) {
            return;
        }
        if (selectionModel == null) {
            return;
        }
        List<String> selectedPaths = spec.getSelectPath();
        boolean changed = false;
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            for (String path : selectedPaths) {
                // Paths not found for the spec's media type are skipped. changed becomes true for
                // any found item, even if add refuses it.
                AlbumMediaItem item = MediaUtils.getMediaItemByPath(BaseApplication.getApplication(), path, spec.getMediaType());
                if (item != null) {
                    selectionModel.add(item);
                    changed = true;
                }
            }
        }
        loaded = true;
        final boolean changed2 = changed;
        // The view is updated through the UI thread because this method runs on a worker thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreviewContract.View2 view = getView();
                if (view != null && changed2) {
                    view.updateItem(selectionModel.getCount(), selectionModel.getMaxSelectable(), null);
                }
            }
        });
    }

    @Override
    public void deselect(AlbumMediaItem item) {
        PreviewContract.View2 view = getView();
        if (view == null) {
            return;
        }
        // A null item with an empty selection falls through and does nothing.
        if (item == null && selectionModel != null && !selectionModel.getSelectedItems().isEmpty()) {
            //如果存在选中项，则点击完成
            view.finishWithResult(selectionModel.getSelectedItems(), selectionModel.getSelectedPaths(), AlbumCallBack.AlbumOriginEnum.THUMB);
            return;
        }
        if (item != null) {
            // A non-empty message means the item was rejected: the message is shown and nothing
            // else happens.
            String errMsg = AlbumHelper.validateMedia(item.getImagePath(), item.isVideo(), item.getDateAdded());
            if (!TextUtils.isEmpty(errMsg)) {
                view.showMessage(errMsg);
                return;
            }

            // A video opens in the media viewer. An image finishes at once as a one-item result
            // with origin GALLERY and skips the selection manager. Items that are neither are
            // ignored.
            if (item.isVideo()) {
                view.showMedia(item);
            } else if (item.isImage()) {
                ArrayList<AlbumMediaItem> items = new ArrayList<AlbumMediaItem>();
                items.add(item);
                ArrayList<String> path = new ArrayList<>();
                path.add(item.getImagePath());
                view.finishWithResult(items, path, AlbumCallBack.AlbumOriginEnum.GALLERY);
            }
        }
    }

    @Override
    public boolean trySelect(AlbumMediaItem item) {
        // Images are always allowed, but a video only when nothing is selected. For example, with
        // one photo picked, a video gives false, and without a manager a video gives false too.
        // item must not be null.
        boolean ret = !item.isVideo();
        if (!ret && selectionModel != null && selectionModel.getCount() <= 0) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void restoreState(Bundle stateBundle) {
        if (selectionModel != null) {
            selectionModel.saveState(stateBundle);
        }
    }


}
