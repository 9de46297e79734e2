/*
 * Applies slim-face and face-part choices for the selfie take mode to the current TakeModeHelper.
 * Selection state lives in the shared FacePartModelProxy singleton, keyed by getModelType(), which
 * subclasses can override to target another mode's data. selectItem changes the strength of the
 * selected item, selectPackage switches the selected item, and applyFacePart and resetFaceParts
 * reset or store the proxy's values. Type codes 101 to 104 expand into a group of items whose
 * intensities are scaled together; any other item sets its own intensity directly.
 */
package com.renvozo.oxygen.selfie.presenter.mode;

import android.support.annotation.Nullable;

import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.selfie.contract.type.FacePartContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;

import java.util.List;

public class FacePartPresenter extends FacePartContract.FacePartPresenter {

    protected TakeModeHelper modeHelper;

    public FacePartPresenter() {
    }

    /**
     * Looks up the helper lazily and caches it only once it is a TakeModeHelper. Until then every
     * call retries, and the callers return early on null.
     */
    @Nullable
    private TakeModeHelper getModeHelper() {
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

    @Override
    public void selectItem(int alpha) {
        if (getModeHelper() == null) {
            return;
        }

        // The slider alpha is stored on the selected item and flagged as user-changed before it is
        // applied to the helper.
        FacePartSubItemBean subItemBean = FacePartModelProxy.getInstance().getSelectedSubItem(getModelType());
        if (subItemBean == null) {
            return;
        }

        subItemBean.setAlpha(alpha);
        subItemBean.setAlphaChangeByUser(true);

        // Each of the codes 101 to 104 maps to one group list from the proxy; any other code
        // leaves the list null.
        List<FacePartSubItemBean> slimFaceList = null;
        if (subItemBean.getIntType() == 101) {
            slimFaceList = FacePartModelProxy.getInstance().getARSlimFace(getModelType());
        } else if (subItemBean.getIntType() == 102) {
            slimFaceList = FacePartModelProxy.getInstance().getAleiSlimFace(getModelType());
        } else if (subItemBean.getIntType() == 103) {
            slimFaceList = FacePartModelProxy.getInstance().getNewSlimFace(getModelType());
        } else if (subItemBean.getIntType() == 104) {
            slimFaceList = FacePartModelProxy.getInstance().getRoundSlimFace(getModelType());
        }

        if (slimFaceList != null) {
            for (FacePartSubItemBean item : slimFaceList) {
                int progress = item.getDefValue() > 0 ? item.getDefValue() : 0;
                // Each group member gets (alpha/100) × (2 × its default)/100, capped at 1, and a
                // non-positive default gives 0. For alpha 50 and default 60: 0.5 × 120 / 100 =
                // 0.6. For alpha 100 and default 80, the result 1.6 is capped to 1.0.
                float alpha1 = (alpha / 100.0f) * (progress * 2) / 100.0f;
                getModeHelper().setIntensity(item.getIntType(), alpha1 > 1.0f ? 1.0f : alpha1);
            }
        } else {
            // An item outside the groups uses its own native progress rather than the raw slider
            // value.
            getModeHelper().setIntensity(subItemBean.getIntType(),
                    subItemBean.getNativeProgress());
        }
    }

    @Override
    public void selectPackage(FacePartPackageBean item) {
        FacePartSubItemBean subitem = item.getSelectSubItemBean();
        if (getModeHelper() == null || subitem == null) {
            return;
        }
        // The selection is recorded in the proxy before any intensity is applied, so
        // getCurrentItem returns it even if no group matches.
        FacePartModelProxy.getInstance().setSelectedSubItem(subitem, getModelType());

        List<FacePartSubItemBean> slimFaceList = null;
        if (subitem.getIntType() == 101) {
            slimFaceList = FacePartModelProxy.getInstance().getARSlimFace(getModelType());
        } else if (subitem.getIntType() == 102) {
            slimFaceList = FacePartModelProxy.getInstance().getAleiSlimFace(getModelType());
        } else if (subitem.getIntType() == 103) {
            slimFaceList = FacePartModelProxy.getInstance().getNewSlimFace(getModelType());
        } else if (subitem.getIntType() == 104) {
            slimFaceList = FacePartModelProxy.getInstance().getRoundSlimFace(getModelType());
        }

        // Replays the group using the subitem's stored alpha. An item outside the groups gets no
        // intensity call here.
        if (slimFaceList != null) {
            for (FacePartSubItemBean itemBean : slimFaceList) {
                int progress = itemBean.getDefValue() > 0 ? itemBean.getDefValue() : 0;
                float alpha = (subitem.getAlpha() / 100.0f) * (progress * 2) / 100.0f;
                getModeHelper().setIntensity(itemBean.getIntType(), alpha > 1.0f ? 1.0f : alpha);
            }
        }

    }

    @Override
    public FacePartSubItemBean getCurrentItem() {
        return FacePartModelProxy.getInstance().getSelectedSubItem(getModelType());
    }

    @Override
    public void applyFacePart() {
        // The three proxy resets run before the helper check, so they take effect even when no
        // TakeModeHelper is available.
        FacePartModelProxy.getInstance().resetSlimFaceSelect(getModelType());
        FacePartModelProxy.getInstance().resetAlpha(getModelType());
        FacePartModelProxy.getInstance().resetItemEnable(getModelType());
        if (getModeHelper() == null) {
            return;
        }
        getModeHelper().clearFilterCache();
    }

    @Override
    public void resetFaceParts() {
        FacePartModelProxy.getInstance().storeAlpha(getModelType());
    }

    /**
     * The proxy key used for every lookup in this presenter.
     */
    protected FacePartModelProxy.TypeEnum getModelType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
