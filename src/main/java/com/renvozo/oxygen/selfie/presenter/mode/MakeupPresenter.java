/*
 * Reapplies the selected suit's makeup in the selfie take mode. refresh resets the shared
 * MakeupModel's alpha and selection. Then, if OxygenSuitModelProxy has a selected suit with native
 * data, it resets that suit's makeup alpha, passes the suit to MakeupModel and enables the suit's
 * makeup items on the TakeModeHelper.
 */
package com.renvozo.oxygen.selfie.presenter.mode;

import android.support.annotation.Nullable;

import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.contract.type.RefreshContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.MakeupModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class MakeupPresenter extends RefreshContract.RefreshPresenter {

    private TakeModeHelper modeHelper;

    public MakeupPresenter() {
    }

    @Nullable
    private TakeModeHelper getModeHelper() {
        if (this.modeHelper != null) {
            return this.modeHelper;
        }
        if (getController() != null && getController().getModeRegistry() != null) {
            BaseModeHelper modeHelper = getController().getModeRegistry().getCurrentHelper();
            if (modeHelper instanceof TakeModeHelper) {
                this.modeHelper = (TakeModeHelper) modeHelper;
                return this.modeHelper;
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        // Without a TakeModeHelper nothing is reset either, so both models stay unchanged.
        if (getModeHelper() == null) {
            return;
        }
        MakeupModel.getInstance().resetAlpha();
        MakeupModel.getInstance().resetSelect();

        OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getModelType());
        if (oxygenSuitBean != null && oxygenSuitBean.getNativeOxygenSuitBean() != null) {
            oxygenSuitBean.resetMakeupAlpha();
            MakeupModel.getInstance().onUserChangeOxygenSuit(oxygenSuitBean);
            List<OxygenSuitItemBean> makeup = oxygenSuitBean.getNativeOxygenSuitBean().getMakeup();
            // A missing or empty makeup list enables no items, but the resets above have already
            // happened.
            if (makeup != null && !makeup.isEmpty()) {
                OxygenSuitItemBean[] array = makeup.toArray(new OxygenSuitItemBean[0]);
                getModeHelper().setItemsEnabled(true, array);
            }
        }
    }

    /**
     * The key used to pick the selected suit; subclasses can override it.
     */
    protected OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
