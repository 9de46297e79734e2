/*
 * Per-task callbacks: wait when queued, start, progress, then success or failure; DownloadManager2
 * runs each on the main thread.
 */
package com.renvozo.oxygen.common.download;

/**
 * 下载状态监听
 */
public interface DownloadListener {

	public void onDownLoadStart(DownloadTask task);

	public void onDownLoadProgress(DownloadTask task, int progress);

	public void onDownLoadSucess(DownloadTask task);

	public void onDownLoadFail(DownloadTask task, DownloadError error);

	public void onDownLoadWait(DownloadTask task);

}
