/*
 * Extends the X5 SDK's WebView so that every constructor runs one shared setup: it hides the inner
 * view's scroll bars and, when the X5 core is active, sends it video playback parameters.
 * isSystemWebView tells which core backs the view by checking for the X5 extension, and
 * getWebCoreDes turns that answer into a label string that includes the SDK version when X5 is in
 * use.
 */
package com.renvozo.webcore;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class MTWebView extends WebView {
    /**
     * Chains to the two-argument constructor, so setupView runs exactly once on this path.
     */
    public MTWebView(Context context) {
        this(context, null);
    }

    public MTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, attrs);
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context, attrs);
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> map, boolean b) {
        super(context, attrs, defStyleAttr, map, b);
        setupView(context, attrs);
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        setupView(context, attrs);
    }

    private void setupView(Context context, final AttributeSet attrs) {
        getView().setVerticalScrollBarEnabled(false);
        getView().setHorizontalScrollBarEnabled(false);
        configureVideoParams();
    }

    // Passes video playback settings to the X5 core, if it is loaded.
    private void configureVideoParams() {
        final IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            final Bundle bundle = new Bundle();
            bundle.putInt("DefaultVideoScreen", 1);
            bundle.putBoolean("standardFullScreen", false);
            x5WebViewExtension.invokeMiscMethod("setVideoParams", bundle);
        }
    }

    // Without an X5 extension the system WebView core is in use.
    public boolean isSystemWebView() {
        return getX5WebViewExtension() == null;
    }

    /**
     * Returns fixed text for the system core; for X5 the text ends with the version that QbSdk
     * reports for this view's context.
     */
    public String getWebCoreDes() {
        return isSystemWebView() ? "TBS-SYSTEM" : "TBS-X5_36840_" + QbSdk.getTbsVersion(getContext());
    }
}
