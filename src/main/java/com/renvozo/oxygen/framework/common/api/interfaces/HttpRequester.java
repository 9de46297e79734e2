/*
 * Sends a text request to a URL with headers and form fields, reporting to a ResponseListener and
 * returning the text.
 */
package com.renvozo.oxygen.framework.common.api.interfaces;

import java.util.HashMap;

public interface HttpRequester {
    String request(String url, HashMap<String, String> header, HashMap<String, String> formFields,
            ResponseListener listener);
}
