/*
 * Suit list adapter whose selection goes straight to the listener.
 */
package com.renvozo.oxygen.selfie.adapter;

import com.renvozo.oxygen.bean.OxygenSuitBean;

import java.util.List;

/**
 * 自拍套装列表适配器
 */
public class SuitAdapter extends SuitAdapter2 {

    public SuitAdapter(List<OxygenSuitBean> dataSource) {
        super(dataSource);
    }


    /**
     * Does not call super, so only the listener sees the three arguments unchanged; without a
     * listener nothing happens.
     */
    @Override
    public void selectSuit(boolean userAction, boolean callUpdate, OxygenSuitBean bean) {

        if (listener != null) {
            listener.onItemSelected(userAction, callUpdate, bean);
        }
    }


}
