/*
 * Lists makeup packages from the MakeupModel singleton, loading them at construction or, if the
 * model has none yet, when it calls onDataModelLoadComplete. Clicks go straight to mListener, and
 * user clicks on a non-null bean are also reported to statistics by the bean's id.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.selfie.data.MakeupPackageBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.model.MakeupModel;

import java.util.ArrayList;

/**
 * 自拍处理-美型-彩妆 Type 类型的Adapter
 */
public class SelfieMakeupTypeAdapter extends AbsPackageAdapter<MakeupPackageBean, SelfieMakeupTypeAdapter.MakeupViewHolder> implements AbsFolderModel.IOnDataModelListener {
    public SelfieMakeupTypeAdapter() {
        ArrayList<MakeupPackageBean> dataSource = MakeupModel.getInstance().getDataSource();
        // If data is ready, any registered listener is dropped and the list loads now; otherwise
        // loading waits for onDataModelLoadComplete.
        if (dataSource == null) {
            MakeupModel.getInstance().setOnDataModelListener(this);
        } else {
            MakeupModel.getInstance().setOnDataModelListener(null);
            initData(dataSource);
        }
    }

    @Override
    public MakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.selfie_type_package_item, parent, false);
        return new MakeupViewHolder(view);
    }

    @Override
    public void onDataModelLoadComplete() {
        // Unregisters, then loads the data that has just become available.
        MakeupModel.getInstance().setOnDataModelListener(null);
        initData(MakeupModel.getInstance().getDataSource());
    }

    @Override
    protected void onItemClick(boolean isClick, MakeupPackageBean bean, View view) {//彩妆美型的选中回调
        if (mListener != null) {
            mListener.onItemSelected(isClick, bean, view);
        }
        // Only user clicks are counted, while the listener hears about every call.
        if (isClick) {//统计点击
            if (bean != null) {
                BeautyStatistics.reportMakeupEffectClick(bean.getId());
            }
        }
    }

    public class MakeupViewHolder extends PackageViewHolder {

        /**
         * Binds only the icon, name and indicator; unlike the face-part holder, it looks up no
         * separator or select overlay.
         */
        public MakeupViewHolder(View itemView) {
            super(itemView);
            iconView = (IconFontView) itemView.findViewById(R.id.iv_selfie_package_thmub);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_package_name);
            selectedIndicator = itemView.findViewById(R.id.v_selfie_round);
        }
    }
}
