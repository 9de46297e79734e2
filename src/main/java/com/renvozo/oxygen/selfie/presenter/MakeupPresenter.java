/*
 * Applies and resets makeup suits for the take mode. A chosen suit is recorded as selected in
 * OxygenSuitModelProxy and then handed to the TakeModeHelper. A reset restores the current suit's
 * makeup alpha and re-enables its native makeup items. Both actions return early when
 * getModeHelper finds no helper, and the selected makeup is read from MakeupModel's open folder,
 * so it is null while no folder is open.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.support.annotation.Nullable;

import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.MakeupPackageBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.contract.MakeupContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.MakeupModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class MakeupPresenter extends MakeupContract.MakeupPresenter {

    private TakeModeHelper helper;

    /**
     * Caches the first TakeModeHelper found and keeps returning it. Returns null while the
     * controller or mode manager is absent or the current mode helper is of another kind.
     */
    @Nullable
    private TakeModeHelper getModeHelper() {
        if (helper != null) {
            return helper;
        }

        if (getController() == null
                || getController().getModeManager() == null) {
            return null;
        }
        BaseModeHelper modeHelper = getController().getModeManager().getCurrentModeHelper();
        if (modeHelper instanceof TakeModeHelper) {
            helper = (TakeModeHelper) modeHelper;
            return helper;
        }
        return null;
    }

    @Override
    public void applyMakeup(MakeupSuitItemBean itemBean) {
        if (getModeHelper() == null) {
            return;
        }

        // The selection is stored before the helper applies it, and neither happens without a
        // helper.
        OxygenSuitModelProxy.getInstance().selectMakeup(itemBean, getTypeEnum());

        getModeHelper().setMakeupSuit(itemBean);
    }

    @Override
    public boolean hasOpenFolder() {
        return MakeupModel.getInstance().getOpenFolderBean() != null;
    }

    @Override
    public MakeupSuitItemBean getSelectedMakeup() {
        MakeupPackageBean packageBean = MakeupModel.getInstance().getOpenFolderBean();
        if (packageBean == null) {
            return null;
        }

        return packageBean.getSelectSubItemBean();
    }

    @Override
    public void resetMakeup() {
        if (getModeHelper() == null) {
            return;
        }
        OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance().getCurrentSuit(getTypeEnum());
        if (oxygenSuitBean == null
                || oxygenSuitBean.getNativeOxygenSuitBean() == null) {
            return;
        }

        // The alpha is reset and MakeupModel is told before the item check, so a suit with no
        // makeup items still has its alpha reset.
        oxygenSuitBean.resetMakeupAlpha();
        MakeupModel.getInstance().onUserChangeOxygenSuit(oxygenSuitBean);

        List<OxygenSuitItemBean> beans = oxygenSuitBean.getNativeOxygenSuitBean().getMakeup();
        if (beans == null
                || beans.isEmpty()) {
            return;
        }

        // The zero-length array lets toArray allocate one of the list's size; all items are then
        // enabled in a single call.
        OxygenSuitItemBean[] itemBeans = beans.toArray(new OxygenSuitItemBean[0]);
        getModeHelper().setItemsEnabled(true, itemBeans);
    }

    protected OxygenSuitModelProxy.TypeEnum getTypeEnum() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

}
