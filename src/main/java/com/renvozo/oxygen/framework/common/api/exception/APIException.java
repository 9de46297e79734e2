/*
 * Describes a failed request as a data bean rather than a throwable: HTTP status, an error type
 * text and the raw server response. The constructor passes the incoming error type through a
 * static lookup table and keeps the original text when the table has no entry. The three static
 * texts are read from application string resources when the class first loads, so BaseApplication
 * must already hold its application by then.
 */
package com.renvozo.oxygen.framework.common.api.exception;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.bean.BaseBean;

import java.util.HashMap;

public class APIException extends BaseBean {

    /**
     * HTTP响应返回状态
     */
    public int statusCode;

    /**
     * 错误消息类型
     */
    public String errorType;

    /**
     * ErrorType对应的文字描述
     */
    private static HashMap<String, String> mErrorTextMap = new HashMap<>(4);

    /**
     * 服务器返回的错误数据
     */
    public String response;

    /**
     * 网络异常
     */
    public final static String ERROR_NET = BaseApplication.getApplication().getString(R.string.common_network_error_tip);

    /**
     * 数据解析异常
     */
    public final static String ERROR_DATA_ANALYSIS = BaseApplication.getApplication().getString(R.string.common_network_error_data_illegal);

    /**
     * 服务器异常
     */
    public final static String ERROR_SERVER_EXCEPTION = BaseApplication.getApplication().getString(R.string.common_network_error_tip);

    /**
     * Leaves statusCode at 0 and both strings null until the setters fill them.
     */
    public APIException() {
    }

    public APIException(int statusCode, String response, String errorType) {
        this.statusCode = statusCode;
        this.response = response;
        // A null errorType is accepted because HashMap allows a null key; with no matching entry,
        // errorType stays null.
        if (mErrorTextMap.containsKey(errorType)) {
            this.errorType = mErrorTextMap.get(errorType);
        } else {
            this.errorType = errorType;
        }
    }

    public String getErrorType() {
        return errorType;
    }

    public String getResponse() {
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
