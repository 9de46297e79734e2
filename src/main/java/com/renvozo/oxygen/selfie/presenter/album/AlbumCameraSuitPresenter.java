/*
 * Suit presenter for album editing. The three type hooks return album values, so suit selection,
 * atmosphere state and downloads are all kept under the album key. A suit change updates the
 * atmosphere model, then the panel, then reports the chosen id. Alpha changes go to both the
 * selected suit and the panel.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraSuitPresenter;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;

public class AlbumCameraSuitPresenter extends SelfieCameraSuitPresenter {

    /**
     * A null suit is ignored before any model or report call. When no panel is attached the panel
     * update is skipped, but the analytics report is still sent.
     */
    @Override
    public void onSuitChanged(OxygenSuitBean bean, UserOperatingTypeEnum source) {
        if (bean == null) {
            return;
        }
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(bean, getAtmosphereType());
        if (getPanel() != null) {
            getPanel().updateSuit(bean);
        }
        AnalyticsReporter.reportOxygenStyleChoose(bean.getId());
    }

    /**
     * Only hands the suit to the panel's applySuit, and does nothing when no panel is attached.
     */
    public void downloadSuit(OxygenSuitBean oxygenSuitBean) {
        if (getPanel() != null) {
            getPanel().applySuit(oxygenSuitBean);
        }
    }

    @Override
    public void updateAlpha(int alpha) {
        // The alpha is stored on the album's selected suit, when there is one, before the panel
        // preview, so the model holds the value being shown.
        OxygenSuitBean selectedSuit = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        if (selectedSuit != null) {
            selectedSuit.setAlpha(alpha);
            AnalyticsReporter.reportOxygenStyleValueChange(selectedSuit.getId());
        }
        if (getPanel() != null) {
            getPanel().setAlpha(alpha);
        }
    }

    /**
     * Unregisters this presenter from the download center's listeners; call it when the screen
     * goes away.
     */
    @Override
    public void onRelease() {
        MaterialDownLoadCenter.getInstance().removeDownloadListener(this);
    }

    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.ALBUM;
    }
}
