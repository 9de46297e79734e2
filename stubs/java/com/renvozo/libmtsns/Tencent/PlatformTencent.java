/*
 * Stand-in for the QQ platform (its SDK is not served): images (g, 1009), web pages (h, 1010),
 * image lists (e) and videos (j, 1012) go to the QQ app by ACTION_SEND when it is installed.
 */
package com.renvozo.libmtsns.Tencent;

import android.app.Activity;

import com.renvozo.libmtsns.AppSharePlatform;

import java.util.ArrayList;

public class PlatformTencent extends AppSharePlatform {

    public PlatformTencent(Activity activity) {
        super(activity, "com.tencent.mobileqq");
    }

    @Override
    protected void handleAction(Params params) {
        if (params instanceof h) {
            sendToApp(params, ((h) params).b + " " + ((h) params).d, ((h) params).imagePath, ((h) params).a);
        } else if (params instanceof g) {
            sendToApp(params, ((g) params).b, ((g) params).imagePath, ((g) params).a);
        } else if (params instanceof e) {
            sendToApp(params, ((e) params).b + " " + ((e) params).c, ((e) params).d.isEmpty() ? null : ((e) params).d.get(0), 2);
        } else if (params instanceof j) {
            sendToApp(params, ((j) params).b, ((j) params).c);
        }
    }

    public static class e extends Params {
        public String a;
        public String b;
        public String c;
        public ArrayList<String> d;
        public boolean e;

        @Override
        public int getAction() {
            return 1010;
        }
    }

    public static class g extends ShareParams {
        public int a;
        public String b;
        public boolean d;

        @Override
        protected int getType() {
            return 1009;
        }
    }

    public static class h extends ShareParams {
        public int a;
        public String b;
        public String c;
        public String d;
        public boolean f;

        @Override
        protected int getType() {
            return 1010;
        }
    }

    public static class j extends Params {
        public String b;
        public String c;
        public boolean d;

        @Override
        public int getAction() {
            return 1012;
        }
    }
}
