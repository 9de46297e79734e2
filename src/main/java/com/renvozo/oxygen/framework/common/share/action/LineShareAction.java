package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.libmtsns.Line.PlatformLine;
import com.renvozo.libmtsns.framwork.a_2;
import com.renvozo.libmtsns.framwork.b.b_2;
import com.renvozo.libmtsns.framwork.i.c;
import com.renvozo.oxygen.framework.R;

public class LineShareAction extends BaseShareAction {

    public LineShareAction(ShareCallback callback, ShareParams params, ShareCallback2 reporter) {
        super(callback, params, reporter);
    }

    @Override
    protected void onPlatformResult(c platform, int event, b_2 result, Object... parameters) {
        // super runs first, so every event is reported before the loading dialog is handled.
        super.onPlatformResult(platform, event, result, parameters);
        final String simpleName = platform.getClass().getSimpleName();

        if (simpleName.equals(PlatformLine.class.getSimpleName())) {
            if (callback == null) {
                return;
            }
            if (result.b() == -1006) {
                callback.dismissLoading();
                showToast(R.string.common_not_install_line);
            } else if (result.b() == -1001) {
                callback.dismissLoading();
            }
        }
    }

    public void share() {
        if (!isAvailable()) {
            return;
        }
        // Needs an image or a url; otherwise only a video path is shared, through an intent.
        if (TextUtils.isEmpty(params.getImagePath()) && TextUtils.isEmpty(params.getUrl())) {
            if (!TextUtils.isEmpty(params.getVideoPath())) {
                if (!shareVideoToApp(params.getVideoPath(), "jp.naver.line.android")) {
                    showToast(R.string.common_not_install_line);
                }
            }
            return;
        }

        Activity activity = callback.getActivity();
        c line = a_2.a(activity, PlatformLine.class);
        line.a(platformListener);

        PlatformLine.a_2 request = new PlatformLine.a_2();
        // The image is attached only when there is no url.
        if (TextUtils.isEmpty(params.getUrl())) {
            request.o = params.getImagePath();
        }
        if (!TextUtils.isEmpty(params.getText())) {
            // Text and url are joined with no space. For example, extraText "A", text "B" and url
            // "C" give "A BC". Without text, neither extraText nor url is sent.
            String desc = null;
            if (!TextUtils.isEmpty(params.getUrl())) {
                if (!TextUtils.isEmpty(params.getExtraText())) {
                    desc = params.getExtraText() + " " + params.getText() + params.getUrl();
                } else {
                    desc = params.getText() + params.getUrl();
                }
            } else {
                desc = params.getText();
            }

            request.p = desc;
        }
        request.a = false;
        line.b(request);
    }
}
