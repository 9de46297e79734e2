/*
 * Runs the confirm screen shown after a video is recorded: a play fragment previews the clip, and
 * the bottom menu offers going back to shooting, saving and leaving, or saving and opening a share
 * panel. The VideoRecordBean comes from the intent extra on a fresh start or from the saved-state
 * bundle after recreation, and is handed to a VideoConfirmPresenter that does the saving and
 * answers through the view contract methods onSaveStart, onSaveResult and setVideoPaths. The image
 * size from the presenter goes to ConfirmBottomAdjustUtil, which sizes the show area and bottom
 * menu and picks full-screen or normal styling. Both fragments are looked up by tag before being
 * created, so a recreated activity reuses them, and showing or hiding the share panel also
 * switches the blurred cover, the bottom menu and the preview size.
 */
package com.renvozo.oxygen.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.renvozo.library.analytics.annotation.AnalyticsPage;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mtmvcore.backend.android.AndroidFragmentApplication;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.activity.AbsOxygenMvpBaseActivity;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.widget.FixHeightFrameLayout;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.selfie.contract.ITakeModeVideoConfirmContract;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordSaveModel;
import com.renvozo.oxygen.selfie.fragment.confirm.RefactorShareFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.video.TakeModeVideoPlayFragment;
import com.renvozo.oxygen.selfie.presenter.VideoConfirmPresenter;
import com.renvozo.oxygen.selfie.util.ConfirmBottomAdjustUtil;
import com.renvozo.oxygen.selfie.util.SelfieAnalytics;

/**
 * Acts as the view side of the confirm contract and as the callback for the play fragment,
 * answering its playback questions with fixed values or from the share panel and full-screen
 * state.
 */
@AnalyticsPage(name = "savepage")
public class TakeModeVideoConfirmActivity extends AbsOxygenMvpBaseActivity
        implements View.OnClickListener, AndroidFragmentApplication.Callbacks,
        ITakeModeVideoConfirmContract.TakeModeVideoConfirmView,
        TakeModeVideoPlayFragment.VideoPlayCallback {

    /**
     * Filled from the presenter on a fresh start or restored from KEY_BITMAP_SIZE after
     * recreation, then passed to ConfirmBottomAdjustUtil in adjustBottomLayout.
     */
    public int[] bitmapSize; //图片尺寸
    public FixHeightFrameLayout showArea;
    /**
     * Applied as the top menu height in the non-full-screen layout; it starts at 0 and nothing in
     * this class changes it.
     */
    public int menuTopHeight = 0;
    public View topMenu;
    public View bottomMenu;
    public int bottomHeight = 0;
    protected View backLayout;
    protected View shareLayout;
    protected View sureButton;
    /**
     * Copied from the adjust result and returned by isTopAligned, so the play fragment learns
     * whether the preview is laid out full screen.
     */
    protected boolean fullScreen = false; //是否全屏
    private VideoRecordBean videoRecord;

    private View rootView;
    private TakeModeVideoPlayFragment playFragment;
    private RefactorShareFragment shareFragment;
    private AppCompatImageView blurredImage;
    private View blurForeground;
    private IconFontView sureIcon;
    /**
     * Kept from onCreate because initWindow, readIntentData and initData2 all branch on whether
     * the activity is being recreated.
     */
    private Bundle savedState;


    @Override
    protected void initWindow() {
        super.initWindow();
        keepScreenOn();
        // The presenter must already exist here, since both branches go through getPresenter().
        if (savedState == null) {
            bitmapSize = computeBitmapSize();
        } else {
            // Same keys that onSaveInstanceState writes; the presenter then restores its own part
            // from the same bundle.
            videoRecord = (VideoRecordBean) savedState.getSerializable("EXTRA_VIDEO_RECORD_MODEL");
            bitmapSize = savedState.getIntArray("KEY_BITMAP_SIZE");
            ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter()).restoreInstanceState(savedState);
        }
    }

    @Override
    public MvpPresenter createPresenter() {
        // The presenter gets whatever videoRecord holds when this is called, so readIntentData
        // runs before super.onCreate to have the intent value in place if the presenter is built
        // during it.
        return newPresenter();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.selfie_camera_take_video_confirm_activity);
    }

    @Override
    protected void initData2() {
        rootView = findViewById(R.id.rl_selfie_confirm_video_root);
        blurredImage = (AppCompatImageView) rootView.findViewById(R.id.iv_selfie_confirm_gaussi);
        blurForeground = rootView.findViewById(R.id.iv_selfie_confirm_gaussi_foreground);
        // Runs before adjustBottomLayout below, which needs bottomMenu to be found and inflated.
        initBottomMenu();

        showArea = (FixHeightFrameLayout) findViewById(R.id.fl_selfie_show_area);
        showArea.setOnClickListener(this);

        topMenu = findViewById(R.id.view_menu_top);

        backLayout = findViewById(R.id.ll_selfie_video_confirm_back);
        backLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.ll_selfie_video_confirm_share);
        shareLayout.setOnClickListener(this);

        // Must follow the lookups above, because adjustBottomLayout recolours backLayout and
        // shareLayout and resizes topMenu and showArea.
        adjustBottomLayout();
        // After recreation a share fragment may have been restored by the FragmentManager; hiding
        // it puts the screen back into its menu state.
        if (savedState != null) {
            hideSharePanel();
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void finish() {
        // The play fragment shows its white cover before the activity closes, and the zero
        // transition removes the default exit animation.
        SelfieAnalytics.resetStats();
        if (playFragment != null) {
            playFragment.showWhiteCover();
        }
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true only when a visible share panel was hidden, letting back handling close the
     * panel first instead of leaving the screen.
     */
    public boolean closeSharePanel() {
        if (shareFragment != null && shareFragment.isVisible()) {
            hideSharePanel();
            return true;
        }
        return false;
    }

    public void onBackClick() {
        if (closeSharePanel()) {
            return;
        }
        AnalyticsUtils.logEvent("savepage_backtoshot");
        finish();
        overridePendingTransition(0, 0);
    }

    public void initBottomMenu() {
        // The bottom menu layout is inflated into the bottomMenu container, so sureButton and
        // sureIcon exist only after this call and are null-checked in case the layout lacks them.
        bottomMenu = findViewById(R.id.view_bottom_menu);
        LayoutInflater.from(this).inflate(
                R.layout.selfie_camera_take_video_confirm_bottom_menu_layout,
                (ViewGroup) bottomMenu);
        sureButton = findViewById(R.id.rl_btn_sure);
        if (sureButton != null) {
            sureButton.setOnClickListener(this);
            sureIcon = (IconFontView) sureButton.findViewById(R.id.if_selfie_camera_sure);
        }
    }

    public int[] computeBitmapSize() {
        // Delegates to the presenter; only used on a fresh start, since a recreated activity reads
        // the array from the saved bundle.
        return ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter()).getBitmapSize();
    }

    protected void readIntentData() {
        // The intent is read only on a fresh start, so a recreated activity keeps the record
        // restored in initWindow.
        if (savedState == null && getIntent() != null) {
            videoRecord = (VideoRecordBean) getIntent().getSerializableExtra("EXTRA_VIDEO_RECORD_MODEL");
        }
    }

    @Override
    public void onVideoLoaded() {

    }

    @Override
    public void onClick(View view) {
        // Returns early when isFastClick(500L) reports a click too soon after the previous one, so
        // a double tap cannot start two saves.
        if (MvpBaseActivity.isFastClick(500L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_selfie_video_confirm_back:
                onBackClick();
                break;
            case R.id.rl_btn_sure:
                saveAndPreview();
                break;
            case R.id.ll_selfie_video_confirm_share:
                saveAndShare();
                break;
            default:
                break;
        }
    }

    /**
     * Both save methods need the play fragment for the sound flag and output path; without it the
     * tap does nothing. onSaveResult later branches on the type passed here.
     */
    protected void saveAndPreview() {
        if (playFragment != null) {
            ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter()).saveVideo(
                    ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_PREVIEW,
                    playFragment.isSoundEnabled(),
                    playFragment.getOutputPath()
            );
        }
    }

    protected void saveAndShare() {
        if (playFragment != null) {
            ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter()).saveVideo(
                    ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_SHARE,
                    playFragment.isSoundEnabled(),
                    playFragment.getOutputPath()
            );
        }
    }

    public ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter newPresenter() {
        // Builds the presenter around the current videoRecord, which may still be null if nothing
        // has been read yet.
        return new VideoConfirmPresenter(videoRecord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so the setup methods called during it can tell a fresh
        // start from recreation.
        savedState = savedInstanceState;
        readIntentData();
        super.onCreate(savedInstanceState);
        // The play fragment is added after super.onCreate, and only if none with its tag was
        // restored.
        initPlayFragment();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through onBackClick and is reported as handled, so the default key
        // handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Incoming intents and activity results are passed on only when a share panel exists,
        // since only it uses them.
        if (shareFragment != null) {
            shareFragment.handleIntent(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareFragment != null) {
            shareFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the reads in initWindow; bitmapSize is saved so the layout does not
        // have to ask the presenter again.
        outState.putSerializable("EXTRA_VIDEO_RECORD_MODEL", videoRecord);
        outState.putIntArray("KEY_BITMAP_SIZE", bitmapSize);
        ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter()).saveInstanceState(outState);
    }

    @Override
    public void onSaveResult(VideoRecordSaveModel videoRecordSaveModel, ITakeModeVideoConfirmContract.SaveResultTypeEnum saveResultTypeEnum) {
        // Preview closes the screen; share keeps it open and shows the share panel with the saved
        // video and first-frame paths. Any other type is ignored.
        if (saveResultTypeEnum == ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_PREVIEW) {
            finish();
        } else if (saveResultTypeEnum == ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_SHARE) {
            showSharePanel(true, videoRecordSaveModel.getVideoSavePath(), videoRecordSaveModel.getVideoFirstFrameSavePath());
        }
    }

    protected void adjustBottomLayout() {
        // Uses the minimum bottom menu height and the image size; a null result leaves the layout
        // from XML untouched, including the full-screen flag and colours.
        ConfirmBottomAdjustUtil.ConfirmBottomAdjustResultBean bestSizeBean = ConfirmBottomAdjustUtil.computeAdjustResult(
                getResources().getDimensionPixelOffset(R.dimen.selfie_camera_confirm_bottom_menu_min_height),
                bitmapSize);
        if (bestSizeBean == null) {
            return;
        }
        setShowAreaHeight(bestSizeBean.mShowAreaHeight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomMenu.getLayoutParams();
        // The bottom menu gets whatever height is left over by the computed show area.
        layoutParams.height = bestSizeBean.mBottomMenuHeight;
        bottomMenu.setLayoutParams(layoutParams);

        //全屏时按图片比例自适应调整显示区域尺寸
        if (bestSizeBean.mCameraRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            // Example: screen height 1920 and bitmap ratio 0.5 give 960. That is narrower than a
            // 1080 screen, so the fixed height becomes 1080 / 0.5 = 2160. Equal widths keep the
            // height from setShowAreaHeight.
            int tempSHowAreaWidth = (int) (DeviceUtil.getScreenHeight() * bestSizeBean.mBitmapRatio);
            int screenWidth = DeviceUtil.getScreenSize();//屏幕宽度
            if (tempSHowAreaWidth != screenWidth) {
                if (tempSHowAreaWidth > screenWidth) {
                    // Other case: ratio 0.75 on a 1920 high, 1080 wide screen gives 1440, wider
                    // than the screen, so the width is fixed at 1440 and the height stays
                    // MATCH_PARENT.
                    int tempWidth = tempSHowAreaWidth;
                    setShowAreaSize(tempWidth, 0);
                } else {
                    int tempHeight = (int) (screenWidth / bestSizeBean.mBitmapRatio);
                    setShowAreaSize(0, tempHeight);
                }
            }
        }
        // Full screen draws the menus over the video, so the bottom menu turns transparent with
        // white icons and the top bar is removed; otherwise the bottom is white with black icons
        // and the top bar keeps menuTopHeight.
        fullScreen = bestSizeBean.mIsFullScreen;
        int colorRes;
        if (fullScreen) {
            bottomMenu.setBackgroundColor(getResources().getColor(R.color.transparent));
            colorRes = R.color.selfie_camera_white_color_sel;
            topMenu.setVisibility(View.GONE);
        } else {
            bottomMenu.setBackgroundColor(getResources().getColor(R.color.white_1));
            colorRes = R.color.selfie_camera_black_color_sel;
            RelativeLayout.LayoutParams topMenuParams = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
            topMenuParams.height = menuTopHeight;
            topMenu.setLayoutParams(topMenuParams);
        }


        // Icon and label of both buttons get the same colour state list so pressed and normal
        // states match the chosen background.
        if (backLayout != null) {
            ((IconFontView) backLayout.findViewById(R.id.if_selfie_video_confirm_back))
                    .setTextColor(getResources().getColorStateList(colorRes));
            ((AppCompatTextView) backLayout.findViewById(R.id.tv_selfie_video_confirm_back))
                    .setTextColor(getResources().getColorStateList(colorRes));
        }

        if (shareLayout != null) {
            ((IconFontView) shareLayout.findViewById(R.id.if_selfie_video_confirm_share))
                    .setTextColor(getResources().getColorStateList(colorRes));
            ((AppCompatTextView) shareLayout.findViewById(R.id.tv_selfie_video_confirm_share))
                    .setTextColor(getResources().getColorStateList(colorRes));
        }
    }

    @Override
    public void showToast(String message) {
        // Empty or null messages are dropped instead of showing a blank toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(TakeModeVideoConfirmActivity.this, message);
        }
    }


    @Override
    public void setVideoPaths(String previewPath, String firstFramePath) {
        // Paths arriving before the play fragment exists are dropped, not queued.
        if (playFragment == null) {
            return;
        }
        playFragment.updateVideoPaths(previewPath, firstFramePath);
    }


    @Override
    public void onSaveStateChanged(boolean success) {
        ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter()).setSaveState(true, success);
    }

    public void setMenuVisible(boolean isVisible, boolean anim) {
        // Showing clears any running animation and restores full alpha so a previous fade does not
        // leave the menu transparent.
        if (bottomMenu != null) {
            bottomMenu.clearAnimation();
            if (isVisible) {
                bottomMenu.setAlpha(1f);
                bottomMenu.setVisibility(View.VISIBLE);
            } else {
                bottomMenu.animate().alpha(0f).setDuration(200L).start();
                bottomMenu.setVisibility(View.INVISIBLE);
            }
        }

        // The preview grows when the menu comes back and shrinks when it hides, but only while the
        // play fragment is visible.
        if (playFragment != null && playFragment.isVisible()) {
            if (isVisible) {
                playFragment.expandPreview();
            } else {
                playFragment.shrinkPreview();
            }
        }


        // Showing the menu also resets the sure button, which re-enables the buttons that
        // onSaveStart disabled.
        if (isVisible) {
            showCheckedState();
        }
    }

    /**
     * Clears the save-in-progress state and puts the check icon back on the sure button.
     */
    private void showCheckedState() {
        resetSureState();
        if (bottomMenu != null) {
            if (bottomMenu.getVisibility() != View.VISIBLE) {
                bottomMenu.setVisibility(View.VISIBLE);
            }
            if (sureIcon != null) {
                sureIcon.setText(R.string.icon_selfie_circle_check);
            }
        }
    }

    public void showSharePanel(boolean handleIntent, String outputVideo, String outputVideoFirstFrame) {
        //show share panel
        setShareCoverVisible(true);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);

        // After recreation the FragmentManager may already hold a share fragment under its tag, so
        // it is reused instead of creating a second one; an existing field just gets new arguments
        // for the new paths.
        if (shareFragment == null) {
            Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(RefactorShareFragment.TAG);
            if (fragmentByTag instanceof RefactorShareFragment) {
                shareFragment = (RefactorShareFragment) fragmentByTag;
            } else {
                shareFragment = RefactorShareFragment.newInstance(1, outputVideo, outputVideoFirstFrame, handleIntent);
            }
        } else {
            shareFragment.initShareParams(RefactorShareFragment.buildArguments(1, outputVideo, outputVideoFirstFrame, handleIntent));
        }

        // Adding only when not yet added avoids adding the same fragment twice on repeated shares.
        if (!shareFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
        }
        // The listener is set on every show, and dismissing the panel routes back to
        // hideSharePanel.
        shareFragment.setShareDismissListener(new RefactorShareFragment.ShareDismissListener() {
            @Override
            public void onDismiss2() {
                TakeModeVideoConfirmActivity.this.hideSharePanel();
            }

            @Override
            public boolean isDismissEnabled() {
                return true;
            }
        });
        fragmentTransaction.show(shareFragment);
        // commitAllowingStateLoss lets the panel open even when the save result arrives after the
        // state has been saved.
        fragmentTransaction.commitAllowingStateLoss();

        // The bottom menu hides and the preview shrinks while the panel is up.
        setMenuVisible(false, false);
    }

    public void hideSharePanel() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();

        // Also called from initData2 after recreation, when the field is still null but a restored
        // fragment may exist under the tag.
        if (shareFragment == null) {
            Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(RefactorShareFragment.TAG);
            if (fragmentByTag instanceof RefactorShareFragment) {
                shareFragment = (RefactorShareFragment) fragmentByTag;
                if (!shareFragment.isAdded()) {
                    beginTransaction.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
                }
            }
        }

        // Only acts on a fragment that is showing, so calling this with no panel or an already
        // hidden one changes nothing, including the menu.
        if (shareFragment != null && !shareFragment.isHidden()) {
            setShareCoverVisible(false);
            beginTransaction.setCustomAnimations(0, R.anim.selfie_camera_sharefragment_slide_out_to_bottom);
            beginTransaction.hide(shareFragment);
            beginTransaction.commitAllowingStateLoss();

            // Restores the bottom menu, expands the preview and resets the sure button.
            setMenuVisible(true, false);
        }
    }

    private void setShowAreaSize(int width, int height) {
        // A non-zero width wins and the height is ignored; pass 0 as width to fix the height
        // instead. The layout params mirror that choice with MATCH_PARENT on the other side.
        if (width != 0) {
            showArea.setFixWidth(width);
        } else {
            showArea.setFixHeight(height);
        }
        RelativeLayout.LayoutParams layoutParams;
        if (width != 0) {
            layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        showArea.setLayoutParams(layoutParams);
    }

    public void resetSureState() {
        // Assumes sureButton and shareLayout were found, since neither is null-checked here.
        sureButton.setClickable(true);
        shareLayout.setClickable(true);

        if (sureIcon != null) {
            sureIcon.setAnimation(null);
            sureIcon.clearAnimation();
        }
    }

    protected void setShowAreaHeight(int showAreaHeight) {
        showArea.setFixHeight(showAreaHeight);
        // Width is always MATCH_PARENT here; only the height is fixed.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, showAreaHeight);
        showArea.setLayoutParams(layoutParams);
    }

    private void setShareCoverVisible(boolean visible) {
        if (visible) {
            // The cover view is shown in every case, and the blurred image gets the play
            // fragment's current frame only when that bitmap is usable.
            findViewById(R.id.v_share_cover).setVisibility(View.VISIBLE);
            // without a usable frame bitmap the blurred background stays hidden
            if (playFragment == null || !BitmapUtils.isAvailableBitmap(playFragment.getFrameBitmap())) {
                return;
            }
            blurredImage.setVisibility(View.VISIBLE);
            blurredImage.setImageBitmap(playFragment.getFrameBitmap());
        } else {
            // Hiding removes the cover, the blurred image and, below, the foreground layer
            // together.
            findViewById(R.id.v_share_cover).setVisibility(View.GONE);
            blurredImage.setVisibility(View.GONE);
        }
        blurForeground.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initPlayFragment() {
        // Reusing a restored fragment keeps a single play fragment in fl_video_play across
        // recreation.
        playFragment = (TakeModeVideoPlayFragment) getSupportFragmentManager().findFragmentByTag(TakeModeVideoPlayFragment.TAG);
        if (playFragment == null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();

            playFragment = new TakeModeVideoPlayFragment();
            beginTransaction.add(R.id.fl_video_play, playFragment, TakeModeVideoPlayFragment.TAG);
            beginTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isSoundEnabled() {
        // Fixed answers for the play fragment: sound on, normal speed, no subtitle.
        return true;
    }

    @Override
    public float getPlaybackSpeed() {
        return 1.0f;
    }

    @Override
    public void onSaveStart() {
        // Without the sure icon nothing changes, so the buttons stay clickable during the save.
        if (sureIcon == null) {
            return;
        }
        sureIcon.setText(R.string.icon_selfie_circle_loading);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                TakeModeVideoConfirmActivity.this, R.anim.selfie_confirm_sure_waiting);
        // The loading icon spins and both save buttons are disabled until resetSureState runs when
        // the menu is shown again.
        sureIcon.startAnimation(hyperspaceJumpAnimation);
        sureButton.setClickable(false);
        shareLayout.setClickable(false);
    }

    @Override
    public boolean isSubtitleShown() {
        return false;
    }

    @Override
    public boolean shouldResumePlayback() {
        // Playback resumes only while no share panel is visible.
        return shareFragment == null || !shareFragment.isVisible();
    }

    @Override
    public boolean isTopAligned() {
        // Top alignment follows the full-screen result from adjustBottomLayout.
        return fullScreen;
    }
}
