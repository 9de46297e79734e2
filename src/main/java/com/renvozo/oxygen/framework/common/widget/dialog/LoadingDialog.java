/*
 * Loading indicator dialog with an animated image and an optional message line. Its views exist
 * only after onCreate, which runs on the first show. setMessage, setSingleLine and setTitleWidth
 * called before that store their values in fields, and onCreate replays them once the views are
 * found. The image is decoded from the common_loading.png asset and replaced by a cached drawable
 * from ApngDrawableStash when one exists. show() and dismiss() start and stop the animation.
 */
package com.renvozo.oxygen.framework.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.apng.ApngUtil;
import com.renvozo.oxygen.framework.common.widget.dialog.apng.ApngDrawableStash;
import com.renvozo.oxygen.framework.common.widget.dialog.apng.ApngDrawableStash.AnimationDrawableCallback;

import java.io.IOException;
import java.io.InputStream;

import net.ellerton.japng.error.PngException;

/**
 * 转菊花的加载框
 *         数据加载的时候调用
 */
public class LoadingDialog extends AlertDialog implements AnimationDrawableCallback {
    private static final String TAG = "a";
    private ImageView imageView;
    private TextView tv_title;
    private String msg;
    private boolean singleLine = true;
    /**
     * Width held when setTitleWidth runs before onCreate. The default 0 leaves the layout's width
     * untouched.
     */
    private int mPendingTitleWidth;

    public LoadingDialog(Context context) {
        super(context, R.style.progressdialog);
    }

    /**
     * 设置内容框宽度
     */
    private void applyTitleWidth(int width) {

        if (tv_title != null) {

            // Only a positive width is applied; 0 or a negative value leaves the current layout
            // params. Before the views exist, any value, even 0, is stored for onCreate.
            if (width > 0) {

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_title.getLayoutParams();

                layoutParams.width = width;

                tv_title.setLayoutParams(layoutParams);
            }
        } else {

            mPendingTitleWidth = width;
        }
    }


    public void setTitleWidth(int titleWidth) {

        applyTitleWidth(titleWidth);
    }

    @Override
    public void onDrawableLoaded(final AnimationDrawable drawable) {
        // Returns early for a null drawable, or when onCreate has not yet found the ImageView. The
        // change itself is posted to run on the view's thread.
        if (null == drawable || imageView == null) {
            return;
        }

        imageView.post(new Runnable() {
            @Override
            public void run() {

                if(imageView == null){
                    return;
                }

                imageView.setImageDrawable(drawable);

                drawable.start();
            }
        });
    }

    public void setMessage(String msg) {

        if (tv_title != null) {

            // An empty or null message hides the text view. A dialog whose message was never set
            // reaches onCreate with msg null and therefore shows no text.
            if (!TextUtils.isEmpty(msg)) {
                tv_title.setText(msg);
                tv_title.setVisibility(View.VISIBLE);
            } else {
                tv_title.setVisibility(View.GONE);
            }
        } else {

            this.msg = msg;
        }
    }

    public void setSingleLine(boolean singleLine) {

        if (tv_title != null) {

            tv_title.setSingleLine(singleLine);
        } else {
            this.singleLine = singleLine;
        }
    }

    @Override
    public void dismiss() {
        // Only a showing dialog is touched, so repeated dismiss calls do nothing. The animation is
        // stopped before the window is dismissed, and any Throwable is logged under TAG.
        if (isShowing()) {
            try {
                AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
                drawable.stop();
                super.dismiss();
            } catch (Throwable e) {
                Debug.logThrowable(TAG, e);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_dialog_progress);

        // Every later method relies on these fields becoming non-null here.
        tv_title = (TextView) findViewById(R.id.title);
        imageView = (ImageView) findViewById(R.id.imgv_dialog);

        // With no cached drawable, the stash is asked to load one with a null callback. With a
        // cached drawable, it is set and started once the ImageView is attached to a window. That
        // happens after the asset decode below, so the cached drawable replaces the decoded one.
        AnimationDrawable loadingDrawable = ApngDrawableStash.getInstance().getDrawable("common_loading.png");
        if (loadingDrawable == null) {
            ApngDrawableStash.getInstance().loadAnimationDrawable("common_loading.png", null);
        } else {

            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {


                    if(imageView == null){
                        return;
                    }

                    imageView.post(new Runnable() {
                        @Override
                        public void run() {

                            if (imageView == null) {
                                return;
                            }

                            imageView.setImageDrawable(loadingDrawable);
                            loadingDrawable.start();
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }

        try {


            // The asset is decoded synchronously on every onCreate. IOException, PngException and
            // NullPointerException are logged, leaving the image as it was.
            InputStream inputStream = getContext().getAssets().open("common_loading.png");

            final Drawable drawable = ApngUtil.decodeDrawable(getContext(), inputStream);

            imageView.setImageDrawable(drawable);

        } catch (IOException e) {

            Debug.log(TAG, "onCreate IOException :" + e.getMessage());

            e.printStackTrace();

        } catch (PngException e) {

            Debug.log(TAG, "onCreate PngException :" + e.getMessage());

            e.printStackTrace();
        } catch (NullPointerException e) {

            Debug.log(TAG, "onCreate PngException :" + e.getMessage());
        }


        // Replays values stored before the views existed. Each setter now takes its view branch
        // instead of storing again.
        setSingleLine(singleLine);

        setMessage(msg);

        setTitleWidth(mPendingTitleWidth);
    }

    @Override
    public void setTitle(int resId) {

        // Resolves the string through the application's resources and shows it as the message
        // line, not as a window title.
        setMessage(BaseApplication.getApplication().getResources().getString(resId));
    }

    @Override
    public void show() {

        try {

            // The guard prevents a second show. super.show() runs onCreate the first time, so
            // imageView is set before its drawable is cast and started. Any Throwable is printed
            // rather than thrown.
            if (!isShowing()) {

                super.show();

                AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();

                drawable.start();
            }
        } catch (Throwable e) {
            Debug.printThrowable(e);
        }
    }
}
