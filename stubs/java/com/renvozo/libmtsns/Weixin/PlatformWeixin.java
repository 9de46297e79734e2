/*
 * Stand-in for the WeChat platform (its SDK is not served): web pages (k), GIF emotions (g) and
 * images (i) go to the WeChat app by ACTION_SEND when it is installed; the result carries whether
 * it went to the moments.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renvozo.libmtsns.AppSharePlatform;

public class PlatformWeixin extends AppSharePlatform {

    public PlatformWeixin(Activity activity) {
        super(activity, "com.tencent.mm");
    }

    @Override
    protected void handleAction(Params params) {
        if (params instanceof k) {
            sendToApp(params, ((k) params).text + " " + ((k) params).c, ((k) params).imagePath, ((k) params).e);
        } else if (params instanceof i) {
            sendToApp(params, ((i) params).text, ((i) params).imagePath, ((i) params).d);
        } else if (params instanceof g) {
            sendToApp(params, ((g) params).text, ((g) params).imagePath, false);
        }
    }

    public static class g extends ShareParams {
        public boolean a;
        public String d;

        @Override
        protected int getType() {
            return 3003;
        }
    }

    public static class i extends ShareParams {
        public boolean a;
        public boolean d;
        public String e;

        @Override
        protected int getType() {
            return 3002;
        }
    }

    public static class k extends ShareParams {
        public boolean a;
        public String c;
        public Bitmap d;
        public boolean e;
        public String g;

        @Override
        protected int getType() {
            return 3001;
        }
    }
}
