/*
 * Callback interface through which the album screens report user actions back to their host:
 * confirmed selections with their paths and origin, bucket and item choices, thumbnail clicks,
 * loading changes, and requests to dismiss or capture.
 */
package com.renvozo.myxj.album2.inter;

import android.widget.ImageView;

import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;

import java.util.ArrayList;

public interface AlbumCallBack {
    void onSelectionConfirmed(ArrayList<AlbumMediaItem> mediaItems, ArrayList<String> paths, AlbumOriginEnum origin);

    /**
     * Tells onSelectionConfirmed which of the two views the confirmation came from.
     */
    enum AlbumOriginEnum {
        THUMB, GALLERY
    }

    /**
     * 切换bucket回调
     *
     * @param item 选中的bucket
     */
    void onBucketSelected(AlbumBucketItem item);

    /**
     * bucket 里面的内容item点击了
     *
     * @param item 选中的item
     */
    void onMediaItemClick(AlbumMediaItem item);

    void onLoadingChanged(boolean isLoading);

    void onDismissRequested();

    void onCaptureRequested();

    void onMediaThumbClick(AlbumMediaItem albumMediaItem, ImageView thumb);
}
