/*
 * Defines a package view with network, upgrade and progress dialogs, and a presenter that loads
 * packages, shows a package or a sub node, and reports the current package and which sub nodes are
 * selected. The presenter reaches the take-mode helper through the controller set on
 * BaseContractPresenter, and caches it after the first successful lookup.
 */
package com.renvozo.oxygen.selfie.contract.type;

import android.support.annotation.Nullable;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;

public interface PackageContract {
    interface PackageView extends MvpView {
        void showNoNetDialog();

        void showNoWifiDialog();

        void showUpgradeDialog();

        void showProgressDialog();

        void dismissProgressDialog();
    }

    abstract class PackagePresenter extends BaseContractPresenter<PackageView> {
        private TakeModeHelper modeHelper;

        public abstract void loadPackages();

        public abstract void showPackage(AbsPackageBean packageBean);

        public abstract void showSubNode(AbsSubNodeBean subNode);

        public abstract void showSubNodeAt(AbsSubNodeBean subNode, int offset);

        public abstract boolean isSubNodeSelected(AbsSubNodeBean subNode);

        /**
         * Resolves and caches the controller's current mode helper when it is a take-mode helper.
         */
        @Nullable
        protected TakeModeHelper getModeHelper() {
            // A cached helper is returned without asking the controller again, even if the current
            // mode has changed since.
            if (modeHelper != null) {
                return modeHelper;
            }
            // Without a controller or mode registry, or when the current helper is another
            // BaseModeHelper type, nothing is cached and null is returned; a later call tries
            // again.
            if (getController() != null && getController().getModeRegistry() != null) {
                BaseModeHelper modeHelper = getController().getModeRegistry().getCurrentHelper();
                if (modeHelper instanceof TakeModeHelper) {
                    this.modeHelper = (TakeModeHelper) modeHelper;
                }
            }
            // This name refers to the field here, because the local of the same name ends with the
            // block above.
            return modeHelper;
        }

        public abstract AbsPackageBean getCurrentPackage();
    }

}
