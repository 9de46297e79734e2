/*
 * Blur adapter for the album list; it only passes the context and list through and reports the
 * album model type.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.content.Context;

import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.List;

/**
 * 背景虚化 -- 相册列表
 */
public class BlurAlbumAdapter extends BlurAdapter {

    public BlurAlbumAdapter(Context context, List<BlurBean> dataSource) {
        super(context, dataSource);
    }

    @Override
    public OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }
}
