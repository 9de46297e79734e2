/*
 * Adds batch callbacks: overall progress from 0 to 100, and success and failure counts once all
 * downloads finish.
 */
package com.renvozo.oxygen.common.download;

/**
 * 批量下载监听器
 */
public interface BatchDownloadListener extends  DownloadListener {
    /**
     * 所有资源的下载进度
     * @param progress 总进度（0~100）
     */
    void onAllDownLoadProgress(int progress);

    void onAllDownLoadComplete(int successCount,int failureCount);
}
