package com.renvozo.webview.mtscript;

import java.util.HashMap;

/**
 * A page's "request" command: the URL, its parameters, whether the app signs it, and the timeout.
 */
public class MTScriptRequest {
    public String url;
    public HashMap<String, String> params;
    public boolean needSign;
    public int timeout;
}
