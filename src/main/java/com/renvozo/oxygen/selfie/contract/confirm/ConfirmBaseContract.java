package com.renvozo.oxygen.selfie.contract.confirm;

import com.renvozo.oxygen.selfie.contract.effect.BlurContract;

/**
 * The confirm screens' base contract: their presenters drive the share panel's BlurView.
 */
public interface ConfirmBaseContract {

    abstract class BasePresenter extends BlurContract.BlurPresenter {
    }
}
