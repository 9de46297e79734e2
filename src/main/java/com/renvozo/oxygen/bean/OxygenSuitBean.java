/*
 * Models one oxygen suit: a Gson-parsed item (the id comes from the "ID" key) that greenDAO also
 * persists as an entity. It tracks download state and progress, and builds config and resource
 * paths under assets when the suit is internal or under external storage otherwise. It resolves a
 * localized display name from lang_data and keeps per-type alpha overrides. Alpha, makeup,
 * atmosphere and particle calls go to an optional NativeOxygenSuitBean, so setNativeOxygenSuitBean
 * must run first; until then those calls return 0, null or false, or do nothing. delete, refresh,
 * update and an unloaded getLang_data need a prior __setDaoSession, or they throw DaoException.
 */
package com.renvozo.oxygen.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.bean.dao.DaoSession;
import com.renvozo.oxygen.bean.dao.OxygenSuitBeanDao;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.framework.selfie.data.IOxygenItem;
import com.renvozo.oxygen.framework.selfie.data.NativeOxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class OxygenSuitBean implements DownloadTask, IOxygenItem {

    /**
     * Compared by isOriginal; getAlpha and getMakeUpAlpha return 100 for this id even when no
     * native bean is set.
     */
    public static final String ORIGINAL_ID = "0";
    /**
     * Compared by isRealOriginal only; it is a different id from ORIGINAL_ID, so isOriginal is
     * false for it.
     */
    public static final String REAL_ORIGINAL_ID = "pure";

    public static final String MOVIE_KIT_ID = "movie_kit";

    public static final String DEFAULT_SUIT_ID = "001";

    public static final String ORIGINAL_COLOR = "#D3B381";
    public static final String CLASSIC_COLOR = "#99D7E6";

    public static final String ITEM_TYPE_SEPARATOR_ID = "separator";

    public static final int DOWNLOAD_TYPE_CLICK = 1;
    public static final int DOWNLOAD_TYPE_AUTO = 2;

    /**
     * Formatted with the suit id by getAbsoluteSavePath for every suit, whatever mIsMovieSuit
     * says; for example, id "001" gives selfie/oxygen_suit/001/suit.zip under the app's external
     * files directory.
     */
    private static final String MOVIE_DOWNLOAD_PATH = "selfie/oxygen_suit/%s/suit.zip";
    /**
     * Shared by getUnzipPath, which resolves it under external files, and getItemAssetsThumb,
     * which resolves it inside assets, so both look in the same relative folder per id.
     */
    private static final String SUIT_UNZIP_PATH = "selfie/oxygen_suit/%s";

    /**
     * id
     */
    @SerializedName("ID")
    private String id;

    /**
     * Hex color string such as ORIGINAL_COLOR; getUIColor parses it on each call and returns 0
     * when it is empty or cannot be parsed.
     */
    private String color;

    /**
     * Defaults to true, so a bean built without this flag resolves every path inside assets and
     * counts as downloaded in isDownloaded.
     */
    private boolean isInternal = true;

    private boolean isAvailable = true;

    private int downloadType = DOWNLOAD_TYPE_CLICK;

    private String iconUrl;

    private String connerIconUrl;

    private String configUrl;

    /**
     * Value 1 means downloaded throughout this class; setDownloadState only accepts 1 after the
     * decoration check passes, while forceDownloadState and setDownloaded write it directly.
     */
    private int downloadState;

    private int index;

    private boolean visible = true;

    private boolean ban = false;

    private boolean mIsMovieSuit;

    private List<OxygenSuitBean> mMovieSuitList;

    private String md5 = null;

    /**
     * 该套装可供选择的对焦信息
     */
    private OxygenSuitItemBean mAlbumDefocusBean = null;

    private String mAssetsThumb;

    /**
     * 用于记录进度
     */
    private int mDownloadProgress;

    /**
     * 国际化
     */
    private List<ItemLangBean> lang_data;

    /**
     * Type to (sub-item id to alpha) defaults filled by onCreateDefaultSubItemAlpha; created
     * lazily and read as the fallback layer when no user value exists.
     */
    private Map<String, Map<String, Integer>> mDefaultTypeAlphaMap;
    /**
     * Same two-level shape as the default map, but holding user overrides; the reset methods
     * remove whole type keys from it so lookups fall back to defaults.
     */
    private Map<String, Map<String, Integer>> mTypeAlphaMap;
    /**
     * Per-type change flags; it is only read and written through isAnythingChange and
     * setIsAnythingChange, and a missing type reads as false.
     */
    private Map<String, Boolean> mIsAnythingChangeMap;

    /**
     * Most alpha, makeup and atmosphere state lives here; every delegating method checks it for
     * null first and returns a neutral value if it is absent.
     */
    private NativeOxygenSuitBean mNativeOxygenSuitBean;

    /**
     * Transient, so neither Java serialization nor Gson copies the session; it is only set by
     * __setDaoSession and drives the lazy load in getLang_data.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OxygenSuitBeanDao myDao;

    public OxygenSuitBean() {
    }

    /**
     * Sets every persisted column in one go; lang_data, the native bean and the alpha maps are
     * left empty and must be filled afterwards.
     */
    public OxygenSuitBean(String id, String color, boolean isInternal, boolean isAvailable, int downloadType, String iconUrl,
            String connerIconUrl, String configUrl, int downloadState, int index, boolean visible, boolean ban, String md5,
            boolean isMovieSuit){
        this.id = id;
        this.color = color;
        this.isInternal = isInternal;
        this.isAvailable = isAvailable;
        this.downloadType = downloadType;
        this.iconUrl = iconUrl;
        this.connerIconUrl = connerIconUrl;
        this.configUrl = configUrl;
        this.downloadState = downloadState;
        this.index = index;
        this.visible = visible;
        this.ban = ban;
        this.md5 = md5;
        mIsMovieSuit = isMovieSuit;
    }

    /**
     * 饰品是否下载
     * @return
     */
    private int getSubItemDownloadState() {
        // Without native data there is no defocus reference to check, so the suit counts as not
        // ready.
        if (mNativeOxygenSuitBean == null) return 0;

        String defocusId;
        OxygenSuitItemBean defocusBean;

        // The defocus blur is the only sub-item checked; a suit without one passes as ready.
        defocusBean = mNativeOxygenSuitBean.getDefocus();
        if(defocusBean != null){
            BlurBean blurBean;
            defocusId = defocusBean.getId();
            blurBean = DBHelper.getBlurById(defocusId);
            // The blur must exist in the database and, unless bundled, must itself carry download
            // state 1; otherwise the suit is reported as not ready (0).
            if (blurBean == null || (!blurBean.isInternal() && blurBean.getCommonDownloadState() != 1)){
                return 0;
            }
        }
        return 1;
    }

    @Override
    public void resetAlpha() {

    }

    @Override
    public boolean isInside() {
        return getIsInternal();
    }

    @Override
    public int getUIColor() {
        // Empty or null color returns 0, the same value returned when parsing fails.
        if (TextUtils.isEmpty(color)){
            return 0;
        }
        int cc = 0;
        try {
            // parseColor throws IllegalArgumentException on unknown strings, which the catch logs;
            // "#D3B381" yields the opaque int 0xFFD3B381.
            cc = Color.parseColor(color);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return cc;
    }

    public void setItemName(String name) {
        // Replaces any existing translations with a single English entry, so getItemName then
        // returns this name for every language code that has no entry.
        lang_data = new ArrayList<>();
        ItemLangBean bean = new ItemLangBean();
        bean.setLangKey("en");
        bean.setName(name);
        bean.setMaterialId(id);
        lang_data.add(bean);
    }

    @Override
    public String getItemSDCardThumb() {
        return getIconUrl();
    }

    @Override
    public String getUniqueKey() {
        return getConfigUrl();
    }

    @Override
    public float getNoneEffectNativeProgress() {
        return 0.0f;
    }

    @Override
    public void setDownloadProgress(int progress) {
        this.mDownloadProgress = progress;
    }

    @Override
    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    @Override
    public void setDownloadState(int downloadState) {
        //如果要把状态设置成 DOWNLOADED, 则校验饰品文件
        //不过若要设置成DOWNLOADED, 则饰品要么都是内置，要么已经下载好了
        if (downloadState == 1 && getSubItemDownloadState() != 1) {
            // Leaves the previous state untouched instead of storing 1 while the defocus blur is
            // not ready; use forceDownloadState to bypass this check.
            return;
        }
        this.downloadState = downloadState;
    }

    /**
     * Writes the state without the decoration check that setDownloadState applies for state 1.
     */
    public void forceDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadUrl(String url) {

    }

    /**
     * 饰品都已就绪时设为已下载状态
     * @return
     */
    public boolean setDownloaded() {
        // Returns whether the state was changed, so callers can tell a refused update from a
        // successful one.
        if (getSubItemDownloadState() == 1) {
            downloadState = 1;
            return true;
        }
        return false;
    }

    @Override
    public int getCommonDownloadState() {
        return downloadState;
    }

    @Override
    public String getDownloadUrl() {
        return configUrl;
    }

    @Override
    public int getAlpha() {
        // The original entry reports full strength without consulting the native bean.
        if (isOriginal()) return 100;
        if (mNativeOxygenSuitBean == null) return 0;
        return mNativeOxygenSuitBean.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        if (mNativeOxygenSuitBean == null) return;
        mNativeOxygenSuitBean.setAlpha(alpha);
    }

    @Override
    public String getAbsoluteSavePath() {
        // getExternalFilesDir returns null when shared storage is unavailable, and that null is
        // passed on to the caller.
        File downloadDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (downloadDir == null)
            return null;

        String path = String.format(MOVIE_DOWNLOAD_PATH, getId());
        return new File(downloadDir, path).getAbsolutePath();
    }

    @Override
    public String getItemAssetsThumb() {
        // The lookup result is cached only when non-null, so a missing asset thumb is searched
        // again on each call.
        if (mAssetsThumb == null) {
            mAssetsThumb = AssetUtils.findAssetFile(String.format(OxygenSuitBean.SUIT_UNZIP_PATH, id), "bg_cover_thumb");
        }
        return mAssetsThumb;
    }

    /**
     * 根据语言码获取多语言
     */
    @Override
    public String getItemName() {
        // Reads the field directly and does not trigger the DAO lazy load that getLang_data
        // performs.
        if (lang_data == null) {
            return null;
        }
        String languageCode = LanguageTagUtils.getLanguageCode();
        String enName = null;
        // One pass collects the English fallback while looking for the current language; for
        // [en:"Soft", fr:"Doux"], code "fr" returns "Doux" and code "de" returns "Soft".
        for (ItemLangBean bean : lang_data) {
            if ("en".equals(bean.getLangKey())) {
                enName = bean.getName();
            }
            // A matching entry with an empty name is skipped, so the English name is used instead.
            if (languageCode.equals(bean.getLangKey())) {
                if (!TextUtils.isEmpty(bean.getName())) {
                    return bean.getName();
                }
            }
        }
        // If several English entries exist this is the last one seen, and it may itself be null.
        return enName;
    }

    /**
     * 获取 plist路径, 如果状态是internal,则plist path在assets目录下，否则在sdcard目录下
     *
     * @return
     */
    public String getConfigJson() {
        String plistPath;
        // Internal paths are relative to the assets root, while external paths start from
        // StoragePaths.getSelfiePath("oxygen_suit"); checkSuitFileExist reads them accordingly.
        if (getIsInternal()) {//assets 目录
            plistPath = String.format("selfie/oxygen_suit/%s/configuration.json", id);
        } else {//SDCard
            plistPath = String.format("%s/%s/configuration.json", StoragePaths.getSelfiePath("oxygen_suit"), id);
        }
        return plistPath;
    }

    public NativeOxygenSuitBean getNativeOxygenSuitBean() {
        return mNativeOxygenSuitBean;
    }

    /**
     * 初始化氛围对应的用户保存信息
     * @param atmosphere
     */
    public void initUserAtmosphere(List<OxygenSuitItemBean> atmosphere) {
        if (mNativeOxygenSuitBean == null) return;
        mNativeOxygenSuitBean.initUserAtmosphere(atmosphere);
    }

    public void initUserMakeup(List<OxygenSuitItemBean> makeup) {
        if (mNativeOxygenSuitBean == null) return;
        mNativeOxygenSuitBean.initUserMakeup(makeup);
    }

    public List<OxygenSuitItemBean> getUserAtmosphere() {
        if (mNativeOxygenSuitBean == null) return null;
        return mNativeOxygenSuitBean.getAtmosphere();
    }

    public List<OxygenSuitItemBean> getUserMakeup() {
        if (mNativeOxygenSuitBean == null) return null;
        return mNativeOxygenSuitBean.getMakeup();
    }

    /**
     * 记录用户更改饰品
     * @param item
     */
    public void onUserChangeSubItem(AbsSubNodeBean item) {
        // Only makeup and atmosphere items are forwarded, each converted first; any other
        // AbsSubNodeBean subtype is ignored.
        if (mNativeOxygenSuitBean == null) return;
        if (item instanceof MakeupSuitItemBean) {
            mNativeOxygenSuitBean.onUserChangeMakeupItem(((MakeupSuitItemBean)item).toOxygenSuitItemBean());
        }
        if (item instanceof AtmosphereSuitItemBean) {
            mNativeOxygenSuitBean.onUserChangeAtmosphereItem(((AtmosphereSuitItemBean)item).toOxygenSuitItemBean());
        }
    }

    /**
     * 存储用户编辑的虚化
     * @param bean
     */
    public void onUserChangeDefocus(OxygenSuitItemBean bean) {
        // Stored only on this bean and not passed to the native bean; clearAlbumEditDefocusBean
        // drops it again.
        this.mAlbumDefocusBean = bean;
    }

    public void clearAlbumEditDefocusBean() {
        mAlbumDefocusBean = null;
    }

    public OxygenSuitItemBean getAlbumDefocusBean() {
        return mAlbumDefocusBean;
    }

    /**
     * 设置默认值
     * @param type 即ITEM_TYPE
     * @param subNodeId ITEM Id
     * @param alpha 透明度
     */
    public void onCreateDefaultSubItemAlpha(String type, String subNodeId, int alpha) {
        // Empty keys are ignored rather than stored, which keeps the -1 "not found" result from
        // getDefaultSubItemAlpha consistent.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subNodeId)) return;
        if (mDefaultTypeAlphaMap == null) {
            mDefaultTypeAlphaMap = new HashMap<>(16);
        }
        // The inner map is created on demand and put back below so a newly created one is
        // attached; onCreateDefaultSubItemAlpha("A","x",60) makes getDefaultSubItemAlpha("A","x")
        // return 60 and ("A","y") return -1.
        Map<String, Integer> mIdAlphaMap = mDefaultTypeAlphaMap.get(type);
        if (mIdAlphaMap == null) {
            mIdAlphaMap = new HashMap<>(2);
        }
        mIdAlphaMap.put(subNodeId, alpha);
        mDefaultTypeAlphaMap.put(type, mIdAlphaMap);
    }

    /**
     * 获取默认值
     * @param type 即ITEM_TYPE
     * @param subNodeId ITEM Id
     * @return 透明度
     */
    public int getDefaultSubItemAlpha(String type, String subNodeId) {
        // -1 is the "no default" sentinel for empty keys, an empty map, a missing type or a
        // missing id.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subNodeId) || mDefaultTypeAlphaMap == null || mDefaultTypeAlphaMap.isEmpty()) return -1;
        Map<String, Integer> mIdAlphaMap = mDefaultTypeAlphaMap.get(type);
        if (mIdAlphaMap == null) return -1;
        Integer alpha = mIdAlphaMap.get(subNodeId);
        if (alpha == null) return -1;
        return alpha;
    }

    /**
     * 获取默认值
     * @param type 即ITEM_TYPE
     * @param bean 子节点数据
     * @return 透明度
     */
    public int getDefaultSubItemAlpha(String type, AbsSubNodeBean bean) {
        // A null bean returns -1 before its id is read.
        if (bean == null || mDefaultTypeAlphaMap == null || mDefaultTypeAlphaMap.isEmpty()) return -1;
        return getDefaultSubItemAlpha(type, bean.getId());
    }

    /**
     * 记录用户更改饰品透明度
     * @param type 即ITEM_TYPE
     * @param subNodeId ITEM Id
     * @param alpha 透明度
     */
    public void onUserChangeSubItemAlpha(String type, String subNodeId, int alpha) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subNodeId)) return;

        // The change reaches the native bean first, then is recorded here even when no native bean
        // exists.
        if (mNativeOxygenSuitBean != null) {
            mNativeOxygenSuitBean.onUserChangeSubItemAlpha(type, subNodeId, alpha);
        }
        if (mTypeAlphaMap == null) {
            mTypeAlphaMap = new HashMap<>(16);
        }
        // Same lazy two-level insert as the default map, so later writes for the same type and id
        // overwrite the earlier value.
        Map<String, Integer> mIdAlphaMap = mTypeAlphaMap.get(type);
        if (mIdAlphaMap == null) {
            mIdAlphaMap = new HashMap<>(2);
        }
        mIdAlphaMap.put(subNodeId, alpha);
        mTypeAlphaMap.put(type, mIdAlphaMap);
    }

    /**
     * 获取用户更改饰品透明度
     * @param type 即ITEM_TYPE
     * @param subNodeId ITEM Id
     * @return 透明度
     */
    public int getUserSubItemAlpha(String type, String subNodeId) {
        // Each miss falls back to the default layer; with user ("A","x")=30 and default
        // ("A","x")=60 this returns 30, and after resetMakeupAlpha or resetAtmosphereAlpha removes
        // type "A" it returns 60.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subNodeId)) return getDefaultSubItemAlpha(type, subNodeId);
        if (mTypeAlphaMap == null || mTypeAlphaMap.isEmpty()) return getDefaultSubItemAlpha(type, subNodeId);
        Map<String, Integer> mIdAlphaMap = mTypeAlphaMap.get(type);
        if (mIdAlphaMap == null) return getDefaultSubItemAlpha(type, subNodeId);
        Integer alpha = mIdAlphaMap.get(subNodeId);
        if (alpha == null) return getDefaultSubItemAlpha(type, subNodeId);
        return alpha;
    }

    /**
     * 获取用户更改饰品透明度
     * @param type 即ITEM_TYPE
     * @param bean 子节点数据
     * @return 透明度
     */
    public int getUserSubItemAlpha(String type, AbsSubNodeBean bean) {
        // A null bean is passed on unchanged; the default lookup handles it and returns -1.
        if (bean == null || mTypeAlphaMap == null || mTypeAlphaMap.isEmpty()) return getDefaultSubItemAlpha(type, bean);
        return getUserSubItemAlpha(type, bean.getId());
    }

    public boolean isAnythingChange(String type) {
        if (mIsAnythingChangeMap == null) return false;
        Boolean isAnythingChange = mIsAnythingChangeMap.get(type);
        if (isAnythingChange == null) return false;
        return isAnythingChange;
    }

    /**
     * 用于手动重置参数
     * @param type
     * @param isChange
     */
    public void setIsAnythingChange(String type, boolean isChange) {
        if (mIsAnythingChangeMap == null) {
            mIsAnythingChangeMap = new HashMap<>(16);
        }
        // Stores the flag for any type key, including null, since HashMap accepts a null key.
        mIsAnythingChangeMap.put(type, isChange);
    }

    /**
     * 重置氛围透明度
     */
    public void resetAtmosphereAlpha() {
        // With no native bean the user overrides are also left in place, because this return comes
        // before the map cleanup.
        if (mNativeOxygenSuitBean == null) return;
        //氛围饰品重置之前存储的用于恢复的透明度
        if (mTypeAlphaMap != null) {
            // Removing the type keys makes getUserSubItemAlpha fall back to the default map for
            // every atmosphere type.
            for (String type : MakeupConfig.FilterTypeNames.names) {
                mTypeAlphaMap.remove(type);
            }
        }

        // The native bean resets its own atmosphere alpha after the local overrides are cleared.
        mNativeOxygenSuitBean.resetAtmosphereAlpha();
    }

    /**
     * 重置美妆透明度
     */
    public void resetMakeupAlpha() {
        if (mNativeOxygenSuitBean == null) return;
        //美妆饰品重置之前存储的用于恢复的透明度
        if (mTypeAlphaMap != null) {
            // Same cleanup as resetAtmosphereAlpha, but over the face-part type names used for
            // makeup.
            for (String type : MakeupConfig.FacePartNames.names) {
                mTypeAlphaMap.remove(type);
            }
        }

        mNativeOxygenSuitBean.resetMakeupAlpha();
    }

    public int getSuggestAlpha() {
        if (mNativeOxygenSuitBean == null) return 0;
        return mNativeOxygenSuitBean.getSuggestAlpha();
    }

    /**
     * 获取美妆透明度
     * @return
     */
    public int getMakeUpAlpha() {
        // Mirrors getAlpha: the original id reports 100, and a missing native bean reports 0.
        if (isOriginal()) return 100;
        if (mNativeOxygenSuitBean == null) return 0;
        return mNativeOxygenSuitBean.getMakeupAlpha();
    }

    public void setMakeUpAlpha(int alpha) {
        if (mNativeOxygenSuitBean == null) return;
        mNativeOxygenSuitBean.setMakeupAlpha(alpha);
    }

    /**
     * 获取美妆推荐透明度
     * @return
     */
    public int getSuggestMakeupAlpha() {
        if (mNativeOxygenSuitBean == null) return 0;
        return mNativeOxygenSuitBean.getDefaultMakeupAlpha();
    }

    public boolean isParticles() {
        // False when no native bean is set; otherwise the native bean's dynamic flag decides.
        return mNativeOxygenSuitBean != null && mNativeOxygenSuitBean.getDynamic();
    }

    public boolean getIsInternal() {
        return isInternal;
    }

    public void setIsInternal(boolean isInternal) {
        this.isInternal = isInternal;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getConnerIconUrl() {
        return connerIconUrl;
    }

    public void setConnerIconUrl(String url) {
        this.connerIconUrl = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    @Override
    public boolean isOriginal() {
        // Compares the constant with the id, so a null id gives false here.
        return ORIGINAL_ID.equals(id);
    }

    public boolean isRealOriginal() {
        return REAL_ORIGINAL_ID.equals(id);
    }

    public boolean isSeparator() {
        return id.equals(ITEM_TYPE_SEPARATOR_ID);
    }

    public boolean getBan() {
        return ban;
    }

    public boolean isBan() {
        return ban;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 检查文件是否存在
     * @return boolean true:文件存在
     */
    public boolean isFileExist() {
        // Checks the external unzip folder, not the assets copy, regardless of isInternal.
        String unzipPath = getUnzipPath();
        return FileUtils.isFileExist(unzipPath);
    }

    /**
     * 检查是否存在
     * @return boolean true:文件存在
     */
    public boolean checkSuitFileExist() {
        String configJson = getConfigJson();
        if (getIsInternal()) {
            try {
                // Opening and closing the asset stream is the existence test; an IOException such
                // as a missing file returns false.
                BaseApplication.getApplication().getAssets().open(configJson).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        // For downloaded suits the path from getConfigJson is treated as a file path.
        File file = new File(configJson);
        return file.exists();
    }

    /**
     * 检查子节点文件都是已下载状态
     * @return boolean true:文件存在
     */
    public boolean isChildrenFileExist() {
        // Unlike getSubItemDownloadState, this checks files on disk rather than the stored
        // download state of the blur.
        if (mNativeOxygenSuitBean == null) return false;
        String defocusId;
        OxygenSuitItemBean defocusBean;
        BlurBean blurBean;
        defocusBean = mNativeOxygenSuitBean.getDefocus();
        if(defocusBean != null){
            defocusId = defocusBean.getId();
            blurBean = DBHelper.getBlurById(defocusId);
            if (blurBean == null) {
                return false;
            }
            // A bundled blur passes without a file check; a downloaded one needs its config plist
            // on disk.
            if (!blurBean.isInternal() && !FileUtils.isFileExist(blurBean.getConfigPlistPath())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取解压路径
     *
     * @return
     */
    public String getUnzipPath() {
        // Same directory as getAbsoluteSavePath without the zip file name; null when external
        // storage is unavailable.
        File downloadDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (downloadDir == null)
            return null;

        String path = String.format(SUIT_UNZIP_PATH, getId());
        return new File(downloadDir, path).getAbsolutePath();
    }

    /**
     * Resolved like the other config paths: relative to assets for internal suits, otherwise under
     * the selfie storage folder.
     */
    public String getMovieOnlineFilterPlist() {
        String plistPath;
        if (getIsInternal()) {//assets 目录
            plistPath = String.format("selfie/oxygen_suit/%s/onlineFilter", id);
        } else { //SDCard 已下载
            plistPath = String.format("%s/%s/onlineFilter", StoragePaths.getSelfiePath("oxygen_suit"), id);
        }
        return plistPath;
    }

    /**
     * 获取 ARFilterPlist路径, 如果状态是internal,则plist path在assets目录下，否则在sdcard目录下
     *
     * @return
     */
    public String getARFilterPlist() {
        String plistPath;
        if (getIsInternal()) {//assets 目录
            plistPath = String.format("selfie/oxygen_suit/%s/ar/filter/configuration.plist", id);
        } else { //SDCard 已下载
            plistPath = String.format("%s/%s/ar/filter/configuration.plist", StoragePaths.getSelfiePath("oxygen_suit"), id);
        }
        return plistPath;
    }

    /**
     * 获取 ARMakeupPlist路径, 如果状态是internal,则plist path在assets目录下，否则在sdcard目录下
     *
     * @return
     */
    public String getARMakeupPlist() {
        String plistPath;
        if (getIsInternal()) {//assets 目录
            plistPath = String.format("selfie/oxygen_suit/%s/ar/makeup/configuration.plist", id);
        } else { //SDCard 已下载
            plistPath = String.format("%s/%s/ar/makeup/configuration.plist", StoragePaths.getSelfiePath("oxygen_suit"), id);
        }
        return plistPath;
    }

    /**
     * 获取 ARPlist路径, 如果状态是internal,则plist path在assets目录下，否则在sdcard目录下
     *
     * @return
     */
    public String getARAtmospherePlist() {
        String plistPath;
        if (getIsInternal()) {//assets 目录
            plistPath = String.format("selfie/oxygen_suit/%s/ar/atmosphere/configuration.plist", id);
        } else { //SDCard 已下载
            plistPath = String.format("%s/%s/ar/atmosphere/configuration.plist", StoragePaths.getSelfiePath("oxygen_suit"), id);
        }
        return plistPath;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDownloaded() {
        // Internal suits count as downloaded whatever downloadState holds.
        return getIsInternal() || getCommonDownloadState() == 1;
    }

    public boolean isMovieSuit(){
        return mIsMovieSuit;
    }

    /**
     * Only ever sets the flag to true; use setMIsMovieSuit to clear it.
     */
    public void setMovieSuit() {
        this.mIsMovieSuit = true;
    }

    public void setMovieSuitList(List<OxygenSuitBean> list){
        mMovieSuitList = list;
    }

    public List<OxygenSuitBean> getMovieSuitList(){
        return mMovieSuitList;
    }

    /**
     * ======================国际化============================
     */

    public List<ItemLangBean> getLangData() {
        return lang_data;
    }

    public void setLangData(List<ItemLangBean> lang_data) {
        this.lang_data = lang_data;
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<ItemLangBean> getLang_data() {
        // greenDAO-style lazy to-many load: used only when lang_data is null, and it throws if no
        // session was attached.
        if (lang_data == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; the synchronized re-check keeps whichever list was
            // assigned first when two threads load at once.
            List<ItemLangBean> langBeanList = daoSession.getItemLangBeanDao()._queryOxygenSuitBean_Lang_data(id);
            synchronized (this) {
                if (lang_data == null) {
                    lang_data = langBeanList;
                }
            }
        }
        return lang_data;
    }

    /**
     * Clearing the list makes the next getLang_data query the database again, but makes
     * getItemName return null until then.
     */
    public synchronized void resetLang_data() {
        lang_data = null;
    }

    public boolean getMIsMovieSuit() {
        return this.mIsMovieSuit;
    }

    public void setMIsMovieSuit(boolean mIsMovieSuit) {
        this.mIsMovieSuit = mIsMovieSuit;
    }

    public boolean getIsAvailable() {
        return this.isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    // KEEP METHODS - put your custom methods here
    public void setNativeOxygenSuitBean(NativeOxygenSuitBean bean) {
        // Must be called before the alpha, makeup and atmosphere methods, which otherwise return
        // neutral values or do nothing.
        this.mNativeOxygenSuitBean = bean;
    }

    // KEEP METHODS END
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession newSession) {
        // A null session also clears myDao, so later delete, refresh and update calls throw.
        daoSession = newSession;
        myDao = daoSession != null ? daoSession.getOxygenSuitBeanDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, refresh and update share this guard and act only on an entity loaded from or
        // attached to a session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
