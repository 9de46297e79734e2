package com.renvozo.webview.core;

/**
 * Commands from a page's script are URLs of the scheme mtcommand, loaded or passed to prompt().
 */
final class CommandProtocol {
    static final String SCHEME = "mtcommand://";

    static boolean isCommand(String url) {
        return url != null && url.startsWith(SCHEME);
    }
}
