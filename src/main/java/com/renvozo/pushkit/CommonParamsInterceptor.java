/*
 * Adds a set of device, app and user parameters to outgoing GET and POST requests before they
 * continue down the OkHttp chain. intercept gets the map from buildRequestParams, which copies the
 * cached result of buildCommonParams and adds per-call values on top. The map is appended to the
 * query string for GET or to the form body for POST. logParamsChange remembers the last logged map
 * text, so a parameter set is logged only when it differs from the previous one. The static
 * getters read a parameter back from the request behind a response.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {

    /**
     * Built on first use and then reused for the interceptor's lifetime; nothing shown resets it,
     * so app id, device id and version values are read once.
     */
    private HashMap<String,String> commonParams;
    // just for logging params change.
    private String lastParams;

    public static String getCountryParam(Response response) {
        return getRequestParam(response, "country");
    }

    public static String getLangParam(Response response) {
        return getRequestParam(response, "lang");
    }

    /**
     * Searches the query string for GET or the form fields for POST and returns the value of the
     * first exact name match. Any other method, a null response or request, or an empty name gives
     * null. Because intercept appends its parameters after the original ones, a name already
     * present in the original request is found before the appended copy.
     */
    public static String getRequestParam(Response response, String name) {
        if (response == null || response.request() == null) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String method = response.request().method();
        if ("GET".equals(method)) {
            HttpUrl url = response.request().url();
            int size = url.querySize();
            for (int index = 0; index < size; index++) {
                String key = url.queryParameterName(index);
                if (name.equals(key)) {
                    return url.queryParameterValue(index);
                }
            }
        } else if ("POST".equals(method)) {
            FormBody body = (FormBody)response.request().body();
            int size = body.size();
            for (int index = 0; index < size; index++) {
                String key = body.name(index);
                if (name.equals(key)) {
                    return body.value(index);
                }
            }
        }

        return null;
    }

    /**
     * Returns the shared cached map when present, so callers must copy it before adding
     * per-request entries, as buildRequestParams does.
     */
    private HashMap<String,String> buildCommonParams() {
        if (commonParams != null) {
            return commonParams;
        }

        HashMap<String, String> commonParams = new HashMap<>();
        final Context context = PushEnvironment.appContext;
        String appId =  PushHelper.getAppId(context);
        commonParams.put("app_id", appId);
        commonParams.put("device_id", PushControl.getDeviceId(context));

        commonParams.put("sdk_version", "2.3.12");

        commonParams.put("source", PushConfig.getInstance().getFlavor());
        commonParams.put("manufacturer", Build.MANUFACTURER);
        commonParams.put("device_model", Build.MODEL);
        commonParams.put("os_version", PushHelper.getSdkVersion());
        commonParams.put("os_type", Integer.toString(2));
        commonParams.put("version", PushServerApi.resolveVersion(context, appId));
        commonParams.put("version_code", Integer.toString(PushHelper.getVersionCode(context)));

        this.commonParams = commonParams;

        return this.commonParams;
    }

    /**
     * Logs only when the serialized params differ from the previous call, shortening the path to
     * its last segment: for /api/bind, lastIndexOf gives 4 and 5 < 9, so the line starts with
     * bind; a path ending in / is kept whole because index + 1 equals its length.
     */
    private void logParamsChange(String url, String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        if (params.equals(lastParams)) {
            return;
        }
        lastParams = params;

        int index = url.lastIndexOf("/");
        if (index >= 0 && index + 1 < url.length()) {
            url = url.substring(index + 1);
        }
        PushHelper.getLogger()
                    .info(url + " -> " + lastParams);
    }

    /**
     * Copies the common map so the cached one stays unchanged, then sets language and country on
     * each call. last_bind and uid are added only when non-zero, and imei and gid only when
     * non-empty, so missing values are left out rather than sent blank.
     */
    private HashMap<String,String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>(buildCommonParams());

        long lastBindTime = PushConfig.getInstance().getBindTokenLastTime();
        if (lastBindTime != 0) {
            params.put("last_bind", Long.toString(lastBindTime));
        }

        params.put("lang", PushControl.getLanguage(PushEnvironment.appContext));
        params.put("country", PushControl.getCountry2(PushEnvironment.appContext));

        String imei = PushConfig.getInstance().getImei();
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }

        String gid = PushConfig.getInstance().getGid();
        if (!TextUtils.isEmpty(gid)) {
            params.put("gid", gid);
        }

        long uid = PushConfig.getInstance().getUidLong();
        if (uid != 0) {
            params.put("uid", Long.toString(uid));
        }

        return params;
    }

    /**
     * Parameters are added in HashMap iteration order. For GET, addQueryParameter keeps the
     * existing query, so a duplicated name appears twice. For POST, a new form is built from the
     * original fields followed by the added ones, and it replaces the body. Any other method
     * proceeds with an unchanged copy of the request.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        HashMap<String, String> params = buildRequestParams();
        logParamsChange(request.url().encodedPath(), params.toString());
        Iterator<String> it = params.keySet().iterator();

        String method = request.method();
        if ("GET".equals(method)) {
            HttpUrl.Builder url = request.url().newBuilder();
            while (it.hasNext()) {
                String key = it.next();
                url.addQueryParameter(key, params.get(key));
            }
            HttpUrl newUrl = url.build();
            builder.url(newUrl);
        } else if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            FormBody body = (FormBody)request.body();
            int size = body.size();
            for (int index = 0; index < size; index++) {
                form.add(body.name(index), body.value(index));
            }
            while (it.hasNext()) {
                String key = it.next();
                form.add(key, params.get(key));
            }
            builder.post(form.build());
        }

        request = builder.build();
        Response response = chain.proceed(request);
        return response;
    }

}
