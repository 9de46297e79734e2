/*
 * Bridges requests from web pages in the web view SDK to native code. Script requests become HTTP
 * calls that can carry common parameters and a signature, downloads run asynchronously, and
 * analytics events are forwarded. Sharing, page opening, URL and scheme checks and the loading
 * indicator are handed to the AdWebCallback supplied at construction. That callback may be null;
 * then the delegated calls do nothing and the boolean checks return false.
 */
package com.renvozo.oxygen.ad.webbridge;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.ad.bean.AdShareDataBean;
import com.renvozo.oxygen.ad.util.ApiParamHelper;
import com.renvozo.oxygen.framework.common.api.ApiParams;
import com.renvozo.oxygen.framework.common.api.interfaces.DownloadListener;
import com.renvozo.oxygen.framework.common.api.interfaces.ResponseListener;
import com.renvozo.oxygen.framework.common.api.net.HttpClientManager;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.webview.callback.WebViewBridge;
import com.renvozo.webview.mtscript.MTScriptRequest;
import com.renvozo.webview.mtscript.OpenWindowCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理SDK的JS与原生交互
 */
public class AdWebBridge implements WebViewBridge {

	public static final String TAG = "com.renvozo.oxygen.ad.a.a";

	/**
	 * Native handler for UI-level actions; it may be null, so every use is guarded.
	 */
	private AdWebCallback callback;

	public AdWebBridge(AdWebCallback callback) {
		this.callback = callback;
	}

	/**
	 * For GET, non-null params are appended after a '?' via toQueryString. Any other method passes
	 * params.toMap() as the headers argument of request instead. Null params send the bare URL
	 * with no headers.
	 */
	private String requestWithParams(String url, HashMap<String, String> mtCookie, ApiParams params, String method) {
		if ("GET".equals(method)) {
			if (params != null) {
				url = url + "?" + params.toQueryString();
			}
			return HttpClientManager.getInstance().request(url, mtCookie, null, null);
		} else {
			HashMap<String, String> headers = null;
			if (params != null) {
				headers = params.toMap();
			}
			return HttpClientManager.getInstance().request(url, mtCookie, headers, null);
		}
	}

	@Override
	public String evaluateScript(Context context,
	                             String url,
	                             HashMap<String, String> mtCookie,
	                             MTScriptRequest ev) {
		Debug.log(TAG, ">>>>connect timeout = " + ev.timeout);
		final MTScriptRequest request = ev;
		String result = null;
		// Signed requests copy the script's params, add the common parameters, sign against
		// request.url and send a GET there. Unsigned requests fetch the url argument as text,
		// using request.timeout for both timeout arguments.
		if (request.needSign) {
			ApiParams params = new ApiParams();

			if (request.params != null) {
				for (Map.Entry<String, String> entry : request.params.entrySet()) {
					params.put(entry.getKey(), entry.getValue());
				}
			}
			ApiParamHelper.addCommonParams(params);
			ApiParamHelper.signRequest(request.url, params, "10003");
			result = requestWithParams(request.url, mtCookie, params, "GET");
		} else {
			result = HttpClientManager.getInstance().requestText(url, (HashMap<String, String>) null, (ResponseListener) null, request.timeout, request.timeout);
		}
		// Both branches return the response only after nullIfPlaceholder has filtered it.
		return ApiParamHelper.nullIfPlaceholder(result);
	}

	@Override
	public String evaluateScriptWithParams(Context context, String s, HashMap<String, String> map, HashMap<String, String> hashMap, MTScriptRequest ev) {
		Debug.log(TAG, ">>>>connect timeout = " + ev.timeout);
		final MTScriptRequest request = ev;
		String result = null;
		// Follows the same signing path as evaluateScript, except the signed request goes through
		// requestWithParams as POST with the second map as cookies, so the signed params travel as
		// headers.
		if (request.needSign) {
			ApiParams params = new ApiParams();
			if (request.params != null) {
				for (Map.Entry<String, String> entry : request.params.entrySet()) {
					params.put(entry.getKey(), entry.getValue());
				}
			}
			ApiParamHelper.addCommonParams(params);
			ApiParamHelper.signRequest(request.url, params, "10003");
			result = requestWithParams(request.url, hashMap, params, "POST");
		} else {
			// Unsigned requests copy the form map into a fresh HashMap, so a null map becomes an
			// empty one rather than null.
			HashMap<String, String> reqParams = new HashMap<>(16);
			if (map != null) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					reqParams.put(entry.getKey(), entry.getValue());
				}
			}
			result = HttpClientManager.getInstance().requestText(s, reqParams, null, request.timeout, request.timeout);
		}
		return ApiParamHelper.nullIfPlaceholder(result);
	}

	@Override
	public void loadScript(Context context, WebView webView, String url) {
	}

	/**
	 * H5通用命令 —— 分享
	 */
	@Override
	public void showFileChooser(Context context, String title, String desc, int shareChannel, final StringCallback callback) {
		if (this.callback != null) {
			// Only the title and description are shared here; the image and target URL are empty
			// strings.
			AdShareDataBean dataBean = new AdShareDataBean(title, desc, "", "");
			this.callback.shareAd(dataBean, callback);
		}
	}


	/**
	 * 下载文件到指定路径，下载期间显示加载状态
	 */
	@Override
	public void showConfirmDialog(Context context, final String url, final String path, final ConfirmCallback confirmCallback) {
		if (callback != null) {
			// Loading is shown before the download starts and hidden again in both onFailure and
			// onSuccess. confirmCallback is called without a null check, so it must be non-null.
			callback.setLoadingVisible(true);
		}
		HttpClientManager.getInstance().downloadAsync(url, path, true, new DownloadListener() {
			@Override
			public void onStart() {
				//do nothing
			}

			@Override
			public void onProgress(int i) {
				//do nothing
			}

			@Override
			public void onFailure(String s, Exception e) {
				Debug.log(TAG, "downloadModule: onProcessError");
				confirmCallback.onFailure();
				if (callback != null) {
					callback.setLoadingVisible(false);
				}
			}

			@Override
			public void onSuccess() {
				Debug.log(TAG, "downloadModule: success url=" + url + " path=" + path);
				confirmCallback.onSuccess();
				if (callback != null) {
					callback.setLoadingVisible(false);
				}
			}
		});
	}


	/**
	 * 将分享数据交给回调处理
	 */
	@Override
	public void saveImage(Context context, String title, String targetUrl, String desc, String imageUrl,
	                      StringCallback callback) {
		if (this.callback != null) {
			// Unlike showFileChooser, this passes the image and target URLs along with the title
			// and description.
			AdShareDataBean dataBean = new AdShareDataBean(title, desc, imageUrl, targetUrl);
			this.callback.shareAd(dataBean, callback);
		}
	}

	@Override
	public void logEvent(Context context, String eventId, HashMap<String, String> eventParams) {
		// Logs the parameter count, which is 0 when the map is null or empty.
		Debug.log(TAG, ">>>onWebViewLogEvent eventId=" + eventId + " eventParams size=" + (!(eventParams == null || eventParams.isEmpty()) ? eventParams.size() : 0));
		// Empty IDs and the literal string "undefined" are dropped without sending any event.
		if (TextUtils.isEmpty(eventId) || "undefined".equals(eventId)) {
			return;
		}
		if (eventParams != null && !eventParams.isEmpty()) {
			try {
				// Individual key/value pairs are printed only with a test configuration. Any
				// exception while printing is logged, and the event is still sent with its params.
				if (AppEnvironment.isTestConfigFound()) {
					for (Map.Entry<String, String> entry : eventParams.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						Debug.log(TAG, ">>>key=" + key + " value=" + value);
					}
				}
			} catch (Exception e) {
				Debug.logException(TAG, e);
			}
			AnalyticsUtils.logEventWithParams(eventId, eventParams);
		} else {
			// Without params, the event is sent by its ID alone.
			Debug.log(TAG, ">>>logEvent =" + eventId);
			AnalyticsUtils.logEvent(eventId);
		}
	}

	@Override
	public void setLoadingVisible(Context context, boolean showDialog) {
		Debug.log(TAG, ">>>onWebViewLoadingStateChanged showDialog = " + showDialog);
		if (callback != null) {
			callback.setLoadingVisible(showDialog);
		}
	}

	@Override
	public void openWindow(Context context, boolean isExternal, String openUrl, String title, OpenWindowCallback callback) {
		if (this.callback != null) {
			this.callback.openPage(context, isExternal, openUrl, title, callback);
		}
	}

	@Override
	public boolean canHandleUrl(Context context, String url) {
		// With no callback, this URL check and the scheme check below answer false, so nothing is
		// claimed as handled.
		if (callback != null) {
			return callback.canHandleUrl(context, url);
		}
		return false;
	}

	@Override
	public void setNavigationEnabled(Context context, boolean enabled) {

	}

	@Override
	public boolean isSchemeSupported(Context context, String scheme) {
		if (callback != null) {
			return callback.isSupported(context, scheme);
		}
		return false;
	}

	public interface AdWebCallback {

		/**
		 * 广告的分享处理
		 *
		 * @param data     分享数据
		 * @param callback 分享回调
		 */
		void shareAd(AdShareDataBean data, StringCallback callback);

		/**
		 * H5通用命令 —— 打开页面
		 */
		void openPage(Context context, boolean isExternal, String openUrl, String title, OpenWindowCallback mtSaveImageCallback);

		boolean canHandleUrl(Context context, String url);

		void setLoadingVisible(boolean visible);

		boolean isSupported(Context c, String scheme);
	}
}
