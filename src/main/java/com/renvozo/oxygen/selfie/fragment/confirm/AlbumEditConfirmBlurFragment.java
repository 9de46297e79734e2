/*
 * Album edit-confirm plain blur panel, reusing the selfie confirm blur fragment with an album
 * layout, an album blur adapter that starts from an empty list, and the album material download
 * source. One album blur presenter is created lazily and returned from both createPresenter and
 * createBlurPresenter.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.selfie.adapter.BlurAlbumAdapter;
import com.renvozo.oxygen.selfie.adapter.BlurAdapter;
import com.renvozo.oxygen.selfie.contract.effect.BlurListContract;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.presenter.album.AlbumBlurPresenter;

import java.util.ArrayList;

/**
 * 相册编辑确认 普通模糊 fragment
 */
public class AlbumEditConfirmBlurFragment extends SelfieConfirmBlurFragment {

    public static final String FRAGMENT_TAG = AlbumEditConfirmBlurFragment.class.getSimpleName();

    private AlbumBlurPresenter presenter;

    /**
     * Stores the preselected blur id and alpha in the arguments under the KEY_DEFOCUS_ID and
     * KEY_DEFOCUS_ALPHA keys. They are attached before the fragment is returned, so they survive
     * the framework recreating it.
     */
    public static AlbumEditConfirmBlurFragment newInstance2(String selectId, int selectAlpha) {
        AlbumEditConfirmBlurFragment fragment = new AlbumEditConfirmBlurFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEFOCUS_ID", selectId);
        bundle.putInt("KEY_DEFOCUS_ALPHA", selectAlpha);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_blur_fragment, container, false);
    }

    @Override
    public MvpPresenter createPresenter() {
        return createBlurPresenter();
    }

    @Override
    public BlurListContract.BlurListPresenter createBlurPresenter() {
        // Lazy creation keeps a single presenter shared by both creation methods.
        if (presenter == null) {
            presenter = new AlbumBlurPresenter();
        }
        return presenter;
    }

    @Override
    protected BlurAdapter createAdapter() {
        // Starts with an empty list, so no items are supplied here.
        return new BlurAlbumAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.ALBUM;
    }
}
