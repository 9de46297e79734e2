/*
 * Album face-part package presenter; each method works on the album entry in the face-part model.
 * selectItem re-renders the selected sub-item at a new alpha, and selectPackage makes a package's
 * chosen item current and renders it. applyFacePart clears selection, alpha and enable flags, then
 * resets the processor. Rendering goes through the panel's processor, either as a whole slim-face
 * list for types 101 to 104 or as a single face part.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.selfie.fragment.confirm.AlbumEditConfirmFacePartFragment;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.presenter.mode.FacePartPresenter;

import java.util.List;

public class AlbumFacePartPresenter extends FacePartPresenter {

    @Override
    protected FacePartModelProxy.TypeEnum getModelType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void selectItem(int alpha) {
        if (getPanel() == null || getPanel().getProcessor() == null) {
            return;
        }

        FacePartSubItemBean selectedItem = FacePartModelProxy.getInstance().getSelectedSubItem(getModelType());
        if (selectedItem == null) {
            return;
        }
        selectedItem.setAlpha(alpha);
        selectedItem.setAlphaChangeByUser(true);
        List<FacePartSubItemBean> items = null;
        // Type codes 101 to 104 render the matching list at the selected item's alpha. Any other
        // code, or an empty list, falls back to rendering just the selected item.
        if (selectedItem.getIntType() == 101) {
            items = FacePartModelProxy.getInstance().getARSlimFace(getModelType());
        } else if (selectedItem.getIntType() == 102) {
            items = FacePartModelProxy.getInstance().getAleiSlimFace(getModelType());
        } else if (selectedItem.getIntType() == 103) {
            items = FacePartModelProxy.getInstance().getNewSlimFace(getModelType());
        } else if (selectedItem.getIntType() == 104) {
            items = FacePartModelProxy.getInstance().getRoundSlimFace(getModelType());
        }
        getPanel().getView().showLoading();
        if (items != null && items.size() > 0) {
            getPanel().getProcessor().showFaceParts(items, selectedItem.getAlpha());
        } else {
            getPanel().getProcessor().showFacePart(selectedItem);
        }
    }

    @Override
    public void selectPackage(FacePartPackageBean packageBean) {

        // The package must not be null, and its selected sub-item drives everything below; a
        // package without one is ignored.
        FacePartSubItemBean selectedItem = packageBean.getSelectSubItemBean();
        if (getPanel() == null || getPanel().getProcessor() == null) {
            return;
        }

        if (selectedItem == null) {
            return;
        }
        // Packages of type 2 do not become the model's selected sub-item, but their item is still
        // rendered below.
        if (packageBean.getType() != 2) {
            FacePartModelProxy.getInstance().setSelectedSubItem(selectedItem, getModelType());
        }
        List<FacePartSubItemBean> items = null;
        if (selectedItem.getIntType() == 101) {
            items = FacePartModelProxy.getInstance().getARSlimFace(getModelType());
        } else if (selectedItem.getIntType() == 102) {
            items = FacePartModelProxy.getInstance().getAleiSlimFace(getModelType());
        } else if (selectedItem.getIntType() == 103) {
            items = FacePartModelProxy.getInstance().getNewSlimFace(getModelType());
        } else if (selectedItem.getIntType() == 104) {
            items = FacePartModelProxy.getInstance().getRoundSlimFace(getModelType());
        }

        // The list path always marks the package enabled, recomputes the change flag from
        // isCleanEnable and refreshes the adapter. getView must be an
        // AlbumEditConfirmFacePartFragment, or the cast fails.
        if (items != null && items.size() > 0) {
            // 标记美形组合有编辑过
            FacePartModelProxy.getInstance().setBeanEnable(packageBean, FacePartModelProxy.TypeEnum.TYPE_ALBUM);
            FacePartModelProxy.getInstance().setAnythingChange(FacePartModelProxy.getInstance().isCleanEnable(getModelType()), getModelType());
            ((AlbumEditConfirmFacePartFragment) getView()).refreshAdapter();
            getPanel().getView().showLoading();
            getPanel().getProcessor().showFaceParts(items, selectedItem.getAlpha());
        } else {
            // For a single part, the work happens only when the package is not yet enabled;
            // reselecting an already enabled package renders nothing.
            if (!FacePartModelProxy.getInstance().isBeanEnable(packageBean, FacePartModelProxy.TypeEnum.TYPE_ALBUM)) {
                FacePartModelProxy.getInstance().setBeanEnable(packageBean, FacePartModelProxy.TypeEnum.TYPE_ALBUM);
                FacePartModelProxy.getInstance().setAnythingChange(FacePartModelProxy.getInstance().isCleanEnable(getModelType()), getModelType());
                ((AlbumEditConfirmFacePartFragment) getView()).refreshAdapter();
                getPanel().getView().showLoading();
                getPanel().getProcessor().showFacePart(selectedItem);
            }
        }
    }

    @Override
    public void applyFacePart() {
        // The model resets run before the panel check, so the album face-part state is cleared
        // even when nothing can be redrawn.
        FacePartModelProxy.getInstance().resetSlimFaceSelect(getModelType());
        FacePartModelProxy.getInstance().resetAlpha(getModelType());
        FacePartModelProxy.getInstance().resetItemEnable(getModelType());
        if (getPanel() == null || getPanel().getProcessor() == null) {
            return;
        }
        getPanel().getView().showLoading();
        getPanel().getProcessor().resetFaceParts();
    }
}
