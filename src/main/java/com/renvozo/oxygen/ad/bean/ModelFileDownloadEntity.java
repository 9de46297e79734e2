/*
 * Describes one downloadable model archive and carries the task state that a downloader reads and
 * updates through the DownloadTask methods. The URL set by setDownloadUrl drives both the cached
 * unique key and the save path. That path is the cache download directory, then the key, then a
 * .zip suffix. Progress and state are plain fields with no checks, so their ranges are whatever
 * the downloader writes.
 */
package com.renvozo.oxygen.ad.bean;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.KeyUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.framework.common.bean.BaseBean;
import com.renvozo.oxygen.framework.common.util.PathUtils;

import java.io.File;

/**
 * 模型下载类
 *
 */

public class ModelFileDownloadEntity extends BaseBean implements DownloadTask {
    private String key;
    private String zip_url;
    private long size;
    //--------------------------其他信息
    private String mUniqueKey; //缓存起来的Key
    /**
     * 下载进度
     */
    private int mProgress;
    /**
     * 下载状态
     */
    private int mDownloadState;

    //下载到的模型文件路径
    private String mModelPath;
    //模型是否存在
    private boolean mModelExists = false;

    public ModelFileDownloadEntity() {
    }

    @Override
    public int getDownloadProgress() {
        return mProgress;
    }

    @Override
    public void setDownloadProgress(int progress) {
        this.mProgress = progress;
    }

    @Override
    public int getCommonDownloadState() {
        return mDownloadState;
    }

    @Override
    public void setDownloadState(int state) {
        this.mDownloadState = state;
    }

    @Override
    public String getDownloadUrl() {
        return zip_url;
    }

    /**
     * The key is computed from the URL on the first call and then cached. setDownloadUrl must
     * therefore come before that first call; a later URL change keeps the old key and the old save
     * path.
     */
    @Override
    public String getUniqueKey() {
        if (mUniqueKey == null) {
            mUniqueKey = KeyUtils.toUniqueKey(zip_url);
        }
        return mUniqueKey;
    }

    @Override
    public String getAbsoluteSavePath() {
        return String.format("%s%s%s%s", getModularDownloadDirectory(), File.separator, getUniqueKey(), ".zip");
    }

    /**
     * Creates the download directory on every call, so the returned path exists before a file is
     * written into it.
     */
    private String getModularDownloadDirectory() {
        String filePath = PathUtils.getCacheFilePath(BaseApplication.getApplication(), "download");
        FileUtils.createDirectory(filePath);
        return filePath;
    }

    public void setDownloadUrl(String zipUrl) {
        this.zip_url = zipUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public long getSize() {
        return size;
    }
}
