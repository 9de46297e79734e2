/*
 * Sends images and videos to the Instagram app, either as a regular post through ACTION_SEND or to
 * a story through the com.instagram.share.ADD_TO_STORY action. Callers build one of four
 * ShareParams subclasses, and handleAction matches its class and hands it to the matching private
 * method. Each method checks the path, checks through ShareUtil that the Instagram package is
 * present, and wraps the file in a URI from MTSNSFileProvider. It then starts the activity and
 * reports a ResultBean through notifyResult with the request's type and listener. Failures either
 * show a Toast or go to the listener, as the request's showToastOnError flag decides.
 */
package com.renvozo.libmtsns.Instagram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvozo.libmtsns.MTSNSFileProvider;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.libmtsns.framwork.util.ShareUtil;
import com.renvozo.oxygen.R;

import java.io.File;

/**
 * 分享功能实现
 *
 */
public class PlatformInstagram extends BasePlatform {

    public PlatformInstagram(Activity activity) {
        super(activity);
    }

    /**
     * Request for a plain image post. The image path and text come from inherited ShareParams
     * fields, so only the error message and the toast switch are declared here.
     */
    public static class ImageShareRequest extends ShareParams {
        public String errorMessage;
        /**
         * Defaults to true, which shows a Toast on failure instead of passing the error to the
         * listener.
         */
        public boolean showToastOnError = true;

        @Override
        protected int getType() {
            // Type value passed to notifyResult with every result for this request.
            return 5001;
        }
    }

    /**
     * Story video request. Its getType returns the same value as StoryImageRequest.
     */
    public static class StoryVideoRequest extends ShareParams {
        public String filePath;        // 视频文件路径
        public String errorMessage;// 未安装应用而引起的异常时的提示信息
        public boolean showToastOnError = true;// 未安装应用而引起的异常时时是否直接显示Toast

        @Override
        protected int getType() {
            return 5003;
        }
    }

    public static class StoryImageRequest extends ShareParams {
        public String errorMessage;// 未安装应用而引起的异常时的提示信息
        public boolean showToastOnError = true;// 未安装应用而引起的异常时时是否直接显示Toast

        @Override
        protected int getType() {
            return 5003;
        }
    }

    /**
     * Regular video post. The path is read from its own filePath field, not from the inherited
     * imagePath.
     */
    public static class VideoShareRequest extends ShareParams {
        public String filePath;        // 视频文件路径
        public String errorMessage;// 未安装应用而引起的异常时的提示信息
        public boolean showToastOnError = true;// 未安装应用而引起的异常时时是否直接显示Toast

        @Override
        protected int getType() {
            return 5002;
        }
    }

    @Override
    protected void handleAction(@NonNull Params request) {
        // Returns silently when the activity is not usable, so no result reaches the listener.
        if (!isActivityValid()) {
            return;
        }
        // A request that is none of the four classes falls through every branch and is ignored
        // without a result.
        if (request instanceof ImageShareRequest) {
            shareImageToInstagram((ImageShareRequest) request);
        } else if (request instanceof VideoShareRequest) {
            shareVideoToInstagram((VideoShareRequest) request);
        } else if (request instanceof StoryImageRequest) {
            shareStoryImageToInstagram((StoryImageRequest) request);
        } else if (request instanceof StoryVideoRequest) {
            shareStoryVideoToInstagram((StoryVideoRequest) request);
        }
    }


    @Override
    public void release() {
        super.release();
    }

    /**
     * 分享图片到Instagram
     *
     * @param request 分享数据封装实体
     */
    private void shareImageToInstagram(ImageShareRequest request) {
        Log.d("MLogd", "shareInstagramProcess: 11");
        // A null or empty path reports -1004 before any other check, so the install check below is
        // not reached.
        if (TextUtils.isEmpty(request.imagePath)) {
            notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
            return;
        }
        // Only a return of 0 is treated as not installed here; any other value goes on to the
        // share.
        if (ShareUtil.checkAppInstalled(getActivity(), "com.instagram.android") == 0) {
            // 没安装Instagram
            if (TextUtils.isEmpty(request.errorMessage)) {
                // Fills in the default message only when the caller gave none, and writes it back
                // into the request object.
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_instagram);
            }
            // With the flag set, the user sees the Toast and the listener gets no result;
            // otherwise the listener gets -1006 with the message.
            if (request.showToastOnError) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        File file = new File(request.imagePath);
        // A path that does not exist on disk reports the same -1004 code as an empty path.
        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setPackage("com.instagram.android");
                Log.d("MLogd", "shareInstagramProcess: 22");
                Uri uri = MTSNSFileProvider.getFileUri(getActivity(), file);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                ShareUtil.attachFile(getActivity(), intent, file);
                if (!TextUtils.isEmpty(request.text)) {
                    intent.putExtra(Intent.EXTRA_TEXT, request.text);
                }
                // Success (-1001) is reported as soon as startActivity returns. This only means
                // the Instagram activity was launched, not that anything was posted.
                getActivity().startActivity(intent);
                notifyResult(request.getType(), new ResultBean(-1001, ""), request.listener);
            } catch (Exception e) {
                Log.d("MLogd", "shareInstagramProcess: 33  " + e.getMessage());
                e.printStackTrace();
                if (TextUtils.isEmpty(request.errorMessage)) {
                    request.errorMessage = getActivity().getString(R.string.share_uninstalled_instagram);
                }
                if (request.showToastOnError) {
                    Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
                }
            }
        } else {
            notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
        }
    }

    /**
     * 分享视频到Instagram
     *
     * @param request 分享数据封装实体
     */
    private void shareVideoToInstagram(VideoShareRequest request) {
        if (TextUtils.isEmpty(request.filePath)) {
            notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
            return;
        }
        // Here any value other than 1 from checkAppInstalled takes the not-installed branch.
        if (ShareUtil.checkAppInstalled(getActivity(), "com.instagram.android") != 1) {
            // 没安装Instagram
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_instagram);
            }
            if (request.showToastOnError) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        File file = new File(request.filePath);
        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setPackage("com.instagram.android");
                // The URI goes only into EXTRA_STREAM, and no intent data is set, unlike the image
                // post.
                intent.putExtra(Intent.EXTRA_STREAM, MTSNSFileProvider.getFileUri(getActivity(), file));
                ShareUtil.attachFile(getActivity(), intent, file);
                if (!TextUtils.isEmpty(request.text)) {
                    intent.putExtra(Intent.EXTRA_TEXT, request.text);
                }
                getActivity().startActivity(intent);
                // Reported right after launch, as in the image post.
                notifyResult(request.getType(), new ResultBean(-1001, ""), request.listener);
            } catch (Exception e) {
                e.printStackTrace();
                if (TextUtils.isEmpty(request.errorMessage)) {
                    request.errorMessage = getActivity().getString(R.string.share_uninstalled_instagram);
                }
                if (request.showToastOnError) {
                    Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
                }
            }
        } else {
            notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
        }
    }

    /**
     * 分享图片到Instagram
     *
     * @param request 分享数据封装实体
     */
    private void shareStoryImageToInstagram(StoryImageRequest request) {
        Log.d("MLogd", "shareInstagramProcess: 11");
        if (TextUtils.isEmpty(request.imagePath)) {
            notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
            return;
        }
        if (ShareUtil.checkAppInstalled(getActivity(), "com.instagram.android") == 0) {
            // 没安装Instagram
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_instagram);
            }
            if (request.showToastOnError) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        File file = new File(request.imagePath);
        if (file.exists()) {
            try {
                // Stories use the ADD_TO_STORY action instead of ACTION_SEND, and the file URI is
                // carried as the intent data.
                Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
                // Grants the receiving app read access to the content URI. setFlags replaces any
                // flags already on the intent.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d("MLogd", "shareInstagramStoryProcess: 23");
                intent.setPackage("com.instagram.android");
                intent.setDataAndType(MTSNSFileProvider.getFileUri(getActivity(), file), "image/*");
                if (!TextUtils.isEmpty(request.text)) {
                    intent.putExtra(Intent.EXTRA_TEXT, request.text);
                }
                // Launched for a result with request code 0, but success is still reported
                // straight after the launch.
                getActivity().startActivityForResult(intent, 0);
                notifyResult(request.getType(), new ResultBean(-1001, ""), request.listener);
            } catch (Exception e) {
                Log.d("MLogd", "shareInstagramProcess: 33  " + e.getMessage());
                e.printStackTrace();
                if (TextUtils.isEmpty(request.errorMessage)) {
                    request.errorMessage = getActivity().getString(R.string.share_uninstalled_instagram);
                }
                if (request.showToastOnError) {
                    Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
                }
            }
        } else {
            notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
        }
    }

    /**
     * 分享视频到Instagram
     *
     * @param request 分享数据封装实体
     */
    private void shareStoryVideoToInstagram(StoryVideoRequest request) {
        Log.d("MLogd", "shareInstagramProcess: 11");
        if (TextUtils.isEmpty(request.filePath)) {
            notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
            return;
        }
        if (ShareUtil.checkAppInstalled(getActivity(), "com.instagram.android") == 0) {
            // 没安装Instagram
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_instagram);
            }
            if (request.showToastOnError) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        File file = new File(request.filePath);
        if (file.exists()) {
            try {
                Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d("MLogd", "shareInstagramStoryProcess: 23");
                intent.setPackage("com.instagram.android");
                intent.setDataAndType(MTSNSFileProvider.getFileUri(getActivity(), file), "video/*");
                if (!TextUtils.isEmpty(request.text)) {
                    intent.putExtra(Intent.EXTRA_TEXT, request.text);
                }
                getActivity().startActivityForResult(intent, 0);
                notifyResult(request.getType(), new ResultBean(-1001, ""), request.listener);
            } catch (Exception e) {
                Log.d("MLogd", "shareInstagramProcess: 33  " + e.getMessage());
                e.printStackTrace();
                if (TextUtils.isEmpty(request.errorMessage)) {
                    request.errorMessage = getActivity().getString(R.string.share_uninstalled_instagram);
                }
                if (request.showToastOnError) {
                    Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    notifyResult(request.getType(), new ResultBean(-1006, request.errorMessage), request.listener);
                }
            }
        } else {
            notifyResult(request.getType(), ResultBean.create(getActivity(), -1004), request.listener);
        }
    }

    /**
     * Nothing to reset, since the class keeps no state of its own.
     */
    @Override
    public void reset() {

    }
}
