/*
 * Declares the MVP contract for a folder screen that pairs a bucket choice with the media inside
 * it. The presenter keeps a selected bucket that getSelectedBucket returns. The view receives
 * media lists, the selected bucket and a title, with separate show and hide calls for the empty
 * and loading states.
 */
package com.renvozo.myxj.album2.contract;

import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

import java.util.ArrayList;

public interface FolderContract {

    interface View2 extends MvpView {
        void showMedia(ArrayList<AlbumMediaItem> list);

        void showSelectedBucket(AlbumBucketItem albumBucketItem);

        void showTitle(String string);

        void showEmpty();

        void showLoading();

        void hideEmpty();

        void hideLoading();

    }

    abstract class Presenter extends MvpPresenter<View2> {
        public abstract void loadBuckets(SelectionSpec selectionSpec);

        public abstract void selectBucket(AlbumBucketItem albumBucketItem);

        public abstract AlbumBucketItem getSelectedBucket();

        public abstract void release();
    }
}
