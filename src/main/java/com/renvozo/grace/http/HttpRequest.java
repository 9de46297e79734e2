/*
 * Collects a URL, headers and four kinds of body data in concurrent maps; build, called by
 * HttpManager, turns them into an OkHttp Request. The method comes from httpMethod when it names
 * GET or POST; otherwise an empty body gives GET and any body gives POST. For POST the layout
 * follows which maps hold data: one kind of data with one entry becomes a raw body, form fields
 * alone become a URL-encoded form, and anything else becomes a multipart form. One Request.Builder
 * serves the object's lifetime, and each build sets the URL and headers on it again.
 */
package com.renvozo.grace.http;

import android.content.Context;

import com.renvozo.grace.http.callback.progress.ProgressRequestBody;
import com.renvozo.grace.http.utils.HttpLogger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 该类主要用来设置请求的参数并且生成真正需要的http请求
 */
public class HttpRequest {
    private static final String TAG = "c";

    /**
     * Compared case-insensitively after trimming in build; null lets the body decide the method.
     */
    private String httpMethod = null; //支持GET POST
    /**
     * Empty when never set or when setUrl could not parse its input.
     */
    private String url = ""; //http请求url
    private ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<>(); //http url参数
    private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>(); //http请求头信息
    private ConcurrentHashMap<String, String> formFields = new ConcurrentHashMap<>(); //post的表单字段
    /**
     * When this is the only body data and holds one entry, the key is parsed as the media type and
     * the value becomes the body.
     */
    private ConcurrentHashMap<String, String> textParts = new ConcurrentHashMap<>(); //post进行文本编码的字段
    private ConcurrentHashMap<String, File> fileParts = new ConcurrentHashMap<>(); //上传文件
    /**
     * In a multipart body each key serves as both the part name and its filename.
     */
    private ConcurrentHashMap<String, byte[]> byteArrayParts = new ConcurrentHashMap<>();
    private Call call = null; //网络http请求的call
    private Object tag = null; //标识请求的自定义数据，暂无用
    private Request.Builder requestBuilder = new Request.Builder(); //创建http请求

    /**
     * Attached to every body that passes through wrapBody, which is every body except the empty
     * one.
     */
    private ProgressRequestBody.ProgressListener progressListener;
    private Context context;

    public void setContext(Context context) {
        // Adds this header as a side effect. The context also decides whether
        // HttpManager.prepareCallback hands the download save path to the logging interceptor.
        putHeader("RFBP", "enable");
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setProgressListener(ProgressRequestBody.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private RequestBody wrapBody(RequestBody requestBody) {
        return new ProgressRequestBody(requestBody, progressListener);
    }

    public HttpRequest() {

    }

    /**
     * 设置该请求的实际访问url
     */
    public void setUrl(String url) {
        HttpUrl httpUrl = null;
        try {
            // HttpUrl.parse returns null for text it cannot read as an http or https URL, such as
            // a bare host with no scheme; url then becomes an empty string. A parsed URL is stored
            // in its normalised form.
            httpUrl = HttpUrl.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.url = httpUrl == null ? "" : httpUrl.toString();
    }

    /**
     * 返回当前的url
     */
    public String getUrl() {
        return url;
    }

    /**
     * post上传添加文件的字段设置
     *
     * @param name post表单字段key
     * @param file 该表单字段的value
     */
    public void putFile(String name, File file) {
        // ConcurrentHashMap rejects a null name or file with NullPointerException, and a repeated
        // name replaces the earlier file.
        fileParts.put(name, file);
    }

    private String buildUrl() {
        // add query params.
        if (queryParams == null || queryParams.isEmpty()) {
            // With no query parameters the stored URL is used as it is, even when it is empty.
            return url;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            // addQueryParameter encodes the pair and appends it, so a name already in the URL
            // gains a second value. A URL ending in ?a=1 plus the parameter a=2 ends in ?a=1&a=2.
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return urlBuilder.build().toString();
    }

    /**
     * post请求普通字段设置
     *
     * @param name  post表单字段key
     * @param value 该表单字段的value
     */
    public void putFormField(String name, String value) {
        formFields.put(name, value);
    }

    /**
     * 请求头部字段的设置
     *
     * @param name  头部字段key
     * @param value 该头部字段的value
     */
    public void putHeader(String name, String value) {
        // A null name or value throws NullPointerException, and a repeated name overwrites the
        // earlier value, so each header name carries one value.
        headers.put(name, value);
    }

    /**
     * Headers.of copies the map, and build then replaces all of the builder's headers with the
     * result.
     */
    private Headers buildHeaders() {
        // add headers
        return Headers.of(headers);
    }

    //设置当前的okhttp call ，取消网络连接用
    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * 取消网络请求
     * 最终调用的okhttp的call的cancel方法
     */
    public void cancel() {
        // Does nothing until HttpManager has set the call.
        if (call != null) {
            HttpLogger.INSTANCE.logMessage(TAG, "cancel in httprequest.");
            call.cancel();
        }
    }

    /**
     * 新建Get请求
     *
     * @return 返回处理后的Get请求
     */
    private Request buildGetRequest() {
        // No method is set here; a Request.Builder stays on GET until post or another method call
        // changes it.
        return requestBuilder.build();
    }

    private boolean isBodyEmpty() {
        // Used both by build's default choice of method and by the first branch of
        // buildPostRequest.
        return formFields.isEmpty() &&
                textParts.isEmpty() &&
                fileParts.isEmpty() &&
                byteArrayParts.isEmpty();
    }

    /**
     * 新建Post请求
     */
    private Request buildPostRequest() {
        if (isBodyEmpty()) {
            // An empty body still gets a zero-length octet-stream body, because OkHttp requires a
            // body for POST. It is not wrapped, so no progress is reported for it.
            requestBuilder.post(RequestBody.create(MediaType.parse("application/octet-stream"), ""));
        } else if (!formFields.isEmpty() &&
                textParts.isEmpty() &&
                fileParts.isEmpty() &&
                byteArrayParts.isEmpty()) { //只有formField数据的请求
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : formFields.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            requestBuilder.post(wrapBody(formBuilder.build()));
        } else if (formFields.isEmpty() &&
                !textParts.isEmpty() &&
                fileParts.isEmpty() &&
                byteArrayParts.isEmpty()) { //纯粹的文本数据上传
            // With one text entry the loop exits after its first pass. The value is sent as the
            // raw body, with the key parsed as its media type: key text/plain with value hi sends
            // the body hi.
            if (textParts.size() <= 1) { //如果只有一份数据
                for (Map.Entry<String, String> entry : textParts.entrySet()) {
                    requestBuilder.post(wrapBody(RequestBody.create(MediaType.parse(entry.getKey()), entry.getValue())));
                    break;
                }
            } else {
                // Several text entries become a multipart form, with each key as a field name.
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : textParts.entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                requestBuilder.post(wrapBody(multipartBuilder.build()));
            }
        } else if (formFields.isEmpty() &&
                textParts.isEmpty() &&
                !fileParts.isEmpty() &&
                byteArrayParts.isEmpty()) { //纯粹文件上传
            // One file is sent raw as octet-stream, and its map key is not sent.
            if (fileParts.size() <= 1) {
                for (Map.Entry<String, File> entry : fileParts.entrySet()) {
                    requestBuilder.post(wrapBody(RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue())));
                    break;
                }
            } else {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, File> entry : fileParts.entrySet()) {
                    File file = entry.getValue();
                    // Each file part takes its key as the field name and the file's own name as
                    // the filename.
                    multipartBuilder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
                requestBuilder.post(wrapBody(multipartBuilder.build()));
            }
        } else if (formFields.isEmpty() &&
                textParts.isEmpty() &&
                fileParts.isEmpty() &&
                !byteArrayParts.isEmpty()) { //byte流数据上传
            if (byteArrayParts.size() <= 1) {
                for (Map.Entry<String, byte[]> entry : byteArrayParts.entrySet()) {
                    requestBuilder.post(wrapBody(RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue())));
                    break;
                }
            } else {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, byte[]> entry : byteArrayParts.entrySet()) {
                    String name = entry.getKey();
                    byte[] bytes = entry.getValue();
                    multipartBuilder.addFormDataPart(entry.getKey(), name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
                }
                requestBuilder.post(wrapBody(multipartBuilder.build()));
            }
        } else { //多种数据的组合
            // Mixed data: every map feeds one multipart form, in the order form fields, text,
            // files, byte arrays. Within each group the order follows ConcurrentHashMap iteration,
            // which does not keep insertion order.
            MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
            multiBuilder.setType(MultipartBody.FORM);
            //添加表单字段
            if (!formFields.isEmpty()) {
                // Each form field goes into its own named part.
                for (Map.Entry<String, String> entry : formFields.entrySet()) {
                    multiBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            //添加文本数据
            if (!textParts.isEmpty()) {
                for (Map.Entry<String, String> entry : textParts.entrySet()) {
                    multiBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            //添加文件数据
            if (!fileParts.isEmpty()) {
                for (Map.Entry<String, File> entry : fileParts.entrySet()) {
                    String name = entry.getKey();
                    File file = entry.getValue();
                    multiBuilder.addFormDataPart(name, file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
            }
            //添加byte流
            if (!byteArrayParts.isEmpty()) {
                for (Map.Entry<String, byte[]> entry : byteArrayParts.entrySet()) {
                    String name = entry.getKey();
                    byte[] bytes = entry.getValue();
                    multiBuilder.addFormDataPart(name, name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
                }
            }
            requestBuilder.post(wrapBody(multiBuilder.build()));
        }

        return requestBuilder.build();
    }

    /**
     * 新建Request请求
     * GET POST
     */
    protected Request build() {
        // The URL and headers go on the builder first, so both the GET and POST paths share them.
        requestBuilder.url(buildUrl());
        requestBuilder.headers(buildHeaders());
        if (httpMethod != null) {
            // For example " post " trims to a match for POST. A value such as PUT matches neither
            // and falls through to the body-based choice.
            if (httpMethod.trim().equalsIgnoreCase("GET")) {
                return buildGetRequest();
            } else if (httpMethod.trim().equalsIgnoreCase("POST"))
                return buildPostRequest();
        }
        //默认情况下如果没有设置请求方式，则会根据是否有body数据选择请求方式，为空默认get，否则post
        if (isBodyEmpty()) {
            return buildGetRequest();
        } else {
            return buildPostRequest();
        }
    }
}
