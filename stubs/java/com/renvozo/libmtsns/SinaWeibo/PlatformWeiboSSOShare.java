/*
 * Stand-in for the Weibo platform (its SDK is not served): sign-in (action 65537) succeeds when the
 * Weibo app is installed; messages (MessageRequest, 2010) and web pages (WebpageRequest, 2011)
 * go to the app by ACTION_SEND.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renvozo.libmtsns.AppSharePlatform;
import com.renvozo.libmtsns.framwork.bean.ResultBean;

public class PlatformWeiboSSOShare extends AppSharePlatform {
    private boolean authorized;

    public PlatformWeiboSSOShare(Activity activity) {
        super(activity, "com.sina.weibo");
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void authorize(AuthorizeConfig config) {
        authorized = isAppInstalled();
        notifyResult(65537, new ResultBean(authorized ? 0 : -1006, ""));
    }

    /**
     * The Weibo app's answer, delivered to the activity as a new intent.
     */
    public void handleNewIntent(Intent intent) {
        notifyResult(2010, new ResultBean(intent.getIntExtra("_weibo_resp_errcode", 0), ""));
    }

    @Override
    protected void handleAction(Params params) {
        if (params instanceof WebpageRequest) {
            sendToApp(params, ((WebpageRequest) params).text + " " + ((WebpageRequest) params).url, null);
        } else if (params instanceof MessageRequest) {
            sendToApp(params, ((MessageRequest) params).text, ((MessageRequest) params).imageFilePath);
        }
    }

    public static class AuthorizeConfig {
        public boolean showToastOnError;
    }

    public static abstract class ShareRequest extends ShareParams {
        public boolean showToastOnError;
    }

    public static class MessageRequest extends ShareRequest {
        public String imageFilePath;
        public Bitmap imageBitmap;

        @Override
        protected int getType() {
            return 2010;
        }
    }

    public static class WebpageRequest extends ShareRequest {
        public String title;
        public String description;
        public Bitmap thumbnail;
        public String url;

        @Override
        protected int getType() {
            return 2011;
        }
    }
}
