/*
 * Stand-in: the base of the Weibo, QQ and WeChat platforms, whose SDKs are not served here. It hands
 * the text and picture to the platform's app with ACTION_SEND when the app is installed (result 0),
 * and reports -1006 when it is not.
 */
package com.renvozo.libmtsns;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.libmtsns.framwork.util.ShareUtil;
import com.renvozo.oxygen.R;

import java.io.File;

public abstract class AppSharePlatform extends BasePlatform {
    private final String packageName;

    protected AppSharePlatform(Activity activity, String packageName) {
        super(activity);
        this.packageName = packageName;
    }

    protected boolean isAppInstalled() {
        return getActivity() != null && ShareUtil.checkAppInstalled(getActivity(), packageName) == 1;
    }

    protected void sendToApp(Params params, String text, String mediaPath, Object... objects) {
        Activity activity = getAvailableActivity();
        if (activity == null) {
            return;
        }
        if (!isAppInstalled()) {
            notifyResultToListener(params.getAction(), new ResultBean(-1006, activity.getString(R.string.sns_fail)), params.listener, objects);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName).setType("text/plain");
        if (!TextUtils.isEmpty(mediaPath) && new File(mediaPath).exists()) {
            intent.setType(mediaPath.endsWith(".mp4") ? "video/*" : "image/*");
            ShareUtil.attachFile(activity, intent, new File(mediaPath));
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
        notifyResultToListener(params.getAction(), new ResultBean(0, ""), params.listener, objects);
    }
}
