/*
 * An item the managers track by unique key, with its URL, save path, progress and numeric state.
 */
package com.renvozo.oxygen.common.download;

public interface DownloadTask {
    String getDownloadUrl();

    int getDownloadProgress();

    void setDownloadProgress(int i);

    String getAbsoluteSavePath();

    String getUniqueKey();

    int getCommonDownloadState();

    void setDownloadState(int i);
}
