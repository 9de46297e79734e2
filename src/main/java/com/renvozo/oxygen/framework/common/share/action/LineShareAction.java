/*
 * Shares to LINE. share() requires host availability. A request with no image or url shares only a
 * video path, straight to the LINE app. Otherwise it builds a LineImageRequest on the LINE
 * platform with platformListener attached. onPlatformResult reports through the base class first,
 * then closes loading for codes -1006 and -1001, adding a not-installed toast for -1006.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.libmtsns.Line.PlatformLine;
import com.renvozo.libmtsns.framwork.PlatformFactory;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.oxygen.framework.R;

public class LineShareAction extends BaseShareAction {

    public LineShareAction(ShareCallback callback, ShareParams params, ShareCallback2 reporter) {
        super(callback, params, reporter);
    }

    @Override
    protected void onPlatformResult(BasePlatform platform, int event, ResultBean result, Object... parameters) {
        super.onPlatformResult(platform, event, result, parameters);
        final String simpleName = platform.getClass().getSimpleName();

        if (simpleName.equals(PlatformLine.class.getSimpleName())) {
            if (callback == null) {
                return;
            }
            if (result.getResultCode() == -1006) {
                callback.dismissLoading();
                showToast(R.string.common_not_install_line);
            } else if (result.getResultCode() == -1001) {
                callback.dismissLoading();
            }
        }
    }

    public void share() {
        if (!isAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(params.getImagePath()) && TextUtils.isEmpty(params.getUrl())) {
            if (!TextUtils.isEmpty(params.getVideoPath())) {
                if (!shareVideoToApp(params.getVideoPath(), "jp.naver.line.android")) {
                    showToast(R.string.common_not_install_line);
                }
            }
            return;
        }

        Activity activity = callback.getActivity();
        BasePlatform line = PlatformFactory.getPlatform(activity, PlatformLine.class);
        line.setPlatformActionListener(platformListener);

        PlatformLine.LineImageRequest request = new PlatformLine.LineImageRequest();
        // The image is attached only when there is no url; with a url, the link travels in the
        // text instead.
        if (TextUtils.isEmpty(params.getUrl())) {
            request.imagePath = params.getImagePath();
        }
        if (!TextUtils.isEmpty(params.getText())) {
            String desc = null;
            // With a url, text and url are joined with no separator, and extraText is put before
            // them with a space: extraText "Hi", text "See ", url "u" gives "Hi See u". Without
            // text, no text is set even if a url exists.
            if (!TextUtils.isEmpty(params.getUrl())) {
                if (!TextUtils.isEmpty(params.getExtraText())) {
                    desc = params.getExtraText() + " " + params.getText() + params.getUrl();
                } else {
                    desc = params.getText() + params.getUrl();
                }
            } else {
                desc = params.getText();
            }

            request.text = desc;
        }
        request.showToastOnError = false;
        line.doAction(request);
    }
}
