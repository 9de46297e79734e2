/*
 * Handles material packages and their sub-items (atmosphere, makeup suit and face-part items) for
 * the selfie take mode. showPackage remembers the open package, and showSubNode and showSubNodeAt
 * apply a chosen item, or its strength, through the mode helper and the shared model proxies.
 * isSubNodeSelected decides whether a tap on an atmosphere item is consumed, by showing a network,
 * upgrade or progress dialog or by starting a download. An item held back by the non-Wi-Fi prompt
 * is kept in pendingItem and downloaded by loadPackages. The three protected type getters let
 * subclasses point every proxy and download call at another mode.
 */
package com.renvozo.oxygen.selfie.presenter.mode;

import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.selfie.data.AbsPackageBean;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.selfie.contract.type.PackageContract;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.util.FacePartSpManager;
import com.renvozo.oxygen.selfie.util.PageFlags;

import java.util.List;

public class MaterialPresenter extends PackageContract.PackagePresenter {

    /**
     * The package most recently passed to showPackage. While it is null, showSubNode skips
     * recording the selection on it.
     */
    protected AbsPackageBean packageBean;

    /**
     * Set only by isSubNodeSelected, behind the non-Wi-Fi dialog, and read by loadPackages.
     */
    private AbsSubNodeBean pendingItem;

    /**
     * Starts a download only for an atmosphere item whose common download state is 0, first
     * registering the item with the download center for this activity. Returns whether a download
     * was started.
     */
    private boolean downloadItem(AbsSubNodeBean model) {
        if (model instanceof AtmosphereSuitItemBean && ((AtmosphereSuitItemBean) model).getCommonDownloadState() == 0) {
            AtmosphereSuitItemBean item = (AtmosphereSuitItemBean) model;
            MaterialDownLoadCenter.setItemForActivity(item, getActivityEnum());
            MaterialDownLoadCenter.getInstance().downloadAtmosphereItem(item);
            return true;
        }
        return false;
    }

    public MaterialPresenter() {
    }

    @Override
    public void showPackage(AbsPackageBean packageBean) {
        this.packageBean = packageBean;
    }

    @Override
    public void showSubNode(AbsSubNodeBean subNodeBean) {
        if (getModeHelper() == null) {
            return;
        }
        if (packageBean != null) {
            packageBean.setSelectSubItemBean(subNodeBean);
        }

        // Atmosphere and makeup items are applied and then fall through to the suit-proxy
        // notification at the end. Face-part items and every other type return before it.
        if (subNodeBean instanceof AtmosphereSuitItemBean) {
            getModeHelper().setAtmosphere((AtmosphereSuitItemBean) subNodeBean);
            MaterialDownLoadCenter.setItemForActivity((AtmosphereSuitItemBean) subNodeBean, getActivityEnum());
        } else if (subNodeBean instanceof MakeupSuitItemBean) {
            getModeHelper().setMakeupSuit((MakeupSuitItemBean) subNodeBean);
        } else if (subNodeBean instanceof FacePartSubItemBean) {
            FacePartSubItemBean model = (FacePartSubItemBean) subNodeBean;
            // Codes 101, 102 and 104 select a group here; for any other code nothing is applied.
            List<FacePartSubItemBean> slimFaceList = null;
            if (model.getIntType() == 101) {
                slimFaceList = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
            } else if (model.getIntType() == 102) {
                slimFaceList = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
            } else if (model.getIntType() == 104) {
                slimFaceList = FacePartModelProxy.getInstance().getRoundSlimFace(getFacePartType());
            }
            if (slimFaceList != null) {
                // The group's type code is persisted before the intensities are set, using the
                // same formula as showSubNodeAt: (alpha/100) × (2 × default)/100, capped at 1.
                FacePartSpManager.setSlimFaceType(model.getIntType());
                for (FacePartSubItemBean item : slimFaceList) {
                    int progress = item.getDefValue() > 0 ? item.getDefValue() : 0;
                    float alpha = (model.getAlpha() / 100.0f) * (progress * 2) / 100.0f;
                    getModeHelper().setIntensity(item.getIntType(), alpha > 1.0f ? 1.0f : alpha);
                }
            }
            return;
        } else {
            return;
        }
        // Tells the suit proxy that the user replaced a sub-item, keyed by getSuitType().
        OxygenSuitModelProxy.getInstance().onUserChangeSubItem(subNodeBean, getSuitType());
    }

    @Override
    public void showSubNodeAt(AbsSubNodeBean subNodeBean, int alpha) {
        if (getModeHelper() == null || subNodeBean == null) {
            return;
        }
        // The new alpha is stored on the item and flagged as user-changed before any branch, so it
        // is kept even for types not handled below.
        subNodeBean.setAlpha(alpha);
        subNodeBean.setAlphaChangeByUser(true);
        // Atmosphere values go to setItemValue and makeup values go to setStringParam; both
        // branches also record the alpha in the suit proxy.
        if (subNodeBean instanceof AtmosphereSuitItemBean) {
            OxygenSuitModelProxy.getInstance().onUserChangeSubItemAlpha(subNodeBean.getType(), subNodeBean.getId(), subNodeBean.getAlpha(), getSuitType());
            getModeHelper().setItemValue(subNodeBean.getType(), alpha);
        } else if (subNodeBean instanceof MakeupSuitItemBean) {
            OxygenSuitModelProxy.getInstance().onUserChangeSubItemAlpha(subNodeBean.getType(), subNodeBean.getId(), subNodeBean.getAlpha(), getSuitType());
            getModeHelper().setStringParam(subNodeBean.getType(), alpha);
        } else if (subNodeBean instanceof FacePartSubItemBean) {
            FacePartSubItemBean model = (FacePartSubItemBean) subNodeBean;
            List<FacePartSubItemBean> slimFaceList = null;
            if (model.getIntType() == 101) {
                slimFaceList = FacePartModelProxy.getInstance().getARSlimFace(getFacePartType());
            } else if (model.getIntType() == 102) {
                slimFaceList = FacePartModelProxy.getInstance().getAleiSlimFace(getFacePartType());
            } else if (model.getIntType() == 103) {
                slimFaceList = FacePartModelProxy.getInstance().getNewSlimFace(getFacePartType());
            } else if (model.getIntType() == 104) {
                slimFaceList = FacePartModelProxy.getInstance().getRoundSlimFace(getFacePartType());
            }
            // Uses the same group scaling as FacePartPresenter. Alpha 50 with default 60 gives
            // 0.6; alpha 100 with default 80 gives 1.6, which is capped at 1.0.
            if (slimFaceList != null) {
                for (FacePartSubItemBean item : slimFaceList) {
                    int progress = item.getDefValue() > 0 ? item.getDefValue() : 0;
                    float alpha1 = (alpha / 100.0f) * (progress * 2) / 100.0f;
                    getModeHelper().setIntensity(item.getIntType(), alpha1 > 1.0f ? 1.0f : alpha1);
                }
            }
        }
    }

    /**
     * Returns true when the tap was handled here by a dialog, a data reload, a download start or
     * an already-complete state. Returns false for original items, for non-atmosphere items, and
     * when downloadItem starts nothing.
     */
    @Override
    public boolean isSubNodeSelected(AbsSubNodeBean absItemBean) {
        if (absItemBean.isOriginal()) {
            return false;
        } else if (absItemBean instanceof AtmosphereSuitItemBean) {
            AtmosphereSuitItemBean item = (AtmosphereSuitItemBean) absItemBean;
            // State 2 returns true at once. For state 1, if the config plist file is missing, the
            // download state is set back to 0 and written to the database before the checks below.
            if (item.getCommonDownloadState() == 2) {
                return true;
            } else if (item.getCommonDownloadState() == 1) {
                if (!FileUtils.isFileExist(item.getConfigPlistPath())) {
                    item.setDownloadState(0);
                    DBHelper.insertOrUpdateAtmosphereItem(item);
                }
            }
            // The dialog checks run in order, each consuming the tap: first no network for an item
            // whose download state is not 1, then an unavailable item.
            if (item.getDownloadState() != 1 && !NetworkUtils.isNetworkAvailable(OxygenApplication.getApplication())) {
                getView().showNoNetDialog();
                return true;

            } else if (!item.getIsAvailable()) {
                getView().showUpgradeDialog();
                return true;
            }

            // Without a download URL, the net data source is reloaded and a progress dialog is
            // shown. The callback dismisses the dialog and shows the time-out toast.
            if (item.getDownloadState() != 1 && item.getDownloadUrl() == null) {
                AtmosphereModelProxy.getInstance().executeLoadNetDataSource(new AbsFolderModel.NetLoadCallback() {
                    @Override
                    public void onNetLoaded() {
                        getView().dismissProgressDialog();
                        ToastUtils.showToast(getView(), ResourceUtils.getString(R.string.selfie_net_time_out));
                    }
                }, AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
                getView().showProgressDialog();
                return true;
            }
            // 非 Wi-Fi 网络下只提示一次，确认后再下载
            if (item.getDownloadState() != 1 && !NetworkUtils.isWifi(OxygenApplication.getApplication()) && !PageFlags.noWifiDialogShown) {
                PageFlags.noWifiDialogShown = true;
                pendingItem = absItemBean;
                getView().showNoWifiDialog();
                return true;
            }

            // In the remaining cases, a download starts only when the common download state is 0;
            // otherwise the tap is not consumed.
            return downloadItem(absItemBean);
        } else {
            return false;
        }
    }

    @Override
    public AbsPackageBean getCurrentPackage() {
        return this.packageBean;
    }

    @Override
    public void loadPackages() {
        // Downloads the item held back by the non-Wi-Fi dialog, if there is one. downloadItem
        // re-checks its state before starting.
        if (pendingItem != null) {
            downloadItem(pendingItem);
        }
    }

    /**
     * Proxy and download-center keys; subclasses override these to reuse the logic for another
     * mode.
     */
    protected OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected MaterialDownLoadCenter.ActivityEnum getActivityEnum() {
        return MaterialDownLoadCenter.ActivityEnum.SELFIE;
    }
}
