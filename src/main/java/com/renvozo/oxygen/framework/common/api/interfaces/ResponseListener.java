/*
 * Base for raw HTTP result callbacks; onResponse and onException both default to doing nothing.
 */
package com.renvozo.oxygen.framework.common.api.interfaces;

import java.util.List;
import java.util.Map;

public abstract class ResponseListener<T> {

    public void onResponse(int statusCode, String text, Map<String, List<String>> responseHeaders){}

	public void onException(int statusCode, String text, String errorType){}
}
