/*
 * Sets up a web view with JavaScript and DOM storage on, adds " MTWebView/<softId>" to its user
 * agent, and installs CommonWebViewClient and CommonWebChromeClient. Page commands that the client
 * intercepts reach CommandHandler.handleCommand. openCamera and openAlbum go to their script
 * classes, and every other command goes to the WebViewBridge the app set. Replies go back to the
 * page through MTScript.postMessage. The static settings are read in init, so they must be set
 * before a view is built. Each construction overwrites the static application context that
 * DownloadHelper and WebLogger use.
 */
package com.renvozo.webview.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.webcore.MTWebView;
import com.renvozo.webview.callback.WebViewBridge;
import com.renvozo.webview.callback.WebViewListener;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.mtscript.MTCommandImageBase64SaveScript;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.mtscript.MTScriptRequest;
import com.renvozo.webview.utils.ThreadUtil;
import com.renvozo.webview.utils.WebLogger;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's web view: loads pages, runs their script commands (mtcommand://) through the app's
 * WebViewBridge and reports page events to its WebViewListener.
 */
public class CommonWebView extends MTWebView {
    private static final String TAG = "CommonWebView";
    /**
     * Read only in init, so a change affects views built afterwards. For example, id 12 makes the
     * user agent end in " MTWebView/12".
     */
    private static int softId;
    private static boolean isForTest;
    /**
     * Read by WebLogger.d and WebLogger.i on each call, so a change takes effect at once.
     */
    private static boolean writeLog;
    /**
     * Passed in init to the platform's static setWebContentsDebuggingEnabled, so the value from
     * the last view built applies to the whole process.
     */
    private static boolean isForDeveloper;
    /**
     * Null until the first view is built. Until then, downloads, toasts and media scans return
     * without doing anything.
     */
    private static Context applicationContext;

    /**
     * Package-private so that CommonWebViewClient can hand it the mtcommand URLs it intercepts.
     */
    final CommandHandler commandHandler = new CommandHandler();
    private WebViewBridge scriptListener;
    private WebViewListener webViewListener;
    /**
     * Set only by setWebChromeClient when the client is a CommonWebChromeClient. onActivityResult
     * forwards to it.
     */
    private CommonWebChromeClient chromeClient;
    private boolean canDownloadApk = true;
    private boolean canSaveImageOnLongPress;
    /**
     * Each finished page load posts this again until loadUrlWithData replaces it. Passing null
     * there stops it.
     */
    private String initData;

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static void setSoftId(int id) {
        softId = id;
    }

    public static void setIsForTest(boolean forTest) {
        isForTest = forTest;
    }

    public static void setWriteLog(boolean write) {
        writeLog = write;
    }

    public static boolean isWriteLog() {
        return writeLog;
    }

    public static void setIsForDeveloper(boolean forDeveloper) {
        isForDeveloper = forDeveloper;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    private void init() {
        applicationContext = getContext().getApplicationContext();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " MTWebView/" + softId);
        // This setting is static on the platform WebView class and is not limited to this view.
        android.webkit.WebView.setWebContentsDebuggingEnabled(isForDeveloper);
        setWebViewClient(new CommonWebViewClient());
        // Goes through the override below, which stores the client and gives it a back-reference
        // to this view.
        setWebChromeClient(new CommonWebChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // A listener that returns true takes over the download entirely.
                if (webViewListener != null && webViewListener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength)) {
                    return;
                }
                // The APK MIME type is skipped only while canDownloadApk is false, and then
                // silently with no toast. Every other type goes to DownloadHelper.
                if (canDownloadApk || !"application/vnd.android.package-archive".equals(mimeType)) {
                    DownloadHelper.startDownload(url);
                }
            }
        });
        getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press to default handling when saving is off or
                // nothing was saved.
                return canSaveImageOnLongPress && saveImageOnLongPress();
            }
        });
    }

    private boolean saveImageOnLongPress() {
        HitTestResult result = getHitTestResult();
        // Accepts only a plain image or an image inside a link, and only when the hit result's
        // extra (the image URL) is not empty.
        if (result == null || (result.getType() != HitTestResult.IMAGE_TYPE
                && result.getType() != HitTestResult.SRC_IMAGE_ANCHOR_TYPE) || TextUtils.isEmpty(result.getExtra())) {
            return false;
        }
        final String image = result.getExtra();
        // Data URLs are decoded and written on a pool thread, and the returned path is ignored.
        // Any other URL goes to DownloadManager.
        if (image.startsWith("data:")) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    MTCommandImageBase64SaveScript.saveImage(image);
                }
            });
        } else {
            DownloadHelper.startDownload(image);
        }
        return true;
    }

    /**
     * The authority of the FileProvider that shares camera output files with other apps.
     */
    public String getFileProviderAuthority() {
        // Must match a FileProvider declared for the app. For package a.b this returns
        // "a.b.fileprovider".
        return getContext().getPackageName() + ".fileprovider";
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // A client of another type is installed, but the stored chromeClient keeps its previous
        // value.
        super.setWebChromeClient(client);
        if (client instanceof CommonWebChromeClient) {
            chromeClient = (CommonWebChromeClient) client;
            chromeClient.setWebView(this);
        }
    }

    public void setMTCommandScriptListener(WebViewBridge listener) {
        scriptListener = listener;
    }

    public WebViewBridge getMTCommandScriptListener() {
        return scriptListener;
    }

    public void setCommonWebViewListener(WebViewListener listener) {
        webViewListener = listener;
    }

    public WebViewListener getCommonWebViewListener() {
        return webViewListener;
    }

    public void setIsCanDownloadApk(boolean canDownload) {
        canDownloadApk = canDownload;
    }

    public void setIsCanSaveImageOnLongPress(boolean canSave) {
        canSaveImageOnLongPress = canSave;
    }

    public void startLoadUrl(String url) {
        loadUrl(url);
    }

    /**
     * Loads the page (posting postData when given); initData is handed to its script once it has
     * loaded, as the message of handler "init".
     */
    public void loadUrlWithData(String url, HashMap<String, String> headers, String postData, String initData) {
        this.initData = initData;
        // postData takes precedence and then headers are dropped. getBytes() encodes the data with
        // the platform default charset.
        if (postData != null) {
            postUrl(url, postData.getBytes());
        } else if (headers != null) {
            loadUrl(url, headers);
        } else {
            loadUrl(url);
        }
    }

    /**
     * Called by CommonWebViewClient.onPageFinished before the listener hears of the finish.
     */
    void sendInitData() {
        if (initData != null) {
            // Text that is a JSON object arrives as an object. For example, {"a":1} becomes data
            // {"a":1}, while hello arrives as the string "hello".
            MTScript.postMessage(this, "init", parse(initData));
        }
    }

    /**
     * Does nothing unless a CommonWebChromeClient was set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Any parse failure returns the input unchanged. JSON array text also comes back as a plain
     * string.
     */
    private static Object parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return json;
        }
    }

    /**
     * Runs a page's command: openCamera and openAlbum through their scripts, the others through
     * the bridge that the app set.
     */
    final class CommandHandler {

        /**
         * data is the prompt's default value, or null when the command came from a navigation.
         */
        void handleCommand(String url, String data) {
            WebLogger.d(TAG, "command " + url);
            Uri uri = Uri.parse(url);
            String name = uri.getHost();
            Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
            // A view built with a non-Activity context drops every command. So does a URL with no
            // host.
            if (activity == null || name == null) {
                return;
            }
            if ("openCamera".equals(name)) {
                new MTCommandOpenCameraScript(activity, CommonWebView.this, uri, data).execute();
            } else if ("openAlbum".equals(name)) {
                new MTCommandOpenAlbumScript(activity, CommonWebView.this, uri, data).execute();
            } else if (scriptListener != null) {
                // Explicit data wins over the URI's "data" parameter.
                handleBridgeCommand(activity, name, uri.getQueryParameter("handler"),
                        data != null ? data : uri.getQueryParameter("data"));
            }
        }

        private void handleBridgeCommand(final Activity activity, String name, final String handler, String data) {
            // Data that is not a JSON object becomes an empty object, so the opt getters below
            // return "", false or their given defaults.
            Object parsed = data != null ? parse(data) : new JSONObject();
            final JSONObject json = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            switch (name) {
                case "share":
                    scriptListener.saveImage(activity, json.optString("title"), json.optString("link"),
                            json.optString("description"), json.optString("image"), new WebViewBridge.StringCallback() {
                                @Override
                                public void onResult(String platform) {
                                    MTScript.postMessage(CommonWebView.this, handler, platform);
                                }
                            });
                    break;
                case "openWindow":
                    scriptListener.openWindow(activity, json.optBoolean("external"), json.optString("url"), json.optString("title"), null);
                    break;
                case "loading":
                    scriptListener.setLoadingVisible(activity, json.optBoolean("show"));
                    break;
                case "logEvent":
                    // A missing "params" object gives an empty map.
                    scriptListener.logEvent(activity, json.optString("event"), toMap(json.optJSONObject("params")));
                    break;
                case "request":
                    final MTScriptRequest request = new MTScriptRequest();
                    request.url = json.optString("url");
                    request.params = toMap(json.optJSONObject("params"));
                    request.needSign = json.optBoolean("needSign");
                    // Falls back to 10000 when "timeout" is missing or not a number.
                    request.timeout = json.optInt("timeout", 10000);
                    // The bridge call runs on a pool thread, and postMessage moves the reply back
                    // to the main thread.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The method is compared without regard to case. Anything other than
                            // POST, including a missing method, uses evaluateScript.
                            String response = "POST".equalsIgnoreCase(json.optString("method"))
                                    ? scriptListener.evaluateScriptWithParams(activity, request.url, request.params, null, request)
                                    : scriptListener.evaluateScript(activity, request.url, null, request);
                            MTScript.postMessage(CommonWebView.this, handler, response);
                        }
                    });
                    break;
                default:
                    // The page gets no reply for an unknown command.
                    WebLogger.warn(TAG, "unknown command " + name);
                    break;
            }
        }

        /**
         * A null object gives an empty map. Values go through optString, so {"n":1,"o":{"a":2}}
         * gives n="1" and o="{\"a\":2}".
         */
        private HashMap<String, String> toMap(JSONObject json) {
            HashMap<String, String> map = new HashMap<>();
            if (json != null) {
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, json.optString(key));
                }
            }
            return map;
        }
    }
}
