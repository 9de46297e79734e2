package com.renvozo.oxygen.framework.common.api.net;

/**
 * Tells a server's answer from the error tag that HttpClientManager returns in its place.
 */
public class ResponseValidator {

    public static boolean isValid(String response) {
        return !(NetErrorCodes.errorGeneric.equals(response) || NetErrorCodes.errorHttpProtocol.equals(response)
                || NetErrorCodes.errorNet.equals(response) || NetErrorCodes.errorServer.equals(response)
                || NetErrorCodes.errorTimeout.equals(response) || NetErrorCodes.errorUnknown.equals(response));
    }
}
