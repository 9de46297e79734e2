/*
 * Keeps one shared model that builds the makeup list from bundled JSON: a list of makeup packages,
 * each filled with its own item list. The selected item in each package comes from the selfie suit
 * currently chosen in OxygenSuitModelProxy. While loading, it also compares that suit's makeup
 * with its defaults and reports a change back to the proxy. onUserChangeOxygenSuit later reapplies
 * alphas, suggested alphas and selections when the user switches suits. destroy clears the
 * singleton, so the next getInstance builds a new model.
 */
package com.renvozo.oxygen.selfie.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.MakeupPackageBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;

import java.util.ArrayList;
import java.util.List;

public class MakeupModel
        extends
        AbsFolderModel<MakeupPackageBean, MakeupSuitItemBean> {

    private MakeupModel() {
    }

    private static final String MAKEUP_TYPE_JSON_PATH = "selfie/makeup/makeup_type_data.json";

    /**
     * volatile for the double-checked creation in getInstance; destroy sets it back to null.
     */
    private static volatile MakeupModel sSelf;

    public static MakeupModel getInstance() {
        if (sSelf == null) {
            synchronized (MakeupModel.class) {
                if (sSelf == null) {
                    sSelf = new MakeupModel();
                }
            }
        }
        return sSelf;
    }

    @Override
    public void destroy() {
        super.destroy();
        sSelf = null;
    }

    @Override
    protected ArrayList<MakeupPackageBean> loadDataSource() {
        // Returns null when the package list asset is empty or fails to parse; a failed item file
        // only skips that one package's items.
        String json = AssetUtils.readAssetAsString(MAKEUP_TYPE_JSON_PATH);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        ArrayList<MakeupPackageBean> dataSource = null;
        try {
            dataSource =
                    GsonProvider.getInstance().getGson().fromJson(json,
                            new TypeToken<List<MakeupPackageBean>>() {
                            }.getType());
        } catch (Exception e) {
            Debug.e(e);
        }

        if (dataSource == null || dataSource.isEmpty()) {
            return null;
        }

        // Each package's items are read from a folder named after its id. A package whose item
        // file is empty or will not parse stays in the list but gets no subNodes here.
        for (MakeupPackageBean typeBean : dataSource) {
            json = AssetUtils.readAssetAsString(String.format(
                    "selfie/makeup/suitItem/%s/item_data.json", typeBean.getId()));
            ArrayList<MakeupSuitItemBean> form = null;
            try {
                form =
                        GsonProvider.getInstance().getGson().fromJson(json,
                                new TypeToken<List<MakeupSuitItemBean>>() {
                                }.getType());
            } catch (Exception e) {
                Debug.e(e);
            }

            if (form == null || form.isEmpty()) {
                continue;
            }
            typeBean.subNodes = form;

            // The selected selfie suit is read again for every package. With no suit or no native
            // suit data, no change is flagged and the original item is selected.
            final OxygenSuitBean bean =
                    OxygenSuitModelProxy.getInstance().getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
            List<OxygenSuitItemBean> makeup = null;
            List<OxygenSuitItemBean> defaultMakeup = null;
            if (bean != null && bean.getNativeOxygenSuitBean() != null) {
                makeup = bean.getNativeOxygenSuitBean().getMakeup();
                defaultMakeup = bean.getNativeOxygenSuitBean().getDefaultMakeup();
            }

            // Mark the makeup as changed when any part differs from the suit's default
            if (makeup != null && defaultMakeup != null) {
                // For each face part name, the first entry of that type is taken from both lists.
                // The part counts as changed when the ids differ or when the user entry's alpha
                // differs from its own default alpha; a part missing from either list is not
                // compared.
                for (String typeStr : MakeupConfig.FacePartNames.names) {
                    OxygenSuitItemBean oxygenSuitItemBean = null;
                    for (OxygenSuitItemBean item : makeup) {
                        if (typeStr.equals(item.getType())) {
                            oxygenSuitItemBean = item;
                            break;
                        }
                    }
                    OxygenSuitItemBean defaultSuitItemBean = null;
                    for (OxygenSuitItemBean item : defaultMakeup) {
                        if (typeStr.equals(item.getType())) {
                            defaultSuitItemBean = item;
                            break;
                        }
                    }

                    if (oxygenSuitItemBean != null && defaultSuitItemBean != null
                            && (!TextUtils.equals(oxygenSuitItemBean.getId(),
                            defaultSuitItemBean.getId())
                            || oxygenSuitItemBean.getAlpha()
                            != oxygenSuitItemBean.getDefaultAlpha())) {
                        OxygenSuitModelProxy.getInstance()
                                .setIsAnythingChange("MAKEUP", true,
                                        OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
                    }
                }
            }

            // The user's chosen item id for this package is the id of the first suit entry whose
            // type equals the package id.
            String userSubItemId = null;
            if (makeup != null) {
                for (OxygenSuitItemBean item : makeup) {
                    if (TextUtils.equals(typeBean.getId(), item.getType())) {
                        userSubItemId = item.getId();
                        break;
                    }
                }
            }

            // With no user id, the first original item is selected; with a user id, the first item
            // with that id is selected. Example: if the suit has an entry of this package's type
            // with id "a", the item with id "a" is chosen; if no item has that id, nothing is
            // selected here.
            for (final MakeupSuitItemBean itemBean : form) {
                if ((TextUtils.isEmpty(userSubItemId) && itemBean.isOriginal()) || TextUtils
                        .equals(userSubItemId, itemBean.getId())) {
                    typeBean.setSelectSubItemBean(itemBean);
                    break;
                }
            }
        }
        return dataSource;
    }

    /**
     * No network source; the empty body does not call back.
     */
    @Override
    protected void executeLoadNetDataSource(NetLoadCallback callback) {

    }


    /**
     * Reapplies the given suit to the loaded list. resetAlpha runs first; then each non-separator
     * item takes the suit's user alpha and suggested alpha, and each package's selection follows
     * the loadDataSource rule. Does nothing if the suit, its native data or the loaded list is
     * missing.
     */
    public void onUserChangeOxygenSuit(OxygenSuitBean bean) {
        if (bean == null || bean.getNativeOxygenSuitBean()== null ) {
            return;
        }
        ArrayList<MakeupPackageBean> dataSource = getDataSource();
        if (dataSource == null || dataSource.isEmpty()) {
            return;
        }
        resetAlpha();
        for (MakeupPackageBean item : dataSource) {
            if (item.subNodes == null || item.subNodes.isEmpty()) {
                continue;
            }
            String userSubItemId = null;
            List<OxygenSuitItemBean> makeup = bean.getNativeOxygenSuitBean().getMakeup();
            if (makeup != null) {
                for (OxygenSuitItemBean b : makeup) {
                    if (TextUtils.equals(item.getId(), b.getType())) {
                        userSubItemId = b.getId();
                        break;
                    }
                }
            }
            for (FoldListView.SubNode subNode : item.subNodes) {
                if (!(subNode instanceof MakeupSuitItemBean)) {
                    continue;
                }
                MakeupSuitItemBean subItem = (MakeupSuitItemBean) subNode;
                if (subItem.isFolderSeparator()) {
                    continue;
                }
                int alpha = bean.getUserSubItemAlpha(item.getId(), subItem);
                // A negative value leaves the current alpha or suggested alpha as it is; only
                // values of zero or more are applied.
                if (alpha >= 0) {
                    subItem.setAlpha(alpha);
                }
                int suggestAlpha = bean.getDefaultSubItemAlpha(item.getId(), subItem);
                if (suggestAlpha >= 0) {
                    subItem.updateSuggestAlpha(suggestAlpha);
                }
                // Unlike loadDataSource there is no break, so if several items match, the last one
                // is selected. If a user id matches no item, the package's selection is not
                // changed here.
                if ((TextUtils.isEmpty(userSubItemId) && subItem.isOriginal()) || TextUtils
                        .equals(userSubItemId, subItem.getId())) {
                    item.setSelectSubItemBean(subItem);
                }
            }

        }

    }
}
