/*
 * Pairs an empty blur view with an abstract presenter for it; neither declares any operations of
 * its own.
 */
package com.renvozo.oxygen.selfie.contract.effect;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

public interface BlurContract {
    interface BlurView extends MvpView {

    }

    abstract class BlurPresenter extends MvpPresenter<BlurView> {
    }
}
