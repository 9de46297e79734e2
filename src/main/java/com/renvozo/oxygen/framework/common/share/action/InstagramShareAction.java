/*
 * Shares an image or video to Instagram. share() first checks that the app is installed, then host
 * availability. An image path wins: it goes through the Instagram platform with the default share
 * text from resources. A video path alone goes straight to the app through shareVideoToApp.
 * Platform results arrive at instagramListener rather than the base platformListener, so they only
 * toast or log and never reach the reporter or the loading dialog.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.libmtsns.Instagram.PlatformInstagram;
import com.renvozo.libmtsns.framwork.PlatformFactory;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.libmtsns.framwork.platform.PlatformActionListener;
import com.renvozo.libmtsns.framwork.util.ShareUtil;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;

/**
 * Instagram 分享实现类
 */

public class InstagramShareAction extends BaseShareAction {


    public InstagramShareAction(ShareCallback callback, ShareParams params, ShareCallback2 reporter) {
        super(callback, params, reporter);
    }
    /**
     * Code -1006 shows the not-installed toast; -1001 is only logged.
     */
    PlatformActionListener instagramListener = new PlatformActionListener() {
        @Override
        public void onComplete(BasePlatform platform, int event, ResultBean result, Object... parameters) {
            Debug.d("InstagramShareAction", ">>>platform:" + platform.getClass().getSimpleName() + " action:" + event + " resultCode:" + result.getResultCode() + " resultMsg:" + result.getMsg());
            String simpleName = platform.getClass().getSimpleName();
            if (simpleName.equals(PlatformInstagram.class.getSimpleName())) {
                if (result.getResultCode() == -1006) {
                    ToastUtils.showToast(callback.getActivity(), R.string.common_not_install_instagram);
                } else if (result.getResultCode() == -1001) {
                    Debug.d("TAG", "shareSuccessEvent 成功调起instagram=524201");
                }

            }

        }
    };


    public void share() {
        // A result of 0 is treated as not installed. This check runs before isAvailable; showToast
        // itself returns when the callback or activity is unusable.
        if (ShareUtil.checkAppInstalled(BaseApplication.getApplication(), "com.instagram.android") == 0) {
            showToast(R.string.common_not_install_instagram);
            return;
        }

        if (!isAvailable()) {
            return;
        }

        if (!TextUtils.isEmpty(params.getImagePath())) {

            Activity activity = callback.getActivity();
            BasePlatform instagram = PlatformFactory.getPlatform(activity, PlatformInstagram.class);
            instagram.setPlatformActionListener(instagramListener);


            PlatformInstagram.ImageShareRequest request = new PlatformInstagram.ImageShareRequest();
            request.imagePath = params.getImagePath();
            // The params' own text is not used; the default share text resource is sent instead.
            request.text = activity.getString(R.string.common_default_share_content);
            request.showToastOnError = false;
            instagram.doAction(request);
        } else if (!TextUtils.isEmpty(params.getVideoPath())) {
            if (!shareVideoToApp(params.getVideoPath(), "com.instagram.android")) {
                showToast(R.string.common_not_install_instagram);
            }
            return;
        }
    }
}
