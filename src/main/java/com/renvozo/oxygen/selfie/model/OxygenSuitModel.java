/*
 * Builds and maintains the one-tap beauty suit list for either the selfie screen or the album
 * screen, and saves the user's tuning. loadDataSource reads suits from DBHelper and places the
 * movie suits in one of two ways: inline, or folded into a single "movie_kit" entry framed by
 * "separator" entries. It then prepends the "0" original item, or falls back to a bundled JSON
 * asset when the database gives nothing. loadSuitSubItem parses each suit's config into makeup and
 * atmosphere items, restores saved alphas and reselects the saved suit. Edits go through the
 * selected bean, and destroy persists alphas, seek-bar mode, makeup and atmosphere through
 * OxygenSuitSpHelper, keyed by mFromSelfie. executeLoadNetDataSource refreshes the database from
 * the server once and then reloads.
 */
package com.renvozo.oxygen.selfie.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.bean.ItemLangBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.common.support.face.FaceDetectorHelper;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.common.util.TextFileReader;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.framework.selfie.data.NativeOxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.framework.selfie.model.AbsOxygenModel;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.util.AdConfigUtil;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.selfie.util.SuitLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一键美颜Model
 *
 */
public class OxygenSuitModel extends AbsOxygenModel<OxygenSuitBean> {

    /**
     * Bundled suit list, read only when the database path yields an empty list; its entries get
     * thumbnails and sub-items but no "0" original item.
     */
    private static final String OXYGEN_SUIT_JSON_PATH = "selfie/oxygen_suit/oxygen_suits.json";
    /**
     * 服务器数据加载控制器
     */
    private SuitLoader mNetSuitController;
    /**
     * Held for callers through setRecordBean and getRecordBean; nothing else in this class reads
     * it.
     */
    private OxygenSuitBean mRecordBean;
    /**
     * Seek-bar mode, reloaded from preferences at the end of every loadDataSource and written back
     * by storeAlpha.
     */
    private boolean isOverAllType = true; //true: 全部  false: 部分
    /**
     * Picks the selfie or album preference set for every OxygenSuitSpHelper call. Only when true
     * does the model fetch from the network, restore suit alphas, drop fast-mode items, offer the
     * movie kit or restore the original item's makeup.
     */
    private boolean mFromSelfie;

    OxygenSuitModel(boolean fromSelfie) {
        mFromSelfie = fromSelfie;
    }

    /**
     * Selects the first loaded suit whose id equals strIds. With no match the current selection is
     * kept, and nothing happens before data is ready or for an empty id.
     */
    public void setSelectOxygen(String strIds) {
        if (!isDataReady() || TextUtils.isEmpty(strIds)) {
            return;
        }
        for (OxygenSuitBean itemBean : getDataSource()) {
            if (strIds.equals(itemBean.getId())) {
                setSelectBean(itemBean);
                break;
            }
        }
    }

    /**
     * Saves each suit's overall and makeup alpha. The seek-bar mode write sits inside the loop, so
     * it happens only when at least one suit is loaded.
     */
    public void storeAlpha() {
        List<OxygenSuitBean> dataSource = getDataSource();
        if (dataSource == null) {
            return;
        }
        for (OxygenSuitBean itemBean : dataSource) {
            OxygenSuitSpHelper.saveSuitAlpha(itemBean, mFromSelfie);
            OxygenSuitSpHelper.saveMakeupAlpha(itemBean, mFromSelfie);
            OxygenSuitSpHelper.saveSeekBarType(isOverAllType, mFromSelfie);
        }
    }

    /**
     * 保存妆容与氛围的参数改变
     */
    public void storeMakeupAndAtmosphere() {
        // Walks every loaded suit, not just the selected one, so edits made to any suit during the
        // session are kept.
        final List<OxygenSuitBean> dataSource = getDataSource();
        if (dataSource == null || dataSource.isEmpty()) {
            return;
        }
        for (OxygenSuitBean itemBean : dataSource) {
            final List<OxygenSuitItemBean> userMakeup = itemBean.getUserMakeup();
            if (userMakeup != null) {
                // 美妆结束, 保存美妆, 下次进来默认使用保存的效果
                for (OxygenSuitItemBean myOxygenSuitItemBean : userMakeup) {
                    // Copies the user's current alpha for this sub-item into the item being saved.
                    // A negative result counts as no user value and keeps the item's own alpha,
                    // e.g. a result of -1 leaves a configured 80 as 80.
                    final int alpha =
                            itemBean.getUserSubItemAlpha(myOxygenSuitItemBean.getType(), myOxygenSuitItemBean.getId());
                    if (alpha >= 0) {
                        myOxygenSuitItemBean.setAlpha(alpha);
                    }
                }

                // Stored per suit id and screen type; loadSuitSubItem reads this back only for the
                // selfie "0" item.
                OxygenSuitSpHelper.saveMakeupData(itemBean.getId(), userMakeup, mFromSelfie);
            }
            final List<OxygenSuitItemBean> userAtmosphere = itemBean.getUserAtmosphere();
            if (userAtmosphere != null) {
                // 氛围结束, 保存氛围, 下次进来默认使用保存的效果
                for (OxygenSuitItemBean myOxygenSuitItemBean : userAtmosphere) {
                    // Same alpha merge as for makeup, applied to atmosphere items.
                    final int alpha =
                            itemBean.getUserSubItemAlpha(myOxygenSuitItemBean.getType(), myOxygenSuitItemBean.getId());
                    if (alpha >= 0) {
                        myOxygenSuitItemBean.setAlpha(alpha);
                    }
                }

                OxygenSuitSpHelper.saveAtmosphereData(itemBean.getId(), userAtmosphere, mFromSelfie);
            }
        }
    }

    /**
     * Before AdConfigUtil's deadline, returns strIds untouched. After it, removes from dataSource
     * the first suit matching each default id, and maps a selected default id to "0", e.g. if
     * strIds equals one of the default ids the result is "0".
     */
    private String filterInvalidSuit(List<OxygenSuitBean> dataSource, String strIds) {
        if (AdConfigUtil.isBeforeDeadline()) {
            return strIds;
        }

        String retIds = strIds;
        final String[] defaultIds = MakeupConfig.getDefaultIds();
        for (String id : defaultIds) {
            if (strIds.equals(id)) {
                retIds = "0";
            }
            // Mutates the caller's list in place; only the first suit carrying each default id is
            // removed.
            final Iterator<OxygenSuitBean> iterator = dataSource.iterator();
            while (iterator.hasNext()) {
                OxygenSuitBean next = iterator.next();
                if (id.equals(next.getId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        return retIds;
    }

    /**
     * This and the delegating methods after it forward to the currently selected suit, and do
     * nothing (or return false) when none is selected.
     */
    public void onUserChangeDefocus(OxygenSuitItemBean oxygenSuitItemBean) {
        final OxygenSuitBean selectBean = getSelectBean();
        if (selectBean == null) {
            return;
        }
        selectBean.onUserChangeDefocus(oxygenSuitItemBean);
    }

    public void onUserChangeSubItem(AbsSubNodeBean oxygenSuitItemBean) {
        final OxygenSuitBean selectBean = getSelectBean();
        if (selectBean == null) {
            return;
        }
        selectBean.onUserChangeSubItem(oxygenSuitItemBean);
    }

    public void onUserChangeSubItemAlpha(String typeKey, String subItemKey, int alpha) {
        final OxygenSuitBean selectBean = getSelectBean();
        if (selectBean == null) {
            return;
        }
        selectBean.onUserChangeSubItemAlpha(typeKey, subItemKey, alpha);
    }

    public void setIsAnythingChange(String selectId, boolean value) {
        final OxygenSuitBean selectBean = getSelectBean();
        if (selectBean == null) {
            return;
        }
        selectBean.setIsAnythingChange(selectId, value);
    }

    public boolean isAnythingChange(String selectId) {
        final OxygenSuitBean selectBean = getSelectBean();
        if (selectBean == null) {
            return false;
        }
        return selectBean.isAnythingChange(selectId);
    }

    public void clearAlbumEditDefocusBean() {
        final OxygenSuitBean selectBean = getSelectBean();
        if (selectBean == null) {
            return;
        }
        selectBean.clearAlbumEditDefocusBean();
    }

    /**
     * Restores saved alphas only on the selfie screen. Integer.MIN_VALUE from the helper means
     * nothing was saved, so the bean keeps its default.
     */
    private void initAlpha(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean == null) {
            return;
        }
        if (mFromSelfie) {
            int alpha = OxygenSuitSpHelper.getSuitAlpha(oxygenSuitBean, mFromSelfie);
            if (alpha != Integer.MIN_VALUE) {
                oxygenSuitBean.setAlpha(alpha);
            }
            alpha = OxygenSuitSpHelper.getMakeupAlpha(oxygenSuitBean, mFromSelfie);
            if (alpha != Integer.MIN_VALUE) {
                oxygenSuitBean.setMakeUpAlpha(alpha);
            }
        }
    }

    @Override
    public void destroy() {
        // Both saves read the current data source, so they run before the parent's teardown.
        storeAlpha();
        storeMakeupAndAtmosphere();
        super.destroy();
    }

    public void setRecordBean(OxygenSuitBean bean) {
        mRecordBean = bean;
    }

    public OxygenSuitBean getRecordBean() {
        return mRecordBean;
    }

    @Override
    @MainThread
    public void executeLoadNetDataSource(final LoadListener listener) {
        if (!mFromSelfie) {
            return;
        }
        if (mNetSuitController != null) {
            return;
        }
        mNetSuitController = new SuitLoader();
        mNetSuitController.loadSuits(new SuitLoader.SuitCallback() {
            @Override
            public void onLoaded(List<OxygenSuitBean> datas) {
                for (OxygenSuitBean oxygenSuitBean : datas) {
                    final OxygenSuitBean localOxygenSuitBean = DBHelper.getOxygenSuitById(oxygenSuitBean.getId());
                    if (localOxygenSuitBean != null) {
                        // The locally known download state survives the refresh unless the md5
                        // differs; then the state is reset to 0 and the suit's unzip directory is
                        // deleted.
                        oxygenSuitBean.forceDownloadState(localOxygenSuitBean.getDownloadState());
                        if (!TextUtils.equals(localOxygenSuitBean.getMd5(), oxygenSuitBean.getMd5())) {
                            // md5 changed
                            oxygenSuitBean.setDownloadState(0);
                            FileUtils.deleteDirectory(new File(oxygenSuitBean.getUnzipPath()), false);
                        }
                    }
                }
                // The fetched list, with its merged download states, replaces all stored suits;
                // loadDataSource then rebuilds the list from the database.
                DBHelper.deleteAllSuit();
                DBHelper.insertOrUpdateOxygenSuitList(datas);
                setDataSource(loadDataSource());
                // Queues downloads of all suits on Wi-Fi with no progress listener.
                MaterialDownLoadCenter.getInstance().downloadAllSuitsOnWifi((BatchDownloadListener) null);
                // The model's listener is checked again inside the posted runnable because it may
                // be cleared before the main thread runs it.
                if (getListener() != null) {
                    // 切换到主线程中
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getListener() != null) {
                                getListener().onLoaded();
                            }
                        }
                    });
                }

                // The per-call listener is notified separately, also on the main thread.
                if (listener != null) {
                    // 切换到主线程中
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoaded();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected List<OxygenSuitBean> loadDataSource() {
        // The full list is read only to find where the movie suits sit; the list shown is reread
        // without them below.
        List<OxygenSuitBean> datas = DBHelper.getAllOxygenSuitBean();
        List<OxygenSuitBean> oxygenSuitBeans = DBHelper.getAllMovieSuitBeans();
        // 电影套装的插入位置
        int count = -1;
        if (datas != null) {
            for (OxygenSuitBean oxygenSuitBean : datas) {
                count++;
                if (oxygenSuitBean.isMovieSuit()) {
                    break;
                }
            }
        }
        if (count < 0) {
            count = 0;
        }
        // The display list excludes movie suits, so count now marks their insertion point; e.g.
        // from [A, M1, B] the list [A, B] receives them at index 1.
        datas = DBHelper.getOxygenSuitBeansExceptMovieSuit();
        //有可能数据库为空的情况，那么从assets json里面读取
        if (datas == null) {
            datas = new ArrayList<>();
            count = 0;
        }
        // Banned suits go to the end, which raises datas.size() before the count == datas.size()
        // tests below.
        datas.addAll(DBHelper.getAllBanedOxygenSuitBean());
        // On the selfie screen with the kit flag on, all movie suits fold into one "movie_kit"
        // entry; otherwise they are inserted inline.
        if (mFromSelfie && OxygenSuitSpHelper.isShowMovieSuitInKit()) {
            if (oxygenSuitBeans != null && oxygenSuitBeans.size() > 0) {
                OxygenSuitBean movieKit = new OxygenSuitBean(); //电影工具箱
                movieKit.setId("movie_kit");
                movieKit.setColor("#99D7E6");
                // Movie suits inside the kit are parsed here because the list-wide loadSuitSubItem
                // skips the "movie_kit" entry.
                loadSuitSubItem(oxygenSuitBeans);
                movieKit.setMovieSuitList(oxygenSuitBeans);
                OxygenSuitBean separator = new OxygenSuitBean();
                separator.setId("separator");
                List<OxygenSuitBean> movieOxygen = new ArrayList<>();
                // Separators frame the block: at the front it is [kit, separator], at the end
                // [separator, kit], and in the middle [separator, kit, separator].
                if (count != 0) {
                    if (count == datas.size()) {
                        movieOxygen.add(separator);
                        movieOxygen.add(movieKit);
                    } else {
                        movieOxygen.add(separator);
                        movieOxygen.add(movieKit);
                        movieOxygen.add(separator);
                    }
                } else {
                    movieOxygen.add(movieKit);
                    movieOxygen.add(separator);
                }

                if (count == datas.size()) {
                    datas.addAll(movieOxygen);
                } else {
                    datas.addAll(count, movieOxygen);
                }
            }
        } else if (oxygenSuitBeans != null && oxygenSuitBeans.size() > 0) {
            // Same separator placement, but around the movie suits themselves; e.g. count 1 in [A,
            // B] gives [A, separator, M1, separator, B].
            final OxygenSuitBean separator = new OxygenSuitBean();
            separator.setId("separator");
            if (count != 0) {
                if (count == datas.size()) {
                    oxygenSuitBeans.add(0, separator);
                } else {
                    oxygenSuitBeans.add(0, separator);
                    oxygenSuitBeans.add(separator);
                }
            } else {
                oxygenSuitBeans.add(separator);
            }
            datas.addAll(count, oxygenSuitBeans);
        }
        //如果db为空，那么开始从asset 里面读相关配置给他们
        if (datas.size() != 0) {
            for (OxygenSuitBean oxygenSuitBean : datas) {
                if ("separator".equals(oxygenSuitBean.getId())) {
                    continue;
                }

                // The kit gets a single English name from resources. Its movie suits, and every
                // other suit, call getLang_data() with the returned value discarded.
                if ("movie_kit".equals(oxygenSuitBean.getId())) {
                    final ArrayList<ItemLangBean> itemLangBeans = new ArrayList<>();
                    final ItemLangBean baseLangBean = new ItemLangBean();
                    baseLangBean.setLang_key("en");
                    baseLangBean.setName(ResourceUtils.getString(R.string.selfie_movie_kit_name));
                    itemLangBeans.add(baseLangBean);
                    oxygenSuitBean.setLangData(itemLangBeans);
                    if (oxygenSuitBean.getMovieSuitList() != null) {
                        for (OxygenSuitBean movieSuit : oxygenSuitBean.getMovieSuitList()) {
                            movieSuit.getLang_data();
                        }
                    }
                } else {
                    oxygenSuitBean.getLang_data();
                }

                // getItemAssetsThumb() is likewise called, with its result discarded, for suits
                // without an icon URL.
                if (oxygenSuitBean.getIconUrl() == null) {
                    oxygenSuitBean.getItemAssetsThumb();
                }
            }
            // 在首位插入原图项
            final OxygenSuitBean suitBean = new OxygenSuitBean();
            suitBean.setId("0");
            suitBean.setIsInternal(true);
            suitBean.setColor("#D3B381");
            final List<ItemLangBean> originalMaterialItemLangBeans = ItemLangBean.getOriginalMaterialItemLangBeans();
            for (ItemLangBean origin : originalMaterialItemLangBeans) {
                if (origin.getLangKey().equals("jp")) {
                    origin.setName("無");
                }
            }
            suitBean.setLangData(originalMaterialItemLangBeans);
            datas.add(0, suitBean);
        } else {
            // An empty asset makes the method return null. A parse failure is only logged and
            // leaves datas as the empty list.
            String json = AssetUtils.readAssetAsString(OXYGEN_SUIT_JSON_PATH);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                Gson gson = GsonProvider.getInstance().getGson();
                datas = gson.fromJson(json, new TypeToken<List<OxygenSuitBean>>() {
                }.getType());
            } catch (Exception e) {
                Debug.logException(e);
            }
            if (datas != null) {
                for (OxygenSuitBean oxygenSuitBean : datas) {
                    if (oxygenSuitBean.getIconUrl() == null) {
                        oxygenSuitBean.getItemAssetsThumb();
                    }
                }
            }
        }
        // Restored on every load, so the seek-bar mode matches what storeAlpha last saved for this
        // screen.
        isOverAllType = OxygenSuitSpHelper.getSeekBarType(mFromSelfie);
        // Parses configs for every listed suit, and reselects the suit whose id OxygenSuitSpHelper
        // saved.
        loadSuitSubItem(datas);
        return datas;
    }

    /**
     * Skips the "separator" and "movie_kit" placeholder entries and returns the same list it was
     * given.
     */
    private List<OxygenSuitBean> loadSuitSubItem(List<OxygenSuitBean> datas) {
        if (datas == null || datas.isEmpty()) {
            return datas;
        }
        for (OxygenSuitBean oxygenSuitBean : datas) {
            if ("separator".equals(oxygenSuitBean.getId()) || "movie_kit"
                    .equals(oxygenSuitBean.getId())) {
                continue;
            }
            loadSuitSubItem(oxygenSuitBean);
        }
        return datas;
    }

    public void loadSuitSubItem(OxygenSuitBean oxygenSuitBean) {
        // The saved suit id is read without mFromSelfie, so both screens select by the same saved
        // id.
        final String oxygenSuitId = OxygenSuitSpHelper.getOxygenSuitId();
        if (oxygenSuitBean != null) {
            if (TextUtils.equals(oxygenSuitId, oxygenSuitBean.getId())) {
                setSelectBean(oxygenSuitBean);
            }
            // Despite its name, configPath holds the config JSON text. It is read from assets for
            // internal suits, or from disk only when the suit's files exist.
            String configPath = null;
            if (oxygenSuitBean.getIsInternal()) {
                configPath = AssetUtils.readAssetAsString(oxygenSuitBean.getConfigJson());
            } else {
                if (oxygenSuitBean.checkSuitFileExist()) {
                    configPath = TextFileReader.readFileToString(oxygenSuitBean.getConfigJson());
                }
            }

            // A missing config or a parse failure returns before initAlpha, so such suits keep
            // their default alphas.
            if (configPath == null) {
                return;
            }
            NativeOxygenSuitBean nativeOxygenSuitBean;
            try {
                final Gson gson = GsonProvider.getInstance().getGson();
                nativeOxygenSuitBean = gson.fromJson(configPath, NativeOxygenSuitBean.class);
            } catch (Exception e) {
                Debug.logException(e);
                return;
            }
            oxygenSuitBean.setNativeOxygenSuitBean(nativeOxygenSuitBean);
            if (nativeOxygenSuitBean != null) {
                List<OxygenSuitItemBean> atmosphereList = nativeOxygenSuitBean.getAtmosphere();
                if (atmosphereList != null) {
                    // On the selfie screen in the detector's fast mode, noisy-point atmosphere
                    // items are dropped before their default alphas are registered.
                    if (mFromSelfie && FaceDetectorHelper.DeviceAwareDetectConfig.shouldUseFastMode()) {
                        // 氛围: 移除噪点
                        final Iterator<OxygenSuitItemBean> iterator = atmosphereList.iterator();
                        while (iterator.hasNext()) {
                            if (MakeupConfig.FilterTypeNames.isNoisyPoint(iterator.next().getType())) {
                                iterator.remove();
                            }
                        }
                    }

                    // Registers each remaining item's configured alpha as the suit's default for
                    // that type and id.
                    for (OxygenSuitItemBean oxygenSuitItemBean : atmosphereList) {
                        oxygenSuitBean.onCreateDefaultSubItemAlpha(oxygenSuitItemBean.getType(), oxygenSuitItemBean
                                .getId(), oxygenSuitItemBean.getAlpha());
                    }
                }

                List<OxygenSuitItemBean> makeupList = nativeOxygenSuitBean.getMakeup();
                if (makeupList != null) {
                    // In fast mode on the selfie screen, eye-part makeup items are dropped the
                    // same way.
                    if (mFromSelfie && FaceDetectorHelper.DeviceAwareDetectConfig.shouldUseFastMode()) {
                        // 美妆: 移除眼妆
                        final Iterator<OxygenSuitItemBean> iterator = makeupList.iterator();
                        while (iterator.hasNext()) {
                            if (MakeupConfig.FacePartNames.isEyePart(iterator.next().getType())) {
                                iterator.remove();
                            }
                        }
                    }

                    for (OxygenSuitItemBean oxygenSuitItemBean : makeupList) {
                        oxygenSuitBean.onCreateDefaultSubItemAlpha(oxygenSuitItemBean.getType(), oxygenSuitItemBean
                                .getId(), oxygenSuitItemBean.getAlpha());
                    }
                }
                // 仅拍照界面的原图需要支持妆容保存
                if (mFromSelfie && "0".equals(oxygenSuitBean.getId())) {
                    // Saved makeup is replayed as user alpha changes and then set as the user's
                    // makeup list, so the previous session's look returns.
                    final List<OxygenSuitItemBean> oxygenSuitItemBeans =
                            OxygenSuitSpHelper.getMakeupData(oxygenSuitBean.getId(), mFromSelfie);
                    if (oxygenSuitItemBeans != null) {
                        for (OxygenSuitItemBean myMakeup : oxygenSuitItemBeans) {
                            oxygenSuitBean.onUserChangeSubItemAlpha(myMakeup.getType(),
                                    myMakeup.getId(),
                                    myMakeup.getAlpha());
                        }

                        oxygenSuitBean.initUserMakeup(oxygenSuitItemBeans);
                    }

                    // Saved atmosphere is restored the same way.
                    final List<OxygenSuitItemBean> oxygenSuitItemAtmospheres =
                            OxygenSuitSpHelper.getAtmosphereData(oxygenSuitBean.getId(), mFromSelfie);
                    if (oxygenSuitItemAtmospheres != null) {
                        for (OxygenSuitItemBean myMakeup : oxygenSuitItemAtmospheres) {
                            oxygenSuitBean.onUserChangeSubItemAlpha(myMakeup.getType(),
                                    myMakeup.getId(),
                                    myMakeup.getAlpha());
                        }
                        oxygenSuitBean.initUserAtmosphere(oxygenSuitItemAtmospheres);
                    }
                }
            }
        }

        // Also reached for a null bean, which initAlpha ignores.
        initAlpha(oxygenSuitBean);
    }

    public void setIsOverAllType(boolean isOverAllType) {
        this.isOverAllType = isOverAllType;
    }

    public boolean getIsOverAllType() {
        return this.isOverAllType;
    }

    /**
     * Replaces the "movie_kit" entry in place with its movie suits and saves the kit flag as off,
     * so later selfie loads list them inline; the separators around it stay.
     */
    public void expandMovieSuit() {
        if (getDataSource() != null) {
            int i = -1;
            boolean found = false;
            for (OxygenSuitBean oxygenSuitBean : getDataSource()) {
                i++;
                if ("movie_kit".equals(oxygenSuitBean.getId())) {
                    found = true;
                    break;
                }
            }
            if (found && i >= 0 && i <= getDataSource().size() - 1) {
                OxygenSuitSpHelper.saveShowMovieSuitInKit(false);
                final OxygenSuitBean remove = getDataSource().remove(i);
                final List<OxygenSuitBean> movieSuitList = remove.getMovieSuitList();
                getDataSource().addAll(i, movieSuitList);
            }
        }
    }

    /**
     * Changes the screen type used by later loads and saves; data already loaded is not reloaded
     * here.
     */
    public void setFromSelfie(boolean fromSelfie) {
        mFromSelfie = fromSelfie;
    }
}
