/*
 * Describes one blur entry that DBHelper stores through BlurBeanDao and that downloads as a zipped
 * model through the DownloadTask interface. The download key and the URL both come from modelUrl.
 * The zip, the unzip folder and the configuration.plist paths are all built from ID under the
 * app's external files directory, so ID must be set before any path is asked for. Entry "0" is the
 * original entry: DBHelper's blur list queries leave it out, and getOriginalBeanLangData supplies
 * its names. getBlurShowName picks a localized name from lang_data, and toOxygenSuitItemBean
 * passes type, ID and alpha on to the selfie suit layer.
 */
package com.renvozo.oxygen.bean;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.framework.common.bean.BaseBean;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BlurBean extends BaseBean implements DownloadTask {

    /**
     * Formatted with ID twice, so ID "7" gives selfie/blur/7/7.zip. The zip therefore sits inside
     * the folder that MODEL_UNZIP_PATH names for the same ID, next to the configuration.plist from
     * MODEL_PLIST_PATH.
     */
    private static final String MODEL_ZIP_PATH = "selfie/blur/%s/%s.zip";
    private static final String MODEL_UNZIP_PATH = "selfie/blur/%s";
    private static final String MODEL_PLIST_PATH = "selfie/blur/%s/configuration.plist";

    /**
     * isOriginal compares against this ID, and DBHelper's blur list queries exclude rows that
     * carry it.
     */
    public static final String ORIGINAL_ID = "0";

    private String ID;
    private String name;
    /**
     * 程序内置素材
     */
    private boolean isInternal = true;
    /**
     * 程序进入后是否自动下载
     */
    private boolean isAutoDownload = false;
    /**
     * 是否可用
     */
    private boolean isAvailable = true;
    /**
     * Kept as a plain int that new beans start at 0; DBHelper.getInAvailableBlurBean selects
     * banned rows whose value is 1.
     */
    private int downloadState = 0;
    /**
     * 列表项素材封面
     */
    private String iconUrl;
    /**
     * 下载模型压缩包地址
     */
    private String modelUrl;
    private String md5 = null;
    /**
     * Sort key for DBHelper's ordered blur queries; DBHelper.insertOrUpdateBlurList overwrites it
     * with the bean's position in the saved list.
     */
    private int index;
    /**
     * The full constructor does not set Type or Alpha; they reach OxygenSuitItemBean only through
     * toOxygenSuitItemBean.
     */
    private String Type;
    private int Alpha;
    private boolean visible;
    private boolean ban;
    /**
     * Localized names read by getBlurShowName; while this is null, that method returns name
     * instead.
     */
    private List<LangDataBean> lang_data;

    public BlurBean() {
    }

    /**
     * Sets every field except Type, Alpha and lang_data, which keep their defaults (null, 0 and
     * null) until their setters run.
     */
    public BlurBean(String id, String name, String iconUrl, String modelUrl, boolean isInternal, boolean isAutoDownload,
                    boolean isAvailable, int downloadState, int index, String md5, boolean visible, boolean ban) {
        this.ID = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.modelUrl = modelUrl;
        this.isInternal = isInternal;
        this.isAutoDownload = isAutoDownload;
        this.isAvailable = isAvailable;
        this.downloadState = downloadState;
        this.index = index;
        this.md5 = md5;
        this.visible = visible;
        this.ban = ban;
    }

    /**
     * Static form of getConfigPlistPath for callers that hold only an ID; returns null when
     * getExternalFilesDir gives no directory.
     */
    public static String getConfigPlistPath(String id) {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (null == externalFilesDir) {
            return null;
        }
        String configPlist = String.format(MODEL_PLIST_PATH, id);
        return new File(externalFilesDir, configPlist).getAbsolutePath();
    }

    /**
     * Builds a fresh list of five names for the original entry, keyed en, zh, tw, jp and kor. The
     * en entry comes first, so getBlurShowName falls back to the English name when the current
     * language has no match.
     */
    public static List<LangDataBean> getOriginalBeanLangData() {
        List<LangDataBean> langData = new ArrayList<>();
        LangDataBean langDataBean = new LangDataBean();
        langDataBean.setName("Original");
        langDataBean.setLangKey("en");
        langData.add(langDataBean);
        langDataBean = new LangDataBean();
        langDataBean.setName("无");
        langDataBean.setLangKey("zh");
        langData.add(langDataBean);
        langDataBean = new LangDataBean();
        langDataBean.setName("無");
        langDataBean.setLangKey("tw");
        langData.add(langDataBean);
        langDataBean = new LangDataBean();
        langDataBean.setName("無し");
        langDataBean.setLangKey("jp");
        langData.add(langDataBean);
        langDataBean = new LangDataBean();
        langDataBean.setName("없음");
        langDataBean.setLangKey("kor");
        langData.add(langDataBean);

        return langData;
    }

    @Override
    public int getCommonDownloadState() {
        return downloadState;
    }

    public boolean isDownloaded() {
        return false;
    }

    @Override
    public void setDownloadState(int state) {
        downloadState = state;
    }

    public int getDownloadState() {
        return downloadState;
    }

    @Override
    public String getUniqueKey() {
        return modelUrl;
    }

    @Override
    public String getDownloadUrl() {
        return modelUrl;
    }

    public void setDownloadUrl(String s) {

    }

    @Override
    public void setDownloadProgress(int p) {

    }

    @Override
    public int getDownloadProgress() {
        return 0;
    }

    @Override
    public String getAbsoluteSavePath() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (null == externalFilesDir) {
            return null;
        }
        // Both placeholders take ID; a null ID is formatted as the text null, which gives
        // selfie/blur/null/null.zip.
        String downloadFilePath = String.format(MODEL_ZIP_PATH, ID, ID);
        return new File(externalFilesDir, downloadFilePath).getAbsolutePath();
    }

    private String mAssetsThumb;

    /**
     * Looks up the bg_cover_thumb asset under selfie/atmosphere/Defocus/<ID> once and caches the
     * result in mAssetsThumb. A null result is not cached, so a missing asset is searched for
     * again on every call.
     */
    public String getItemAssetsThumb() {
        if (null == this.mAssetsThumb) {
            String name = "bg_cover_thumb";
            String sourceDir = String.format("selfie/atmosphere/Defocus/%s", this.ID);
            this.mAssetsThumb = AssetUtils.findAssetFile(sourceDir, name);
        }
        return this.mAssetsThumb;
    }

    public boolean isOriginal() {
        return ORIGINAL_ID.equals(ID);
    }

    /**
     * Folder for the extracted model, and configuration.plist from getConfigPlistPath lies
     * directly inside it. Returns null when there is no external files directory.
     */
    public String getUnzipPath() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (null == externalFilesDir) {
            return null;
        }
        String unzipFilePath = String.format(MODEL_UNZIP_PATH, ID);
        return new File(externalFilesDir, unzipFilePath).getAbsolutePath();
    }

    /**
     * Gives the same path as the static getConfigPlistPath(ID) for this bean's ID.
     */
    public String getConfigPlistPath() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (null == externalFilesDir) {
            return null;
        }
        String configPlist = String.format(MODEL_PLIST_PATH, ID);
        return new File(externalFilesDir, configPlist).getAbsolutePath();
    }

    /**
     * isInternal, isAutoDownload and isAvailable each have two accessor styles (isX/setX and
     * getIsX/setIsX), and each pair reads and writes the same field.
     */
    public boolean isInternal() {
        return isInternal;
    }

    public void setInternal(boolean internal) {
        isInternal = internal;
    }

    public boolean getIsInternal() {
        return this.isInternal;
    }

    public void setIsInternal(boolean isInternal) {
        this.isInternal = isInternal;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAutoDownload() {
        return isAutoDownload;
    }

    public boolean getIsAutoDownload() {
        return this.isAutoDownload;
    }

    public void setIsAutoDownload(boolean isAutoDownload) {
        this.isAutoDownload = isAutoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        isAutoDownload = autoDownload;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean getIsAvailable() {
        return this.isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public boolean getBan() {
        return this.ban;
    }

    public boolean isBan() {
        return ban;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public int getAlpha() {
        return Alpha;
    }

    public void setAlpha(int alpha) {
        this.Alpha = alpha;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        this.ID = id;
    }

    /**
     * Returns name when lang_data is null. Otherwise it scans the list in order and returns the
     * first entry whose key equals the current language code and whose name is non-empty. If
     * nothing matches, it returns the first entry's name, or null for an empty list. With
     * getOriginalBeanLangData and code jp it returns the jp entry; with code fr it returns the en
     * entry, because that entry is first.
     */
    public String getBlurShowName() {
        if (lang_data == null) {
            return this.name;
        }
        String currentLang = LanguageTagUtils.getLanguageCode();
        String englishName = null;
        for (LangDataBean langDataBean : lang_data) {
            if ("en".equals(langDataBean.getLangKey())) {
                englishName = langDataBean.getName();
            }
            if (currentLang.equals(langDataBean.getLangKey()) && !TextUtils.isEmpty(langDataBean.getName())) {
                return langDataBean.getName();
            }
        }

        if (lang_data == null || lang_data.isEmpty()) {
            return englishName;
        } else {
            return lang_data.get(0).getName();
        }
    }

    /**
     * Copies only type, ID and alpha; names, URLs and download state are not carried over.
     */
    public OxygenSuitItemBean toOxygenSuitItemBean() {
        OxygenSuitItemBean oxygenSuitItemBean = new OxygenSuitItemBean();
        oxygenSuitItemBean.setType(getType());
        oxygenSuitItemBean.setId(getID());
        oxygenSuitItemBean.setAlpha(getAlpha());

        return oxygenSuitItemBean;
    }

    public List<LangDataBean> getLangData() {
        return lang_data;
    }

    public void setLangData(List<LangDataBean> lang_data) {
        this.lang_data = lang_data;
    }


    /**
     * One localized display name. getBlurShowName matches lang_key against
     * LanguageTagUtils.getLanguageCode().
     */
    public static class LangDataBean {
        private String name;
        private String lang_key;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLangKey() {
            return lang_key;
        }

        public void setLangKey(String langKey) {
            this.lang_key = langKey;
        }
    }
}
