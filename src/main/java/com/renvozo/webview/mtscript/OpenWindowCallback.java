package com.renvozo.webview.mtscript;

/**
 * Handed with a page's "openWindow" command to the app that opens the new page.
 */
public interface OpenWindowCallback {
}
