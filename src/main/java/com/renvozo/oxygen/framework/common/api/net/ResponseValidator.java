/*
 * isValid is false only when the text equals one of three NetErrorCodes strings; any other text
 * passes.
 */
package com.renvozo.oxygen.framework.common.api.net;

/**
 * HttpClientManager 出错时以错误码代替响应内容；错误码不是有效的响应
 */
public class ResponseValidator {

    public static boolean isValid(String response) {
        return !(NetErrorCodes.errorGeneric.equals(response)
                || NetErrorCodes.errorHttpProtocol.equals(response)
                || NetErrorCodes.errorServer.equals(response));
    }
}
