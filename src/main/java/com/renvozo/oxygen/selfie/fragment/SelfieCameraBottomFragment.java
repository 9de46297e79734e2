/*
 * Runs the bottom bar of the selfie camera screen: the shutter and record button, the suit and
 * beauty buttons, the panels those buttons open as child fragments, a body-slim hint bubble, an
 * optional web-page entrance icon and an optional video tip bubble. Clicks and button callbacks
 * either change local views or go to the presenter from createPresenter, which reaches the camera
 * through getCameraProtocol. The two panels are added once into the same container and are then
 * shown and hidden by tag. They report back through contentCallback, so the entrance icon, the
 * slim bubble and the tip follow the panels. Most methods read layoutHelper, so initViews must run
 * before them; pendingAction holds one deferred entrance display until a panel reports a
 * visibility change.
 */
package com.renvozo.oxygen.selfie.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.ui.LayoutHelper;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.activity.BaseActivity;
import com.renvozo.oxygen.common.activity.GeneralWebViewActivity;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegaterImpl;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.selfie.contract.ISelfieCameraBottomContract;
import com.renvozo.oxygen.selfie.data.entity.SelfieH5EntranceResultBean;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.SelfieCameraBeautyFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.SelfieCameraSuitFragment;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraBottomPresenterImpl;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.selfie.util.SelfieAnalytics;
import com.renvozo.oxygen.selfie.util.SelfieBottomController;
import com.renvozo.oxygen.selfie.video.RecordConfig;
import com.renvozo.oxygen.selfie.video.VideoDisc;
import com.renvozo.oxygen.selfie.widget.CameraActionButton;
import com.renvozo.oxygen.selfie.widget.TakeVideoBar;
import com.renvozo.oxygen.widget.BubbleLayout;
import com.renvozo.oxygen.widget.dialog.MovieGuideDialog;

/**
 * Every presenter call casts getPresenter() to the bottom presenter interface, the type
 * newPresenter returns and createPresenter passes on.
 */
public class SelfieCameraBottomFragment extends AbsBaseSelfieCameraFragment implements View.OnClickListener, ISelfieCameraBottomContract.SelfieCameraBottomView {

    public final static String TAG = "SelfieCameraBottomFragment";

    /**
     * Pixel offset passed to layoutHelper.animateBottomContent when the suit panel opens. It is
     * read once in the static block below, so the application instance must exist when this class
     * loads.
     */
    private final static int suitTranslationY;

    private final static int beautyTranslationY;

    static {
        // Both offsets read the same dimension, so the two panels move the bottom content by an
        // equal amount.
        suitTranslationY = OxygenApplication.getApplication().getResources().
                getDimensionPixelOffset(R.dimen.selfie_camera_bottom_action_translation_y_oxygen);
        beautyTranslationY = OxygenApplication.getApplication().getResources().
                getDimensionPixelOffset(R.dimen.selfie_camera_bottom_action_translation_y_oxygen);
    }

    private RelativeLayout suitButtonLayout;
    private RelativeLayout beautyButtonLayout;
    private View bottomContentContainer;
    private TakeVideoBar takeVideoBar;
    private CameraActionButton actionButton;
    /**
     * Panel fragments are cached here by showBeautyFragment and showSuitFragment and stay null
     * until first shown, which is why every forwarding method checks them.
     */
    private SelfieCameraBeautyFragment beautyFragment;
    private SelfieCameraSuitFragment suitFragment;
    /**
     * Built in initViews from the root view. It drives the bottom content animation, the
     * selfie-mode visibility and the record timer. Several methods call it without a null check,
     * so they must not run before onViewCreated.
     */
    private SelfieBottomController layoutHelper;

    /**
     * Guide dialog, built on the first suit tap that needs it and reused after that;
     * isDialogShowing reads it.
     */
    private MovieGuideDialog dialog;


    private ImageView slimImage;
    private ImageView slimArrowLeft;
    private ImageView slimLineLeft;
    private ImageView slimArrowRight;
    private ImageView slimLineRight;
    /**
     * Parent of the slim hint. Its VISIBLE state is the flag isSlimBubbleShowing reads, while
     * hiding the bar only changes its alpha, so the flag survives.
     */
    private View slimBubbleParent;

    /**
     * Shake distances for the arrows (6dp) and the lines (4dp). The right-hand views get the
     * negated value, so the two sides move in opposite directions.
     */
    private final static int slimShakeLarge = DeviceUtil.dip2px(6);
    private final static int slimShakeSmall = DeviceUtil.dip2px(4);

    private View rootView;
    private ImageView h5EntranceIcon;


    /**
     * Link from the last entrance result. While it is empty, updateH5EntrancePosition returns
     * early and hasH5Link is false.
     */
    private String h5Link;

    /**
     * Handler bound to the thread that constructs the fragment; used to post the unsupported-video
     * check out of the button callback.
     */
    private Handler handler = new Handler();

    /**
     * Last ratio given to changeRatioUI. Newly created panels and entrance positioning read it; it
     * starts at 4:3 until initViews applies the saved setting.
     */
    private CameraDelegater.AspectRatioEnum aspectRatio = CameraDelegater.AspectRatioEnum.RATIO_4_3;

    /**
     * One deferred showH5Entrance call, stored while a panel was open. The next panel callback
     * that reports visible = true runs it and clears it. While it is set, the callbacks leave the
     * entrance icon's visibility unchanged.
     */
    private Runnable pendingAction;

    /**
     * Only inflated for XunFei launches; hideVideoTip clears the reference after hiding it.
     */
    private BubbleLayout videoTipBubble;


    /**
     * Shared by both panels; close and back requests both collapse every panel through
     * hideAllFragments.
     */
    private ContentCallback contentCallback = new ContentCallback() {
        @Override
        public void onCloseRequested() {
            hideAllFragments();
        }

        @Override
        public void onBeautyPanelVisibilityChanged(boolean visible) {
            if (visible && !((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).isBodySlimMode()) {
                ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).setBodySlimMode(false);
            }

            // A pending entrance action takes priority: while one exists the icon is not toggled
            // here, and the action runs only on a visible report.
            if (pendingAction != null) {
                if (visible) {

                    pendingAction.run();
                    pendingAction = null;
                }
            } else if (h5EntranceIcon != null) {
                h5EntranceIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            // Any panel going away also dismisses the video tip.
            if (!visible) {
                hideVideoTip();
            }

        }

        @Override
        public void onBackRequested() {
            hideAllFragments();
        }

        @Override
        public void onSuitPanelVisibilityChanged(boolean visible) {
            if (pendingAction != null) {
                if (visible) {
                    pendingAction.run();
                    pendingAction = null;
                }
            } else if (h5EntranceIcon != null) {
                h5EntranceIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            // While the slim bubble shows, it fades with the panel instead of being hidden, so its
            // VISIBLE flag is kept.
            if (isSlimBubbleShowing()) {
                slimBubbleParent.setAlpha(visible ? 1 : 0);
            } else {
                if (visible && !((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).isBodySlimMode()) {
                    ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).setBodySlimMode(false);
                }
            }

            if (!visible) {
                hideVideoTip();
            }

        }
    };


    /**
     * Connects the shutter and record button to the presenter and to this fragment's panel state.
     */
    private CameraActionButton.CameraButtonListener actionButtonListener = new CameraActionButton.CameraButtonListener() {
        @Override
        public void onButtonTouched() {
            hideVideoTip();
        }

        @Override
        public void onLongPressRecord(boolean supported) {
            // On an unsupported device, a long press only produces the toast from
            // checkVideoSupport, posted instead of run inside the button callback.
            if (supported) {
                ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).startRecord();
            } else {
                if (handler != null) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkVideoSupport();

                        }
                    });
                }
            }
        }

        @Override
        public void onRecordEnd(float rate) {
            ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).stopRecord();
        }

        @Override
        public void onRecordProgress(long durationMs) {

        }

        @Override
        public void onTakePicture() {
            // Without a camera protocol the tap does nothing.
            if (((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).getCameraProtocol() != null) {
                int previewEnableType = 1;
                // Type 1 is passed when the bottom content is hidden or layoutHelper does not
                // exist yet, and type 2 when a panel area is showing; a tap with the beauty panel
                // open therefore passes 2.
                if (layoutHelper == null || !layoutHelper.isBottomContentVisible()) {
                    previewEnableType = 1;
                } else {
                    previewEnableType = 2;
                }
                ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).getCameraProtocol().takePhoto(previewEnableType);
            }
        }

        @Override
        public void onRecordCancel() {

        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public boolean isNormalState() {
            // Normal state means that no bottom content is showing. This reads layoutHelper
            // directly, so it relies on initViews having run.
            return !layoutHelper.isBottomContentVisible();
        }

        @Override
        public void onTakePictureWithPanelOpen() {
            // Records the shoot-source label for analytics before the panels collapse.
            SelfieAnalytics.getStats().shootSource = "展开功能栏时拍摄";
            hideAllFragments();
        }

        @Override
        public boolean isActivityAlive() {
            // A missing, finishing or destroyed activity counts as not alive.
            Activity activity = getActivity();
            return !(activity == null || activity.isFinishing() || activity.isDestroyed());
        }

    };

    /**
     * Presenter factory; createPresenter delegates here.
     */
    public ISelfieCameraBottomContract.SelfieCameraBottomPresenter newPresenter() {
        return new SelfieCameraBottomPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that onViewCreated can find the optional tip stub.
        rootView = inflater.inflate(R.layout.selfie_camera_bottom_fragment, container, false);
        return rootView;
    }

    @Override
    public void onStop() {
        ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).stopRecord();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the listeners and before the presenter loads data. View methods
        // the presenter can call, such as playSlimAnimation and showH5Entrance, use these fields.
        initViews(view);
        bindClickListeners();
        ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).initData();

        // The tip stub is inflated only for XunFei launches; otherwise videoTipBubble stays null
        // and hideVideoTip does nothing.
        if (SelfieLaunchHelper.isFromXunFei()) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewstub_xunfei_tips);
            viewStub.inflate();
            videoTipBubble = (BubbleLayout) rootView.findViewById(R.id.bl_xunfei_video_tip);
            videoTipBubble.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View view) {
        layoutHelper = new SelfieBottomController(view);
        actionButton = (CameraActionButton) view.findViewById(R.id.cabtn_selfie_camera_action);
        // Auto-record is on by default; updateFlowVisibility below turns it off for the
        // H5_POST_IMAGE flow.
        actionButton.setAutoRecord(true);
        actionButton.setFullScreen(true);
        actionButton.resetToNormal();
        suitButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_selfie_camera_bottom_suit);
        beautyButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_selfie_camera_bottom_beauty);
        // Both buttons dim while pressed.
        setPressAlphaListener(suitButtonLayout);
        setPressAlphaListener(beautyButtonLayout);
        takeVideoBar = (TakeVideoBar) view.findViewById(R.id.take_video_bar);
        bottomContentContainer = view.findViewById(R.id.fl_bottom_content_fragment);

        slimImage = (ImageView) view.findViewById(R.id.iv_selfie_body_slim);
        slimArrowLeft = (ImageView) view.findViewById(R.id.iv_selfie_body_slim_arrow_left);
        slimLineLeft = (ImageView) view.findViewById(R.id.iv_selfie_body_slim_line_left);
        slimArrowRight = (ImageView) view.findViewById(R.id.iv_selfie_body_slim_arrow_right);
        slimLineRight = (ImageView) view.findViewById(R.id.iv_selfie_body_slim_line_right);
        slimBubbleParent = view.findViewById(R.id.rl_selfie_body_slim_bubble_parent);

        h5EntranceIcon = (ImageView) view.findViewById(R.id.iv_selfie_h5_entrance);
        h5EntranceIcon.setOnClickListener(this);

        updateFlowVisibility();


        // Applies the saved ratio. On first creation the panel fields are still null, so only the
        // stored ratio and layoutHelper change here.
        changeRatioUI(CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio()));
    }


    /**
     * Places the entrance icon relative to the preview and fades it in over 200ms. An icon that
     * has not been laid out yet (top is 0) is only made opaque. Outside 4:3 the target offset is
     * 0.
     */
    private void updateH5EntrancePosition(CameraDelegater.AspectRatioEnum aspectRatio) {
        if (h5EntranceIcon == null || TextUtils.isEmpty(h5Link)) {
            return;
        }
        if (h5EntranceIcon.getTop() == 0) {
            h5EntranceIcon.setAlpha(1);
            return;
        }
        int y = 0;
        if (aspectRatio == CameraDelegater.AspectRatioEnum.RATIO_4_3) {
            int previewTop = CameraDelegaterImpl.getPreviewTop(aspectRatio);
            // realBottomHeight is the distance from the icon's top to the value getScreenSize
            // returns. If it exceeds previewTop, the icon is lifted by its height minus the
            // overlap plus 10dp. Example: size 1920, top 1700, height 120, previewTop 150 gives
            // 220 and y = -(120 - 70 + 10dp).
            int realBottomHeight = DeviceUtil.getScreenSize() - h5EntranceIcon.getTop();
            if (realBottomHeight > previewTop) {
                y = -(h5EntranceIcon.getHeight() - (realBottomHeight - previewTop) + DeviceUtil.dip2px(10));
            } else {
                y = 0;
            }
        }

        // When the icon is already at the target offset, it only fades in if still transparent, so
        // no new translation animation starts.
        if (h5EntranceIcon.getTranslationY() == y) {
            if (h5EntranceIcon.getAlpha() < 1) {
                h5EntranceIcon.animate().alpha(1).setDuration(200).start();
            }
            return;
        }
        h5EntranceIcon.animate().alpha(1).translationY(y).setDuration(200).start();

    }

    /**
     * Dims the view to 0.6 alpha on press and restores it on release, calling performClick.
     * Returning false leaves the event to the view's own handling.
     */
    private void setPressAlphaListener(View view) {
        if (view == null) {
            return;
        }
        view.clearFocus();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                    v.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Finds the suit panel by tag so that an instance already held by the child fragment manager
     * is reused; otherwise it creates and adds one. called = true is a user-driven open: the panel
     * slides in and the bottom content animates by suitTranslationY. called = false only adds it
     * hidden. Nothing happens while the fragment is detached.
     */
    private void showSuitFragment(boolean called) {
        if (!isAdded()) {
            return;
        }
        FragmentManager packFragmentManager = getChildFragmentManager();
        Fragment fragment = packFragmentManager.findFragmentByTag(SelfieCameraSuitFragment.TAG);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (fragment instanceof SelfieCameraSuitFragment) {
            suitFragment = (SelfieCameraSuitFragment) fragment;
            // The callback is set again on a found instance so that it reports to this fragment's
            // contentCallback.
            suitFragment.setContentCallback(contentCallback);
            if (called) {
                // setCustomAnimations comes before show so that the slide applies to that
                // operation.
                transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
                transaction.show(suitFragment);
            }
        } else {
            suitFragment = SelfieCameraSuitFragment.newInstance();
            suitFragment.setContentCallback(contentCallback);
            // A new panel gets the current ratio before it is added.
            suitFragment.changeRatioUI(aspectRatio);
            transaction.add(R.id.fl_bottom_content_fragment, suitFragment, SelfieCameraSuitFragment.TAG);
            if (called) {
                transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
                transaction.show(suitFragment);
                // A newly added panel is reported as not visible right away. That hides the
                // entrance icon (unless an action is pending), fades a showing slim bubble and
                // dismisses the tip while the panel opens.
                contentCallback.onSuitPanelVisibilityChanged(false);
            } else {
                transaction.hide(suitFragment);
            }

        }
        // commitAllowingStateLoss lets the transaction run even after the state has been saved, at
        // the cost of the change not being kept in that saved state.
        transaction.commitAllowingStateLoss();

        if (called) {
            layoutHelper.animateBottomContent(false, suitTranslationY);
        }
    }


    /**
     * Same flow as showSuitFragment, for the beauty panel. While the slim bubble shows, the panel
     * opens on tab type 4 instead of 1, either by selecting that tab on an existing panel or by
     * creating the panel with it.
     */
    private void showBeautyFragment(boolean called) {
        if (!isAdded()) {
            return;
        }
        FragmentManager packFragmentManager = getChildFragmentManager();
        Fragment fragment = packFragmentManager.findFragmentByTag(SelfieCameraBeautyFragment.TAG);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (fragment instanceof SelfieCameraBeautyFragment) {
            beautyFragment = (SelfieCameraBeautyFragment) fragment;
            beautyFragment.setContentCallback(contentCallback);

            if (called) {
                transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
                transaction.show(beautyFragment);
                if (isSlimBubbleShowing()) {
                    beautyFragment.selectTabByType(4);
                }
            }
        } else {
            beautyFragment = isSlimBubbleShowing() ?
                    SelfieCameraBeautyFragment.newInstance(4) :
                    SelfieCameraBeautyFragment.newInstance(1);
            beautyFragment.setContentCallback(contentCallback);
            beautyFragment.changeRatioUI(aspectRatio);
            transaction.add(R.id.fl_bottom_content_fragment, beautyFragment, SelfieCameraBeautyFragment.TAG);
            if (called) {
                transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
                transaction.show(beautyFragment);
                contentCallback.onBeautyPanelVisibilityChanged(false);
            } else {
                transaction.hide(beautyFragment);
            }
        }
        transaction.commitAllowingStateLoss();

        if (called) {
            layoutHelper.animateBottomContent(false, beautyTranslationY);
        }
    }

    /**
     * Only the H5_POST_IMAGE flow changes anything here: the suit and beauty buttons become
     * INVISIBLE, keeping their space, and long-press recording is turned off.
     */
    private void updateFlowVisibility() {
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            if (suitButtonLayout != null) {
                suitButtonLayout.setVisibility(View.INVISIBLE);
            }
            if (beautyButtonLayout != null) {
                beautyButtonLayout.setVisibility(View.INVISIBLE);
            }
            if (actionButton != null) {
                actionButton.setAutoRecord(false);
            }
        }
    }

    private void bindClickListeners() {
        suitButtonLayout.setOnClickListener(this);
        beautyButtonLayout.setOnClickListener(this);
        actionButton.setCameraButtonListener(actionButtonListener);
    }

    /**
     * True if either panel is visible; a panel that was never created counts as hidden.
     */
    @Override
    public boolean isSubFragmentVisible() {
        final boolean isBeautyFragmentVisible = beautyFragment != null && beautyFragment.isVisible();
        final boolean isSuitFragmentVisible = suitFragment != null && suitFragment.isVisible();
        return isBeautyFragmentVisible || isSuitFragmentVisible;
    }

    private void onSuitButtonClick() {
        // While the stored flag asks for it, a suit tap shows the guide dialog instead of the
        // panel. The flag is cleared before showing, so later taps open the panel directly.
        if (OxygenSuitSpHelper.isNeedShowMovieDialog()) {
            //弹出使用指南
            OxygenSuitSpHelper.saveNeedShowMovieDialog(false);

            if (dialog == null) {
                // Every way out of the dialog opens the suit panel: the positive button, the
                // negative button and cancel. Only the positive button first asks the camera to
                // download the movie suits.
                dialog = new MovieGuideDialog.MovieGuideDialogBuilder(getActivity()).setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if(((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).getCameraProtocol()!=null) {
                                ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).getCameraProtocol().downloadMovieSuits();
                            }
                            openSuitPanel();
                            BeautyStatistics.reportMaterialPopupSuitBar("立即体验");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            BeautyStatistics.reportMaterialPopupSuitBar("X");
                            //点击“x”一样进入面板
                            openSuitPanel();
                        }
                    }
                }).create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        BeautyStatistics.reportMaterialPopupSuitBar("X");
                        openSuitPanel();

                    }
                });
            }
            // Guards against showing the reused dialog a second time.
            if (!dialog.isShowing()) {
                dialog.show();
                BeautyStatistics.reportMaterialPopupShowSuitBar();
            }
        } else {
            showSuitFragment(true);
            AnalyticsUtils.logEvent("oxygen_style_icon");
        }
    }


    private void onBeautyButtonClick() {
        // The beauty panel is opened before the bubble is hidden, so showBeautyFragment still sees
        // the bubble and opens tab type 4.
        showBeautyFragment(true);

        // A beauty tap while the bubble shows counts as answering it: the presenter disables
        // further bubbles and is told that the bubble was clicked.
        if (isSlimBubbleShowing()) {
            ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).setBodySlimBubbleEnabled(false);
            hideSlimAnimation();
            ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).onBodySlimBubbleClicked();
        }
        AnalyticsUtils.logEvent("beauty_fuction_icon");
    }

    private void checkVideoSupport() {
        // The toast appears only when the presenter reports no video support.
        if (((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).isVideoSupported()) {
            return;
        }
        ToastUtils.showToast(getString(R.string.camera_not_support_record_video));
    }

    /**
     * Stops the frame animation and drops the drawable before hiding the bubble. Does nothing when
     * the bubble is not VISIBLE.
     */
    private void hideSlimAnimation() {
        if (isSlimBubbleShowing()) {
            if (slimImage != null) {
                Drawable drawable = slimImage.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                slimImage.setImageDrawable(null);
                slimBubbleParent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void playSlimAnimation(AnimationDrawable drawable) {
        // The bubble starts 15dp low and transparent, then slides up and fades in over 240ms. Only
        // after that does the frame animation start and the four arrow and line views begin
        // shaking.
        if (drawable != null && slimImage != null && slimBubbleParent != null) {
            slimImage.setImageDrawable(drawable);
            slimBubbleParent.setVisibility(View.VISIBLE);
            slimBubbleParent.setTranslationY(DeviceUtil.dip2px(15));
            slimBubbleParent.setAlpha(0);
            slimBubbleParent.animate().translationY(0).alpha(1).setDuration(240).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    drawable.start();

                    new ShakeAnimator(slimArrowLeft, slimShakeLarge, new AccelerateDecelerateInterpolator()).startShake();
                    new ShakeAnimator(slimLineLeft, slimShakeSmall, new AccelerateDecelerateInterpolator()).startShake();
                    new ShakeAnimator(slimArrowRight, -slimShakeLarge, new AccelerateDecelerateInterpolator()).startShake();
                    new ShakeAnimator(slimLineRight, -slimShakeSmall, new AccelerateDecelerateInterpolator()).startShake();
                }
            });
        }
    }


    /**
     * Sends the suit to whichever panels exist; with neither created, the call has no effect here.
     */
    public void applySuit(OxygenSuitBean suit) {
        if (beautyFragment != null) {
            beautyFragment.applySuit(suit);
        }
        if (suitFragment != null) {
            suitFragment.selectSuit(suit);
        }
    }

    public void enterVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum) {

        hideBottomBar();
        LayoutHelper.setChildrenState((ViewGroup) getView(), true);

        if (actionButton != null) {
            // The ring fills, and the recording ends, over the mode's maximum duration.
            RecordConfig config = new RecordConfig(videoModeEnum.getMaxDuration(), videoModeEnum.getMinDuration());
            actionButton.setLongPressDuration(config.getMaxDuration());
        }

        // The timer runs for the same maximum duration as the button's long press, so the two end
        // together.
        layoutHelper.startRecordTimer(videoModeEnum.getMaxDuration());
    }

    @Override
    public void showH5Entrance(final SelfieH5EntranceResultBean bean) {
        // While a panel is open, the entrance is deferred. The call, with the same bean, is stored
        // in pendingAction and replayed by the next panel callback that reports visible, where
        // this panel check runs again.
        if (suitFragment != null && suitFragment.isVisible() || beautyFragment != null && beautyFragment.isVisible()) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    showH5Entrance(bean);
                }
            };
            return;
        }

        // A null result or payload leaves any earlier link and icon unchanged.
        if (bean == null ||  bean.data == null) {
            return;
        }

        h5Link = bean.data.getLink();

        h5EntranceIcon.setVisibility(View.VISIBLE);
        // Made visible but transparent so that updateH5EntrancePosition can fade it in after
        // positioning it.
        h5EntranceIcon.setAlpha(0);

        // The default icon serves as both the placeholder and the error image.
        com.bumptech.glide.request.RequestOptions requestOptions = ImageLoader.getInstance().buildOptions(R.drawable.selfie_h5_entracne_def_ic, R.drawable.selfie_h5_entracne_def_ic, true);
        ImageLoader.getInstance().displayBitmap(h5EntranceIcon, bean.data.getIcon(), requestOptions);

        updateH5EntrancePosition(aspectRatio);
        BeautyStatistics.reportTuiguangShow();
    }

    public void updateVideoDisc(VideoDisc videoDisc, boolean isRecording) {
        // Outside recording the bottom bar is hidden. Progress is drawn on the action button only
        // while it is VISIBLE, and the video bar always receives the disc.
        if (!isRecording) {
            hideBottomBar();
        }
        if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
            actionButton.startProgress(videoDisc.getDuration(), isRecording);
        }
        if (takeVideoBar != null) {
            takeVideoBar.setData(videoDisc);
        }
    }

    public void setBottomVisible(boolean visibility) {
        if (layoutHelper == null) return;
        // Selfie mode is set to the opposite of the requested visibility.
        layoutHelper.setSelfieModeVisible(!visibility);
        if (visibility) {
            if (actionButton != null) {
                actionButton.setVisibility(View.VISIBLE);
            }

            if (bottomContentContainer != null) {
                bottomContentContainer.setVisibility(View.VISIBLE);
            }

            if(isSlimBubbleShowing()) {
                slimBubbleParent.setAlpha(1);
            }

            // The entrance comes back only when both panels exist and neither is visible. Until
            // both have been created, it keeps its current state.
            if(h5EntranceIcon != null && suitFragment != null && !suitFragment.isVisible() && this.beautyFragment != null && !this.beautyFragment.isVisible()) {
                h5EntranceIcon.setVisibility(View.VISIBLE);
            }

        } else {
            if (actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }

            if (bottomContentContainer != null) {
                bottomContentContainer.setVisibility(View.GONE);
            }

            if(isSlimBubbleShowing()) {
                slimBubbleParent.setAlpha(0);
            }

            if(h5EntranceIcon != null) {
                h5EntranceIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Face points reach only the beauty panel and are dropped while it does not exist.
     */
    public void setFacePoints(float[] facePoints) {
        if (beautyFragment != null) {
            beautyFragment.applyFaceParams(facePoints);
        }
    }


    @Override
    public boolean isSlimBubbleShowing() {
        // VISIBLE on the parent is the flag; the alpha changes made elsewhere do not affect it.
        return slimBubbleParent != null && slimBubbleParent.getVisibility() == View.VISIBLE;
    }

    /**
     * Undoes enterVideoMode: shows the bar, sets the children state back to false and restores the
     * bottom content.
     */
    public void exitVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum) {
        showBottomBar();
        setRootVisible(false);
        setLayoutVisible(true);
    }

    public void setRootVisible(boolean visible) {
        LayoutHelper.setChildrenState((ViewGroup) getView(), visible);
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    public void setLayoutVisible(boolean visible) {
        layoutHelper.updateBottomContent(visible);
    }

    public void reloadPresenterData() {
        ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).reloadData();
    }

    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (layoutHelper != null) {
            layoutHelper.setAspectRatio(aspectRatio, getBottomContentHeight(aspectRatio));
        }
        if (suitFragment != null) {
            suitFragment.changeRatioUI(aspectRatio);
        }
        if (beautyFragment != null) {
            beautyFragment.changeRatioUI(aspectRatio);
        }

        updateH5EntrancePosition(aspectRatio);
    }

    /**
     * Restores the last body-slim choice on the beauty panel if it exists, and always on the
     * presenter.
     */
    public void applyBeautyState(boolean isLastModeBodySlim) {
        if (beautyFragment != null) {
            beautyFragment.setBodySlimEnabled(isLastModeBodySlim);
        }
        ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).setBodySlimMode(isLastModeBodySlim);
    }

    public void openH5Page() {
        Intent intent = new Intent(getActivity(), GeneralWebViewActivity.class);
        // The web view activity receives the stored link under this extra key.
        intent.putExtra("EXTRA_KEY_URL", h5Link);
        startActivity(intent);
    }

    public void hideSlimIfNeeded(boolean initBodySlim) {
        if(initBodySlim) {
            hideSlimAnimation();
        }
    }

    public void openSuitPanel() {
        showSuitFragment(true);
    }

    /**
     * When no suit panel exists yet, the enabled state goes to the camera protocol instead; b =
     * true disables.
     */
    public void setPanelDisabled(boolean b) {
        if (suitFragment != null) {
            suitFragment.setPanelEnabled(!b);
        } else {
            if (((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).getCameraProtocol() != null) {
                ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).getCameraProtocol().setSuitPanelEnabled(!b);
            }
        }
    }

    /**
     * Hides the visible panels in one animated transaction and animates the bottom content back
     * with offset 0. When nothing was visible, no transaction is committed and the layout stays as
     * it is; the tip is dismissed either way. Returns whether anything was hidden, or false at
     * once while detached.
     */
    public boolean hideAllFragments() {
        if (!isAdded()) {
            return false;
        }
        hideVideoTip();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
        boolean hasHide = false;
        if (suitFragment != null && suitFragment.isVisible()) {
            transaction.hide(suitFragment);
            hasHide = true;
        }

        if (beautyFragment != null && beautyFragment.isVisible()) {
            transaction.hide(beautyFragment);
            hasHide = true;
        }
        if (hasHide) {
            transaction.commitAllowingStateLoss();
            layoutHelper.animateBottomContent(true, 0);
        }
        return hasHide;
    }

    public void resetBottomLayout() {
        // Only stops the record timer that enterVideoMode started.
        layoutHelper.stopRecordTimer();
    }


    public void hideBottomBar() {
        layoutHelper.setSelfieModeVisible(true);
        // The slim bubble is hidden by alpha, not by visibility, so isSlimBubbleShowing stays true
        // and showBottomBar can restore it.
        if(isSlimBubbleShowing()) {
            slimBubbleParent.setAlpha(0);
        }
        if(h5EntranceIcon != null) {
            h5EntranceIcon.setVisibility(View.GONE);
        }
    }

    public void showBottomBar() {
        // Mirror of hideBottomBar: restores the slim bubble's alpha and shows the entrance icon.
        layoutHelper.setSelfieModeVisible(false);
        if(isSlimBubbleShowing()) {
            slimBubbleParent.setAlpha(1);
        }
        if(h5EntranceIcon != null) {
            h5EntranceIcon.setVisibility(View.VISIBLE);
        }
    }

    public boolean dismissFragments() {
        return hideAllFragments();
    }

    public boolean hasH5Link() {
        return !TextUtils.isEmpty(h5Link);
    }

    public void resetSuitPanel() {
        // Resets through the panel when it exists; otherwise selects the original suit directly on
        // the camera.
        if (suitFragment != null) {
            suitFragment.resetSuit();
        } else {
            if (((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).getCameraProtocol() != null) {
                ((ISelfieCameraBottomContract.SelfieCameraBottomPresenter) getPresenter()).getCameraProtocol().selectOriginalSuit();
            }
        }
    }

    public boolean isBeautyPanelReady() {
        // False until the beauty panel has been created; after that the panel decides.
        if(beautyFragment == null) {
            return false;
        }
        return beautyFragment.isPanelReady();
    }

    @Override
    public void onClick(View v) {
        // A click counts as rapid when BaseActivity.isRapidClick(500) says so, and is then
        // ignored.
        if (BaseActivity.isRapidClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_selfie_camera_bottom_suit:
                onSuitButtonClick();
                break;
            case R.id.rl_selfie_camera_bottom_beauty:
                onBeautyButtonClick();
                break;
            case R.id.iv_selfie_h5_entrance:
                openH5Page();
                BeautyStatistics.reportTuiguangClick();
                break;
            default:
                break;
        }
    }

    public boolean isDialogShowing() {
        return dialog!=null && dialog.isShowing();
    }


    /**
     * Shakes a view horizontally between its origin and the given distance,
     * then leaves it at the given distance.
     */
    private class ShakeAnimator {

        /**
         * Counts out-and-back cycles. With 2, the view goes out and back twice, then out once more
         * and stays there: five 500ms legs in all.
         */
        private int repeatCount = 2;
        private final View targetView;
        private final int distance;
        private final TimeInterpolator interpolator;

        public ShakeAnimator(View targetView, int distance, TimeInterpolator interpolator) {
            this.targetView = targetView;
            this.distance = distance;
            this.interpolator = interpolator;
        }

        public void startShake() {
            // Each leg starts from the previous leg's end listener, so the legs never overlap.
            targetView.animate().translationX(distance).setInterpolator(interpolator).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    targetView.animate().translationX(0).setInterpolator(interpolator).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            repeatCount--;
                            if (repeatCount > 0) {
                                startShake();
                            } else {
                                // setListener(null) matters because a view's property animator
                                // keeps its listener across animations. Without it, the end of
                                // this last leg would trigger the return-leg listener again.
                                targetView.animate().translationX(distance).setInterpolator(interpolator).setDuration(500).setListener(null).start();
                            }
                        }
                    }).start();
                }
            }).start();
        }
    }

    /**
     * Callbacks the panel fragments use to report back; contentCallback above implements them.
     */
    public interface ContentCallback {
        public void onCloseRequested();

        public void onBeautyPanelVisibilityChanged(boolean visible);

        public void onBackRequested();

        public void onSuitPanelVisibilityChanged(boolean visible);
    }

    /**
     * After hiding, the reference is dropped, so later calls do nothing.
     */
    public void hideVideoTip() {
        if(videoTipBubble != null) {
            videoTipBubble.setVisibility(View.GONE);
            videoTipBubble = null;
        }
    }
}
