/*
 * Stand-in for the Weibo platform (its SDK is not served): sign-in (action 65537) succeeds when the
 * Weibo app is installed; messages (d, 2010) and web pages (f, 2011) go to the app by ACTION_SEND.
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

    public void authorize(b_2 config) {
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
        if (params instanceof f) {
            sendToApp(params, ((f) params).text + " " + ((f) params).f, null);
        } else if (params instanceof d) {
            sendToApp(params, ((d) params).text, ((d) params).d);
        }
    }

    public static class b_2 {
        public boolean b;
    }

    public static abstract class a_2 extends ShareParams {
        public boolean b;
    }

    public static class d extends a_2 {
        public String d;
        public Bitmap c;

        @Override
        protected int getType() {
            return 2010;
        }
    }

    public static class f extends a_2 {
        public String c;
        public String d;
        public Bitmap e;
        public String f;

        @Override
        protected int getType() {
            return 2011;
        }
    }
}
