package com.renvozo.oxygen.common.download;

/**
 * 业务中的下载请求分组
 */
public class DownloadGroup extends BatchDownloadManager<BatchDownloadListener> {

    /**
     * Stops tracking this group's downloads; a transfer that ends afterwards counts as cancelled
     * and reports neither success nor failure. The counts start again from zero.
     */
    public void cancel() {
        tasks.clear();
        resetCounts();
    }
}
