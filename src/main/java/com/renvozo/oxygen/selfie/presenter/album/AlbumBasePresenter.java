/*
 * Album confirm-screen presenter that adds nothing to the contract's base presenter.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import com.renvozo.oxygen.selfie.contract.confirm.ConfirmBaseContract;

public class AlbumBasePresenter extends ConfirmBaseContract.BasePresenter {
    public AlbumBasePresenter() {
        super();
    }
}
