/*
 * Shares an image or a video, with optional text, to the Line app through ACTION_SEND.
 * handleAction routes the two request classes to their methods. Each method first decides whether
 * there is anything to send, then checks that the Line package is installed, reports success
 * through notifyResult and starts the share activity. When the file is missing but text is given,
 * it falls back to a text/plain share that carries only the text.
 */
package com.renvozo.libmtsns.Line;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.libmtsns.framwork.util.ShareUtil;
import com.renvozo.oxygen.R;

import java.io.File;

/**
 * line分享功能实现
 *
 */
public class PlatformLine extends BasePlatform {

    public PlatformLine(Activity activity) {
        super(activity);
    }

    /**
     * Video request whose path is read from its own filePath field, while the image request uses
     * the inherited imagePath.
     */
    public static class LineVideoRequest extends ShareParams {
        public String filePath;        // 视频文件路径
        public String errorMessage;// 未安装应用而引起的异常时的提示信息
        public boolean showToastOnError = true;// 未安装应用而引起的异常时时是否直接显示Toast

        @Override
        protected int getType() {
            return 4002;
        }
    }

    public static class LineImageRequest extends ShareParams {
        public String errorMessage;// 未安装应用而引起的异常时的提示信息
        public boolean showToastOnError = true;// 未安装应用而引起的异常时时是否直接显示Toast

        @Override
        protected int getType() {
            return 4001;
        }
    }

    @Override
    protected void handleAction(@NonNull Params request) {
        // Returns without any result when the activity is not usable.
        if (!isActivityValid()) {
            return;
        }
        if (request instanceof LineImageRequest) {
            shareLineImage((LineImageRequest) request);
        } else if (request instanceof LineVideoRequest) {
            shareLineVideo((LineVideoRequest) request);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * 分享视频到Line
     *
     * @param request 分享数据封装实体
     */
    private void shareLineVideo(LineVideoRequest request) {
        File file = null;
        // If the path is set and the file exists, the file is shared. If the path is set but the
        // file is missing, or there is no path, the method goes on only when text is present;
        // otherwise it reports -1004. Example: an empty filePath with text "hi" goes on as a
        // text-only share.
        if (!TextUtils.isEmpty(request.filePath)) {
            file = new File(request.filePath);
            if (!file.exists()) {
                if (TextUtils.isEmpty(request.text)) {
                    notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
                    return;
                }
            }
        } else {
            if (TextUtils.isEmpty(request.text)) {
                notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
                return;
            }
        }
        // Any value other than 1 from the install check is handled as not installed.
        if (ShareUtil.checkAppInstalled(getActivity(), "jp.naver.line.android") != 1) {
            // 没安装Line
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_line);
            }
            if (request.showToastOnError) {
                // The Toast goes through ToastUtils, which is passed only the message and not the
                // Activity.
                ToastUtils.showToast(request.errorMessage);
            } else {
                notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        // Success is reported before the intent is built and launched, so an exception in the try
        // block below is only printed and reaches no listener.
        notifyResult(request.getType(), new ResultBean(-1001, ""), request.listener);
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("jp.naver.line.android");
            // The file is checked again because a missing file with text reaches this point with
            // file still set.
            if (file != null && file.exists()) {
                shareIntent.setType("video/*");
                ShareUtil.attachFile(getActivity(), shareIntent, file);
            } else {
                // With no usable file, only EXTRA_TEXT is sent.
                shareIntent.setType("text/plain");
            }
            if (!TextUtils.isEmpty(request.text)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, request.text);
            }
            getActivity().startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享图片到Line
     *
     * @param request 分享数据封装实体
     */
    private void shareLineImage(LineImageRequest request) {
        File file = null;
        // Same rule as the video method: a missing image with text becomes a text-only share, and
        // with no text it reports -1004.
        if (!TextUtils.isEmpty(request.imagePath)) {
            file = new File(request.imagePath);
            if (!file.exists()) {          //图片不存在，则用文字
                if (TextUtils.isEmpty(request.text)) {
                    notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
                    return;
                }
            }
        } else {
            if (TextUtils.isEmpty(request.text)) {
                notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
                return;
            }
        }
        if (ShareUtil.checkAppInstalled(getActivity(), "jp.naver.line.android") != 1) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_line);
            }
            if (request.showToastOnError) {
                ToastUtils.showToast(request.errorMessage);
            } else {
                notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        // As with video, success is reported before the launch.
        notifyResult(request.getType(), new ResultBean(-1001, ""), request.listener);
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("jp.naver.line.android");
            if (file != null && file.exists()) {
                shareIntent.setType("image/*");
                ShareUtil.attachFile(getActivity(), shareIntent, file);
            } else {
                shareIntent.setType("text/plain");
            }
            if (!TextUtils.isEmpty(request.text)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, request.text);
            }
            getActivity().startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, since there is no state to clear.
     */
    @Override
    public void reset() {

    }
}
