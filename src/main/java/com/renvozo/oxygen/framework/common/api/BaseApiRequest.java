/*
 * Base class for API calls. The constructor captures the access token and device details.
 * doRequest then checks connectivity, shapes the parameters according to the HTTP method and hands
 * the call to the shared HttpClientManager client. The listener is told when the request starts,
 * and when the device is offline it receives an error instead of a network call being made.
 */
package com.renvozo.oxygen.framework.common.api;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.oxygen.framework.common.api.bean.OauthBean;
import com.renvozo.oxygen.framework.common.api.exception.APIException;
import com.renvozo.oxygen.framework.common.api.interfaces.HttpRequester;
import com.renvozo.oxygen.framework.common.api.interfaces.NewRequestListener;
import com.renvozo.oxygen.framework.common.api.net.HttpClientManager;
import com.renvozo.oxygen.framework.common.util.PackageVersionUtils;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;

import java.util.HashMap;

public abstract class BaseApiRequest {

    /**
     * App version code, read once per request object from PackageVersionUtils.
     */
    protected final int VERSION;

    protected String deviceModel;

    protected String versionName;

    /**
     * May be null, in which case accessToken also stays null.
     */
    protected OauthBean oauth;

    protected String accessToken;

    private NewRequestListener listener;

    protected String deviceInfo;

    protected static String defaultKey = "a";

    public BaseApiRequest(OauthBean oauth) {
        this.oauth = oauth;

        if (oauth != null)
            this.accessToken = this.oauth.getAccessToken();

        deviceInfo = LanguageTagUtils.getLanguageCode();
        VERSION = PackageVersionUtils.getVersionCode();
        deviceModel = DeviceUtil.getDeviceModel();

        versionName = DeviceUtil.getVersionName();
    }

    public HttpRequester apiClient() {
        return HttpClientManager.getInstance();
    }

    //return short path for url.
    private String trimUrl(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                int lastIndex = url.lastIndexOf("/");
                int preLastIndex = url.substring(0, lastIndex).lastIndexOf("/");
                return url.substring(preLastIndex, url.length());
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return "";
    }

    /**
     * Lets callers pass a null map by returning an empty one in its place.
     */
    public static HashMap<String, String> nonNullParams(HashMap<String, String> params) {
        return params == null ? new HashMap<String, String>(1) : params;
    }

    protected void doRequest(String url, HashMap<String, String> header, ApiParams params, String httpMethod, NewRequestListener requestListener) {

        // Stored in a field so that the client receives the same listener that was notified of the
        // start.
        this.listener = requestListener;
        if (listener != null) {
            listener.startRequest(trimUrl(url));
        }

        // Offline requests stop here with code -404 and APIException.ERROR_NET as both messages,
        // and the client is never called.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            if (requestListener != null) {
                listener.onException(-404, APIException.ERROR_NET, APIException.ERROR_NET);
            }
            return;
        }

        HashMap<String, String> requestParams = null;
        // For GET the parameters go into the url and requestParams stays null. For any other
        // method they are sent as a map and the url is left unchanged.
        if ("GET".equals(httpMethod)) {
            if (params != null)
                url += "?" + params.toQueryString();
        } else {
            if (params != null) {
                requestParams = params.toMap();
            }
        }

        // Replaced by an empty map when null, so the client always receives a non-null header.
        header = nonNullParams(header);

        apiClient().request(url, header, requestParams, listener);
    }
}
