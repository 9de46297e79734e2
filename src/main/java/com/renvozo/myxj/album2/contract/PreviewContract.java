/*
 * Declares the MVP contract for a media preview. The presenter is set up by init with a
 * SelectionSpec and a Bundle, can restoreState from another Bundle, and takes the media list
 * through setMedia. It tracks selection with trySelect, deselect, isSelected and indexOf. The view
 * shows single items, moves pages and shows messages, and ends with finishWithResult, whose
 * arguments match AlbumCallBack's onSelectionConfirmed.
 */
package com.renvozo.myxj.album2.contract;

import android.os.Bundle;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

import java.util.ArrayList;

public interface PreviewContract {

    interface View2 extends MvpView {

        void showMedia(AlbumMediaItem media);

        void setCurrentPage(int position);

        void updateItem(int id, int position, AlbumMediaItem media);

        void showMessage(String string);

        void finishWithResult(ArrayList<AlbumMediaItem> list, ArrayList<String> list2, AlbumCallBack.AlbumOriginEnum albumOriginEnum);

    }

    abstract class Presenter extends MvpPresenter<View2> {

        public abstract void preview(AlbumMediaItem media);

        public abstract void release();

        public abstract boolean isSelected(AlbumMediaItem media);

        public abstract int indexOf(AlbumMediaItem media);

        public abstract void restoreState(Bundle state);

        public abstract void init(SelectionSpec selectionSpec, Bundle bundle);

        public abstract void setMedia(ArrayList<AlbumMediaItem> list);

        /**
         * Returns a boolean, unlike deselect, so the caller learns whether the selection was
         * taken.
         */
        public abstract boolean trySelect(AlbumMediaItem media);

        public abstract void deselect(AlbumMediaItem media);

    }
}
