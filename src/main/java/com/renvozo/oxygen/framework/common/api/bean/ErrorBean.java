/*
 * Gson fills error and error_code by field name from the response body. statusCode is not in the
 * body and is set afterwards with setStatusCode; toString puts all three on one line.
 */
package com.renvozo.oxygen.framework.common.api.bean;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * API返回的错误信息：{"error": "...", "error_code": n}，statusCode为HTTP响应状态
 */
public class ErrorBean extends BaseBean {

    private String error;
    private int error_code;
    private int statusCode;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ErrorBean{error=" + error + ", error_code=" + error_code + ", statusCode=" + statusCode + "}";
    }
}
