/*
 * Shares through the Facebook app. handleAction checks that an activity is available, that the
 * request is a share request and that the app is installed. It then builds link or photo content,
 * creates a new callback manager with a result callback, reports -1001 and shows the share dialog.
 * The app's activity result comes back through handleActivityResult to that manager, which drives
 * the callback.
 */
package com.renvozo.libmtsns.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.libmtsns.framwork.util.ShareUtil;
import com.renvozo.oxygen.R;

/**
 * Shares a photo (PhotoRequest, action 6010) or a link (LinkRequest, action 6011) through the
 * Facebook app's share dialog. Reports -1006 when the app is missing, -1001 once handed to it, then
 * 0, -1008 or -1011.
 */
public class PlatformFacebookSSOShare extends BasePlatform {
    /**
     * Replaced for every share, so only the most recent share's dialog result is delivered.
     */
    private CallbackManager callbackManager;

    public PlatformFacebookSSOShare(Activity activity) {
        super(activity);
    }

    @Override
    protected void handleAction(@NonNull final Params params) {
        Activity activity = getAvailableActivity();
        // A released or finishing activity, or a request that is not a share request, ends here
        // silently, even though doAction has already sent onStart.
        if (activity == null || !(params instanceof ShareRequest)) {
            return;
        }
        final int action = params.getAction();
        // Any result other than 1 from the install check is treated as the app being absent.
        if (ShareUtil.checkAppInstalled(activity, "com.facebook.katana") != 1) {
            String msg = activity.getString(R.string.share_uninstalled_facebook);
            // showToastOnError defaults to true, so by default the listener hears nothing when the
            // app is absent.
            if (((ShareRequest) params).showToastOnError) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            } else {
                notifyResultToListener(action, new ResultBean(-1006, msg), params.listener);
            }
            return;
        }
        ShareContent content;
        if (params instanceof LinkRequest) {
            LinkRequest link = (LinkRequest) params;
            // The link's url becomes the content url and its text becomes the quote.
            content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link.url)).setQuote(link.text).build();
        } else {
            PhotoRequest photo = (PhotoRequest) params;
            // A single photo built from the bitmap, with the text as its caption.
            content = new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder()
                    .setBitmap(photo.bitmap).setCaption(photo.text).build()).build();
        }
        callbackManager = CallbackManager.Factory.create();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                notifyResultToListener(action, new ResultBean(0, ""), params.listener);
            }

            @Override
            public void onCancel() {
                // ResultBean.create gives an empty message when the activity has been released and
                // getActivity is null.
                notifyResultToListener(action, ResultBean.create(getActivity(), -1008), params.listener);
            }

            @Override
            public void onError(FacebookException error) {
                notifyResultToListener(action, new ResultBean(-1011, error.getMessage()), params.listener);
            }
        });
        // Sent before the dialog opens, so -1001 reaches the listener ahead of the code the
        // callback reports.
        notifyResultToListener(action, new ResultBean(-1001, ""), params.listener);
        dialog.show(content);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // PlatformFactory passes every activity result here; the manager acts only on request
            // codes it has registered callbacks for.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A share request; showToastOnError: show the not-installed message as a toast instead of
     * reporting it.
     */
    public static abstract class ShareRequest extends ShareParams {
        public boolean showToastOnError = true;
    }

    /**
     * A photo (bitmap) with its caption (text).
     */
    public static class PhotoRequest extends ShareRequest {
        public Bitmap bitmap;

        @Override
        protected int getType() {
            return 6010;
        }
    }

    /**
     * A link (url) with its quote (text), title, description (description, or linkDescription in
     * place of the picture) and picture (imagePath).
     */
    public static class LinkRequest extends ShareRequest {
        public String title;
        public String description;
        public String url;
        public String linkDescription;

        @Override
        protected int getType() {
            return 6011;
        }
    }
}
