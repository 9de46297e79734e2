/*
 * Wraps a shared HttpManager in a lazily created singleton that runs text requests and file
 * downloads. Text requests are built from header and form maps and run synchronously with default
 * or caller-supplied timeouts. Each result goes to a ResponseListener before the body string is
 * returned. Downloads go through executeAsync with a FileDownloadCallback that writes to a path
 * and turns progress, finish and error events into DownloadListener calls and NetErrorCodes
 * results. While a request runs it sits in one of two URL-keyed maps and is removed when it ends.
 */
package com.renvozo.oxygen.framework.common.api.net;

import com.renvozo.grace.http.HttpConfig;
import com.renvozo.grace.http.HttpManager;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;
import com.renvozo.grace.http.download.FileDownloadCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.api.interfaces.DownloadListener;
import com.renvozo.oxygen.framework.common.api.interfaces.HttpRequester;
import com.renvozo.oxygen.framework.common.api.interfaces.ResponseListener;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClientManager implements HttpRequester {
	/**
	 * volatile so that the double-checked locking in getInstance publishes the instance to other
	 * threads.
	 */
	private static volatile HttpClientManager instance;
	private HttpManager client;
	private Map<String, HttpRequest> textRequests;
	private Map<String, HttpRequest> downloadRequests;

	private HttpClientManager() {
	}

	
	private HttpConfig createDefaultConfig() {
		// 20 000 for connect and 60 000 for read, in the same units the public methods pass as
		// milliseconds.
		return createRequestConfig(20 * 1000, 60 * 1000);
	}
	
	private HttpConfig createRequestConfig(long connectTimeout, long readTimeout){
		HttpConfig config = new HttpConfig();
		config.setConnectTimeout(connectTimeout);
		config.setReadTimeout(readTimeout);
		// Certificate checking stays on for every configuration built here.
		config.setTrustAllCertificates(false);
		return config;
	}

	/**
	 * The map is created on first store and guarded by this instance's monitor; keys are URLs, so
	 * a later store for the same URL overwrites the earlier entry.
	 */
	private synchronized void storeTextRequest(String targetUrl, HttpRequest textRequest) {
		if (textRequests == null) {
			textRequests = new HashMap<String, HttpRequest>(16);
		}
		textRequests.put(targetUrl, textRequest);
	}

	/**
	 * Removes and returns the entry, or returns null when the map was never created or has no such
	 * URL.
	 */
	private synchronized HttpRequest takeTextRequest(String targetUrl) {
		if (textRequests == null) {
			return null;
		}
		HttpRequest request = null;
		if (textRequests.containsKey(targetUrl)) {
			request = textRequests.remove(targetUrl);
		}
		return request;
	}

	private synchronized void storeDownloadRequest(String targetUrl, HttpRequest textRequest) {
		if (downloadRequests == null) {
			downloadRequests = new HashMap<String, HttpRequest>(16);
		}
		downloadRequests.put(targetUrl, textRequest);
	}

	private synchronized HttpRequest takeDownloadRequest(String targetUrl) {
		if (downloadRequests == null) {
			return null;
		}
		HttpRequest request = null;
		if (downloadRequests.containsKey(targetUrl)) {
			request = downloadRequests.remove(targetUrl);
		}
		return request;
	}

	/**
	 * 获取单例
	 */
	public static HttpClientManager getInstance() {
		if (instance == null) {
			synchronized (HttpClientManager.class) {
				if (instance == null) {
					instance = new HttpClientManager();
					instance.client = HttpManager.getInstance();
				}
			}
		}

		return instance;
	}

	/**
	 * @param headers
	 *            属性和值
	 */
	private HttpRequest buildRequest(String requestUrl, HashMap<String, String> headers, HashMap<String, String> formFields, HashMap<String, File> fileParts) {
		// Entries with a null key or value are skipped rather than sent; file parts are added only
		// when a map is passed, and the public methods here always pass null.
		HttpRequest request = new HttpRequest();
		request.setUrl(requestUrl);

		// adapter headers
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (key != null && value != null) {
					request.putHeader(key, value);
				}
			}
		}

		// adapter formFields
		if (formFields != null) {
			for (Map.Entry<String, String> entry : formFields.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (key != null && value != null) {
					request.putFormField(key, value);
				}
			}
		}

		// adapter fileParts
		if (fileParts != null) {
			for (Map.Entry<String, File> entry : fileParts.entrySet()) {
				String key = entry.getKey();
				File file = entry.getValue();

				if (key != null && file != null) {
					request.putFile(key, file);
				}
			}
		}
		return request;
	}

	private String executeTextRequest(HttpRequest request, HttpConfig config, ResponseListener listener) {
		Map<String, List<String>> headers = null;
		String responseStr = null;
		// -1 means no response: listeners see it when execute throws or returns null.
		int statusCode = -1;
		storeDownloadRequest(request.getUrl(), request);
		try {
			if (config == null) {
				config = createDefaultConfig();
			}
			// Returns the finished response, so this call holds the calling thread for the whole
			// exchange.
			HttpResponse response = client.execute(request, config);
			if (response != null) {
				statusCode = response.getCode();
				responseStr = response.getBodyString();
				headers = response.getHeaders();
				Debug.d("httpclient", headers + "executeRequestWithTextResponse response str=" + responseStr);
			}
		} catch (IOException ex) {
			// 出错时以错误码作为返回内容
			responseStr = NetErrorCodes.errorServer;
			Debug.w(ex);
		} catch (Exception ex2) {
			responseStr = NetErrorCodes.errorGeneric;
			Debug.w(ex2);
		} finally {
			takeDownloadRequest(request.getUrl());
			// onException fires only when there is no body string at all, from a null response or
			// a null body, and then with null text and a null type.
			if (responseStr != null) {
				if (listener != null) {
					Debug.d("httpclient", "executeRequestWithTextResponse response str=" + responseStr);
					listener.onResponse(statusCode, responseStr, headers);
				}
			} else if (listener != null) {
				listener.onException(statusCode, null, null);
			}
		}
		return responseStr;
	}

	/**
	 * Returns "success" or a NetErrorCodes value and reports the same outcome to the listener;
	 * result is a one-element array so the anonymous callback can write the outcome that is read
	 * after executeAsync returns.
	 */
	private String downloadWithConfig(String url, final String path, final DownloadListener listener, HttpConfig config) {
		final HttpRequest request = new HttpRequest();
		request.setContext(BaseApplication.getApplication());
		request.setUrl(url);
		storeTextRequest(url, request);
		// url + path identifies this download to DownloadManager2, which is told only of failures
		// caught below.
		final String key = url + path;
		try {
			// Creates the target file and any missing parent directories first; if that fails, no
			// request is made.
			if (!NetworkUtils.ensureFileExists(path)) {
				if (listener != null) {
					listener.onFailure(NetErrorCodes.errorUnwriteable, null);
				}
				return NetErrorCodes.errorUnwriteable;
			}
			final String[] result = new String[1];
			client.executeAsync(request, new FileDownloadCallback(path) {
				@Override
				public void onError(HttpRequest httpRequest, int errorType, Exception e) {
					result[0] = NetErrorCodes.errorGeneric;
					if (listener != null) {
						listener.onFailure(NetErrorCodes.errorGeneric, e);
					}
				}

				@Override
				public void onStart(long fileLength, long start) {
					if (listener != null) {
						listener.onStart();
					}
				}

				@Override
				public void onProgress(long fileLength, long start, long count) {
					// Negative length, start or count is clamped to 0, and an unknown length of 0
					// sends no progress; for example, fileLength 1000, start 800 and count 100
					// give (1000 - 800 + 100) / 1000 * 100 = 30.
					if (fileLength < 0) {
						fileLength = 0;
					}
					if (fileLength == 0) {
						return;
					}
					long _start = start < 0 ? 0 : start;
					long _count = count < 0 ? 0 : count;
					int progress = (int) ((fileLength - _start + _count) * 1.0f / fileLength * 100);
					if (listener != null) {
						listener.onProgress(progress);
					}
				}

				@Override
				public void onFinish(long fileLength, long start,
						long finalCount) {
					// onFinish only records the outcome; the listener is told by the check after
					// executeAsync returns.
					if (fileLength < 0 || start < 0) {
						result[0] = NetErrorCodes.errorGeneric;
					} else {
						result[0] = "success";
					}
				}
			}, config!=null ? config : createDefaultConfig());
			takeTextRequest(url);
			// Any result other than "success", including null when neither onFinish nor onError
			// has run, is reported as errorNet.
			if ("success".equals(result[0])) {
				if (listener != null) {
					listener.onSuccess();
				}
				return result[0];
			} else {
				if (listener != null) {
					listener.onFailure(NetErrorCodes.errorNet, null);
				}
				return NetErrorCodes.errorNet;
			}
		} catch (Exception e) {
			// Exceptions from file setup or executeAsync land here and mark the download FAILURE
			// under the url + path key.
			DownloadManager2.getInstance().setState(ProgressData.DownloadStateEnum.FAILURE,
					key);
			Debug.d("httpclient", "exception: " + e.getClass().getName() + " " + e.getMessage());
			Debug.w(e);
			if (listener != null) {
				listener.onFailure(NetErrorCodes.errorUnknown, e);
			}
			return NetErrorCodes.errorUnknown;
		}
	}

	/**
	 * 下载
	 * @param url
	 * @param filePath
	 * @param listener
	 * @param connectTimeoutMillis
	 * @param readTimeoutMillis
	 */
	public String download(String url, String filePath,
			DownloadListener listener, long connectTimeoutMillis,
			long readTimeoutMillis){
		// Unlike downloadAsync, this runs on the caller's thread and uses the given timeouts.
		HttpConfig config = createRequestConfig(connectTimeoutMillis, readTimeoutMillis);
		return downloadWithConfig(url, filePath, listener, config);
	}
	
	public void downloadAsync(final String url, final String filePath, final boolean deleteIfExist, final DownloadListener listener) {
        // Runs on the shared TaskPools executor and discards the result string, so the listener is
        // the only way to learn the outcome.
        TaskPools.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(filePath);
				// With deleteIfExist false an existing file is kept, and ensureFileExists then
				// returns true without recreating it.
				if (file.exists() && deleteIfExist) {
					file.delete();
				}
				downloadWithConfig(url, filePath, listener, null);
			}
		});
	}

	public String requestText(String url, HashMap<String, String> params, ResponseListener listener, long connectTimeoutMillis, long readTimeoutMillis){
		// Same as requestTextWithHeaders, with no headers.
		return requestTextWithHeaders(url, null, params, listener, connectTimeoutMillis, readTimeoutMillis);
	}
	
	/**
	 * 使用默认配置发起文本请求
	 * @param requestUrl
	 * @param listener
	 * @return
	 */
	@Override
	public String request(String requestUrl, HashMap<String, String> headers, HashMap<String, String> formFields,
			ResponseListener listener) {
		// A null config makes executeTextRequest fall back to the 20 000 / 60 000 default.
		HttpRequest request = buildRequest(requestUrl, headers, formFields, null);
		return executeTextRequest(request, null, listener);
	}
	
	public String requestTextWithHeaders(String url,
			HashMap<String, String> headers,
			HashMap<String, String> formFields, ResponseListener listener,
			long connectTimeoutMillis, long readTimeoutMillis) {
		HttpRequest request = buildRequest(url, headers, formFields, null);
		HttpConfig config = createRequestConfig(connectTimeoutMillis, readTimeoutMillis);
		return executeTextRequest(request, config, listener);
	}
}
