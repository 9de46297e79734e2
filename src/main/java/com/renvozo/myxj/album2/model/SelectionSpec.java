/*
 * Holds the album screen's configuration: selection limit, capture flag, media type, starting
 * folder path, filter, callback, preselected paths and bottom padding. SelectionSpecBuilder builds
 * it once through the constructor, after which setters adjust single fields. getDefaultBucket
 * resolves the starting folder through MediaUtils and falls back to an all-pictures placeholder
 * bucket when no folder matches.
 */
package com.renvozo.myxj.album2.model;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.interpolator.MediaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SelectionSpec implements Serializable {

    /**
     * 最大张数限制, 默认为1
     */
    private int maxSelectable = 1;

    /**
     * 是否支持拍照, 默认false
     */
    private boolean capture = false;

    /**
     * 支持的类型
     */
    private int mMediaType = 0;

    /**
     * 当前相册文件夹
     */
    private String bucketPath;
    private AlbumCallBack mAlumCallBack;
    private List<String> mSelectPath;
    private ItemFilter mItemFilter;
    private int mBottomPadding;

    /**
     * 是否强制用户选择
     */
    private boolean isForseult = false;

    /**
     * Stores maxSelectable as given, without the lower bound that setMaxSelectable applies, so a
     * builder left at its default passes 0 through.
     */
    public SelectionSpec(int maxSelectable, boolean capture, int mediaType,
                         String bucketPath, ItemFilter itemFilter, AlbumCallBack alumCallBack, List<String> selectPath, int bottomPadding) {
        this.maxSelectable = maxSelectable;
        this.capture = capture;
        mMediaType = mediaType;
        this.bucketPath = bucketPath;
        mItemFilter = itemFilter;
        mAlumCallBack = alumCallBack;
        mBottomPadding = bottomPadding;
        addSelectPath(selectPath);
    }

    /**
     * Appends rather than replaces. The list is created on first use, a null argument leaves it
     * unchanged, and repeated calls accumulate entries, including duplicates.
     */
    public void addSelectPath(Collection<String> selectPath) {
        if (mSelectPath == null) {
            mSelectPath = new ArrayList<>();
        }
        if (selectPath != null) {
            mSelectPath.addAll(selectPath);
        }
    }

    /**
     * Asks MediaUtils for the bucket matching bucketPath and mMediaType. When none is returned, it
     * builds a placeholder from nulls, id -100, the all-pictures label and 0.
     */
    public AlbumBucketItem getDefaultBucket() {
        AlbumBucketItem itemByFolder = MediaUtils.getBucketByFolderType(BaseApplication.getApplication(), bucketPath, mMediaType);
        if (itemByFolder != null) {
            return itemByFolder;
        } else {
            return new AlbumBucketItem(null, null, -100L,
                    ResourceUtils.getString(R.string.album2_thumb_bucket_name_all_pictures), null, 0);
        }
    }

    public ItemFilter getItemFilter() {
        return mItemFilter;
    }

    public void setItemFilter(ItemFilter itemFilter) {
        mItemFilter = itemFilter;
    }

    public List<String> getSelectPath() {
        return mSelectPath;
    }


    public AlbumCallBack getAlumCallBack() {
        return mAlumCallBack;
    }

    public void setAlumCallBack(AlbumCallBack alumCallBack) {
        mAlumCallBack = alumCallBack;
    }


    public boolean isForseult() {
        return isForseult;
    }

    public void setForseult(boolean forseult) {
        isForseult = forseult;
    }

    public boolean isCapture() {
        return capture;
    }

    public void setCapture(boolean capture) {
        this.capture = capture;
    }

    public int getMaxSelectable() {
        return maxSelectable;
    }

    /**
     * Clamps to at least 1; for example, 0 or -5 becomes 1.
     */
    public void setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable < 1 ? 1 : maxSelectable;
    }

    @Override
    public String toString() {
        // Leaves out the filter, callback, selected paths and padding.
        return "SelectionSpec{" +
                "maxSelectable=" + maxSelectable +
                ", capture=" + capture +
                ", mMediaType=" + mMediaType +
                ", bucketPath='" + bucketPath + '\'' +
                '}';
    }

    public void setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public int getBottomPadding() {
        return mBottomPadding;
    }
}
