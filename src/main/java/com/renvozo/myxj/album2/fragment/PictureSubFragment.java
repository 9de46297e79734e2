/*
 * Shows one album picture full-size in a gesture image view, with a numbered check badge over it.
 * The media item comes in through newInstance's arguments and is read back from saved state after
 * recreation. The parent fragment, when it implements PictureAdapter.PictureListener, becomes the
 * callback: it supplies the badge number and the editable flag, and it receives check and image
 * taps. onAttach binds the callback before onCreate reads the item and onCreateView builds the
 * views, so initViews can query both.
 */
package com.renvozo.myxj.album2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.adapter.PictureAdapter;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.widget.CheckView;
import com.renvozo.oxygen.common.fragment.BaseFragment;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.ImageMatrixLayer;
import com.renvozo.oxygen.framework.common.widget.layerimage.GestureImageView;

/**
 * 图片内容界面
 *
 */
public class PictureSubFragment extends BaseFragment {
    private final static String KEY_MEDIA_ITEM = "KEY_MEDIA_ITEM";
    private PictureAdapter.PictureListener callback;
    private AlbumMediaItem mediaItem;
    private GestureImageView imageView;
    private CheckView checkView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // With no parent, or a parent that is not a listener, callback stays null, and every use
        // below checks for that.
        if (parentFragment instanceof PictureAdapter.PictureListener) {
            callback = (PictureAdapter.PictureListener) parentFragment;
        }
    }

    public static PictureSubFragment newInstance(AlbumMediaItem item) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_MEDIA_ITEM, item);

        PictureSubFragment fragment = new PictureSubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments, and both hold the item under
        // KEY_MEDIA_ITEM. If neither bundle exists, mediaItem stays null.
        if (savedInstanceState == null) {
            if (getArguments() == null) {
                return;
            } else {
                savedInstanceState = getArguments();
            }
        }
        mediaItem = savedInstanceState.getParcelable(KEY_MEDIA_ITEM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album2_picture_sub_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        imageView = (GestureImageView) view.findViewById(R.id.giv_picture_sub);
        checkView = (CheckView) view.findViewById(R.id.cv_picture_sub);

        imageView.setDoubleTapAction(ImageMatrixLayer.DoubleTapActionEnum.SCALE_MAX_OR_RESTORE);
        checkView.setAlpha(0.8F);
        checkView.setCountable(true);
        // Sets the badge number before the listeners are attached; checkView was just assigned, so
        // the early return in showContentOnce does not apply here.
        showContentOnce();

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCheckClick(checkView);
                }
            }
        });
        imageView.setOnClickListener2(new GestureImageView.TapListener() {
            @Override
            public void onTap(GestureImageView view) {
                if (callback != null) {
                    callback.onImageClick(view);
                    // A tap on the image also flips the badge between visible and gone, but only
                    // when a callback exists.
                    toggleCheckView(checkView);
                }
            }
        });
        // Loads the file URI of the item's image path, using the same empty-photo drawable both
        // while loading and on failure.
        ImageLoader.getInstance().displayBitmap(imageView, ImageLoader.fileUri(mediaItem.getImagePath()),
                ImageLoader.getInstance().buildOptions(R.drawable.album_gallery_empty_photo_ic, R.drawable.album_gallery_empty_photo_ic, true));
        // In editable mode the badge is hidden; it stays visible when there is no callback.
        updateCheckVisibility();
    }

    private void toggleCheckView(CheckView check){
        check.setVisibility(check.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void updateCheckVisibility() {
        if (callback == null || checkView == null) {
            return;
        }
        checkView.setVisibility(callback.isEditable() ? View.GONE : View.VISIBLE);
    }

    /**
     * This is public so the parent can refresh the badge later. Without a callback it is set to
     * Integer.MIN_VALUE, the same value ThumbFragment.getCheckedNum uses when it has none.
     */
    public void showContentOnce() {
        if (checkView == null) {
            return;
        }
        checkView.setCheckedNum(callback == null ? Integer.MIN_VALUE :
                callback.getCheckedNum(mediaItem));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is written only when present, so a restore with no item falls back to the
        // arguments in onCreate.
        if (mediaItem != null) {
            outState.putParcelable(KEY_MEDIA_ITEM, mediaItem);
        }
    }
}
