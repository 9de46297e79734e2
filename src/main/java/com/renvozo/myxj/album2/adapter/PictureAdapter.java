/*
 * Pager adapter that gives each album media item its own PictureSubFragment, and declares the
 * callback interface for image taps, check numbers and check view clicks.
 */
package com.renvozo.myxj.album2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.fragment.PictureSubFragment;
import com.renvozo.myxj.album2.widget.CheckView;
import com.renvozo.oxygen.framework.common.widget.layerimage.GestureImageView;

public class PictureAdapter extends MediaPagerAdapter {

    public interface PictureListener {

        public boolean isEditable();

        public void onImageClick(GestureImageView view);

        public int getCheckedNum(AlbumMediaItem item);

        public void onCheckClick(CheckView container);

    }

    public PictureAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * getMediaItem returns null for a position outside the list, and that null is then passed to
     * newInstance.
     */
    @Override
    Fragment createFragment(int position) {
        return PictureSubFragment.newInstance(getMediaItem(position));
    }
}
