/*
 * Describes one atmosphere effect item stored through a greenDAO session. The item is downloaded
 * as a zip from configUrl and unpacked under the external files directory, in a folder named by
 * type and then id inside selfie/atmosphere. Type and id drive every derived path, the asset
 * thumbnail, whether the seek bar is enabled and the original-item check. A current strength and a
 * suggested strength each start from the stored alpha on first read and can then change
 * separately. Display names come from per-language entries, loaded lazily by id. delete, refresh,
 * update and the name loader need a session attached through __setDaoSession first.
 */
package com.renvozo.oxygen.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.bean.dao.AtmosphereSuitItemBeanDao;
import com.renvozo.oxygen.bean.dao.DaoSession;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;
import com.renvozo.oxygen.framework.selfie.data.AbsSubNodeBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class AtmosphereSuitItemBean extends AbsSubNodeBean implements DownloadTask, Serializable, Cloneable {

    /**
     * For type "Dust" and id "3" these give selfie/atmosphere/Dust/3/3.zip,
     * selfie/atmosphere/Dust/3/configuration.plist and the folder selfie/atmosphere/Dust/3, all
     * relative to the external files directory.
     */
    private static final String ATMOSPHERE_MODEL_ZIP_PATH = "selfie/atmosphere/%s/%s/%s.zip";
    private static final String ATMOSPHERE_MODEL_PLIST_PATH = "selfie/atmosphere/%s/%s/configuration.plist";
    private static final String ATMOSPHERE_MODEL_UNZIP_PATH = "selfie/atmosphere/%s/%s";

    private static final long serialVersionUID = 1L;
    @SerializedName("Type")
    private String type;
    @SerializedName("ID")
    private String id;
    /**
     * Stored default strength; mCurrentAlpha and mSuggestAlpha copy it lazily, and resetAlpha
     * restores both to it.
     */
    private int alpha;
    private String configUrl;
    private String iconUrl;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient AtmosphereSuitItemBeanDao myDao;

    /**
     * Per-language names; null means not loaded yet, which getLang_data resolves by querying the
     * session with this id.
     */
    private List<ItemLangBean> lang_data;


    public AtmosphereSuitItemBean() {
    }


    public AtmosphereSuitItemBean(String type, String id, int alpha, boolean isAutoDownload, boolean isAvailable, String configUrl, String iconUrl, int downloadState, boolean visible, boolean ban, int index, String md5, boolean isParticle) {
        this.type = type;
        this.id = id;
        this.alpha = alpha;
        this.isAutoDownload = isAutoDownload;
        this.isAvailable = isAvailable;
        this.configUrl = configUrl;
        this.iconUrl = iconUrl;
        this.downloadState = downloadState;
        this.visible = visible;
        this.ban = ban;
        this.index = index;
        this.md5 = md5;
        this.isParticle = isParticle;
    }

    /**
     * Integer.MIN_VALUE marks an unset suggested alpha and -1 an unset current alpha; the getters
     * replace either marker with alpha on first read.
     */
    private int mSuggestAlpha = Integer.MIN_VALUE;
    private int mCurrentAlpha = -1;
    private boolean isAutoDownload = false;
    private boolean isAvailable = true;
    private int downloadState = 0;
    private String mAssetsThumb;
    private boolean visible = true;
    private boolean ban = false;

    private int index;
    private String md5 = null;
    private boolean isParticle = false;

    /**
     * Takes the id before the type but formats them type first, so id "3" and type "Dust" give a
     * path ending in Dust/3/configuration.plist; returns null without external storage.
     */
    public static String getConfigPlistPath(String animation_id, String animation_type) {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        final String relativePath = String.format(ATMOSPHERE_MODEL_PLIST_PATH, animation_type, animation_id);
        return new File(externalFilesDir, relativePath).getAbsolutePath();
    }


    /**
     * Passing null detaches the entity, after which delete, refresh, update and getLang_data
     * (while names are unloaded) throw DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAtmosphereSuitItemBeanDao() : null;
    }

    /**
     * Each added name is tagged as English and linked to the current id, so the id must be set
     * first; repeated calls append entries rather than replace them.
     */
    public void addName(String name) {
        if (lang_data == null) {
            lang_data = new ArrayList<>();
        }
        ItemLangBean bean = new ItemLangBean("en", name, id);
        lang_data.add(bean);
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    @Override
    public boolean enableSeekBar() {
        // The seek bar needs both a type and an id and is always off for the "Time" type;
        // otherwise the superclass decides.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            return false;
        }
        if ("Time".equals(type)) {
            return false;
        }
        return super.enableSeekBar();
    }

    @Override
    public String getAbsoluteSavePath() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        // The zip is named after the id and sits in its own type/id folder.
        final String relativePath = String.format(ATMOSPHERE_MODEL_ZIP_PATH, type, id, id);
        return new File(externalFilesDir, relativePath).getAbsolutePath();
    }

    @Override
    public int getAlpha() {
        // With the seek bar off, the strength is fixed at 100 and mCurrentAlpha is left untouched.
        if (!enableSeekBar()) {
            return 100;
        }
        if (mCurrentAlpha == -1) {
            mCurrentAlpha = alpha;
        }
        return mCurrentAlpha;
    }

    public boolean getBan() {
        return this.ban;
    }

    @Override
    public int getCommonDownloadState() {
        return downloadState;
    }

    public String getConfigPlistPath() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        final String relativePath = String.format(ATMOSPHERE_MODEL_PLIST_PATH, type, id);
        return new File(externalFilesDir, relativePath).getAbsolutePath();
    }

    public String getConfigUrl() {
        return configUrl;
    }

    @Override
    public int getDownloadProgress() {
        return 0;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    @Override
    public String getDownloadUrl() {
        return configUrl;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean getIsAutoDownload() {
        return this.isAutoDownload;
    }

    public boolean getIsAvailable() {
        return this.isAvailable;
    }

    public boolean getIsParticle() {
        return this.isParticle;
    }

    @Override
    public String getItemAssetsThumb() {
        if (mAssetsThumb == null) {
            // The lookup result is cached, but a null result is not, so the asset search repeats
            // on the next call.
            mAssetsThumb = AssetUtils.findAssetFile(String.format(ATMOSPHERE_MODEL_UNZIP_PATH, type, id), "bg_cover_thumb");
        }
        return mAssetsThumb;
    }

    @Override
    public String getItemName() {
        // Reads the field directly and never triggers the session query in getLang_data, so names
        // that are not loaded give null.
        if (lang_data == null) {
            return null;
        }
        String itemName = null;
        // Returns the first entry whose key matches the device language and has a non-empty name,
        // or else the last English entry seen. With entries en "A" and fr "B", a French device
        // gets "B" and a German one gets "A".
        String lang = LanguageTagUtils.getLanguageCode();
        for (ItemLangBean bean : lang_data) {
            if ("en".equals(bean.getLangKey())) {
                itemName = bean.getName();
            }
            if (lang.equals(bean.getLangKey()) && !TextUtils.isEmpty(bean.getName())) {
                return bean.getName();
            }
        }

        return itemName;
    }

    @Override
    public String getItemSDCardThumb() {
        return "";
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<ItemLangBean> getLang_data() {
        // The query runs outside the lock; the second null check inside it keeps the first result
        // if another thread loaded the list in the meantime.
        if (lang_data == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<ItemLangBean> lang_dataNew = daoSession.getItemLangBeanDao()._queryAtmosphereSuitItemBean_Lang_data(this.id);
            synchronized (this) {
                if (lang_data == null) {
                    lang_data = lang_dataNew;
                }
            }
        }
        return lang_data;
    }

    public String getMd5() {
        return this.md5;
    }

    @Override
    public float getNoneEffectNativeProgress() {
        return 0;
    }

    @Override
    public int getSuggestAlpha() {
        if (!enableSeekBar()) {
            return 100;
        }
        if (mSuggestAlpha == Integer.MIN_VALUE) {
            mSuggestAlpha = alpha;
        }
        return mSuggestAlpha;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getUIColor() {
        return 0;
    }

    @Override
    public String getUniqueKey() {
        // configUrl serves as both the download URL and the unique key, so two items with the same
        // URL share a key.
        return configUrl;
    }

    public String getUnzipPath() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        final String relativePath = String.format(ATMOSPHERE_MODEL_UNZIP_PATH, type, id);
        return new File(externalFilesDir, relativePath).getAbsolutePath();
    }

    public boolean getVisible() {
        return this.visible;
    }

    public boolean isBan() {
        return ban;
    }

    /**
     * Looks for configuration.plist in the unpack folder rather than for the zip file itself.
     */
    public boolean isDownloaded() {
        File externalFilesDir = BaseApplication.getApplication().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return false;
        }
        final String relativePath = String.format(ATMOSPHERE_MODEL_PLIST_PATH, type, id);
        return new File(externalFilesDir, relativePath).exists();
    }

    @Override
    public boolean isInside() {
        return true;
    }

    @Override
    public boolean isOriginal() {
        // Only the id "0" marks the original item.
        return "0".equals(id);
    }

    public boolean isParticle() {
        return this.isParticle;
    }

    @Override
    public boolean isSeekBarTwoSide() {
        return false;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public void resetAlpha() {
        // Discards changes to both the current and the suggested strength.
        mSuggestAlpha = mCurrentAlpha = alpha;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetLang_data() {
        lang_data = null;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the current strength changes; the suggested value keeps its own state.
        mCurrentAlpha = alpha;

    }

    public void setAutoDownload(boolean autoDownload) {
        this.isAutoDownload = autoDownload;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    /**
     * Progress is not stored; getDownloadProgress always returns 0.
     */
    @Override
    public void setDownloadProgress(int progress) {
    }

    @Override
    public void setDownloadState(int state) {
        this.downloadState = state;
    }

    /**
     * Does nothing; the download URL is configUrl, which setConfigUrl and setModelUrl change.
     */
    public void setDownloadUrl(String url) {

    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsAutoDownload(boolean isAutoDownload) {
        this.isAutoDownload = isAutoDownload;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setIsParticle(boolean isParticle) {
        this.isParticle = isParticle;
    }

    public void setLang_data(List<ItemLangBean> lang_data) {
        this.lang_data = lang_data;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModelUrl(String url) {
        configUrl = url;
    }

    public void setParticle(boolean particle) {
        isParticle = particle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @NonNull
    public OxygenSuitItemBean toOxygenSuitItemBean() {
        final OxygenSuitItemBean oxygenSuitItemBean = new OxygenSuitItemBean();
        oxygenSuitItemBean.setId(this.getId());
        oxygenSuitItemBean.setType(this.getType());
        oxygenSuitItemBean.setAlpha(this.getAlpha());
        oxygenSuitItemBean.setPlistPath(this.getConfigPlistPath());
        return oxygenSuitItemBean;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     */
    public void update() {
        // Like delete and refresh, needs an attached session and throws DaoException otherwise.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public void updateSuggestAlpha(int alpha) {
        mSuggestAlpha = alpha;
    }
}
