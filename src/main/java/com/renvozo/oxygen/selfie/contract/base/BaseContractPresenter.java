/*
 * Base presenter that holds two optional links to other presenters, the selfie camera controller
 * and the effect panel. Subclasses reach them through the getters once the owner has wired them in
 * with the setters.
 */
package com.renvozo.oxygen.selfie.contract.base;

import android.support.annotation.Nullable;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.contract.effect.EffectContract;

public abstract class BaseContractPresenter<V extends MvpView> extends MvpPresenter<V> {
    private EffectContract.EffectPresenter panel;
    private SelfieCameraContract.Presenter controller;

    public void setController(SelfieCameraContract.Presenter controller) {
        this.controller = controller;
    }

    public void setPanel(EffectContract.EffectPresenter panel) {
        this.panel = panel;
    }


    /**
     * Null until setController is called; PackageContract's getModeHelper checks for that before
     * using it.
     */
    @Nullable
    public SelfieCameraContract.Presenter getController() {
        return controller;
    }

    @Nullable
    public EffectContract.EffectPresenter getPanel() {
        return panel;
    }
}
