/*
 * Variant of WeixinShareAction that replaces share() and keeps the parent's result handling.
 * Compared with the parent, a webpage share puts only the text in message.text, images never
 * become emotion requests, and a video share only launches the WeChat app without passing it the
 * video.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.framework.R;

/**
 * 简化的微信分享方式，视频分享时直接启动微信
 */
public class WeixinSimpleShareAction extends WeixinShareAction {

    public WeixinSimpleShareAction(ShareCallback callback, ShareParams params, ShareCallback2 callback2) {
        super(callback, params, callback2);
    }

    /**
     * The checks run in the same order as in the parent: URL, then image path, then video path.
     * Anything else sends nothing.
     */
    @Override
    public void share() {
        if (!isAvailable()) {
            return;
        }
        final BasePlatform platform = com.renvozo.libmtsns.framwork.PlatformFactory.getPlatform(callback.getActivity(), PlatformWeixin.class);
        platform.setPlatformActionListener(platformListener);
        BasePlatform.Params requestParam = null;
        if (!TextUtils.isEmpty(params.getUrl())) {
            PlatformWeixin.WebpageRequest message = new PlatformWeixin.WebpageRequest();
            requestParam = message;
            if (!TextUtils.isEmpty(params.getImagePath())) {
                message.imagePath = params.getImagePath();
            } else if (!TextUtils.isEmpty(params.getTitle())) {
                // With no image path, message.thumbnail is built from the title instead.
                message.thumbnail = com.renvozo.library.util.bitmap.BitmapUtils.loadBitmap(BaseApplication.getApplication(), params.getTitle());
            }
            message.showToastOnError = false;
            // Extra text is not used here, whereas the parent makes it the message text.
            if (!TextUtils.isEmpty(params.getText())) {
                message.text = params.getText();
            }
            if ("wechat_moment".equals(params.getPlatform())) {
                message.toMoments = true;
            }
            message.url = params.getUrl();
        } else if (!TextUtils.isEmpty(params.getImagePath())) {
            // Every image, .gif included, goes out as an ImageRequest.
            PlatformWeixin.ImageRequest message = new PlatformWeixin.ImageRequest();
            requestParam = message;
            message.imagePath = params.getImagePath();
            if (!TextUtils.isEmpty(params.getText())) {
                message.text = params.getText();
                // Text fills both text and title here; the parent puts a timestamped name in title.
                message.title = params.getText();
            }
            message.showToastOnError = false;
            if ("wechat_moment".equals(params.getPlatform())) {
                message.toMoments = true;
            }
        } else if (!TextUtils.isEmpty(params.getVideoPath())) {
            // getLaunchIntentForPackage returns null when the package has no launch intent, for
            // example when WeChat is not installed. The video path itself is never passed to the
            // app.
            Intent it = callback.getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (it != null) {
                callback.getActivity().startActivity(it);
            } else {
                showToast(R.string.common_not_install_weixin);
            }
            return;
        } else {
            return;
        }
        platform.doAction(requestParam);
    }
}
