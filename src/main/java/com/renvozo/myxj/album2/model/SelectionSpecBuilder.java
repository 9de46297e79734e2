/*
 * Fluent builder for SelectionSpec: each setter stores one value and returns the builder for
 * chaining, and build hands everything to the constructor. Only maxSelectable, capture and
 * mediaType have setters, so the filter, callback, bucket path and selected paths reach the spec
 * as null and the padding as 0.
 */
package com.renvozo.myxj.album2.model;

import com.renvozo.myxj.album2.inter.AlbumCallBack;

import java.util.List;

public class SelectionSpecBuilder {

    private int maxSelectable;
    private boolean capture;
    private int mediaType;
    private ItemFilter itemFilter;
    private AlbumCallBack callBack;
    private String bucketPath;
    private List<String> selectPath;
    private int bottomPadding;

    /**
     * maxSelectable defaults to 0 here and reaches SelectionSpec unclamped unless setMaxSelectable
     * was called.
     */
    public SelectionSpec build(){
        return new SelectionSpec(maxSelectable, capture,mediaType, bucketPath,itemFilter,callBack,selectPath,bottomPadding);
    }

    public SelectionSpecBuilder setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionSpecBuilder setCapture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public SelectionSpecBuilder setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }
}
