/*
 * Face-part bottom list for the album edit confirm page, built on the selfie face-part adapter
 * with the album data source. It adjusts the red selection dot after the base bind, marks type-2
 * packages enabled on click, and reports clicks by makeup type name.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.view.View;

import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;

/**
 * 相册编辑页肤质美妆底部列表
 */

public class AlbumEditConfirmFacePartTypeAdapter extends SelfieFacePartTypeAdapter {

    @Override
    protected FacePartModelProxy.TypeEnum getDataSourceType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected void onBindViewHolder(FacePartViewHolder holder, FacePartPackageBean bean, int position) {
        super.onBindViewHolder(holder, bean, position);
        // The three checks run in order and later ones win; with no selected sub-item the first is
        // skipped and the dot keeps what the base bind set.
        if (bean != null) {
            //透明度为0或未启用时不显示小红点
            if (bean.getSelectSubItemBean() != null) {
                holder.selectedIndicator.setVisibility((bean.getSelectSubItemBean().getAlpha() == 0 || !FacePartModelProxy.getInstance().isBeanEnable(bean, getDataSourceType())) ? View.GONE : View.VISIBLE);
            }
            //类型2展开时不显示小红点
            if (bean.getType() == 2 && bean.isOpen) {
                holder.selectedIndicator.setVisibility(View.GONE);
            }
            //类型101~104不显示小红点
            if (bean.getType() == 101 ||
                    bean.getType() == 102 ||
                    bean.getType() == 103 ||
                    bean.getType() == 104) {
                holder.selectedIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onItemClick(boolean byUser, FacePartPackageBean bean, View v) {
        super.onItemClick(byUser, bean, v);

        // Only type-2 packages are marked enabled in the model, and only after the base click
        // handling has run.
        if (bean.getType() == 2) {
            FacePartModelProxy.getInstance().setBeanEnable(bean, getDataSourceType());
        }
    }

    @Override
    protected void onItemClickStatics(int position) {
        // Replaces the base click statistics; the list position itself is the key for the makeup
        // type name lookup.
        AnalyticsReporter.reportBeautyFunctionClick(MakeupConfig.MakeupTypeCodes.getTypeName(position));
    }
}
