/*
 * Commits the selected suit's atmosphere to the selfie take mode. commit looks up the selected
 * suit in OxygenSuitModelProxy and resets its atmosphere alpha. It then hands the suit to
 * AtmosphereModelProxy and makes the suit's atmosphere items visible on the TakeModeHelper.
 * Without a helper, or without a selected suit that has native data, commit does nothing.
 */
package com.renvozo.oxygen.selfie.presenter.mode;

import android.support.annotation.Nullable;

import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.contract.type.ProcessContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class SuitPresenter extends ProcessContract.ProcessPresenter {

    private TakeModeHelper modeHelper;

    @Override
    public void commit() {
        if (getModeHelper() == null) {
            return;
        }
        OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        if (oxygenSuitBean != null && oxygenSuitBean.getNativeOxygenSuitBean() != null) {
            // The alpha is reset before AtmosphereModelProxy sees the suit, so the proxy receives
            // the reset values.
            oxygenSuitBean.resetAtmosphereAlpha();
            AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(oxygenSuitBean, getAtmosphereType());
            List<OxygenSuitItemBean> atmosphere = oxygenSuitBean.getNativeOxygenSuitBean().getAtmosphere();

            // A missing or empty atmosphere list is passed on as null rather than as an empty
            // array, and setItemsVisible is still called.
            OxygenSuitItemBean[] atmosphereArray = null;
            if (atmosphere != null && !atmosphere.isEmpty()) {
                atmosphereArray = atmosphere.toArray(new OxygenSuitItemBean[0]);
            }
            getModeHelper().setItemsVisible(true, atmosphereArray);
        }
    }

    /**
     * Resolves the helper lazily and caches it once it is a TakeModeHelper. It is protected here,
     * unlike the private copies in the other presenters, so subclasses can reuse the cached
     * lookup.
     */
    @Nullable
    protected TakeModeHelper getModeHelper() {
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

    /**
     * Overridable keys for the two proxies.
     */
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
