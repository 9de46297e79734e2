/*
 * Shares to WeChat chats or to Moments through the Weixin platform. share() picks one request by
 * checking the URL, then the image path, then the video path. A URL gives a webpage request. A
 * .gif image gives an emotion request and any other image gives an image request. A video is
 * handed to the WeChat package through shareVideoViaResolver. onPlatformResult runs the superclass
 * handling first, then reacts to the result code alone.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.text.TextUtils;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.framework.R;

import java.util.Locale;

public class WeixinShareAction extends BaseShareAction {

    public WeixinShareAction(ShareCallback callback, ShareParams params, ShareCallback2 callback2) {
        super(callback, params, callback2);
    }

    @Override
    protected void onPlatformResult(BasePlatform platform, int event, ResultBean result, Object... objects) {
        super.onPlatformResult(platform, event, result, objects);
        if (platform.getClass().getSimpleName().equals(PlatformWeixin.class.getSimpleName())) {
            if (null == callback) {
                return;
            }
            // Only the result code matters here, not the event. -1006 dismisses loading and shows
            // the WeChat toast. -1001 leaves loading as it is. 0 and every other code dismiss
            // loading.
            final int errorCode = result.getResultCode();
            switch (errorCode) {
                case 0:
                    boolean shareFriends = false;
                    if (result.getResultCode() == 0 && objects.length > 0) {
                        final Boolean friends = (Boolean) objects[0];
                        if (friends != null) {
                            shareFriends = friends.booleanValue();
                        }
                    }
                    callback.dismissLoading();
                    break;
                case -1006:
                    callback.dismissLoading();
                    showToast(R.string.common_not_install_weixin);
                    break;
                case -1001:
                    break;
                default:
                    callback.dismissLoading();
                    break;
            }
        }
    }

    /**
     * Relies on isAvailable() before it uses callback.getActivity() without a null check.
     */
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
            // An image path is preferred as the picture. Without one, the thumbnail is loaded from
            // getTitle().
            if (!TextUtils.isEmpty(params.getImagePath())) {
                message.imagePath = params.getImagePath();
            } else if (!TextUtils.isEmpty(params.getTitle())) {
                message.thumbnail = com.renvozo.library.util.bitmap.BitmapUtils.loadBitmap(BaseApplication.getApplication(), params.getTitle());
            }
            message.showToastOnError = false;
            // When extra text is present it becomes the message text and the text goes to
            // description. Otherwise the text is the message text.
            if (!TextUtils.isEmpty(params.getExtraText())) {
                message.text = params.getExtraText();
                message.description = params.getText();
            } else if (!TextUtils.isEmpty(params.getText())) {
                message.text = params.getText();
            }
            // Only the exact string 'wechat_moment' sets toMoments. Any other platform value
            // leaves it unset.
            if ("wechat_moment".equals(params.getPlatform())) {
                message.toMoments = true;
            }
            message.url = params.getUrl();
        } else if (!TextUtils.isEmpty(params.getImagePath())) {
            // The check lowercases under Locale.US, so it does not depend on the device locale and
            // 'PIC.GIF' also counts. Emotion requests never set toMoments.
            if (params.getImagePath().toLowerCase(Locale.US).endsWith(".gif")) {
                PlatformWeixin.EmotionRequest emotion = new PlatformWeixin.EmotionRequest();
                requestParam = emotion;
                emotion.imagePath = params.getImagePath();
                if (!TextUtils.isEmpty(params.getText())) {
                    emotion.text = params.getText();
                    // The title is set only when there is text. It is the app name directly
                    // followed by the current time in milliseconds, such as the name plus
                    // 1234567890123.
                    emotion.title = BaseApplication.getApplication().getString(R.string.app_name) + System.currentTimeMillis();
                }
                emotion.showToastOnError = false;
            } else {
                PlatformWeixin.ImageRequest message = new PlatformWeixin.ImageRequest();
                requestParam = message;
                message.imagePath = params.getImagePath();
                if (!TextUtils.isEmpty(params.getText())) {
                    message.text = params.getText();
                    message.title = BaseApplication.getApplication().getString(R.string.app_name) + System.currentTimeMillis();
                }
                message.showToastOnError = false;
                if ("wechat_moment".equals(params.getPlatform())) {
                    message.toMoments = true;
                }
            }
        } else if (!TextUtils.isEmpty(params.getVideoPath())) {
            // The video bypasses doAction. A false return from shareVideoViaResolver shows the
            // not-installed toast.
            if (!shareVideoViaResolver(params.getVideoPath(), "com.tencent.mm")) {
                showToast(R.string.common_not_install_weixin);
            }
            return;
        } else {
            return;
        }
        platform.doAction(requestParam);
    }
}
