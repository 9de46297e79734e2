/*
 * Declares the MVP contract for a bucket list. The presenter loads buckets for a SelectionSpec,
 * and the view shows them between showLoading and hideLoading. A release call is declared
 * alongside for teardown.
 */
package com.renvozo.myxj.album2.contract;

import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

import java.util.List;

public interface BucketListContract {

    interface View2 extends MvpView {
        void showBuckets(List<AlbumBucketItem> list);

        void showLoading();

        void hideLoading();

    }

    abstract class Presenter extends MvpPresenter<View2> {
        public abstract void loadBuckets(SelectionSpec selectionSpec);

        public abstract void release();
    }
}
