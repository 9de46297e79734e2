/*
 * Reuses the blur list presenter, tagging downloads with the album activity instead of the selfie
 * one.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;

public class AlbumBlurPresenter extends BlurPresenter {

    @Override
    protected MaterialDownLoadCenter.ActivityEnum getActivityType() {
        return MaterialDownLoadCenter.ActivityEnum.ALBUM;
    }
}
