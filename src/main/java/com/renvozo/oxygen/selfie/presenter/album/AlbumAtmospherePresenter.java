/*
 * Album-edit variant of the material presenter for atmosphere items. Both type hooks return the
 * album values, so the shared suit model and download center keep album state apart from other
 * screens. Selecting an item records it in the package, applies it through the panel and tells the
 * suit model. Moving the slider stores the new alpha and pushes it to both the model and the
 * panel.
 */
package com.renvozo.oxygen.selfie.presenter.album;

import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.mode.MaterialPresenter;

public class AlbumAtmospherePresenter extends MaterialPresenter {

    @Override
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.ALBUM;
    }

    /**
     * Without a panel nothing happens, so no selection is recorded either. A node that is not an
     * atmosphere item is still stored as the package's selection but is not applied.
     */
    @Override
    public void showSubNode(AbsSubNodeBean iSubNodeBean) {
        if (getPanel() == null) {
            return;
        }

        if (packageBean != null) {
            packageBean.setSelectSubItemBean(iSubNodeBean);
        }

        if (iSubNodeBean instanceof AtmosphereSuitItemBean) {
            getPanel().applyAtmosphere((AtmosphereSuitItemBean) iSubNodeBean);
            OxygenSuitModelProxy.getInstance().onUserChangeSubItem(iSubNodeBean, getSuitType());
        }
    }

    @Override
    public void showSubNodeAt(AbsSubNodeBean iSubNodeBean, int position) {
        if (getPanel() == null) {
            return;
        }
        if (iSubNodeBean == null) {
            return;
        }

        // The slider position is written as the alpha before getAlpha is read back, so the model
        // receives the stored value while the panel receives the raw position.
        iSubNodeBean.setAlpha(position);
        if (iSubNodeBean instanceof AtmosphereSuitItemBean) {
            OxygenSuitModelProxy.getInstance().onUserChangeSubItemAlpha(iSubNodeBean.getType(), iSubNodeBean.getId(), iSubNodeBean.getAlpha(), getSuitType());
            getPanel().applyParam(iSubNodeBean.getType(), position);
        }
    }
}
