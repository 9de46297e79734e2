/*
 * Reuses the selfie atmosphere category list with the album data source, and reports user clicks
 * by package id through a different analytics call.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.view.View;

import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;

/**
 * 相册编辑页氛围列表
 */

public class AlbumEditConfirmAtmosphereTypeAdapter extends SelfieAtmosphereTypeAdapter {
    /**
     * The superclass constructor calls this, so it returns a constant rather than reading fields
     * of this class.
     */
    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereSourceType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected void onItemClick(boolean byUser, AtmospherePackageBean bean, View view) {
        if (mListener != null) {
            mListener.onItemSelected(byUser, bean, view);
        }
        //分类统计
        if (byUser && bean != null) {
            AnalyticsReporter.reportFenweiFunctionClick(bean.getId());
        }
    }
}
