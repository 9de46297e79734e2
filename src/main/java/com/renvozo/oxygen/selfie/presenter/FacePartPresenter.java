/*
 * Turns a chosen face-shape item into slimming intensities for each face part on the take mode's
 * helper. It also exposes the selected item, a filter cache clear and alpha storage. Each call
 * that needs the helper resolves it through getModeHelper and does nothing when none is reachable.
 * Item lists, the selection and the stored alpha all come from the FacePartModelProxy singleton,
 * keyed by getTypeEnum, which a subclass can override.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.support.annotation.Nullable;

import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.selfie.contract.FacePartContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;

import java.util.List;

public class FacePartPresenter extends FacePartContract.FacePartPresenter {

    private TakeModeHelper helper;

    /**
     * Once a helper is cached it is always returned, so a later change of the current mode helper
     * is not picked up. Returns null while the controller or mode manager is missing, or while the
     * current helper is of another kind.
     */
    @Nullable
    private TakeModeHelper getModeHelper() {
        if (helper != null) {
            return helper;
        }

        if (getController() == null
                || getController().getModeManager() == null) {
            return null;
        }
        BaseModeHelper modeHelper = getController().getModeManager().getCurrentModeHelper();
        if (modeHelper instanceof TakeModeHelper) {
            helper = (TakeModeHelper) modeHelper;
            return helper;
        }
        return null;
    }

    @Override
    public void applyFacePart(FacePartSubItemBean itemBean) {
        if (getModeHelper() == null || itemBean == null) {
            return;
        }

        List<FacePartSubItemBean> itemBeans = null;

        // Types 101 to 104 each pick their own list of sub-parts from the proxy; any other type
        // leaves the list null and nothing is applied.
        if (itemBean.getIntType() == 101) {
            itemBeans = FacePartModelProxy.getInstance().getARSlimFace(getTypeEnum());
        } else if (itemBean.getIntType() == 102) {
            itemBeans = FacePartModelProxy.getInstance().getAleiSlimFace(getTypeEnum());
        } else if (itemBean.getIntType() == 103) {
            itemBeans = FacePartModelProxy.getInstance().getNewSlimFace(getTypeEnum());
        } else if (itemBean.getIntType() == 104) {
            itemBeans = FacePartModelProxy.getInstance().getRoundSlimFace(getTypeEnum());
        }

        if (itemBeans != null) {
            for (FacePartSubItemBean subItemBean : itemBeans) {
                int defValue = subItemBean.getDefValue();
                defValue = defValue > 0 ? defValue : 0;
                float maxValue = 100f;
                // Example: alpha 50 and default 30 give 50 / 100 * 60 / 100 = 0.3. A negative
                // default is clamped to 0 first, and alpha 100 with default 70 gives 1.4, which
                // the next line caps to 1.
                float realDefValue = itemBean.getAlpha() / maxValue * (defValue * 2) / maxValue; // 算出新的脸型瘦脸比例
                float value = realDefValue > 1 ? 1 : realDefValue;
                getModeHelper().setIntensity(subItemBean.getIntType(), value);
            }
        }
    }

    @Override
    public FacePartSubItemBean getSelectedItem() {
        return FacePartModelProxy.getInstance().getSelectedSubItem(getTypeEnum());
    }

    @Override
    public void refreshEffect() {
        if (getModeHelper() == null) {
            return;
        }
        getModeHelper().clearFilterCache();
    }

    @Override
    public void saveAlpha() {
        FacePartModelProxy.getInstance().storeAlpha(getTypeEnum());
    }

    protected FacePartModelProxy.TypeEnum getTypeEnum() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

}
