/*
 * Base FragmentPagerAdapter that pages through a list of AlbumMediaItem and asks subclasses for
 * one fragment per position. It returns POSITION_NONE for every page and derives page ids from an
 * adjustable offset. After setItems plus shiftIds, the pager rebuilds its pages instead of reusing
 * fragments tagged with the old ids.
 */
package com.renvozo.myxj.album2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MediaPagerAdapter extends FragmentPagerAdapter {

    private static final Object lock = new Object();

    private SparseArray<Fragment> fragments = new SparseArray<>(16);
    private long idOffset = 0;
    protected List<AlbumMediaItem> items = new ArrayList<>();

    abstract Fragment createFragment(int position);

    public MediaPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setItems(Collection<AlbumMediaItem> items) {
        if (this.items == null || items == null) {
            return;
        }
        synchronized (lock) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Advances the id base by the current count plus the argument: with base 0, 10 items and
     * argument 0 the base becomes 10, so position 3 then gets id 13 instead of 3.
     */
    public void shiftIds(int idOffset) {
        this.idOffset += getCount() + idOffset;
    }

    public AlbumMediaItem getMediaItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = createFragment(position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        return idOffset + position;
    }

    @Override public int getItemPosition(Object object) {
        return FragmentPagerAdapter.POSITION_NONE;
    }
}
