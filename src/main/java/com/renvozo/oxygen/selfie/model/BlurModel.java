/*
 * Keeps a process-wide, lazily created list of blur (Defocus) items and tells registered listeners
 * when it changes. reload() runs on a pool thread. It reads the database, puts an "original" entry
 * first, falls back to a bundled asset JSON when the database adds nothing, publishes the list and
 * notifies listeners. After that, unless PageFlags.blurOnlineLoaded is already set, it fetches an
 * online list through BlurLoader, keeps stored download states, rewrites the table, publishes and
 * notifies again, then asks MaterialDownLoadCenter to download on Wi-Fi.
 */
package com.renvozo.oxygen.selfie.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.framework.common.util.AssetUtils;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.util.BlurLoader;
import com.renvozo.oxygen.selfie.util.PageFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BlurModel {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static BlurModel instance;
    /**
     * Replaced as a whole by reload(). It stays null until the first reload publishes, and
     * getBlurBeans returns an empty list until then.
     */
    private List<BlurBean> blurBeans;
    /**
     * Guarded by synchronizing on the list itself. Listeners are notified from a snapshot, never
     * from this list directly.
     */
    private ArrayList<BlurListener> listeners = new ArrayList<>(); //监听

    public static BlurModel getInstance() {
        if (instance == null) {
            synchronized (BlurModel.class) {
                if (instance == null) {
                    instance = new BlurModel();
                }
            }
        }
        return instance;
    }

    private BlurModel() {
    }

    /**
     * Builds the list in this order: the original entry first, then the available rows, then the
     * unavailable ones. The result always has at least one element, so a size of 1 means the
     * database returned nothing.
     */
    private List<BlurBean> queryBlurBeans() {
        // The returned list must be mutable, because addAll and add(0, …) are applied to it.
        List<BlurBean> blurBeans = DBHelper.getAllBlurBean();
        blurBeans.addAll(DBHelper.getInAvailableBlurBean());

        //增加原图
        BlurBean originalBeanBlur = new BlurBean();
        originalBeanBlur.setID("0");
        originalBeanBlur.setAlpha(0);
        originalBeanBlur.setType("Defocus");
        originalBeanBlur.setLangData(BlurBean.getOriginalBeanLangData());
        blurBeans.add(0, originalBeanBlur);

        // getItemAssetsThumb's return value is discarded here; it is called only for beans that
        // have no icon URL.
        for (final BlurBean blurBean : blurBeans) {
            if (blurBean.getIconUrl() == null) {
                blurBean.getItemAssetsThumb();
            }
        }
        return blurBeans;
    }

    public void addListener(BlurListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /**
     * Hands out a fresh copy, so callers can change or iterate their list without touching the
     * model's list.
     */
    public List<BlurBean> getBlurBeans() {
        return blurBeans != null ? new ArrayList<>(blurBeans) : new ArrayList<BlurBean>();
    }

    public void removeListener(BlurListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Copying under the lock lets a callback add or remove listeners without a
     * ConcurrentModificationException.
     */
    private List<BlurListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Returns at once; the first round of onBlurDataChanged calls runs on the pool thread, not the
     * caller's.
     */
    public void reload() {
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // 首先从数据库中查出所有对焦
                List<BlurBean> blurBeans = queryBlurBeans();

                // At most one element means only the prepended original entry. The asset list then
                // replaces it completely, so the original entry is present only if the JSON
                // contains one.
                if (blurBeans.size() <= 1) {
                    String content = AssetUtils.readAssetAsString("selfie/atmosphere/Defocus/item_data.json");
                    blurBeans = GsonProvider.getInstance().getGson().fromJson(content, new TypeToken<List<BlurBean>>() {
                    }.getType());

                    for (BlurBean blurBean : blurBeans) {
                        blurBean.setName(blurBean.getBlurShowName());
                        if (blurBean.getIconUrl() == null) {
                            blurBean.getItemAssetsThumb();
                        }
                    }
                }
                BlurModel.this.blurBeans = blurBeans;
                if (listeners != null) {
                    for (BlurListener delegate : snapshotListeners()) {
                        delegate.onBlurDataChanged();
                    }
                }

                // Once the flag is set, later reloads publish only local data and skip the
                // network.
                if (PageFlags.blurOnlineLoaded) {
                    return;
                }

                BlurLoader loader = new BlurLoader();
                loader.loadBlurs(new BlurLoader.BlurCallback() {
                    @Override
                    public void onLoaded(final List<BlurBean> list) {
                        // reload. 沿用旧的下载状态, md5 变化时删除旧文件
                        for (BlurBean blurBean : list) {
                            // Example: the stored row has md5 "a" and the online item has "b". The
                            // unzipped files are deleted and the state is reset to 0. If the md5
                            // is equal, the stored download state is kept.
                            BlurBean old = DBHelper.getBlurById(blurBean.getID());
                            if (old != null) {
                                blurBean.setDownloadState(old.getDownloadState());
                                if (!TextUtils.equals(old.getMd5(), blurBean.getMd5())) {
                                    FileUtils.delete(new File(blurBean.getUnzipPath()), false);
                                    blurBean.setDownloadState(0);
                                }
                            }
                        }

                        // reload. 添加所有数据到数据库
                        DBHelper.deleteAllBlur();
                        // The table was just cleared, so stored rows whose IDs are missing from
                        // the online list are gone after this insert.
                        DBHelper.insertOrUpdateBlurList(list);

                        // reload. 取出数据
                        List<BlurBean> blurBeans = queryBlurBeans();
                        BlurModel.this.blurBeans = blurBeans;

                        if (listeners != null) {
                            for (BlurListener delegate : snapshotListeners()) {
                                delegate.onBlurDataChanged();
                            }
                        }

                        // Set only inside onLoaded. If the loader never calls back, the flag stays
                        // false and the next reload tries online again.
                        PageFlags.blurOnlineLoaded = true;
                        MaterialDownLoadCenter.getInstance().downloadBlursOnWifi(null, blurBeans);
                    }
                });
            }
        });
    }

    public interface BlurListener {

        void onBlurDataChanged();
    }
}
