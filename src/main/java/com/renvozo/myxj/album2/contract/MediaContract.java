/*
 * Declares the MVP contract for a media grid. The presenter loads media for a SelectionSpec,
 * toggles selection of single items and answers canSelectMore. The view shows or updates items and
 * reports its current media and position back, so the presenter can query it.
 */
package com.renvozo.myxj.album2.contract;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

import java.util.List;

public interface MediaContract {

    interface View2 extends MvpView {
        void showLoading();

        void showMedia(List<AlbumMediaItem> list, int countableAlphaImageIndex);

        void updateItem(AlbumMediaItem albumMediaItem, int i);

        void hideLoading();

        AlbumMediaItem getCurrentMedia();

        int getCurrentPosition();
    }

    abstract class Presenter extends MvpPresenter<View2> {
        public abstract void loadMedia(SelectionSpec selectionSpec);

        public abstract void toggleSelection(AlbumMediaItem albumMediaItem);

        public abstract void release();

        public abstract boolean canSelectMore();
    }
}
