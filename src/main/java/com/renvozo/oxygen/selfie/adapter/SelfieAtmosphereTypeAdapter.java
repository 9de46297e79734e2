/*
 * Atmosphere category list that fills itself from the atmosphere model for the source picked by
 * getAtmosphereSourceType. The constructor either shows data already present or registers for the
 * local load callback, and separately registers for the network callback until network data is
 * ready. Each callback unregisters itself, re-reads the data source and calls initData, but only
 * the network path refreshes the whole list. Item clicks go to the listener first, and then user
 * clicks are counted.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;

import java.util.ArrayList;

/**
 * 氛围分类列表
 */
public class SelfieAtmosphereTypeAdapter extends AbsPackageAdapter<AtmospherePackageBean, SelfieAtmosphereTypeAdapter.AtmosphereViewHolder> implements
        AbsFolderModel.IOnDataModelListener, AbsFolderModel.IOnNetDataModelListener {

    public SelfieAtmosphereTypeAdapter() {

        // Null means local data is not loaded yet, so wait for onDataModelLoadComplete; otherwise
        // clear any listener left for this source and show the data now.
        ArrayList<AtmospherePackageBean> data = AtmosphereModelProxy.getInstance().getDataSource(getAtmosphereSourceType());
        if (data == null) {
            AtmosphereModelProxy.getInstance().setOnDataModelListener(this, getAtmosphereSourceType());
        } else {
            AtmosphereModelProxy.getInstance().setOnDataModelListener(null, getAtmosphereSourceType());
            initData(data);
        }

        // Independent of the local check: even with local data shown, the list is rebuilt once
        // network data arrives.
        if (!AtmosphereModelProxy.getInstance().isNetDataReady(getAtmosphereSourceType())) {
            AtmosphereModelProxy.getInstance().addNetListener(this, getAtmosphereSourceType());
        }
    }

    /**
     * Called during construction; subclasses override it to read a different list, so it must not
     * use instance fields.
     */
    protected AtmosphereModelProxy.TypeEnum getAtmosphereSourceType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public AtmosphereViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_type_package_item, parent, false);
        return new AtmosphereViewHolder(view);
    }

    @Override
    public void onDataModelLoadComplete() {
        AtmosphereModelProxy.getInstance().setOnDataModelListener(null, getAtmosphereSourceType());
        ArrayList<AtmospherePackageBean> data = AtmosphereModelProxy.getInstance().getDataSource(getAtmosphereSourceType());
        initData(data);
    }

    @Override
    protected void onItemClick(boolean byUser, AtmospherePackageBean bean, View v) {
        if (mListener != null) {
            mListener.onItemSelected(byUser, bean, v);
        }
        //分类统计
        if (byUser && bean != null) {
            BeautyStatistics.reportAtmosphereSelect(bean);
        }
    }

    @Override
    public void onNetDataModelLoadComplete() {
        // Removes itself before reloading; the full refresh comes after initData so rows rebind
        // against the new list.
        AtmosphereModelProxy.getInstance().removeNetListener(this, getAtmosphereSourceType());
        ArrayList<AtmospherePackageBean> data = AtmosphereModelProxy.getInstance().getDataSource(getAtmosphereSourceType());
        initData(data);
        notifyDataSetChanged();
    }

    public class AtmosphereViewHolder extends PackageViewHolder {

        public AtmosphereViewHolder(View itemView) {
            super(itemView);
            iconView = (IconFontView) itemView.findViewById(R.id.iv_selfie_package_thmub);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_package_name);
            selectedIndicator = itemView.findViewById(R.id.v_selfie_round);
        }
    }
}
