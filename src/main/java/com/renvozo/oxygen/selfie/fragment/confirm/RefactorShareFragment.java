/*
 * Shows the share sheet that lists platforms and sends an image or video to the one tapped.
 * onCreateView creates the ShareLauncher and the ShareHelper, which holds the share state, and
 * restores that state from the saved bundle or the arguments. It then inflates a ViewStub whose
 * layout depends on the share type, wires its platform views and watches the first layout to
 * position the row and possibly play a one-time ibon animation. A tap is debounced and checked,
 * then share either opens the ibon web page or builds ShareParams for the launcher. shareCallback
 * reports success and passes every result to onShareResult for subclasses.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.activity.GeneralWebViewActivity;
import com.renvozo.oxygen.framework.common.share.ShareUrls;
import com.renvozo.oxygen.framework.common.share.action.ShareCallback2;
import com.renvozo.oxygen.framework.common.share.action.ShareLauncher;
import com.renvozo.oxygen.framework.common.share.action.ShareParams;
import com.renvozo.oxygen.framework.common.share.action.ShareResult;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.contract.effect.BlurContract;
import com.renvozo.oxygen.selfie.presenter.album.AlbumBasePresenter;
import com.renvozo.oxygen.selfie.share.ShareHelper;
import com.renvozo.oxygen.selfie.util.ConfirmSpManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RefactorShareFragment extends MvpBaseFragment implements View.OnClickListener,
        BlurContract.BlurView {

    /**
     * Static, so every instance shares one debounce timestamp.
     */
    private static long lastClickTime;

    public static final String TAG = RefactorShareFragment.class.getSimpleName();

    private View dismissView;
    private ShareDismissListener shareDismissListener;
    private LinearLayout platformContainer;
    private View animationLayout;
    private RelativeLayout ibonLayout;
    private ImageView ibonImage;
    private Handler handler = new Handler();
    /**
     * True while a layout listener still has to be added or run; this stops observeLayout from
     * adding more than one listener at once.
     */
    private boolean layoutPending = true;

    //分享相关
    protected ShareLauncher shareHelper;
    /**
     * Holds the share type, paths, content and save flag that onCreateView restores and
     * onSaveInstanceState writes back.
     */
    protected ShareHelper shareParams;

    /**
     * A result counts as a success only when it is non-null with a non-null getResult and result
     * code 0. Only then are statistics reported and the platform recorded. onShareResult is called
     * for every result, failures included.
     */
    protected ShareCallback2 shareCallback = new ShareCallback2() {
        @Override
        public void onShare(String platform, ShareResult shareResult) {
            if (shareResult != null && shareResult.getResult() != null
                    && shareResult.getResult().getResultCode() == 0) {
                BeautyStatistics.reportSharePageSuccess(ShareHelper.platformLabelOf(platform)
                        , shareParams.shareType);
                shareParams.onPlatformChanged(platform);
            }
            onShareResult(platform, shareResult);
        }
    };

    public static RefactorShareFragment newInstance(int type, String savePath,
                                                    String shareImagePath, boolean saveResult) {
        RefactorShareFragment fragment = new RefactorShareFragment();
        fragment.setArguments(buildArguments(type, savePath, shareImagePath, saveResult));
        return fragment;
    }

    /**
     * The timestamp is updated even when the call returns true. With a 500 ms interval, taps at 0,
     * 300 and 700 ms block the last two, because each gap is measured from the tap just before it.
     */
    public static synchronized boolean isFastClick(long interval) {
        boolean isFastClick = (System.currentTimeMillis() - lastClickTime) < interval;
        lastClickTime = System.currentTimeMillis();
        return isFastClick;
    }

    /**
     * savePath goes under the image key for type 0 and under the video key for type 1; for any
     * other type it is dropped.
     */
    public static Bundle buildArguments(int type, String savePath, String shareImagePath,
                                        boolean saveResult) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_SHARE_TYPE", type);
        if (type == 0) {
            args.putString("ARG_SAVE_IMAGE_PATH", savePath);
        }
        if (type == 1) {
            args.putString("ARG_SAVE_VIDEO_PATH", savePath);
        }
        args.putString("ARG_SHARE_IMAGE_PATH", shareImagePath);
        args.putBoolean("ARG_SAVE_RESULT", saveResult);
        return args;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounces platform taps only. The back and dismiss views use
            // MvpBaseActivity.isFastClick instead, which is a separate check.
            if(isFastClick(500)) {
                return;
            }
            if (shareHelper == null) {
                return;
            }
            // The view id is mapped to a platform name. Views with no mapping are ignored before
            // any statistics are sent.
            String platform = ShareHelper.platformNameOf(v.getId());
            if (TextUtils.isEmpty(platform)) {
                return;
            }
            // The click is reported before the save and file checks, so attempts that then fail
            // are still counted.
            BeautyStatistics.reportSharePageClick(ShareHelper.platformLabelOf(platform), shareParams.shareType);

            if (!shareParams.saveResult) {
                ToastUtils.showToast(RefactorShareFragment.this
                        , ResourceUtils.getString(R.string.share_save_to_album_fail));
                return;
            }
            // The file-exists check runs only for type 0 with a non-null image path. Video and
            // type 2 shares skip it.
            if (shareParams.shareType == 0 && shareParams.shareImagePath != null
                    && !new File(shareParams.shareImagePath).exists()) {
                ToastUtils.showToast(RefactorShareFragment.this
                        , ResourceUtils.getString(R.string.share_save_to_album_fail));
                return;
            }
            // Hook for subclasses; returning true stops the share after all the checks above have
            // passed.
            if (interceptShare(platform)) return;
            share(platform);
        }
    };

    private void playIbonAnimation() {
        // ibonLayout is looked up only when the animation layout exists. The preference is
        // switched off once the animated icon loads, so this runs at most until then.
        if (ibonLayout == null || !ConfirmSpManager.isShowIbonAnimation()) {
            return;
        }

        // The animation layout starts shifted by the gap between the two views minus 7.5dp. For
        // example, x values of 300 and 100 px at density 2 give 300 - 100 - 15 = 185, so it starts
        // at translationX -185 and slides to 0 over 1000 ms.
        int translation = (int) (animationLayout.getX() - ibonLayout.getX()) - DeviceUtil.dipToPx(7.5f);// 减去7.5dp的空白
        animationLayout.setTranslationX(-translation);
        ibonLayout.setAlpha(0f);

        ObjectAnimator translationAnimation =
                ObjectAnimator.ofFloat(animationLayout, "translationX", animationLayout.getTranslationX(), 0);
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(ibonLayout, "scaleX", 0.8f, 1.2f, 1f);
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(ibonLayout, "scaleY", 0.8f, 1.2f, 1f);
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(ibonLayout, "alpha", ibonLayout.getAlpha(), 1f);
        translationAnimation.setDuration(1000);
        scaleXAnimation.setDuration(500);
        scaleYAnimation.setDuration(500);
        alphaAnimation.setDuration(500);
        AnimatorSet scaleAnimation = new AnimatorSet();
        scaleAnimation.play(translationAnimation);
        // The ibon view fades in and scales 0.8 to 1.2 to 1 over 500 ms. This starts 200 ms into
        // the 1000 ms slide.
        scaleAnimation.play(alphaAnimation).with(scaleXAnimation).with(scaleYAnimation).after(200);
        scaleAnimation.start();

        // The animated icon loads 550 ms after start, once the 200 ms delay and most of the 500 ms
        // fade have passed.
        ibonImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                Glide.with(BaseApplication.getApplication())
                        .load(Integer.valueOf(R.drawable.share_ibon_expand_animation_ic))
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // 动画不再展示
                                ConfirmSpManager.setShowIbonAnimation(false);
                                if (resource instanceof WebpDrawable) {
                                    // 动图只播放一轮
                                    ((WebpDrawable) resource).setLoopCount(1);
                                }
                                // Returning false lets Glide still put the drawable into ibonImage
                                // after the loop count is set.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(ibonImage);
            }
        }, 550);
    }

    private void observeLayout() {

        // Skips adding a listener while one is already waiting or after a layout with non-zero
        // width has been handled.
        if (!layoutPending) {
            return;
        }

        platformContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                layoutPending = false;
                // The listener removes itself, so it handles one layout pass only.
                platformContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 判断整个布局是否超过屏幕总长度
                if (platformContainer.getMeasuredWidth() > 0) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) platformContainer.getLayoutParams();
                    // A row narrower than the screen is centred. A wider row keeps its position
                    // and gets 25dp margins on its first and last children, which this code casts
                    // to LinearLayout.
                    if (platformContainer.getMeasuredWidth() < DeviceUtil.getScreenWidth()) {
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        platformContainer.setLayoutParams(params);
                    } else {
                        LinearLayout leftIcon = (LinearLayout) platformContainer.getChildAt(0);
                        LinearLayout.LayoutParams leftIconParams =
                                (LinearLayout.LayoutParams) leftIcon.getLayoutParams();
                        leftIconParams.leftMargin = DeviceUtil.dipToPx(25);
                        leftIcon.setLayoutParams(leftIconParams);
                        LinearLayout rightIcon =
                                (LinearLayout) platformContainer.getChildAt(platformContainer.getChildCount() - 1);
                        LinearLayout.LayoutParams rightIconParams =
                                (LinearLayout.LayoutParams) rightIcon.getLayoutParams();
                        rightIconParams.rightMargin = DeviceUtil.dipToPx(25);
                        rightIcon.setLayoutParams(rightIconParams);
                    }
                }

                // A zero width marks the layout as still pending, so the next observeLayout, for
                // example when the fragment is shown again, adds a new listener.
                if (platformContainer.getMeasuredWidth() == 0) {
                    layoutPending = true;
                }
                // Runs on every layout pass the listener handles, whatever the width turned out to
                // be.
                playIbonAnimation();
            }
        });
    }

    protected View setupShareLayout(ViewStub shareStub) {
        // getLayoutRes reads the share type, so shareParams must already be restored when this
        // runs, as onCreateView ensures.
        shareStub.setLayoutResource(getLayoutRes());
        View rootView = shareStub.inflate();
        if (rootView instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) rootView;
            // Wiring happens only when the inflated root has exactly one child that is a
            // ViewGroup; any other structure is returned with no listeners.
            if (vp.getChildCount() == 1) {
                View share = vp.getChildAt(0);
                if (share instanceof ViewGroup) {
                    ViewGroup vGroup = (ViewGroup) share;
                    int count1 = vGroup.getChildCount();
                    if (vGroup.getChildCount() > 0) {
                        for (int i = 0; i < count1; i++) {
                            View child = vGroup.getChildAt(i);
                            if (child != null) {
                                // In the animation group each child is a tappable platform. Any
                                // other child of the row is itself wired as a platform.
                                if (child instanceof ViewGroup &&
                                        child.getId() == R.id.share_animation_ll) {
                                    ViewGroup childGroup = (ViewGroup) child;
                                    int count2 = childGroup.getChildCount();
                                    for (int j = 0; j < count2; j++) {
                                        View childChild = childGroup.getChildAt(j);
                                        if (childChild != null) {
                                            childChild.setOnClickListener(clickListener);
                                        }
                                    }
                                } else {
                                    // The first directly wired child clears its focus whenever it
                                    // gets it.
                                    if (i == 0) {
                                        child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View v, boolean hasFocus) {
                                                v.clearFocus();
                                            }
                                        });
                                    }
                                    child.setOnClickListener(clickListener);
                                }
                            }
                        }
                    }
                }
            }
        }
        return rootView;
    }

    public BlurContract.BlurPresenter createSharePresenter() {
        return new AlbumBasePresenter();
    }

    //分享需要
    public void handleIntent(Intent intent) {
        // Does nothing until the launcher exists, which is from onCreateView or initShareParams
        // onward.
        if (shareHelper != null && intent != null) {
            shareHelper.handleWeiboResult(intent);
        }
    }

    /**
     * Creates the launcher and state holder only once, but restores state from the bundle on every
     * call.
     */
    public void initShareParams(Bundle bundle) {
        if (shareParams == null) {
            if (shareHelper == null) {
                shareHelper = createShareHelper();
            }
            shareParams = new ShareHelper(getActivity(), shareHelper, shareCallback);
        }
        shareParams.restoreState(bundle);
    }

    public void setShareDismissListener(ShareDismissListener shareDismissListener) {
        this.shareDismissListener = shareDismissListener;
    }

    public void share(String platform) {
        // ibon does not go through the launcher. It opens a web page with a JSON string of the
        // analytics id and the image path, and a JSONException is only logged.
        if("ibon".equals(platform)){
            JSONObject savePathJson = new JSONObject();
            try {
                savePathJson.put("gid", AnalyticsUtils.getAnalyticsId());
                savePathJson.put("originPath",shareParams.shareImagePath);
                GeneralWebViewActivity.launch(getContext(), ShareUrls.ibonUrl,savePathJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        ShareParams params = new ShareParams(platform);
        // A new ShareParams is made for each share and kept on the state holder.
        shareParams.callback = params;
        params.setTitle(shareParams.shareImagePath);
        if (TextUtils.isEmpty(shareParams.shareContent)) {
            shareParams.shareContent = ResourceUtils.getString(R.string.common_default_share_content);
        }

        // Sina gets no URL and uses the default content plus the topic, replacing any content
        // already there.
        if ("sina".equals(params.getPlatform())) {
            params.setUrl(null);
            shareParams.shareContent = getDefaultShareContent();
        }
        // Video shares override the content again: Sina gets only the topic string and every other
        // platform gets an empty string. For example, type 1 to Sina sends the topic alone, while
        // type 0 to Sina sends the default content plus the topic.
        if (shareParams.shareType == 1) {
            params.setVideoPath(shareParams.saveVideoPath);
            if ("sina".equals(params.getPlatform())) {
                params.setUrl(null);
                shareParams.shareContent = ResourceUtils.getString(R.string.common_default_share_sina_topic);
            } else {
                shareParams.shareContent = "";
            }
        }
        // Types 0 and 2 send the image path with request code 800, and type 1 sends the video path
        // instead.
        if (shareParams.shareType == 0 || shareParams.shareType == 2) {
            params.setImagePath(shareParams.shareImagePath);
            params.setRequestCode(800);
        }
        params.setText(shareParams.shareContent);
        shareHelper.share(params, shareCallback);
    }

    protected void onShareResult(String platform, ShareResult shareResult) {
    }

    public int getLayoutRes() {
        // Only type 1 gets the video layout. Any other type, or state that is not set yet, gets
        // the photo layout.
        if (shareParams != null && shareParams.shareType == 1) {
            return R.layout.share_platforms_video;
        } else {
            return R.layout.share_platforms_photo;
        }
    }

    protected boolean interceptShare(String platform) {
        return false;
    }

    public ShareLauncher createShareHelper() {
        return new ShareLauncher(getActivity());
    }

    @Override
    public MvpPresenter createPresenter() {
        return createSharePresenter();
    }

    protected String getDefaultShareContent() {
        return ResourceUtils.getString(R.string.common_default_share_content) + ResourceUtils.getString(R.string.common_default_share_sina_topic);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the launcher's static handler, and super is not
        // called.
        ShareLauncher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (MvpBaseActivity.isFastClick(500)) return;
        // The back view always reaches here, but the dismiss view only does when the listener
        // allowed dismiss at creation time.
        if (v.getId() == R.id.dismiss_view || v.getId() == R.id.iv_selfie_back) {
            if (shareDismissListener != null) {
                shareDismissListener.onDismiss2();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The launcher must exist before the ShareHelper is built, because the helper is given it.
        if (shareHelper == null) {
            shareHelper = createShareHelper();
        }
        if (shareParams == null) {
            shareParams = new ShareHelper(getActivity(), shareHelper, shareCallback);
        }

        // Saved state wins over the arguments, so a recreated fragment keeps the state written in
        // onSaveInstanceState.
        initShareParams(savedInstanceState == null ? getArguments() : savedInstanceState);
        View shareContainer = inflater.inflate(R.layout.selfie_camera_refactor_share_fragment, container, false);
        ViewStub stub = shareContainer.findViewById(R.id.share_layout_stub);
        setupShareLayout(stub);
        dismissView = shareContainer.findViewById(R.id.dismiss_view);
        // The listener is read only once here, so it must be set before the view is created for
        // the dismiss area to respond.
        if (shareDismissListener != null && shareDismissListener.isDismissEnabled()) {
            dismissView.setOnClickListener(this);
        } else {
            dismissView.setClickable(false);
        }
        shareContainer.findViewById(R.id.iv_selfie_back).setOnClickListener(this);
        platformContainer = shareContainer.findViewById(R.id.ll_share_share_platform_container);
        animationLayout = shareContainer.findViewById(R.id.share_animation_ll);
        // The ibon views are looked up only when the layout has an animation group, and
        // playIbonAnimation returns early without them.
        if (animationLayout != null) {
            ibonLayout = shareContainer.findViewById(R.id.ll_share_platform_ibon);
            ibonImage = shareContainer.findViewById(R.id.ibon_animaiton_iv);
        }
        observeLayout();
        return shareContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again retries the layout adjustment. This only adds a listener
            // if the last pass saw zero width or none has run yet.
            observeLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the share state so that onCreateView can restore it from savedInstanceState on
        // recreation.
        shareParams.saveState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * isDismissEnabled is checked once in onCreateView. onDismiss2 runs on back taps and, if
     * enabled, on taps of the dismiss area.
     */
    public interface ShareDismissListener {
        void onDismiss2();

        boolean isDismissEnabled();
    }
}
