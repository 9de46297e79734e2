/*
 * Web view fragment that loads one URL with a long-press image-save setting. Both values come in
 * as arguments through the static factory and are kept across recreation via saved state. onCreate
 * restores them before onCreateView, which then starts the load into the base class's web view if
 * that view is still blank. Title changes and close-button visibility go to the host activity when
 * it implements WebviewCallback.
 */
package com.renvozo.oxygen.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.oxygen.ad.fragment.BaseWebviewFragment;
import com.renvozo.webview.core.CommonWebView;

public class CommonWebviewFragment extends BaseWebviewFragment {
    public final static String TAG3 = CommonWebviewFragment.class.getName();


    /**
     * onCreate reads getArguments() with no null check on first creation, so instances should be
     * created here so the arguments exist.
     */
    public static CommonWebviewFragment saveBase64Image(String webviewUrl, boolean longPressSave) {
        CommonWebviewFragment fragment = new CommonWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", webviewUrl);
        bundle.putBoolean("LONG_PRESS_SAVE", longPressSave);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String webviewUrl;

    private boolean longPressSave;

    @Override
    public void showCloseButton(boolean show) {
        super.showCloseButton(show);
        // Close-button visibility is passed to the host as progress visibility.
        if(callback!=null){
            callback.onProgressVisibilityChanged(show);
        }
    }

    @Override
    public void onReceivedTitle2(String title) {
        if(callback!=null){
            callback.onTitleChanged(title);
        }
    }

    @Override
    public void showNetworkError() {
        super.showNetworkError();
    }

    public void releaseWebView() {
        CommonWebView webView = getWebView();
        if (null != webView) {
            // Loads only when the web view has no URL yet, so a web view already showing a page is
            // left as it is; an empty webviewUrl loads nothing.
            boolean empty = TextUtils.isEmpty(webView.getUrl());
            if (empty) {
                webView.setIsCanSaveImageOnLongPress(longPressSave);
                Log.d(TAG3, "showContent loadUrl=" + webviewUrl);
                if (!TextUtils.isEmpty(webviewUrl)) {
                    webView.startLoadUrl(webviewUrl);
                }
            }
        }
    }

    private WebviewCallback callback;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement WebviewCallback leaves callback null, and the
            // forwarding overrides then do nothing.
            callback = (WebviewCallback) context;
        }catch (ClassCastException e){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // A fresh creation reads the factory arguments, and a recreation reads the values written
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            this.webviewUrl = getArguments().getString("WEBVIEW_URL");
            bundle = getArguments();
        } else {
            this.webviewUrl = savedInstanceState.getString("WEBVIEW_URL");
            bundle = savedInstanceState;
        }
        // Defaults to true when the key is absent.
        this.longPressSave = bundle.getBoolean("LONG_PRESS_SAVE", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after onCreate has restored webviewUrl and longPressSave, so the load sees the
        // current values.
        releaseWebView();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("WEBVIEW_URL", webviewUrl);
        outState.putBoolean("LONG_PRESS_SAVE", longPressSave);
    }


    public interface WebviewCallback{
        void onTitleChanged(String title);
        void onProgressVisibilityChanged(boolean show);
    }
}
