/*
 * Shares to QQ or Qzone through the Tencent platform and turns its results into callback actions.
 * share() maps the platform string to a numeric type and builds one request. A URL gives an
 * image-list request for Qzone when isEnabled() is false, and a webpage request otherwise. An
 * image path gives an image request. A video path is sent straight to the QQ app, unless the
 * target is Qzone. onPlatformResult lets the superclass handle the result first, then dismisses
 * loading, cancels or shows a not-installed toast, depending on the event and the result code.
 */
package com.renvozo.oxygen.framework.common.share.action;

import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.oxygen.framework.R;

import java.util.ArrayList;

public class TencentShareAction extends BaseShareAction {

    public TencentShareAction(ShareCallback callback, ShareParams params, ShareCallback2 callback2) {
        super(callback, params, callback2);
    }

    @Override
    protected void onPlatformResult(BasePlatform platform, int event, ResultBean result, Object... objects) {
        super.onPlatformResult(platform, event, result, objects);
        if (platform.getClass().getSimpleName().equals(PlatformTencent.class.getSimpleName())) {
            if (null == callback) {
                return;
            }

            // Events 1009 and 1010 share one branch. Code 0 dismisses loading and returns. -1001
            // calls onCancel and returns. -1006 shows the QQ toast and, like every other code,
            // falls through to the closing dismissLoading.
            switch (event) {
                case 1009:
                case 1010:
                    final int platformType = objects.length > 0 ? (Integer) (objects[0]) : 1;
                    final int errorCode = result.getResultCode();
                    switch (errorCode) {
                        case 0:
                            callback.dismissLoading();
                            return;
                        case -1001:
                            callback.onCancel();
                            return;
                        case -1006:
                            showToast(R.string.common_not_install_qq);
                            break;
                        default:
                            break;
                    }
                    break;
                // For event 1012, -1001 returns without dismissing loading or cancelling. -1006
                // dismisses loading and shows the toast itself. Other codes reach the closing
                // dismissLoading.
                case 1012:
                    switch (result.getResultCode()) {
                        case -1001:
                            return;
                        case -1006:
                            callback.dismissLoading();
                            showToast(R.string.common_not_install_qq);
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Unlisted events also arrive here, so they dismiss loading too.
            callback.dismissLoading();
        }
    }

    /**
     * Relies on isAvailable() before it uses callback.getActivity() with no further null checks.
     */
    public void share() {
        if (!isAvailable()) {
            return;
        }
        final BasePlatform platform = com.renvozo.libmtsns.framwork.PlatformFactory.getPlatform(
                callback.getActivity(), PlatformTencent.class);
        platform.setPlatformActionListener(platformListener);
        BasePlatform.Params params = null;
        // 2: qqzone, 1: qq_friend
        int platformType = 3;
        // Type 3 stays when the platform string is neither 'qqzone' nor 'qq_friend'. A null
        // platform also keeps 3, since equals is called on the literal.
        if ("qqzone".equals(this.params.getPlatform())) {
            platformType = 2;
        } else if ("qq_friend".equals(this.params.getPlatform())) {
            platformType = 1;
        }
        if (!android.text.TextUtils.isEmpty(this.params.getUrl())) {
            // Qzone with isEnabled() false sends the URL as an image list whose only entry is
            // getImagePath().
            if (2 == platformType && !this.params.isEnabled()) {
                PlatformTencent.ImageListRequest imageListMessage = new PlatformTencent.ImageListRequest();
                params = imageListMessage;
                imageListMessage.title = this.params.getExtraText();
                imageListMessage.summary = this.params.getText();
                imageListMessage.url = this.params.getUrl();
                imageListMessage.imagePaths = new ArrayList<>();
                imageListMessage.imagePaths.add(this.params.getImagePath());
                imageListMessage.showToastOnError = false;
            } else {
                PlatformTencent.WebpageRequest webpage = new PlatformTencent.WebpageRequest();
                params = webpage;
                if (!android.text.TextUtils.isEmpty(this.params.getImagePath())) {
                    webpage.imagePath = this.params.getImagePath();
                }
                webpage.url = this.params.getUrl();
                // When extra text is present, it becomes the title. QQ friends (type 1) get the
                // text as the summary, and other types append the text to the title. For example,
                // extra 'A' and text 'B' on Qzone give the title 'A B'.
                if (!android.text.TextUtils.isEmpty(this.params.getExtraText())) {
                    webpage.title = this.params.getExtraText();
                    if (1 == platformType) {
                        webpage.summary = this.params.getText();
                    } else if (!android.text.TextUtils.isEmpty(this.params.getText())) {
                        webpage.title += " " + this.params.getText();
                    }
                } else {
                    // Without extra text, the title falls back to the text, and then to the
                    // default share string.
                    if (!android.text.TextUtils.isEmpty(this.params.getText())) {
                        webpage.title = this.params.getText();
                    } else {
                        webpage.title = callback.getActivity().getString(R.string.common_default_share_content);
                    }
                }
                webpage.platformType = platformType;
                webpage.showToastOnError = false;
            }
        } else if (!android.text.TextUtils.isEmpty(this.params.getImagePath())) {
            PlatformTencent.ImageRequest image = new PlatformTencent.ImageRequest();
            params = image;
            image.imagePath = this.params.getImagePath();
            image.summary = this.params.getText();
            image.platformType = platformType;
            image.showToastOnError = false;
        } else if (!android.text.TextUtils.isEmpty(this.params.getVideoPath())) {
            // Every type except Qzone hands the video straight to the QQ app. Only Qzone builds a
            // VideoRequest for the platform.
            if (2 != platformType) {
                if (!shareVideoToApp(this.params.getVideoPath(), "com.tencent.mobileqq")) {
                    showToast(R.string.common_not_install_qq);
                }
                return;
            }
            PlatformTencent.VideoRequest content = new PlatformTencent.VideoRequest();
            params = content;
            content.summary = this.params.getText();
            content.videoPath = this.params.getVideoPath();
            content.showToastOnError = false;
        } else {
            // With no URL, image path or video path, nothing is sent.
            return;
        }
        platform.doAction(params);
    }
}
