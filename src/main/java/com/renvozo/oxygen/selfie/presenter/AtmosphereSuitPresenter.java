/*
 * Connects the atmosphere picker to the camera's take mode. It looks up the current mode helper
 * and caches it once it is a TakeModeHelper. It then forwards a chosen atmosphere item, or a
 * selected suit's atmosphere list, to that helper. Selection state is read from and written to the
 * two model proxy singletons, keyed by the type values the two protected getters return. Both
 * methods that need the helper return silently while no take-mode helper can be found.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.support.annotation.Nullable;

import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.contract.AtmosphereContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.util.List;

/**
 * 氛围 Presenter，对应 AtmosphereContract
 *
 */
public class AtmosphereSuitPresenter extends AtmosphereContract.AtmospherePresenter {

    /**
     * Cached only when a TakeModeHelper is found, so a null result is retried on the next call. It
     * is never cleared here, so the first helper found is reused from then on.
     */
    private TakeModeHelper cachedHelper;

    @Nullable
    private TakeModeHelper getHelper() {
        if (cachedHelper != null) {
            return cachedHelper;
        }
        // Either link may be missing before the controller is ready. Returning null leaves the
        // cache empty, so a later call looks again.
        if (getController() == null || getController().getModeManager() == null) {
            return null;
        }

        BaseModeHelper helper = getController().getModeManager().getCurrentModeHelper();

        // Any other helper type yields null, which makes applySuit and loadOxygenSuitAtmosphere do
        // nothing.
        if (helper instanceof TakeModeHelper) {
            cachedHelper = (TakeModeHelper) helper;
            return cachedHelper;
        }

        return null;
    }

    @Override
    public void applySuit(AtmosphereSuitItemBean bean) {
        if (getHelper() == null) {
            return;
        }
        // The suit model records the user's sub-item change before the helper applies the
        // atmosphere.
        OxygenSuitModelProxy.getInstance().onUserChangeSubItem(bean, getSuitType());
        getHelper().setAtmosphere(bean);
    }

    @Override
    public boolean hasAtmospherePackage() {
        return AtmosphereModelProxy.getInstance().getOpenFolderBean(getAtmosphereType()) != null;
    }

    @Override
    public AtmosphereSuitItemBean getSelectedAtmosphere() {
        // Null when no package is open for this type, so callers get null rather than a selected
        // item.
        AtmospherePackageBean packageBean = AtmosphereModelProxy.getInstance().getOpenFolderBean(getAtmosphereType());
        if (packageBean == null) {
            return null;
        }
        return packageBean.getSelectSubItemBean();
    }

    @Override
    public void loadOxygenSuitAtmosphere() {
        if (getHelper() == null) {
            return;
        }
        OxygenSuitBean oxygenSuit = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        // Nothing is applied when no suit is selected or the suit has no native data.
        if (oxygenSuit == null || oxygenSuit.getNativeOxygenSuitBean() == null) {
            return;
        }
        // The suit's atmosphere alpha is reset before the atmosphere model is told about the suit.
        oxygenSuit.resetAtmosphereAlpha();
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(oxygenSuit, getAtmosphereType());
        List<OxygenSuitItemBean> atmosphereList = oxygenSuit.getNativeOxygenSuitBean().getAtmosphere();
        // Stays null for a null or empty list, so the helper receives null rather than a
        // zero-length array.
        OxygenSuitItemBean[] itemBeans = null;
        if (atmosphereList != null && !atmosphereList.isEmpty()) {
            itemBeans = atmosphereList.toArray(new OxygenSuitItemBean[0]);
        }
        getHelper().setItemsVisible(true, itemBeans);
    }

    /**
     * Protected so a subclass can return another type; here both getters return the selfie type.
     */
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

}
