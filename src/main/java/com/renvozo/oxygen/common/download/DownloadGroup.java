package com.renvozo.oxygen.common.download;

/**
 * 业务中的下载请求分组
 */
public class DownloadGroup extends BatchDownloadManager<BatchDownloadListener> {
}
