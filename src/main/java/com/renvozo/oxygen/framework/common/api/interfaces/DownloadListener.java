/*
 * Receives download callbacks: start, integer progress, success, or failure with code and optional
 * exception.
 */
package com.renvozo.oxygen.framework.common.api.interfaces;

public interface DownloadListener {
	void onFailure(final String result,Exception ex);
	void onProgress(int progress);
	void onSuccess();
	void onStart();
}
