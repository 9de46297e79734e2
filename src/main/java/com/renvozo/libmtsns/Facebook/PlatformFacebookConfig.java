package com.renvozo.libmtsns.Facebook;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facebook settings: the app id from the manifest's com.facebook.sdk.ApplicationId, the sign-in
 * permissions, and how long a stored user stays valid.
 */
public class PlatformFacebookConfig {
    private final Context context;

    public PlatformFacebookConfig(Context context) {
        this.context = context;
    }

    public String getAppKey() {
        try {
            Object id = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("com.facebook.sdk.ApplicationId");
            return id == null ? null : id.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public String getScope() {
        return "publish_actions";
    }

    public long getUserInterval() {
        return 30L * 24 * 60 * 60 * 1000;
    }
}
