/*
 * Predicate that SelectionManager.add checks; returning false blocks selection.
 */
package com.renvozo.myxj.album2.model;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;

public abstract class ItemFilter {
    abstract boolean accept(AlbumMediaItem item);
}
