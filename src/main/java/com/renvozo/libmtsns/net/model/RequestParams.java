package com.renvozo.libmtsns.net.model;

import java.util.HashMap;

/**
 * One request: its URL and its form fields (a File value is sent as a file part).
 */
public class RequestParams {
    public String url;
    public HashMap<String, Object> params;
}
