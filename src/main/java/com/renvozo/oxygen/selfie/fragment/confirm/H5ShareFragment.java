/*
 * Shares from a web page through the share sheet. Its arguments use the base class keys with the
 * share type fixed at 2 and add a link, title and content. When the restored share state holds a
 * link, it builds its own ShareParams from content, link, image path and a default asset and sends
 * them with request code 800. Otherwise it uses the base share. After each result it passes the
 * platform name to the web bridge callback.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.oxygen.framework.common.share.action.ShareParams;
import com.renvozo.oxygen.framework.common.share.action.ShareResult;
import com.renvozo.webview.callback.WebViewBridge;

public class H5ShareFragment extends RefactorShareFragment {
    private WebViewBridge.StringCallback callback;

    public static H5ShareFragment newInstance(String shareContent, String shareTitle,
                                              String shareLink, String shareImagePath, boolean saveResult) {
        H5ShareFragment fragment = new H5ShareFragment();
        fragment.setArguments(buildArguments(shareContent, shareTitle, shareLink, shareImagePath, saveResult));
        return fragment;
    }

    /**
     * Uses the same keys as RefactorShareFragment.buildArguments, but stores no save path, fixes
     * the type at 2 and adds link, content and title.
     */
    public static Bundle buildArguments(String shareContent, String shareTitle,
                                        String shareLink, String shareImagePath, boolean saveResult) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_SHARE_TYPE", 2);
        args.putString("EXTRA_SHARE_LINK", shareLink);
        args.putString("ARG_SHARE_IMAGE_PATH", shareImagePath);
        args.putString("EXTRA_SHARE_CONTENT", shareContent);
        args.putString("EXTRA_SHARE_TITLE", shareTitle);
        args.putBoolean("ARG_SAVE_RESULT", saveResult);
        return args;
    }

    /**
     * Optional. When it is not set, share results still reach the base class but nothing is sent
     * to the web page.
     */
    public void setCallback(WebViewBridge.StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void share(String platform) {
        // 网页分享，带分享链接
        if (!TextUtils.isEmpty(shareParams.shareLink)) {
            // 如果之前的出现问题，直接return
            if (shareParams == null) {
                return;
            }
            // A new ShareParams is built for each share. The title goes in as extra text instead
            // of the content.
            ShareParams params = new ShareParams(platform);
            params.populate(shareParams.shareContent,shareParams.shareLink,shareParams.shareImagePath,
                    "share/share_default.jpg",800);
            params.setExtraText(shareParams.shareTitle);
            // Created here if share runs before onCreateView has made the launcher.
            if (shareHelper == null) {
                shareHelper = createShareHelper();
            }
            // Passes the inherited shareCallback, so success statistics and onShareResult run for
            // link shares too.
            shareHelper.share(params, shareCallback);
        } else {
            super.share(platform);
        }
    }


    @Override
    protected void onShareResult(String platform, ShareResult shareResult) {
        // The base runs first. The web callback then fires for any result with a non-null
        // getResult, whatever its result code, while the base counts only code 0 as a success.
        super.onShareResult(platform, shareResult);
        if (shareResult != null && shareResult.getResult() != null) {
            if (callback != null) {
                callback.onResult(platform);
            }
        }
    }
}
