/*
 * Face-part item presenter for album editing. Selecting a sub-item or moving its slider picks one
 * of four slim-face lists from the face-part model by the item's integer type. It then shows a
 * loading state and asks the panel's processor to render that list at the item's alpha. Both paths
 * need a panel with a processor. The face-part and suit hooks return album keys.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.mode.MaterialPresenter;

import java.util.List;

public class AlbumFacePartItemPresenter extends MaterialPresenter {
    @Override
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }


    /**
     * The node is cast to FacePartSubItemBean without a check, so only face-part items may be
     * passed. Types other than 101 to 104 leave the list null: nothing is rendered and no loading
     * is shown, but the package selection is still updated.
     */
    @Override
    public void showSubNode(AbsSubNodeBean iSubNodeBean) {
        if (getPanel() == null || getPanel().getProcessor() == null) {
            return;
        }

        if (packageBean != null) {
            packageBean.setSelectSubItemBean(iSubNodeBean);
        }
        FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean) iSubNodeBean;
        List<FacePartSubItemBean> beans = null;
        // Each of the four type codes maps to its own list getter in the model, and an empty list
        // is treated the same as no list.
        if (facePartSubItemBean.getIntType() == 101) {
            beans = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
        } else if (facePartSubItemBean.getIntType() == 102) {
            beans = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
        } else if (facePartSubItemBean.getIntType() == 103) {
            beans = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
        } else if (facePartSubItemBean.getIntType() == 104) {
            beans = FacePartModelProxy.getInstance().getRoundSlimFace(getFacePartType());
        }

        if (beans != null && beans.size() > 0) {
            getPanel().getView().showLoading();
            getPanel().getProcessor().showFaceParts(beans, facePartSubItemBean.getAlpha());
        }
    }

    @Override
    public void showSubNodeAt(AbsSubNodeBean iSubNodeBean, int position) {
        if (getPanel() == null || getPanel().getProcessor() == null) {
            return;
        }
        if (iSubNodeBean == null) {
            return;
        }
        // The slider position becomes the alpha and the change is flagged as made by the user
        // before rendering, so the render below uses the new value. Unlike showSubNode, this
        // method rejects a null node and leaves the package selection unchanged.
        iSubNodeBean.setAlpha(position);
        iSubNodeBean.setAlphaChangeByUser(true);

        FacePartSubItemBean facePartSubItemBean = (FacePartSubItemBean) iSubNodeBean;

        List<FacePartSubItemBean> beans = null;
        if (facePartSubItemBean.getIntType() == 101) {
            beans = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
        } else if (facePartSubItemBean.getIntType() == 102) {
            beans = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
        } else if (facePartSubItemBean.getIntType() == 103) {
            beans = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
        } else if (facePartSubItemBean.getIntType() == 104) {
            beans = FacePartModelProxy.getInstance().getRoundSlimFace(getFacePartType());
        }
        if (beans != null && beans.size() > 0) {
            getPanel().getView().showLoading();
            getPanel().getProcessor().showFaceParts(beans, facePartSubItemBean.getAlpha());
        }
    }
}
