package com.renvozo.oxygen.selfie.adapter;

import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class RealOriginalSuitAdapter extends SuitAdapter2 {

    public RealOriginalSuitAdapter(List<OxygenSuitBean> dataSource) {
        super(dataSource);
    }

    /**
     * In this list the real original entry is the one shown as the original.
     */
    @Override
    protected boolean isItemIntercepted(OxygenSuitBean bean) {
        return bean.isRealOriginal();
    }

    /**
     * Suits in this list belong to the album model type.
     */
    @Override
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }
}
