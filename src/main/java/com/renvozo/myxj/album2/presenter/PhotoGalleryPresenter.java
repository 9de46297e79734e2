/*
 * Gallery presenter that keeps only images, copied in order into a new list; null or empty input
 * gives an empty list, never null.
 */
package com.renvozo.myxj.album2.presenter;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryPresenter extends AlbumGalleryPresenter {

    @Override
    protected List<AlbumMediaItem> filterItems(List<AlbumMediaItem> item) {
        List<AlbumMediaItem> photos = new ArrayList<>();
        if (item != null && !item.isEmpty()) {
            for (AlbumMediaItem staticItem : item) {
                if (staticItem.isImage()) {
                    photos.add(staticItem);
                }
            }
        }
        return photos;
    }

}
