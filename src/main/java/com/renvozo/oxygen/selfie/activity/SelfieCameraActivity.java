/*
 * Runs the selfie camera screen and coordinates the preview, top-menu, bottom-menu, confirm and
 * album fragments that the presenter drives through the SelfieCameraContract view methods. Startup
 * takes one of three paths: a one-shot movie splash, an open-screen ad with a countdown, or
 * building the fragments at once. Both splash paths end by removing their views and calling
 * initFragments. Shared flags then arbitrate between overlays: cancelTakeShown, savePending with
 * windowVisible, and pendingDialog with stopped and pendingSplashEnd. They decide what the back
 * key and the hardware shutter keys do, and when deferred dialogs or menu refreshes run. Each
 * fragment reports back through the listener interfaces, and the activity fans the events out to
 * the other fragments.
 */
package com.renvozo.oxygen.selfie.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.fragment.AlbumFragment;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.activity.AbsOxygenMvpBaseActivity;
import com.renvozo.oxygen.common.activity.GeneralWebViewActivity;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.common.helper.AnalyticsInitializer;
import com.renvozo.oxygen.common.helper.DeviceUtils;
import com.renvozo.oxygen.common.helper.MarketUtils;
import com.renvozo.oxygen.common.helper.OrientationTracker;
import com.renvozo.oxygen.common.helper.QqHelper;
import com.renvozo.oxygen.common.helper.UpdateDialogs;
import com.renvozo.oxygen.event.CloseCameraEvent;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;
import com.renvozo.oxygen.framework.common.util.ScreenUtils;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.apng.ApngDrawableStash;
import com.renvozo.oxygen.framework.selfie.config.MakeupConfig;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.animation.DelayCaptureAnim;
import com.renvozo.oxygen.selfie.constant.OpenScreenConfig;
import com.renvozo.oxygen.selfie.contract.ISelfieCameraBottomContract;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.data.entity.CoreUserContentBean;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.oxygen.selfie.data.entity.XunFeiInfo;
import com.renvozo.oxygen.selfie.fragment.SelfieCameraBottomFragment;
import com.renvozo.oxygen.selfie.fragment.SelfieCameraPreviewFragment;
import com.renvozo.oxygen.selfie.fragment.SelfieCameraTopFragment;
import com.renvozo.oxygen.selfie.fragment.bottom.beauty.SelfieBodySlimTypeFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.PictureConfirmFragment;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.helper.SelfieImageProcessor;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.helper.SelfieMovieSplashHelper;
import com.renvozo.oxygen.selfie.helper.TakeModeHelper;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.FilterModel;
import com.renvozo.oxygen.selfie.model.MakeupModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraPresenter;
import com.renvozo.oxygen.selfie.processor.ImageSaveManager;
import com.renvozo.oxygen.selfie.processor.SelfieProcessorManager;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;
import com.renvozo.oxygen.selfie.util.AdConfigUtil;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;
import com.renvozo.oxygen.selfie.util.LaunchAdTracker;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.selfie.util.PageFlags;
import com.renvozo.oxygen.selfie.util.SelfieAnalytics;
import com.renvozo.oxygen.selfie.util.SelfieDeviceUtil;
import com.renvozo.oxygen.selfie.util.SelfieLogger;
import com.renvozo.oxygen.selfie.util.StartUpTracker;
import com.renvozo.oxygen.selfie.util.StatusBarUtil;
import com.renvozo.oxygen.selfie.util.TipAnimator;
import com.renvozo.oxygen.selfie.video.VideoDisc;
import com.renvozo.oxygen.setting.util.UpdateController;
import com.renvozo.oxygen.widget.dialog.CoreUserDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single hub for every callback interface listed here, so fragments, the presenter,
 * the countdown animation, the splash helper and the save manager reach each other only through
 * this activity.
 */
public class SelfieCameraActivity extends AbsOxygenMvpBaseActivity implements
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        AlbumCallBack, DelayCaptureAnim.CountdownListener, SelfieCameraContract.BitmapCallback,
        SelfieCameraContract.SelfieCameraView, SelfieCameraPreviewFragment.ResumeListener,
        SelfieBodySlimTypeFragment.SlimAnimationCallback, PictureConfirmFragment.ConfirmActionListener,
        SelfieMovieSplashHelper.SplashListener, ImageSaveManager.SaveCallback {

    /**
     * Root layout whose layout-change listener pushes its current height into ScreenUtils; splash
     * and open-screen views are removed from it once they finish.
     */
    private RelativeLayout rootLayout;
    /**
     * True between onVideoModeEntered and onVideoModeExited or onVideoRecorded; reported to the
     * presenter through isVideoRecording.
     */
    private boolean videoRecording = false;
    /**
     * Set while the cancel-take button replaces the menus; setCancelTakeVisible(false) restores
     * the menus only when this is true.
     */
    private boolean cancelTakeShown = false;
    /**
     * Set when video mode exits with needRefresh; the next onResume then runs the deferred
     * video-exit calls on both menu fragments and clears it.
     */
    boolean mNeedRefresh = false;

    /**
     * Found by tag when one already exists, so a recreated activity keeps its preview instead of
     * adding a second one.
     */
    private SelfieCameraPreviewFragment previewFragment;
    private SelfieCameraTopFragment topFragment;
    private SelfieCameraBottomFragment bottomFragment;

    private IconFontView delayCaptureView;
    private View clickDefendView;
    private AppCompatTextView cancelTakeView;
    private AppCompatTextView filterNameView;
    private View dividingLineView;
    private AppCompatTextView filterView;

    /**
     * Non-null and added means the confirm page is on screen; closeConfirmFragment sets it back to
     * null.
     */
    private PictureConfirmFragment confirmFragment;
    /**
     * Kept after being removed in onDismissRequested and reused by showAlbum, so album state
     * survives between openings.
     */
    private AlbumFragment albumFragment;
    private DelayCaptureAnim delayCountdown;
    private LoadingDialog loadingDialog;

    /**
     * Time of the last back press that showed the exit toast, used for the two-second double-press
     * exit.
     */
    private long lastBackClickTime;

    /**
     * Rebuilt on each showUpgradeDialog call; checked by showCoreUserDialog to decide whether the
     * core-user dialog must wait.
     */
    private CommonDialog upgradeDialog;
    private CommonDialog praiseDialog;
    private CommonDialog coreUserDialog;
    /**
     * Show action of a deferred core-user dialog, run by showPendingDialog just before that dialog
     * appears.
     */
    private Runnable coreUserCallback;

    /**
     * Makes the suit tip in the H5 flow appear at most once per activity instance.
     */
    private boolean suitTipShown;
    /**
     * Set by onFromAlbumReturn so the first onFragmentResumed applies the pending album image.
     */
    private boolean fromAlbum;
    /**
     * Set when the no-network dialog was requested while windowVisible was false;
     * onFragmentResumed replays the request.
     */
    private boolean pendingMaterialListen;
    /**
     * Same deferral as pendingMaterialListen, but for the material update dialog.
     */
    private boolean pendingMaterialUnlisten;

    /**
     * Set by onImageSaved outside the H5 flow; refreshTopMenu acts only once both this and
     * windowVisible are true, whichever became true first.
     */
    private boolean savePending;
    /**
     * Set by onFragmentResumed and cleared only inside refreshTopMenu; the material dialogs wait
     * until it is true.
     */
    private boolean windowVisible;
    private OrientationTracker orientationHelper;

    private ImageView adImageView;
    private View openScreenView;
    private AppCompatTextView skipButton;
    private View greetingCardView;
    /**
     * Counts suit changes with a valid makeup id; the greeting card appears once this reaches two.
     */
    private int greetingCount;
    private SelfieMovieSplashHelper splashView;
    /**
     * True from the start of the ad countdown until onSplashFinished, so the countdown starts only
     * once and back can skip it.
     */
    private boolean splashCountdownActive = false;
    /**
     * Set in onStop and cleared in onStart; while set, onSplashFinished postpones building
     * fragments.
     */
    private boolean stopped = false;
    /**
     * Records a splash end that arrived while stopped, so onStart can finish it.
     */
    private boolean pendingSplashEnd = false;
    /**
     * Lets the album, launch-flow and H5 follow-up in onFragmentResumed run only on the first
     * qualifying resume.
     */
    private boolean firstLayoutPending = true;
    /**
     * Holds at most one deferred dialog; a later deferral overwrites an earlier one.
     */
    private DialogState pendingDialog = DialogState.NONE;

    // Shows a dialog that was deferred while another dialog was on screen
    private void showPendingDialog() {
        // The upgrade and core-user dialogs defer each other; whichever arrived while the other
        // was showing is shown here, and the slot is cleared even when its dialog is null.
        switch (pendingDialog) {
            case UPGRADE:
                if (upgradeDialog != null) {
                    upgradeDialog.show();
                }
                break;
            case CORE_USER:
                if (coreUserDialog != null) {
                    if (coreUserCallback != null) {
                        coreUserCallback.run();
                    }
                    coreUserDialog.show();
                }
                break;
        }
        pendingDialog = DialogState.NONE;
    }

    // Scales the image size so that its shorter side is 720
    private int[] computeScaledSize(String path) {
        int[] dims = new int[]{0, 0};
        // The presenter returns the frame size as width and height, with -1 in the first slot when
        // it cannot be read.
        int[] size = ((SelfieCameraContract.Presenter) getPresenter()).getFrameSize(path);
        // An unreadable size yields {0, 0}, which is passed on unchanged as the override size for
        // image loading.
        if (-1 == size[0]) {
            return dims;
        }
        int w = 720;
        int h = 720;
        // Example: 1080x1920 gives ratio 0.5625, so width stays 720 and height becomes 720 /
        // 0.5625 = 1280; 4000x3000 gives ratio 1.333, so height stays 720 and width becomes 960.
        float ratio = size[0] * 1f / size[1];
        if (ratio > 1) {
            w = (int) (h * ratio);
        } else {
            h = (int) (w / ratio);
        }
        dims[0] = w;
        dims[1] = h;
        return dims;
    }

    /**
     * Shows the praise dialog once per install, and only when no album or confirm page covers the
     * camera, the save manager's getFailureCount() is at least 3 and the network is available.
     */
    private void showPraiseDialogIfNeeded() {
        if (!isAlbumShowing() && !isConfirmShowing() && !AppSettings.getPraiseDialogShown()
                && ImageSaveManager.getInstance().getFailureCount() >= 3
                && com.renvozo.library.util.network.NetworkUtils.isNetworkAvailable(this)) {
            // The shown flag is stored before the dialog is built, so it is not offered a second
            // time even if building or showing it stops early.
            AppSettings.setPraiseDialogShown(true);
            praiseDialog = MarketUtils.showPraiseDialog(this,
                    com.renvozo.library.util.res.ResourceUtils.getString(R.string.common_praise_dialog_content));
        }
    }

    /**
     * Builds or re-attaches the camera fragments in one transaction; it runs after startup, after
     * either splash ends and after returning from the album flow.
     */
    private void initFragments() {
        orientationHelper = new OrientationTracker();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only a newly created preview fragment gets the resume listener; a preview found by tag
        // is reused as it is.
        Fragment fragment = manager.findFragmentByTag(SelfieCameraPreviewFragment.TAG);
        if (!(fragment instanceof SelfieCameraPreviewFragment)) {
            previewFragment = new SelfieCameraPreviewFragment();
            previewFragment.setResumeListener(this);
            transaction.replace(R.id.fl_container_main, previewFragment, SelfieCameraPreviewFragment.TAG);
        } else {
            previewFragment = (SelfieCameraPreviewFragment) fragment;
        }
        // The top and bottom menus are always new instances that replace whatever is in their
        // containers.
        topFragment = new SelfieCameraTopFragment();
        transaction.replace(R.id.fl_container_top_menu, topFragment, SelfieCameraTopFragment.TAG);
        bottomFragment = new SelfieCameraBottomFragment();
        transaction.replace(R.id.fl_container_bottom_menu, bottomFragment, SelfieCameraBottomFragment.TAG);
        // A confirm fragment that survived recreation is picked up again, and the presenter's
        // confirm state is set to false as showConfirmFragment does.
        Fragment confirmFrag = manager.findFragmentByTag(PictureConfirmFragment.TAG);
        if (confirmFrag instanceof PictureConfirmFragment) {
            confirmFragment = (PictureConfirmFragment) confirmFrag;
            ((SelfieCameraContract.Presenter) getPresenter()).setConfirmState(false);
        }
        Fragment albumFrag = manager.findFragmentByTag("AlbumFragment");
        if (albumFrag instanceof AlbumFragment) {
            albumFragment = (AlbumFragment) albumFrag;
        }
        // Allowing state loss lets this run from splash callbacks that may arrive around
        // onSaveInstanceState.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Leaves the camera in one of three ways: hand a cancel result back to the H5 caller, hand the
     * launch-flow info back with an empty video path, or exit the app's main flow after a double
     * back press.
     */
    private void handleExit() {
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            SelfieLaunchHelper.applyH5SuitId();
            setResult(RESULT_CANCELED);
            finish();
        } else if (SelfieLaunchHelper.isFromXunFei()) {
            SelfieLaunchHelper.reset();
            Intent result = new Intent();
            XunFeiInfo info = SelfieLaunchHelper.xunFeiInfo;
            info.videoPath = "";
            result.putExtra("EXTRA_KEY_XUNFEI_INFO", info);
            setResult(RESULT_OK, result);
            finish();
        } else {
            long now = System.currentTimeMillis();
            // Example: a press at t shows the toast; a second at t+1500 ms is within 2000 ms and
            // exits, while one at t+2500 ms shows the toast again and restarts the window.
            if (now - lastBackClickTime > 2000) {
                ToastUtils.showToast(this, R.string.common_one_more_click_finish);
                lastBackClickTime = now;
            } else {
                // Exiting tears down the shared singletons and static flags so a later camera
                // session starts from a reset state.
                finish();
                SelfieLaunchHelper.reset();
                AtmosphereModelProxy.getInstance().release();
                FacePartModelProxy.getInstance().destroy(getFacePartType());
                FilterModel.getInstance().clear();
                MakeupModel.getInstance().destroy();
                OxygenSuitModelProxy.getInstance().release();
                ImageSaveManager.getInstance().release();
                SelfieAnalytics.resetStats();
                ApngDrawableStash.getInstance().clear();
                UpdateController.setChecking(false);
                AnalyticsInitializer.resetInitFlag();
                SelfieImageProcessor.getInstance().release();
                CameraCapability.resetSupportState();
                SelfieFlowHelper.getInstance().resetFlowType();
                PageFlags.resetFlags();
            }
        }
    }

    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Fades the greeting card out over 400 ms and returns whether a card existed, which lets the
     * back key consume the press.
     */
    private boolean hideGreetingCard() {
        if (greetingCardView != null) {
            greetingCardView
                    .animate()
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            greetingCardView.setVisibility(View.GONE);
                            // The field is cleared only when the fade ends, so until then the card
                            // still counts as present for hideGreetingCard and
                            // isGreetingCardShowing.
                            greetingCardView = null;
                        }
                    })
                    .setDuration(400)
                    .start();
            return true;
        }
        return false;
    }

    @Override
    public boolean isGreetingCardShowing() {
        return greetingCardView != null && greetingCardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Treats the bottom fragment's beauty-panel readiness as the panel being on screen, which
     * blocks the hardware shutter keys.
     */
    private boolean isBottomPanelShowing() {
        if (bottomFragment == null) {
            return false;
        }
        return bottomFragment.isBeautyPanelReady();
    }

    /**
     * Switches the top menu into polaroid mode once a save finished and the fragments resumed;
     * both flags are consumed so this happens once per save.
     */
    private void refreshTopMenu() {
        if (savePending && windowVisible) {
            savePending = false;
            windowVisible = false;
            if (topFragment != null) {
                topFragment.setPolaroidMode(true);
            }
        }
    }

    private OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * Inflates the open-screen ad full screen, loads its bitmap after layout, picks a localised
     * logo and starts a 3000 ms countdown in 1000 ms steps through the presenter.
     */
    private void showOpenScreenAd() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewStub stub = findViewById(R.id.vs_open_screen);
        stub.inflate();
        openScreenView = findViewById(R.id.rl_open_screen);
        adImageView = findViewById(R.id.iv_ad_pic);
        adImageView.setOnClickListener(this);
        // The ad bitmap size depends on the measured view, so loading waits for onGlobalLayout.
        ViewTreeObserver vto = adImageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        skipButton = findViewById(R.id.tv_skip_button);
        skipButton.setOnClickListener(this);
        ImageView logo = findViewById(R.id.iv_open_screen_logo);
        String language = LanguageTagUtils.getLanguageCode();
        // "zh" and "tw" get their own logo resources; every other language code falls back to the
        // English logo.
        switch (language) {
            case "zh":
                logo.setImageResource(OpenScreenConfig.logoScRes);
                break;
            case "tw":
                logo.setImageResource(OpenScreenConfig.logoTcRes);
                break;
            default:
                logo.setImageResource(OpenScreenConfig.logoEnRes);
                break;
        }
        // Guards against starting a second countdown if this runs again before the splash
        // finishes.
        if (!splashCountdownActive) {
            splashCountdownActive = true;
            ((SelfieCameraContract.Presenter) getPresenter()).startCountdown(3000L, 1000L);
        }
        LaunchAdTracker.trackAdShow();
    }

    /**
     * Shows the movie splash once; the helper inflates the stub and reports back through
     * onSplashSkipped or onMovieSplashDone.
     */
    private void showMovieSplash() {
        if (splashView != null) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewStub stub = findViewById(R.id.vs_selfie_movie_splash);
        splashView = new SelfieMovieSplashHelper(stub, this);
    }

    /**
     * Ends either splash; when the activity is stopped, fragment creation waits until onStart.
     */
    private void onSplashFinished() {
        splashCountdownActive = false;
        removeSplashViews();
        if (!stopped) {
            initFragments();
        } else {
            pendingSplashEnd = true;
        }
    }

    /**
     * Conditions are checked in this order and && stops at the first false one, so
     * consumeColdStartUp runs only when ad config is on and today is a holiday.
     */
    private boolean shouldShowOpenScreen() {
        return AdConfigUtil.isAdConfigOn()
                && AdConfigUtil.isHolidayToday()
                && StartUpTracker.consumeColdStartUp()
                && CountryLocationHelper.isTaiwan()
                && !StartUpTracker.isFirstStartUp();
    }

    /**
     * Moves the delay-countdown view so it sits just above the bottom edge of the preview area;
     * nothing happens until the camera and its preview params exist.
     */
    private void updateShutterMargin(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        if (delayCaptureView != null && ((SelfieCameraContract.Presenter) getPresenter()).getCameraManager() != null
                && ((SelfieCameraContract.Presenter) getPresenter()).getCameraManager().getDelegater().getCamera() != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) delayCaptureView.getLayoutParams();
            MTCamera.PreviewParams previewSize = ((SelfieCameraContract.Presenter) getPresenter()).getCameraManager()
                    .getDelegater().getCamera().getCurrentPreviewParams();
            int bottom;
            // For 4:3 the preview is width*4/3 tall; example: screen 2340 high and 1080 wide with
            // marginTop 200 gives 2340 - 1440 - 200 = 700 plus the margin dimension.
            if (aspectRatioEnum == CameraDelegater.AspectRatioEnum.RATIO_4_3) {
                bottom = (int) (ScreenUtils.getScreenHeight() - com.renvozo.library.util.device.DeviceUtil.getScreenWidth() * 4.0 / 3
                        - previewSize.marginTop);
                bottom += getResources().getDimensionPixelSize(R.dimen.selfie_camera_delay_take_margin_bottom);
            } else if (aspectRatioEnum == CameraDelegater.AspectRatioEnum.RATIO_1_1) {
                bottom = ScreenUtils.getScreenHeight()
                        - com.renvozo.library.util.device.DeviceUtil.getScreenWidth()
                        - previewSize.marginTop;
                bottom += getResources().getDimensionPixelSize(R.dimen.selfie_camera_delay_take_margin_bottom);
            } else {
                // Full screen has no space below the preview, so a fixed dimension is used.
                bottom = getResources().getDimensionPixelSize(R.dimen.selfie_camera_delay_take_margin_bottom_fullscreen);
            }
            params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.selfie_camera_delay_take_margin_right), bottom);
            delayCaptureView.setLayoutParams(params);
        }
    }

    /**
     * Shows the greeting card on the second qualifying suit change, only when the bottom menu has
     * an H5 link, the card was never shown and the deadline has not passed.
     */
    private void checkGreetingCard(OxygenSuitBean oxygenSuitBean) {
        if (bottomFragment == null || oxygenSuitBean == null) {
            return;
        }
        if (!bottomFragment.hasH5Link()) {
            return;
        }
        if (OxygenSuitSpHelper.isGreetingCardDialogShowed()) {
            return;
        }
        if (!AdConfigUtil.isBeforeDeadline()) {
            return;
        }
        // Suits without a valid makeup id do not count toward the two changes.
        if (MakeupConfig.isValidId(oxygenSuitBean.getId())) {
            greetingCount += 1;
        }
        if (greetingCount >= 2) {
            // The shown flag is stored before inflation, so the card appears at most once across
            // launches.
            OxygenSuitSpHelper.markGreetingCardDialogShowed();
            ViewStub stub = findViewById(R.id.vs_selfie_greeting_card);
            if (stub != null) {
                greetingCardView = stub.inflate();
                greetingCardView.setAlpha(0);
                greetingCardView.animate()
                        .setListener(null)
                        .alpha(1)
                        .setDuration(400)
                        .start();
                greetingCardView.findViewById(R.id.iv_selfie_greeting_card)
                        .setOnClickListener(this);
                greetingCardView.setOnClickListener(this);
                greetingCardView.findViewById(R.id.ifv_selfie_greeting_card_close)
                        .setOnClickListener(this);
                BeautyStatistics.reportChristmasPopupShow();
            }
        }
    }

    /**
     * Album uses a black bar with light icons; the camera uses a white bar with dark icons.
     */
    private void setStatusBarStyle(boolean showAlbum) {
        int color = R.color.white_1;
        if (showAlbum) {
            color = R.color.black_1;
            StatusBarUtil.setStatusBarDarkMode(this, false);
        } else {
            StatusBarUtil.setStatusBarDarkMode(this, true);
        }
        StatusBarUtil.setStatusBarColor(this, color);
    }

    @Override
    public com.renvozo.mvp.base.view.MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initViews() {
        // Shared elements are drawn in their own views rather than the window overlay, which the
        // album thumbnail transition relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementsUseOverlay(false);
        }
        setContentView(R.layout.selfie_camera_activity);
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        keepScreenOn();
        ((SelfieCameraContract.Presenter) getPresenter()).handleIntent(getIntent());
    }

    @Override
    protected void initData2() {
        SelfieLogger.logDebug(">>>SelfieCameraActivity initView");
        rootLayout = findViewById(R.id.rl_root);
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // ScreenUtils' height is kept in step with the actual root height, which
                // updateShutterMargin later reads.
                ScreenUtils.setScreenHeight(bottom - top);
            }
        });
        delayCaptureView = findViewById(R.id.iv_selfie_delay_capture);
        clickDefendView = findViewById(R.id.v_selfie_user_click_defend);
        cancelTakeView = findViewById(R.id.tv_selfie_camera_cancel_take);
        cancelTakeView.setOnClickListener(this);
        filterNameView = findViewById(R.id.tv_selfie_filter_name);
        dividingLineView = findViewById(R.id.v_selfie_dividing_line);
        filterView = findViewById(R.id.tv_selfie_filter);

        // The movie splash flag is cleared before showing, so the splash plays once even if this
        // activity is recreated.
        if (OxygenSuitSpHelper.isNeedShowMovieSplash()) {
            OxygenSuitSpHelper.saveNeedShowMovieSplash(false);
            showMovieSplash();
        } else if (SelfieFlowHelper.getInstance().getFlowType() != SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE
                && shouldShowOpenScreen()) {
            showOpenScreenAd();
        } else {
            // No splash: the H5 flow and launches that fail shouldShowOpenScreen go straight to
            // the camera fragments.
            initFragments();
        }
    }

    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * Showing hides both menus and shows the cancel button styled for full screen or not; hiding
     * restores the menus only when they were hidden by this method.
     */
    public void setCancelTakeVisible(boolean visible) {
        if (visible) {
            if (topFragment != null) {
                topFragment.hideRootView();
            }
            if (bottomFragment != null) {
                bottomFragment.setBottomVisible(false);
            }
            if (cancelTakeView != null) {
                cancelTakeView.setBackgroundResource(((SelfieCameraContract.Presenter) getPresenter()).getCameraManager()
                        .getStateService().getAspectRatio() == CameraDelegater.AspectRatioEnum.FULL_SCREEN ?
                        R.drawable.selfie_camera_cancel_take_btn_fullscreen_bg : R.drawable.selfie_camera_cancel_take_btn_normal_bg);
                cancelTakeView.setVisibility(View.VISIBLE);
            }
            cancelTakeShown = true;
        } else if (cancelTakeShown) {
            if (topFragment != null) {
                topFragment.showRootView();
            }
            if (bottomFragment != null) {
                bottomFragment.setBottomVisible(true);
            }
            if (cancelTakeView != null) {
                cancelTakeView.setVisibility(View.GONE);
            }
            cancelTakeShown = false;
        }
    }

    /**
     * Posting the close event before registering means other camera instances that are registered
     * finish while this one does not receive its own event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only in a test configuration, a centered toast reports MBCCoreConfigJni.getARM().
        if (AppEnvironment.isTestConfigFound()) {
            ToastUtils.showCenterToast(this, "\u5f53\u524dso\u5e93\u7c7b\u578b:" + MBCCoreConfigJni.getARM());
        }
        // In the H5 flow an existing camera screen is kept open below this one.
        if (SelfieFlowHelper.getInstance().getFlowType() != SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            EventBus.getDefault().post(new CloseCameraEvent());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        ((SelfieCameraContract.Presenter) getPresenter()).releaseCallbacks();
        // Presenter callbacks are released before the base teardown so no callback reaches this
        // view while it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
    }

    /**
     * Finishes this instance when a newer camera screen posts its close event from onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseCameraEvent event) {
        finish();
    }

    @Override
    public void onGlobalLayout() {
        // Layout can report zero size before measuring; the listener stays attached until both
        // dimensions are non-zero.
        if (adImageView.getMeasuredHeight() == 0 || adImageView.getMeasuredWidth() == 0) {
            return;
        }
        // Removing the listener first makes the bitmap load once, at the measured size.
        adImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ((SelfieCameraContract.Presenter) getPresenter())
                .loadBitmapAsync(adImageView.getMeasuredWidth(), adImageView.getMeasuredHeight(), this);
    }

    @Override
    public void showAdBitmap(Bitmap bitmap) {
        if (adImageView != null) {
            adImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Routes clicks from the greeting card, the open-screen ad, the skip button and the
     * cancel-take button; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_selfie_greeting_card:
                if (bottomFragment != null) {
                    bottomFragment.openH5Page();
                    hideGreetingCard();
                }
                BeautyStatistics.reportChristmasPopupYes();
                break;
            case R.id.ifv_selfie_greeting_card_close:
            case R.id.rl_selfie_greeting_card_root:
                hideGreetingCard();
                break;
            // Clicking the ad opens its URL in the web view, then ends the splash exactly as
            // skipping does.
            case R.id.iv_ad_pic:
                Intent intent = new Intent();
                intent.setClass(this, GeneralWebViewActivity.class);
                intent.putExtra("EXTRA_KEY_URL", OpenScreenConfig.adUrl);
                startActivity(intent);
                LaunchAdTracker.trackAdClick();
                ((SelfieCameraContract.Presenter) getPresenter()).notifyAdDismissed();
                onSplashFinished();
                break;
            case R.id.tv_skip_button:
                ((SelfieCameraContract.Presenter) getPresenter()).notifyAdDismissed();
                onSplashFinished();
                LaunchAdTracker.trackAdSkip();
                break;
            case R.id.tv_selfie_camera_cancel_take:
                onCancelTake();
                break;
            default:
                break;
        }
    }

    /**
     * Camera, enter, headset, media-previous, D-pad centre and volume keys act as a shutter unless
     * an overlay, dialog, panel or splash is up.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        int keyCode = ev.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_CAMERA
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // With any of these showing, the keys behave normally, so volume still changes volume
            // over dialogs.
            if (isAlbumShowing()
                    || isConfirmShowing()
                    || isPraiseDialogShowing()
                    || isUpgradeDialogShowing()
                    || isGreetingCardShowing()
                    || isBottomPanelShowing()
                    || splashView != null) {
                return super.dispatchKeyEvent(ev);
            }
            // Only key-up triggers the capture; key-down is still consumed below so the key has no
            // other effect.
            if (ev.getAction() == KeyEvent.ACTION_UP) {
                // A repeat within 500 ms, as reported by the base class, and key presses while the
                // window lacks focus are swallowed.
                if (isRepeatClick(500L)) {
                    return true;
                } else if (!isWindowFocused()) {
                    return true;
                }
                if (bottomFragment != null) {
                    bottomFragment.hideVideoTip();
                }
                ((SelfieCameraContract.Presenter) getPresenter()).takePhoto(3);
            }
            // Consuming the event here keeps volume keys from changing the volume on the camera
            // screen.
            return true;
        }
        return super.dispatchKeyEvent(ev);
    }

    /**
     * Back closes overlays in priority order: splash (blocked), greeting card, cancel-take, album,
     * confirm, menu panels, ad countdown, and only then exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (splashView != null) {
                return true;
            }
            if (hideGreetingCard()) {
                return true;
            }
            if (cancelTakeShown) {
                onCancelTake();
                return true;
            }
            // Closing the album or confirm page may reveal a dialog that was deferred while it was
            // open, so the pending one is shown.
            if (dismissAlbumIfShowing()) {
                showPendingDialog();
                return true;
            }
            if (dismissConfirmIfShowing()) {
                showPendingDialog();
                return true;
            }
            if (isAnyPanelShowing()) {
                return true;
            }
            // During the ad countdown, back skips the ad and records it as a skip.
            if (splashCountdownActive) {
                onSplashFinished();
                LaunchAdTracker.trackAdSkip();
                return true;
            }
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards new intents to the confirm page, which handles share results through them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (confirmFragment != null) {
            confirmFragment.onShareIntent(intent);
        }
    }

    /**
     * Result code 201 is the request used by openMediaEditor; a successful edit counts as a
     * finished save and refreshes album thumbnails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (confirmFragment != null) {
            confirmFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 201 && resultCode == RESULT_OK) {
            onSaveFinished();
            if (albumFragment != null && albumFragment.isVisible()) {
                albumFragment.resetThumbs();
            }
        }
    }

    /**
     * Pausing cancels a running delay countdown so a capture does not fire while the screen is not
     * in front.
     */
    @Override
    protected void onPause() {
        if (previewFragment != null) {
            previewFragment.resetPreviewState();
        }
        if (delayCountdown != null) {
            delayCountdown.cancel();
        }
        super.onPause();
    }

    /**
     * Rebinds tip views and restores the menus in case a cancel-take was left showing when the
     * screen was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TipAnimator.bindViews(filterNameView, dividingLineView, filterView);
        setCancelTakeVisible(false);
        // Runs the video-mode exit that onVideoModeExited deferred, with a null mode.
        if (mNeedRefresh) {
            mNeedRefresh = false;
            if (topFragment != null) {
                topFragment.onVideoModeExited(null);
            }

            if (bottomFragment != null) {
                bottomFragment.exitVideoMode(null);
            }
        }
        // Polaroid mode is switched off here; refreshTopMenu switches it on again after a save
        // once the fragments resume.
        showPraiseDialogIfNeeded();
        if (topFragment != null) {
            topFragment.setPolaroidMode(false);
        }
    }

    /**
     * Resolves a splash that ended while stopped, registers as the save callback, and shows any
     * dialog deferred while in the background.
     */
    @Override
    protected void onStart() {
        stopped = false;
        if (pendingSplashEnd) {
            pendingSplashEnd = false;
            onSplashFinished();
        }
        // The save callback is set on every start, so the most recently started camera instance
        // receives save results.
        ImageSaveManager.getInstance().setCallback(this);
        super.onStart();
        com.renvozo.library.analytics.TeemoCore.startPage(isConfirmShowing() ? "savepage" : "shotpage",
                new com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param[0]);
        showPendingDialog();
    }

    /**
     * The analytics page name depends on whether the confirm page is open, matching the name
     * started in onStart.
     */
    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
        com.renvozo.library.analytics.TeemoCore.stopPage(isConfirmShowing() ? "savepage" : "shotpage",
                new com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param[0]);
        TipAnimator.reset();
        MaterialDownLoadCenter.setItemForActivity(null, MaterialDownLoadCenter.ActivityEnum.SELFIE);
    }

    /**
     * Other screens may change the status bar, so its style is restored whenever this window
     * regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setStatusBarStyle(albumFragment != null && albumFragment.isVisible());
        }
    }

    public SelfieCameraContract.Presenter newPresenter() {
        return new SelfieCameraPresenter();
    }

    /**
     * Shows the confirm page over the camera, hides both menus in the same transaction and
     * switches the analytics page from shooting to saving.
     */
    @Override
    public void showConfirmFragment() {
        if (cancelTakeShown && cancelTakeView != null) {
            cancelTakeView.setVisibility(View.GONE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.common_fade_in, R.anim.common_fade_out);
        confirmFragment = new PictureConfirmFragment();
        transaction.replace(R.id.fl_container_confirm, confirmFragment, PictureConfirmFragment.TAG);
        if (bottomFragment != null) {
            transaction.hide(bottomFragment);
        }
        if (topFragment != null) {
            transaction.hide(topFragment);
        }
        transaction.commitAllowingStateLoss();
        // The page switch here mirrors the reverse switch in closeConfirmFragment.
        com.renvozo.library.analytics.TeemoCore.stopPage("shotpage", new com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param[0]);
        com.renvozo.library.analytics.TeemoCore.startPage("savepage", new com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param[0]);
        ((SelfieCameraContract.Presenter) getPresenter()).setConfirmState(false);
        if (topFragment != null) {
            topFragment.hidePanelsDelayed(true);
        }
    }

    @Override
    public void resumeCameraPreview() {
        if (previewFragment != null) {
            previewFragment.startCameraPreview();
        }
    }

    @Override
    public void resetPanels() {
        if (topFragment != null) {
            topFragment.hidePanelsDelayed(false);
        }
        if (previewFragment != null) {
            previewFragment.playPolaroidAnimation();
        }
    }

    /**
     * Opens the album once; a second call while it is added does nothing, and an earlier instance
     * is reused.
     */
    @Override
    public void showAlbum() {
        if (albumFragment != null && albumFragment.isAdded()) {
            return;
        }
        // Builds the album selection spec with the values shown.
        SelectionSpec spec = new SelectionSpec(1, false,
                3,
                null, null, null, null, 0);
        if (albumFragment == null) {
            albumFragment = AlbumFragment.newInstance(spec);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fl_album_fragment, albumFragment, "AlbumFragment");
        transaction.commitAllowingStateLoss();
        // Opening the album is paired with startCameraPreview; closing it in onDismissRequested is
        // paired with stopCameraPreview.
        if (previewFragment != null) {
            previewFragment.startCameraPreview();
        }
        setStatusBarStyle(true);
    }

    @Override
    public boolean isConfirmShowing() {
        return confirmFragment != null && confirmFragment.isAdded();
    }

    @Override
    public boolean isVideoRecording() {
        return videoRecording;
    }

    @Override
    public boolean isAlbumShowing() {
        return albumFragment != null && albumFragment.isVisible();
    }

    /**
     * Lets the confirm page handle back itself instead of removing it directly.
     */
    public boolean dismissConfirmIfShowing() {
        if (isConfirmShowing()) {
            confirmFragment.onBackClicked();
            return true;
        }
        return false;
    }

    public boolean dismissAlbumIfShowing() {
        if (isAlbumShowing()) {
            albumFragment.handleBackPress();
            return true;
        }
        return false;
    }

    /**
     * Removes the confirm page, restores the preview and menus, switches analytics back to
     * shooting and resumes the camera; returns false when no confirm page is open.
     */
    public boolean closeConfirmFragment() {
        if (isConfirmShowing()) {
            setCancelTakeVisible(false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (previewFragment != null) {
                transaction.show(previewFragment);
                previewFragment.stopCameraPreview();
            }
            transaction.setCustomAnimations(R.anim.selfie_confirm_fade_in, R.anim.selfie_confirm_fade_out);
            transaction.remove(confirmFragment);
            transaction.hide(confirmFragment);
            // Clearing the field makes isConfirmShowing false at once, before the transaction
            // commits.
            confirmFragment = null;
            if (bottomFragment != null) {
                transaction.show(bottomFragment);
            }
            if (topFragment != null) {
                transaction.show(topFragment);
            }
            transaction.commitAllowingStateLoss();
            com.renvozo.library.analytics.TeemoCore.startPage("shotpage", new com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param[0]);
            com.renvozo.library.analytics.TeemoCore.stopPage("savepage", new com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param[0]);
            ((SelfieCameraContract.Presenter) getPresenter()).setConfirmState(true);
            ((SelfieCameraContract.Presenter) getPresenter()).resumeCamera();
            // With the camera visible again, the praise dialog and any deferred dialog may now
            // appear.
            showPraiseDialogIfNeeded();
            showPendingDialog();
            return true;
        }
        return false;
    }

    @Override
    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public boolean isDialogOrPanelShowing() {
        if (bottomFragment != null) {
            return bottomFragment.isDialogShowing();
        }
        return false;
    }

    /**
     * Both handlers run before the result is combined, so the top and bottom menus each close
     * their own panel on the same back press.
     */
    @Override
    public boolean isAnyPanelShowing() {
        if (topFragment != null && bottomFragment != null) {
            boolean black = topFragment.handleBackPressed();
            boolean bottomPop = bottomFragment.dismissFragments();
            if (black || bottomPop) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshTopState() {
        if (topFragment != null) {
            topFragment.refreshState();
        }
    }

    @Override
    public void refreshTopMenuAfterVideo() {

    }

    /**
     * Hides the preview only when it is visible, avoiding an empty transaction.
     */
    @Override
    public void hidePreview() {
        if (previewFragment != null && previewFragment.isVisible()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (previewFragment != null) {
                transaction.hide(previewFragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Removes whichever splash view exists and nulls it, which makes isSplashShowing false and
     * re-enables back and shutter keys.
     */
    @Override
    public void removeSplashViews() {
        if (openScreenView != null) {
            // Whether the full-screen flag is cleared is decided by ScreenUtils.
            if (ScreenUtils.shouldClearFullScreenFlag()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            rootLayout.removeView(openScreenView);
            openScreenView = null;
        }
        if (splashView != null) {
            if (ScreenUtils.shouldClearFullScreenFlag()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            rootLayout.removeView(splashView.getSplashPage());
            splashView = null;
        }
    }

    @Override
    public void setAlbumBitmap(Bitmap background) {
        if (topFragment != null) {
            topFragment.setAlbumBitmap(background);
        }
    }

    public void showLoadingDialog() {
        ensureLoadingDialog();
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The dialog is dropped after dismissal, so the next showLoadingDialog builds a new one
     * through ensureLoadingDialog.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The preview fragment draws the touch rect while the presenter receives both rects.
     */
    @Override
    public void updateFocusRect(@NonNull Rect touchRect, @NonNull RectF meteringRectF) {
        if (previewFragment != null) {
            previewFragment.setFocusRect(touchRect);
        }
        ((SelfieCameraContract.Presenter) getPresenter()).setCameraRects(touchRect, meteringRectF);
    }

    @Override
    public void onRetakeRequested() {
        closeConfirmFragment();
    }

    @Override
    public void onSaveRequested() {
        if (isConfirmShowing()) {
            confirmFragment.onSaveRequested();
        }
    }

    @Override
    public void onShareRequested() {
        if (isConfirmShowing()) {
            confirmFragment.onShareRequested();
        }
    }

    @Override
    public void onBucketSelected(AlbumBucketItem item) {
        AnalyticsReporter.reportAlbumListItemClick();
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (!loading) {
            AnalyticsReporter.reportAlbumListTitleClick(false);
        }
    }

    @Override
    public void onMediaItemClick(AlbumMediaItem mediaItem) {

    }

    @Override
    public void onMediaThumbClick(AlbumMediaItem mediaItem, ImageView thumbImage) {
        AnalyticsReporter.reportAlbumPhotoChoose();
        ((SelfieCameraContract.Presenter) getPresenter()).onMediaThumbClick(mediaItem, thumbImage);
    }

    @Override
    public void onSelectionConfirmed(ArrayList<AlbumMediaItem> mediaItems, ArrayList<String> paths,
                                     AlbumOriginEnum origin) {
    }

    /**
     * Closes the album: restores the camera status bar, removes the fragment, records the close
     * and shows any deferred dialog.
     */
    @Override
    public void onDismissRequested() {
        if (albumFragment != null && albumFragment.isAdded()) {
            setStatusBarStyle(false);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(albumFragment);
            transaction.commitAllowingStateLoss();
            if (previewFragment != null) {
                previewFragment.stopCameraPreview();
            }
            AnalyticsReporter.reportAlbumListClose();
            showPendingDialog();
        }
    }

    /**
     * Returning from the album flow rebuilds the fragments and flags the pending album image for
     * the first onFragmentResumed.
     */
    @Override
    public void onFromAlbumReturn() {
        fromAlbum = true;
        initFragments();
    }

    /**
     * While the preview is busy, the click-defend view blocks touches and the skeleton shows.
     */
    @Override
    public void onPreviewShown() {
        setClickDefendVisible(true);
        if (previewFragment != null) {
            previewFragment.showSkeleton();
        }
    }

    @Override
    public void onPreviewHidden() {
        setClickDefendVisible(false);
        if (previewFragment != null) {
            previewFragment.hideSkeleton();
        }
    }

    /**
     * Notifies the top menu that the preview started and lets the bottom menu hide its slim entry
     * depending on the makeup cache.
     */
    @Override
    public void onMenuStateChanged(boolean isMakeUpCacheValid) {
        if (topFragment != null) {
            topFragment.onPreviewStarted();
        }
        if (bottomFragment != null) {
            bottomFragment.hideSlimIfNeeded(isMakeUpCacheValid);
        }
    }

    @Override
    public void setClickDefendVisible(boolean visible) {
        if (clickDefendView == null) {
            return;
        }
        clickDefendView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPolaroidSaved(boolean success, BaseModeHelper.ModeEnum modeEnum) {
        if (topFragment != null) {
            topFragment.onPolaroidSaved(success, modeEnum);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (bottomFragment != null) {
            bottomFragment.onOrientationChanged(orientation);
        }
        if (topFragment != null) {
            topFragment.onOrientationChanged(orientation);
        }
        if (previewFragment != null) {
            previewFragment.onOrientationChanged(orientation);
        }
        if (orientationHelper != null) {
            orientationHelper.onOrientationChanged(orientation);
        }
    }

    /**
     * The capture rotation goes to the presenter for saved images and to the preview for the
     * skeleton angle.
     */
    @Override
    public void onCaptureOrientationChanged(int captureRotation) {
        ((SelfieCameraContract.Presenter) getPresenter()).setCaptureOrientation(captureRotation);
        if (previewFragment != null) {
            previewFragment.updateSkeletonAngle(captureRotation);
        }
    }

    /**
     * A suit change updates both menus and may trigger the greeting card.
     */
    @Override
    public void onSuitChanged(OxygenSuitBean oxygenSuitBean) {
        if (topFragment != null) {
            topFragment.applySuit(oxygenSuitBean);
        }
        if (bottomFragment != null) {
            bottomFragment.applySuit(oxygenSuitBean);
        }
        checkGreetingCard(oxygenSuitBean);
    }

    /**
     * Marks recording and lets both menus switch their layouts to the given video mode.
     */
    @Override
    public void onVideoModeEntered(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum) {
        videoRecording = true;
        if (topFragment != null) {
            topFragment.onVideoModeEntered(videoModeEnum);
        }
        if (bottomFragment != null) {
            bottomFragment.enterVideoMode(videoModeEnum);
        }
    }

    /**
     * With needRefresh the menu exit calls wait for the next onResume; otherwise they run now with
     * the given mode.
     */
    @Override
    public void onVideoModeExited(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum, boolean needRefresh) {
        videoRecording = false;
        if (bottomFragment != null) {
            bottomFragment.resetBottomLayout();
            bottomFragment.setLayoutVisible(false);
        }

        if (needRefresh) {
            mNeedRefresh = needRefresh;
        } else {
            if (topFragment != null) {
                topFragment.onVideoModeExited(videoModeEnum);
            }
            if (bottomFragment != null) {
                bottomFragment.exitVideoMode(videoModeEnum);
            }
        }

    }

    /**
     * A front camera is passed as true and a back camera as false to the beauty-state handler.
     */
    @Override
    public void onCameraStateChanged(boolean isBackCamera) {
        onBeautyStateChanged(!isBackCamera);
    }

    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        updateShutterMargin(aspectRatioEnum);
        if (previewFragment != null) {
            previewFragment.changeRatioUI(aspectRatioEnum);
        }
        if (bottomFragment != null) {
            bottomFragment.changeRatioUI(aspectRatioEnum);
        }
        if (topFragment != null) {
            topFragment.applyAspectRatio(aspectRatioEnum, false);
        }
    }

    @Override
    public void onBeautyStateChanged(boolean suitOrFilterChanged) {
        if (bottomFragment != null) {
            bottomFragment.applyBeautyState(suitOrFilterChanged);
        }
        if (previewFragment != null) {
            previewFragment.cancelFocus(suitOrFilterChanged);
        }
    }

    @Override
    public void onTakeStarted() {
    }

    @Override
    public void onReloadRequested() {
        if (bottomFragment != null) {
            bottomFragment.reloadPresenterData();
        }
    }

    /**
     * Hides the top panels and starts the countdown animation, created once and bound to the
     * delay-capture view.
     */
    @Override
    public void startDelayCapture(int duration) {
        if (topFragment != null) {
            topFragment.hidePanelsDelayed(false);
        }
        if (delayCountdown == null) {
            delayCountdown = new DelayCaptureAnim(delayCaptureView);
            delayCountdown.setListener(this);
        }
        delayCountdown.start(duration);
    }

    /**
     * The cancel-take button is shown for the whole countdown.
     */
    @Override
    public void onCountdownStart() {
        setCancelTakeVisible(true);
    }

    @Override
    public void onCountdownEnd() {
        ((SelfieCameraContract.Presenter) getPresenter()).onCountdownFinish();
    }

    @Override
    public void onCountdownCancel() {
        ((SelfieCameraContract.Presenter) getPresenter()).onCountdownCancel();
    }

    /**
     * Cancelling stops the countdown and brings the menus back.
     */
    @Override
    public void onCancelTake() {
        if (delayCountdown != null) {
            delayCountdown.cancel();
        }
        setCancelTakeVisible(false);
    }

    /**
     * Stores the chosen suit in the shared proxy first, then forwards it to the take-mode helper
     * when the presenter and its mode registry exist.
     */
    public void applySuit(OxygenSuitBean oxygenSuitBean) {
        OxygenSuitModelProxy.getInstance().setSelectBean(oxygenSuitBean, getSuitType());

        if (getPresenter() == null || ((SelfieCameraContract.Presenter) getPresenter()).getModeRegistry() == null) {
            return;
        }
        BaseModeHelper baseModeHelper = ((SelfieCameraContract.Presenter) getPresenter()).getModeRegistry()
                .getHelper(BaseModeHelper.ModeEnum.MODE_TAKE);
        if (baseModeHelper instanceof TakeModeHelper) {
            ((TakeModeHelper) baseModeHelper).setOxygenSuit(oxygenSuitBean);
        }
    }

    @Override
    public void resetSuitPanel() {
        if (bottomFragment == null) {
            return;
        }
        bottomFragment.resetSuitPanel();
    }

    /**
     * Without a selected suit nothing opens; suit id "0" toggles the top menu's filter selection,
     * and any other suit disables the bottom panel.
     */
    @Override
    public boolean toggleSuitPanel(boolean open) {
        if (OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType()) != null) {
            if ("0".equals(OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType()).getId())) {
                if (topFragment != null) {
                    return topFragment.toggleFilterSelection(open);
                }
                return false;
            }
            if (bottomFragment != null) {
                bottomFragment.setPanelDisabled(open);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Queues the runnable on the camera preview thread; it is dropped without notice when the
     * presenter, camera manager or listener service is missing.
     */
    @Override
    public void runOnRender(Runnable run) {
        if (getPresenter() == null) {
            return;
        }
        if (((SelfieCameraContract.Presenter) getPresenter()).getCameraManager() == null) {
            return;
        }
        if (((SelfieCameraContract.Presenter) getPresenter()).getCameraManager().getListenerService() == null) {
            return;
        }
        ((SelfieCameraContract.Presenter) getPresenter()).getCameraManager().getListenerService().runOnPreviewThread(run);
    }

    @Override
    public void onFacePointsUpdated(float[] facePoints) {
        if (previewFragment != null) {
            previewFragment.setFocusPoint(facePoints);
        }
        if (bottomFragment != null) {
            bottomFragment.setFacePoints(facePoints);
        }
    }

    @Override
    public void onCaptureRequested() {
        AnalyticsReporter.reportAlbumListTitleClick(true);
    }

    /**
     * With no preview fragment the check passes.
     */
    @Override
    public boolean isRecordPermissionOk() {
        if (previewFragment != null) {
            return previewFragment.checkRecordAudioPermission();
        }
        return true;
    }

    @Override
    public boolean isCaptureBlocked() {
        return false;
    }

    /**
     * Opens the edit screen for an album image; supported devices preload a scaled drawable and
     * animate the thumbnail, others start it with request 201 and no transition.
     */
    @Override
    public void openMediaEditor(AlbumMediaItem mediaItem, ImageView thumbImage) {
        PageFlags.flagThree = true;
        if (SelfieDeviceUtil.isDeviceSupported()) {
            ImageLoader manager = ImageLoader.getInstance();
            String filePath = manager.fileUri(mediaItem.getImagePath());
            // Scaling the shorter side to 720 keeps the preloaded drawable small; an unreadable
            // size passes 0 by 0.
            int[] dimensions = computeScaledSize(filePath);
            com.bumptech.glide.request.RequestOptions options = ImageLoader.getInstance().createOverrideOptions(dimensions[0], dimensions[1]);
            ImageLoader.getInstance().loadDrawable(this, filePath, options, new ImageLoader.ResourceCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // not used
                }

                @Override
                public void onDrawableReady(Drawable drawable) {
                    // The preloaded drawable is handed to the processor's data holder before the
                    // edit screen starts; it is skipped when no processor or holder exists.
                    ImageCacheManager manager = SelfieProcessorManager.getInstance().getProcessor();
                    if (manager != null) {
                        ImageDataHolder holder = manager.getDataHolder();
                        if (holder != null) {
                            holder.setBackgroundDrawable(drawable);
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(SelfieCameraActivity.this, AlbumEditConfirmActivity.class);
                    // "album_transition" must match the shared element name on the edit screen for
                    // the thumbnail animation.
                    ActivityOptionsCompat opts = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            SelfieCameraActivity.this, thumbImage,
                            "album_transition");
                    ActivityCompat.startActivityForResult(SelfieCameraActivity.this, intent, 201,
                            opts.toBundle());
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(this, AlbumEditConfirmActivity.class);
            startActivityForResult(intent, 201);
        }
    }

    /**
     * In the H5 flow the saved image path is returned to the caller, or a cancel when the save
     * failed or info is null, and the screen closes.
     */
    @Override
    public void onImageSaved(ImageSaveInfo info) {
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            if (info != null && info.isSaveSuccessful()) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_KEY_IMAGE_PATH", info.getImagePath());
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            // Outside the H5 flow a save only schedules the polaroid-mode refresh.
            savePending = true;
            refreshTopMenu();
        }
    }

    /**
     * Delegates with null info, so in the H5 flow a finished save from the edit screen ends with
     * RESULT_CANCELED.
     */
    @Override
    public void onSaveFinished() {
        onImageSaved(null);
    }

    /**
     * Clears recording and opens the video confirm screen only when the app is in the foreground.
     */
    @Override
    public void onVideoRecorded(VideoRecordBean videoRecordBean) {
        videoRecording = false;
        if (topFragment != null) {
            topFragment.hidePanelsDelayed(true);
        }
        if (DeviceUtils.isAppForeground(this)) {
            Intent intent = new Intent(this, TakeModeVideoConfirmActivity.class);
            intent.putExtra("EXTRA_VIDEO_RECORD_MODEL", videoRecordBean);
            startActivity(intent);
            overridePendingTransition(R.anim.selfie_confirm_in, R.anim.selfie_confirm_out);
        }
    }

    /**
     * Replaces any open upgrade dialog; if the core-user dialog is showing, the new one waits in
     * pendingDialog.
     */
    @Override
    public void showUpgradeDialog(String updateInfo, Runnable confirmAction, Runnable cancelAction) {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        upgradeDialog = UpdateDialogs.createUpdateDialog(this, updateInfo, confirmAction, cancelAction);
        if (coreUserDialog != null && coreUserDialog.isShowing()) {
            pendingDialog = DialogState.UPGRADE;
        } else {
            upgradeDialog.show();
        }
    }

    @Override
    public void updateVideoDisc(VideoDisc videoDisc, boolean needRefresh) {
        if (bottomFragment != null) {
            bottomFragment.updateVideoDisc(videoDisc, needRefresh);
        }
    }

    /**
     * The open-screen ad or the movie splash is on screen.
     */
    @Override
    public boolean isSplashShowing() {
        return openScreenView != null || splashView != null;
    }

    public boolean isUpgradeDialogShowing() {
        return upgradeDialog != null && upgradeDialog.isShowing();
    }

    /**
     * Shows the no-network dialog only when windowVisible is true; otherwise remembers the request
     * for onFragmentResumed.
     */
    @Override
    public void showAlbumNoNetDialog() {
        if (windowVisible) {
            pendingMaterialListen = false;
            MaterialDownLoadCenter.getInstance().showNoNetDialog(this);
        } else {
            pendingMaterialListen = true;
        }
    }

    /**
     * Same deferral as showAlbumNoNetDialog, using its own pending flag.
     */
    public void showMaterialUpdateDialog() {
        if (windowVisible) {
            pendingMaterialUnlisten = false;
            MaterialDownLoadCenter.getInstance().showUpgradeDialog(this);
        } else {
            pendingMaterialUnlisten = true;
        }
    }

    /**
     * Runs each time the preview fragment resumes and marks the window visible, then continues
     * setup that needs live fragments.
     */
    @Override
    public void onFragmentResumed() {
        windowVisible = true;
        // With the confirm page or album open only the preview is restarted; the rest waits for a
        // plain camera screen.
        if (isConfirmShowing() || isAlbumShowing()) {
            if (previewFragment != null) {
                previewFragment.startCameraPreview();
            }
        } else {
            // The H5 flow shows the selected suit's tip once instead of the polaroid refresh.
            if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
                if (!suitTipShown) {
                    suitTipShown = true;
                    OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance()
                            .getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
                    if (oxygenSuitBean != null) {
                        TipAnimator.show(oxygenSuitBean.getItemName(),
                                com.renvozo.library.util.res.ResourceUtils.getString(R.string.selfie_tip_suit), true);
                    }
                }
            } else {
                refreshTopMenu();
            }
            // Replays dialog requests that arrived while windowVisible was false.
            if (pendingMaterialListen) {
                showAlbumNoNetDialog();
            }
            if (pendingMaterialUnlisten) {
                showMaterialUpdateDialog();
            }
            // First resume after an album return or a special launch: apply the pending album
            // image if any, and open the suit panel except in the H5 flow.
            if ((fromAlbum || SelfieLaunchHelper.faceFromXunFei || SelfieLaunchHelper.h5PostFlow)
                    && firstLayoutPending) {
                firstLayoutPending = false;
                if (fromAlbum) {
                    ((SelfieCameraContract.Presenter) getPresenter()).applyPendingAlbum();
                }
                if (!SelfieLaunchHelper.h5PostFlow && bottomFragment != null) {
                    bottomFragment.openSuitPanel();
                }
            }
        }
    }

    @Override
    public void onSlimAnimationStart() {
        onPreviewShown();
    }

    @Override
    public void setSlimProgress(int progress) {
        if (previewFragment != null) {
            previewFragment.updateSkeletonAngle(progress);
        }
    }

    @Override
    public void onSlimAnimationEnd() {
        onPreviewHidden();
    }

    /**
     * The skip listener is removed first so a second tap cannot end the splash again.
     */
    @Override
    public void onSplashSkipped() {
        if (skipButton != null) {
            skipButton.setOnClickListener(null);
        }
        onSplashFinished();
    }

    /**
     * Flags the movie dialog for later and builds the camera fragments right away.
     */
    @Override
    public void onMovieSplashDone() {
        OxygenSuitSpHelper.saveNeedShowMovieDialog(true);
        removeSplashViews();
        initFragments();
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public boolean isPraiseDialogShowing() {
        return praiseDialog != null && praiseDialog.isShowing();
    }

    /**
     * Which deferred dialog showPendingDialog will show; NONE means nothing waits.
     */
    private enum DialogState {
        NONE, UPGRADE, CORE_USER
    }

    /**
     * Tries to join the group with the bean's key; on failure the contact number is copied to the
     * clipboard and a toast says so.
     */
    @Override
    public void onCoreUserContentReceived(CoreUserContentBean contentBean) {
        if (!QqHelper.tryJoinGroup(this, contentBean.getQqKey())) {
            ClipboardManager clipboard = (ClipboardManager) OxygenApplication.getApplication()
                    .getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clipData = ClipData.newPlainText(null, contentBean.getQqNumber());
                clipboard.setPrimaryClip(clipData);
            }
            ToastUtils.showToast(this, R.string.selfie_auto_copy_qq_number);
        }
    }

    @Override
    public void showCoreUserDialog(CoreUserContentBean contentBean,
                                   Runnable confirmAction, Runnable showAction) {
        if (contentBean == null) {
            return;
        }
        if (coreUserDialog != null && coreUserDialog.isShowing()) {
            coreUserDialog.dismiss();
        }
        // The content carries literal backslash-n sequences, which are turned into real line
        // breaks.
        coreUserDialog = new CoreUserDialog.CoreUserAlertDialog(this)
                .setTitle(contentBean.getTitle())
                .setMessage(contentBean.getContent().replace("\\n", "\n"))
                .setPositiveButton(contentBean.getConfirmButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (confirmAction != null) {
                            confirmAction.run();
                        }
                    }
                })
                .setCancelable(false)
                .setNegativeButton(contentBean.getCancelButton(), null)
                .setCanceledOnTouchOutside(true)
                .setDismissOnPositive(true)
                .setDismissOnNegative(true)
                .create();
        // If the upgrade dialog is up, this dialog and its show action wait in pendingDialog;
        // otherwise the show action runs just before the dialog appears.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            pendingDialog = DialogState.CORE_USER;
            coreUserCallback = showAction;
        } else {
            if (showAction != null) {
                showAction.run();
            }
            coreUserDialog.show();
        }
    }

}
