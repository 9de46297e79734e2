package com.renvozo.myxj.album2.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.myxj.album2.adapter.PictureAdapter;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.contract.MediaContract;
import com.renvozo.myxj.album2.presenter.PhotoGalleryPresenter;

import java.util.List;

/**
 * Picture gallery backed by PictureAdapter and PhotoGalleryPresenter.
 */
public class GalleryPictureFragment extends BaseGalleryFragment {
    PictureAdapter pagerAdapter;

    @Override
    public void showMedia(List<AlbumMediaItem> list, int position) {
        if (pagerAdapter != null && viewPager != null) {
            if (list != null && !list.isEmpty()) {
                pagerAdapter.shiftIds(1);
                pagerAdapter.setItems(list);
                // Jumps without animation. selectPosition is then called directly, because the
                // pager reports no page change when the position equals the current page.
                viewPager.setCurrentItem(position, false);
                selectPosition(position);
            } else {
                // A null or empty list reports the page as empty.
                onLoadEmpty();
            }
        }
    }

    @Override
    protected void onControlsChanged(boolean visible) {
        super.onControlsChanged(visible);
        // Refreshes the pager after every fade ends or is cancelled.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected AlbumMediaItem getItem(int position) {
        if (pagerAdapter != null && viewPager != null) {
            return pagerAdapter.getMediaItem(position);
        }
        return null;
    }

    @Override
    public MediaContract.Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    @NonNull
    PagerAdapter createAdapter() {
        pagerAdapter = new PictureAdapter(getChildFragmentManager());
        return pagerAdapter;
    }

    public MediaContract.Presenter newPresenter() {
        return new PhotoGalleryPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Share is hidden when the presenter allows more selections, and the send button is always
        // shown.
        if (getPresenter().canSelectMore() && shareView != null){
            shareView.setVisibility(View.GONE);
        }
        showSendButton();
        return view;
    }

}
