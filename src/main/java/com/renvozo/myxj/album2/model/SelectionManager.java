/*
 * Tracks which album items the user has picked, in the order picked, and keeps collectionType as a
 * summary of whether the selection holds images, videos or both. restoreState creates the backing
 * set, either from a saved Bundle or empty, and saveState writes the same two keys back. add
 * checks capacity and the optional ItemFilter before inserting, while remove, syncSelection and
 * clearSelection shrink the set and recompute or reset the type. Callers read positions, paths and
 * counts from the same ordered set.
 */
package com.renvozo.myxj.album2.model;

import android.content.Context;
import android.os.Bundle;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SelectionManager {

    private final Context context;
    /**
     * 0: 未选择, 1: 仅图片, 2: 仅视频, 3: 图片和视频
     */
    private int collectionType = 0;
    /**
     * Insertion-ordered, so getSelectedIndex and getSelectedPaths follow the order of selection;
     * it stays null until restoreState runs.
     */
    private Set<AlbumMediaItem> selectedItems;

    private int maxSelectable;
    private ItemFilter itemFilter;

    public SelectionManager(Context context, int maxSelectable, ItemFilter itemFilter) {
        this.context = context;
        this.maxSelectable = maxSelectable;
        this.itemFilter = itemFilter;
    }

    /**
     * Selection is blocked once the set holds maxSelectable items, or when the filter rejects the
     * item.
     */
    private boolean canSelect(AlbumMediaItem item) {
        return !isFull() && matchesFilter(item);
    }

    /**
     * A null itemFilter accepts every item.
     */
    private boolean matchesFilter(AlbumMediaItem item) {
        return itemFilter == null || itemFilter.accept(item);
    }

    /**
     * Rescans every selected item; if none is an image or a video, no branch assigns, so the
     * previous value is kept.
     */
    private void updateCollectionType() {
        boolean hasImage = false;
        boolean hasVideo = false;
        Iterator<AlbumMediaItem> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            AlbumMediaItem next = iterator.next();
            if (next.isImage() && !hasImage) {
                hasImage = true;
            }
            if (next.isVideo() && !hasVideo) {
                hasVideo = true;
            }
        }
        if (hasImage && hasVideo) {
            collectionType = 3;
        } else if (hasImage) {
            collectionType = 1;
        } else if (hasVideo) {
            collectionType = 2;
        }
    }

    public ArrayList<AlbumMediaItem> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    /**
     * Must run before any method that touches selectedItems, since it creates the set. A null
     * Bundle starts empty with type 0, while a Bundle without a saved list starts empty but still
     * restores the saved type.
     */
    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            selectedItems = new LinkedHashSet<>();
            return;
        }
        ArrayList<AlbumMediaItem> saved = bundle.getParcelableArrayList("state_selection");
        if (saved != null) {
            selectedItems = new LinkedHashSet<>(saved);
        } else {
            selectedItems = new LinkedHashSet<>();
        }

        collectionType = bundle.getInt("state_collection_type", 0);
    }

    /**
     * Returns false when the manager is full, the filter rejects the item, or the item is already
     * present. The type moves from 0 to 1 or 2 on the first image or video, and from 1 or 2 to 3
     * once the other kind arrives; for example, an image then a video gives 1 then 3.
     */
    public boolean add(AlbumMediaItem mediaItem) {
        if (!canSelect(mediaItem)) {
            return false;
        }
        boolean add = selectedItems.add(mediaItem);
        if (add) {
            if (collectionType == 0) {
                if (mediaItem.isImage()) {
                    collectionType = 1;
                } else if (mediaItem.isVideo()) {
                    collectionType = 2;
                }
            } else if (collectionType == 1 && mediaItem.isVideo()) {
                collectionType = 3;
            } else if (collectionType == 2 && mediaItem.isImage()) {
                collectionType = 3;
            }
        }
        return add;
    }

    /**
     * Null or empty input clears everything and returns true. Otherwise only items in the bucket
     * of newSelection's first item that are missing from newSelection are dropped. Nothing is
     * added, and collectionType is recomputed when items are dropped.
     */
    public boolean syncSelection(ArrayList<AlbumMediaItem> newSelection) {
        if (newSelection == null || newSelection.isEmpty()) {
            clearSelection();
            return true;
        }
        if (selectedItems.isEmpty()) {
            return false;
        }
        boolean changed = false;
        Iterator<AlbumMediaItem> iterator = selectedItems.iterator();
        long bucketId = newSelection.get(0).getBucketId();
        // The loop runs over the set's original size: each removal shrinks size by one and i--
        // cancels the increment, so next is called once per original item. For example, with three
        // items and the first removed, i goes 0, then -1 to 0, then 1 against size 2, ending after
        // three calls.
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumMediaItem next = iterator.next();
            if (next.getBucketId() == bucketId && !newSelection.contains(next)) {
                iterator.remove();
                i--;
                changed = true;
            }
        }
        // An emptied set resets the type to 0 directly; otherwise the type is rebuilt by scanning.
        if (changed) {
            if (selectedItems.isEmpty()) {
                collectionType = 0;
            } else {
                updateCollectionType();
            }
        }
        return changed;

    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (AlbumMediaItem item : selectedItems) {
            selectedPaths.add(item.getImagePath());
        }
        return selectedPaths;
    }

    /**
     * Only a mixed selection (3) needs rescanning, because removing from an images-only or
     * videos-only set cannot change its kind unless the set becomes empty, which resets it to 0.
     */
    public boolean remove(AlbumMediaItem item) {
        boolean remove = selectedItems.remove(item);
        if (remove) {
            if (selectedItems.size() == 0) {
                collectionType = 0;
            } else if (collectionType == 3) {
                updateCollectionType();
            }
        }
        return remove;
    }

    public void saveState(Bundle bundle) {
        bundle.putParcelableArrayList("state_selection", new ArrayList<>(selectedItems));
        bundle.putInt("state_collection_type", collectionType);
    }

    /**
     * Returns the 1-based position in selection order, so the second item picked gives 2. An
     * absent item gives Integer.MIN_VALUE, the value CheckView.setCheckedNum treats as unselected.
     */
    public int getSelectedIndex(AlbumMediaItem item) {
        ArrayList<AlbumMediaItem> items = new ArrayList<>(selectedItems);
        int index = items.indexOf(item);
        if (index == -1) {
            index = Integer.MIN_VALUE;
        } else {
            index += 1;
        }
        return index;
    }

    /**
     * Full only at exactly maxSelectable items; add stops the count at that point.
     */
    public boolean isFull() {
        return selectedItems.size() == getMaxSelectable();
    }

    public int getMaxSelectable() {
        return maxSelectable;
    }

    /**
     * Returns 0 even before restoreState has created the set.
     */
    public int getCount() {
        return selectedItems == null ? 0 : selectedItems.size();
    }

    public void clearSelection() {
        collectionType = 0;
        selectedItems.clear();
    }
}
