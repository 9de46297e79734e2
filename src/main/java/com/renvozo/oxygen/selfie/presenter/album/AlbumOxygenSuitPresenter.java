/*
 * Album suit presenter whose commit re-applies the selected suit's atmosphere items. It resets the
 * suit's atmosphere alpha, syncs the atmosphere model to the suit and hands all the atmosphere
 * items to the panel as a full change.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.mode.SuitPresenter;

import java.util.List;

public class AlbumOxygenSuitPresenter extends SuitPresenter {

    @Override
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void commit() {
        if (getPanel() == null) {
            return;
        }

        final OxygenSuitBean suit = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        // A suit without native data is skipped, because the atmosphere list is read from that
        // data.
        if (suit == null || suit.getNativeOxygenSuitBean() == null) {
            return;
        }

        suit.resetAtmosphereAlpha();

        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(suit, getAtmosphereType());

        final List<OxygenSuitItemBean> berauns = suit.getNativeOxygenSuitBean().getAtmosphere();
        // A missing or empty atmosphere list is passed as a null array rather than a zero-length
        // one, and the panel call still happens with fullChanged set to true.
        OxygenSuitItemBean[] re = null;
        if (null != berauns && !berauns.isEmpty()) {
            re = berauns.toArray(new OxygenSuitItemBean[] {});
        }
        getPanel().applySuitItems(true, re);
    }
}
