/*
 * Holds the content type sent with every HttpClient POST body.
 */
package com.renvozo.library.analytics.sdk.net;

import okhttp3.MediaType;

public class HttpConstants {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");
}
