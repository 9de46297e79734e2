/*
 * Builds and holds one panel's list of atmosphere packages, with each package's items as its sub
 * nodes. A local load reads the database first and adds a made-up original item with id "0" to the
 * front of each package. When the database has no packages, it falls back to bundled asset JSON.
 * Either way it then reads the back position item and, if the current selfie suit is original,
 * restores each package's saved selection. A network load writes fresh packages and items into the
 * database, rebuilds the list through the same local path and notifies net listeners on the main
 * thread; a suit change re-applies alpha values and selections onto the current list.
 */
package com.renvozo.oxygen.selfie.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.bean.ItemLangBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.framework.selfie.model.AbsFolderModel;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.util.AtmospherePackageLoader;
import com.renvozo.oxygen.selfie.util.AtmosphereSuitLoader;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AtmosphereModel extends AbsFolderModel<AtmospherePackageBean, AtmosphereSuitItemBean> {

    // asset 大气相关json文件

    private static final String ATMOSPHERE_TYPE_JSON_PATH = "selfie/atmosphere/atmosphere_type_data.json";
    private static final String ATMOSPHERE_TYPE_BACK_POSITION_JSON_PATH = "selfie/atmosphere/BackPosition/item_data.json";
    /**
     * Parsed from the bundled back position asset on every local load; a failed parse keeps the
     * previous value, so this stays null only until one parse succeeds.
     */
    private AtmosphereSuitItemBean mBackPositionBean;

    /**
     * Set only after a full network refresh succeeds and never cleared in this class, so later
     * calls to executeLoadNetDataSource return without loading again.
     */
    private boolean isNetDataReady = false;

    /**
     * Returns null when the database has no packages and the bundled asset is missing, empty or
     * unparsable; otherwise returns the packages with sub nodes filled and a selection set where
     * one can be found.
     */
    @Override
    protected ArrayList<AtmospherePackageBean> loadDataSource() {
        //默认先取数据库数据
        ArrayList<AtmospherePackageBean> daoDataSource = getDaoData();

        // getDaoData always returns a list, so only an empty database table leads to the bundled
        // asset path.
        if (daoDataSource == null || daoDataSource.size() == 0) {

            String atmosphereTypeJson = AssetUtils.readAssetAsString(ATMOSPHERE_TYPE_JSON_PATH);

            if (TextUtils.isEmpty(atmosphereTypeJson)) {
                return null;
            }

            try {
                daoDataSource =
                        GsonProvider.getInstance().getGson().fromJson(atmosphereTypeJson,
                                new TypeToken<List<AtmospherePackageBean>>() {
                                }.getType());
            } catch (Exception e) {
                Debug.logThrowable(e);
            }

            //容错
            if (daoDataSource == null || daoDataSource.isEmpty()) {
                return null;
            }

            //去对应类型填充子item
            for (AtmospherePackageBean typeBean : daoDataSource) {
                // The per-package asset folder is named by the package id, while the config copy
                // below uses the item's type.
                String atmosphereItemJson =
                        AssetUtils.readAssetAsString(String.format("selfie/atmosphere/%s/item_data.json", typeBean.getId()));
                ArrayList<AtmosphereSuitItemBean> atmosphereItems = null;
                try {
                    atmosphereItems =
                            GsonProvider.getInstance().getGson().fromJson(atmosphereItemJson,
                                    new TypeToken<List<AtmosphereSuitItemBean>>() {
                                    }.getType());
                } catch (Exception e) {
                    Debug.logThrowable(e);
                }
                if (atmosphereItems != null && !atmosphereItems.isEmpty()) {
                    typeBean.subNodes = (ArrayList) atmosphereItems;
                    for (AtmosphereSuitItemBean item : atmosphereItems) {
                        // In the bundled data the original item starts selected; if several were
                        // marked original, the last one in the list would stay selected.
                        if (item.isOriginal()) {
                            typeBean.setSelectSubItemBean(item);
                        }
                        if (item.getIconUrl() == null) {
                            item.getItemAssetsThumb();
                        }
                        // A bundled item's configuration goes where a downloaded item's lies, from
                        // which the panel and the renderer read it.
                        if (item.getDownloadState() == 1 && !item.isDownloaded()) {
                            FileUtils.createDir(item.getUnzipPath());
                            FileUtils.copyAssetFile(BaseApplication.getApplication(), String.format(
                                    "selfie/atmosphere/%s/%s/configuration.plist", item.getType(), item.getId()), item.getConfigPlistPath());
                        }
                    }
                }
            }
        }

        //初始化首页大气back位置图片
        String backPositionJson = AssetUtils.readAssetAsString(ATMOSPHERE_TYPE_BACK_POSITION_JSON_PATH);
        // Read on both paths, so a database load also refreshes the back position item.
        AtmosphereSuitItemBean backPositionBean = null;
        try {
            backPositionBean =
                    GsonProvider.getInstance().getGson().fromJson(backPositionJson, AtmosphereSuitItemBean.class);
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
        if (backPositionBean != null) {
            mBackPositionBean = backPositionBean;
        }

        //尝试从父模型中取回原始套装下，各大气的选中项
        try {
            // Saved selections are restored only when the selfie suit currently selected is the
            // original one; any other suit keeps the defaults set above.
            OxygenSuitModelProxy suitModelProxy = OxygenSuitModelProxy.getInstance();
            OxygenSuitBean nowSuitData = suitModelProxy.getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);

            if (nowSuitData != null && nowSuitData.isOriginal()) {

                List<OxygenSuitItemBean> originalAlphas = OxygenSuitSpHelper.getAtmosphereData("0", false);

                if (originalAlphas != null && originalAlphas.size() > 0) {

                    //设置各大气默认选中
                    for (AtmospherePackageBean typeLableBean : daoDataSource) {
                        // daoDataSource is non-null here, because the asset path returns early on
                        // null and the database path always builds a list.
                        ArrayList<AtmosphereSuitItemBean> subItems = (ArrayList) typeLableBean.subNodes;
                        if (subItems != null && subItems.size() > 0) {
                            boolean hasSetSelectedSubItem = false;

                            // For each package, the first sub item, in list order, whose id
                            // appears in the saved data for the same type becomes selected, and
                            // both loops stop. Example: sub items [0, a, b] and saved entries
                            // [{type P, id b}] give b for package P, while 0 and a are passed
                            // over.
                            LOOP_SUB_ITEMS:
                            for (AtmosphereSuitItemBean subItemBean : subItems) {

                                LOOP_ORIGINAL_ALPHAS:
                                for (OxygenSuitItemBean alphaBean : originalAlphas) {
                                    // This matches the saved entry's type against the package's
                                    // type, whereas onUserChangeOxygenSuit matches the suit
                                    // entry's type against the package's id.
                                    if (alphaBean.getType().equals(typeLableBean.getType())
                                            && alphaBean.getId().equals(subItemBean.getId())) {
                                        typeLableBean.setSelectSubItemBean(subItemBean);
                                        hasSetSelectedSubItem = true;
                                    }

                                    if (hasSetSelectedSubItem) {
                                        break LOOP_ORIGINAL_ALPHAS;
                                    }
                                }

                                if (hasSetSelectedSubItem) {
                                    break LOOP_SUB_ITEMS;
                                }
                            }
                        }

                    }
                }

            }
        } catch (Throwable t) {
            // 取回失败时保留默认选中项
        }

        return daoDataSource;
    }


    /**
     * Builds each package's sub node list from the database: available items first, then
     * unavailable ones, with a new original item placed at index 0.
     */
    private ArrayList<AtmospherePackageBean> getDaoData() {
        DBHelper.clear();

        ArrayList<AtmospherePackageBean> daoBeans = new ArrayList<>(DBHelper.getAllAtmospherePackageBeans());
        for (AtmospherePackageBean typeLabelBean : daoBeans) {
            List<AtmosphereSuitItemBean> atmosphereItemByType = DBHelper.getAtmosphereItemByType(typeLabelBean.getType());
            // Unavailable items are appended after the available ones, so they show after them in
            // the panel.
            atmosphereItemByType.addAll(DBHelper.getInAvailableAtmosphereItemByType(typeLabelBean.getType()));
            AtmosphereSuitItemBean originalItem = new AtmosphereSuitItemBean();
            originalItem.setId("0");
            originalItem.setType(typeLabelBean.getType());
            originalItem.setLang_data(ItemLangBean.getOriginalMaterialItemLangBeans());
            // Inserted at the front so the original item is always the first sub node of every
            // package from the database.
            atmosphereItemByType.add(0, originalItem);

            for (AtmosphereSuitItemBean atmosphereBean : atmosphereItemByType) {
                atmosphereBean.getLang_data();
                // Every item starts from its reset alpha; a later suit sync or user data sets the
                // values again.
                atmosphereBean.resetAlpha();
                if (atmosphereBean.getIconUrl() == null) {
                    atmosphereBean.getItemAssetsThumb();
                }
            }
            // A copy is stored, so later changes to the list returned by DBHelper do not reach
            // subNodes.
            typeLabelBean.subNodes = new ArrayList<>(atmosphereItemByType);
        }

        // Runs before the new list is returned and set as the data source, so the suit sync acts
        // on whatever the selfie model's getDataSource returns at that moment.
        syncOriginalSuitAtmospheres();
        return daoBeans;
    }

    /**
     * Pushes the currently selected selfie suit into the selfie model held by the proxy, whichever
     * model instance is loading; nothing happens when no suit is selected.
     */
    private void syncOriginalSuitAtmospheres() {
        //equal to set Oxygen  TYPE_SELFIE selected beans addition
        OxygenSuitModelProxy cloud = OxygenSuitModelProxy.getInstance();
        OxygenSuitBean originalSuit = cloud.getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);

        if (originalSuit != null) {
            AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(originalSuit, AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
        }
    }

    /**
     * Two stages run in sequence: the package list is loaded first, then the items. A failure in
     * either stage calls callback.onNetLoaded; on success only the registered net listeners are
     * notified.
     */
    @Override
    protected void executeLoadNetDataSource(final NetLoadCallback callback) {
        // Returns without calling the callback once a refresh has already succeeded.
        if (isNetDataReady) {
            return;
        }
        AtmospherePackageLoader packageLoader = new AtmospherePackageLoader();
        packageLoader.loadPackages(new AtmospherePackageLoader.AtmospherePackageCallback() {
            @Override
            public void onLoaded(List<AtmospherePackageBean> bizBeans) {
                ArrayList<AtmospherePackageBean> packageBeans = new ArrayList<>(bizBeans);
                //存入数据库
                DBHelper.deleteAllAtmospherePackage();
                // The package table is replaced as a whole (delete, then insert), so packages
                // missing from the response are dropped.
                DBHelper.insertOrUpdateAtmospherePackageList(packageBeans);
                AtmosphereSuitLoader suitLoader = new AtmosphereSuitLoader();
                suitLoader.loadSuits(new AtmosphereSuitLoader.AtmosphereSuitCallback() {
                    @Override
                    public void onLoaded(List<AtmosphereSuitItemBean> beans) {
                        for (AtmosphereSuitItemBean item : beans) {
                            // Items are matched to their stored rows by id; new items keep
                            // whatever download state the loader gave them.
                            AtmosphereSuitItemBean daoItem = DBHelper.getAtmosphereItemById(item.getId());
                            if (daoItem != null) {
                                //将子节点下载状态传递给新数据
                                item.setDownloadState(daoItem.getDownloadState());

                                // The stored download state is copied first and then overridden
                                // when the md5 has changed, so a changed package is marked not
                                // downloaded and its unzipped files are removed before it is
                                // fetched again.
                                if (!TextUtils.equals(daoItem.getMd5(), item.getMd5())) {
                                    // md5变化时重置下载状态并清理解压目录
                                    item.setDownloadState(0);
                                    FileUtils.deleteDirectory(new File(item.getUnzipPath()), false);
                                }
                            }
                        }
                        // Items are written only after every state has been carried over, because
                        // the lookups above read the old rows.
                        DBHelper.deleteAllAtmosphereItems();
                        DBHelper.insertOrUpdateAtmosphereItemList(beans);

                        // loadDataSource now finds packages in the database, so the rebuilt list
                        // comes from the rows just written.
                        setDataSource(loadDataSource());

                        // Starts automatic downloads on Wi-Fi with no listener, so nothing here
                        // waits for them.
                        MaterialDownLoadCenter.getInstance().downloadAtmospheresOnWifi((BatchDownloadListener) null);

                        // Listeners are called on the main thread whatever thread the loader calls
                        // back on; references already cleared are skipped.
                        if (mNetListeners != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    for (WeakReference<IOnNetDataModelListener> reference : mNetListeners) {
                                        if (reference != null) {
                                            IOnNetDataModelListener listener = reference.get();
                                            if (listener != null) {
                                                listener.onNetDataModelLoadComplete();
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        // Set after the notification is posted, so the flag may already be true
                        // when listeners run.
                        isNetDataReady = true;
                    }

                    @Override
                    public void onFailure() {
                        // The callback is optional; a failure leaves isNetDataReady false, so a
                        // later call tries again.
                        if (callback != null) {
                            callback.onNetLoaded();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onNetLoaded();
                }
            }
        });
    }

    /**
     * Ignores suits that have no native suit data, and does nothing while the data source is
     * empty.
     */
    public void onUserChangeOxygenSuit(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean != null && oxygenSuitBean.getNativeOxygenSuitBean() != null) {

            //重设位置上的所有大气
            List<AtmospherePackageBean> typeLables = getDataSource();
            if (typeLables != null && !typeLables.isEmpty()) {
                // Inherited reset of all alpha values before the suit's values are applied, so
                // items the suit does not mention return to their reset alpha.
                resetAlpha();
                //重设子项中大气透明度
                for (AtmospherePackageBean typeLable : typeLables) {
                    if (typeLable.subNodes != null && !typeLable.subNodes.isEmpty()) {
                        //重置选中状态
                        String localSelectedId = null;

                        // The first suit entry whose type equals this package's id gives the
                        // selected item id; no entry leaves it null.
                        List<OxygenSuitItemBean> atmosphereItemBeans = oxygenSuitBean.getNativeOxygenSuitBean().getAtmosphere();
                        if (atmosphereItemBeans != null) {
                            for (OxygenSuitItemBean atmosphereItemBean : atmosphereItemBeans) {
                                if (TextUtils.equals(typeLable.getId(), atmosphereItemBean.getType())) {
                                    localSelectedId = atmosphereItemBean.getId();
                                    break;
                                }
                            }
                        }

                        // Entries that are not atmosphere items, and folder separators, get
                        // neither alpha nor selection.
                        for (FoldListView.SubNode node : typeLable.subNodes) {
                            if (!(node instanceof AtmosphereSuitItemBean)) {
                                continue;
                            }
                            AtmosphereSuitItemBean childItemBean = (AtmosphereSuitItemBean) node;
                            if (childItemBean.isFolderSeparator()) {
                                continue;
                            }
                            //获取用户数据
                            int userAlpha = oxygenSuitBean.getUserSubItemAlpha(typeLable.getId(),
                                    childItemBean);
                            // A negative value from the suit means it has no value for this item,
                            // and the current alpha is kept.
                            if (userAlpha >= 0) {
                                childItemBean.setAlpha(userAlpha);
                            }
                            int suggestAlpha = oxygenSuitBean.getDefaultSubItemAlpha(typeLable.getId(),
                                    childItemBean);
                            if (suggestAlpha >= 0) {
                                childItemBean.updateSuggestAlpha(suggestAlpha);
                            }
                            //Tip: 套装切换的大气选中状态, 是由套装数据盒中获取
                            if ((TextUtils.isEmpty(localSelectedId) && childItemBean.isOriginal())
                                    || TextUtils.equals(localSelectedId, childItemBean.getId())) {
                                // With no suit entry the original item is selected; with one, the
                                // item of that id is selected. Example: entries [{type P, id 7}]
                                // select item 7 in package P and the original item in package Q.
                                // An id that no item has leaves the selection unchanged.
                                typeLable.setSelectSubItemBean(childItemBean);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns a new converted bean on each call, or null until a back position item has been
     * parsed.
     */
    public OxygenSuitItemBean getBackPositionBean() {
        if (mBackPositionBean == null) {
            return null;
        }

        return mBackPositionBean.toOxygenSuitItemBean();
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    public boolean isNetDataReady() {
        return isNetDataReady;
    }

    /**
     * Reports true while the data is not ready; otherwise true as soon as any package has no
     * selection or a selection that is not the original item. Example: if every package sits on
     * its original item, this returns false.
     */
    public boolean cleanEnable() {
        if (!isDataReady()) {
            return true;
        }
        boolean enable = false;
        for (AtmospherePackageBean typeLable : mDataSource) {
            if (typeLable.getSelectSubItemBean() == null || !typeLable.getSelectSubItemBean().isOriginal()) {
                enable = true;
                break;
            }
        }
        return enable;
    }
}
