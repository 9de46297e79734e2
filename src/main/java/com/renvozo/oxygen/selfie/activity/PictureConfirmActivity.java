/*
 * Shows a just-taken photo and lets the user keep it and continue, share it, or open a blur panel,
 * while a presenter made by newPresenter does the saving, blurring and state handling. onCreate
 * restores the presenter's state and starts it. The presenter then reports the bitmap size once
 * through onBitmapSizeChanged, which sizes the preview area and the bottom menu. The sure and
 * share buttons call saveImage with an action, and onImageSaved sends the result to exitPage or
 * showSharePanel. The share and blur panels are fragments cached in fields and found again by tag
 * after recreation; opening the share panel shrinks the preview and closing it scales the preview
 * back.
 */
package com.renvozo.oxygen.selfie.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.analytics.annotation.AnalyticsPage;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.activity.AbsOxygenMvpBaseActivity;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.widget.FixHeightFrameLayout;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.RealtimeFilterImageView;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.contract.IPictureConfirmContract;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.fragment.confirm.RefactorShareFragment;
import com.renvozo.oxygen.selfie.fragment.confirm.SelfieConfirmBlurFragment;
import com.renvozo.oxygen.selfie.helper.watermark.WatermarkManager;
import com.renvozo.oxygen.selfie.presenter.PictureConfirmPresenter;
import com.renvozo.oxygen.selfie.processor.BlurCache;
import com.renvozo.oxygen.selfie.util.ConfirmBottomAdjustUtil;

/**
 * 拍照确定页面
 */
@AnalyticsPage(pageId = "savepage")
public class PictureConfirmActivity extends AbsOxygenMvpBaseActivity implements View.OnClickListener,
        IPictureConfirmContract.PictureConfirmView, SelfieConfirmBlurFragment.BlurConfirmListener {

    protected View backView;
    protected View shareView;
    protected View sureView;
    /**
     * Stays null until the first onBitmapSizeChanged call, which stores it and lays out the
     * screen. After that, later size reports are ignored.
     */
    public int[] imageSize;
    
    /**
     * Null until adjustBottomLayout gets a result. animatePreview reads mIsFullScreen from it, and
     * getAspectRatio returns null while it is unset.
     */
    private ConfirmBottomAdjustUtil.ConfirmBottomAdjustResultBean adjustResult;
    private RealtimeFilterImageView imageView;
    
    private IconFontView sureIcon;
    private IconFontView blurIcon;
    private IconFontView backIcon;
    private IconFontView shareIcon;
    private TextView backTextView;
    private TextView shareTextView;
    private View rootView;
    private View blurBackgroundView;
    private FixHeightFrameLayout showAreaLayout;
    private View bottomMenuView;
    private Bundle savedBundle;

    private com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog progressDialog;
    private RefactorShareFragment shareFragment;
    private SelfieConfirmBlurFragment blurFragment;
    
    /**
     * scaleX and pivotY are shared by the shrink and restore animations. Each shrink recomputes
     * them, and the restore reuses the last values so the grow-back starts from the scale the
     * shrink ended at. If a restore runs before any shrink, as in hideSharePanel called from
     * onCreate after recreation, these defaults of 0.75 and 0.5 are used.
     */
    private float scaleX = 0.75F;
    private float pivotY = 0.5F;

    /**
     * 为点击事件加入alpha效果
     */
    private void addTouchAlphaEffect(View view) {
        if (view != null) {
            // Dims the view to 60% alpha on press and returns it to full alpha on release.
            // Returning false leaves the event unconsumed, so the click listener still fires.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view.setAlpha(0.6F);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.setAlpha(1.0F);
                    }
                    return false;
                }
            });
        }
    }
    
    /**
     * In full-screen layout the controls sit over the photo, so they get white text and a radius-4
     * black_50 shadow. Otherwise they get black text and a radius-0 shadow. The blur icon only
     * gets the shadow here, because adjustBottomLayout sets its color through a selector.
     */
    private void applyTextStyle(boolean isFullScreen) {
        if (isFullScreen) {
            blurIcon.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            backIcon.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            shareIcon.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            backTextView.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            shareTextView.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            backIcon.setTextColor(getResources().getColor(R.color.white_1));
            shareIcon.setTextColor(getResources().getColor(R.color.white_1));
            backTextView.setTextColor(getResources().getColor(R.color.white_1));
            shareTextView.setTextColor(getResources().getColor(R.color.white_1));
        } else {
            blurIcon.setShadowLayer(0, 0, 0, getResources().getColor(R.color.translucent));
            backIcon.setShadowLayer(0, 0, 0, getResources().getColor(R.color.translucent));
            shareIcon.setShadowLayer(0, 0, 0, getResources().getColor(R.color.translucent));
            backTextView.setShadowLayer(0, 0, 0, getResources().getColor(R.color.translucent));
            shareTextView.setShadowLayer(0, 0, 0, getResources().getColor(R.color.translucent));
            backIcon.setTextColor(getResources().getColor(R.color.black_1));
            shareIcon.setTextColor(getResources().getColor(R.color.black_1));
            backTextView.setTextColor(getResources().getColor(R.color.black_1));
            shareTextView.setTextColor(getResources().getColor(R.color.black_1));
        }
    }

    /**
     * Shows or hides the share cover together with the blurred background behind the share panel.
     */
    private void setShareCoverVisible(boolean isShowCover) {
        if (isShowCover) {
            findViewById(R.id.v_share_cover).setVisibility(View.VISIBLE);
            if (blurBackgroundView != null) {
                blurBackgroundView.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.v_share_cover).setVisibility(View.GONE);
            blurBackgroundView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFilterEnabled(boolean showingGuide) {
        // Acts only when the flag is true, drawing the loaded watermark on the image view. A false
        // value changes nothing.
        if (showingGuide) {
            imageView.setWaterMarkBitmap(WatermarkManager.loadWatermark(), false);
        }
    }

    /**
     *  继续创作点击的时候触发的方法
     */
    @Override
    public void onNextStep() {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).saveImage(IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE);
    }
    
    @Override
    public void onBlurClicked() {
        AnalyticsUtils.logEvent("savepage_xuhua_click");
        // Opening the blur panel also hides the bottom menu, and the panel closes again through
        // onDismiss or the back key.
        showBlurPanel(true);
    }
    
    private void showSureCheck() {
        // resetSureState stops the loading rotation and re-binds the sure and share click
        // listeners before the icon goes back to the check mark.
        resetSureState();
        if (sureIcon != null) {
            sureIcon.setText(R.string.icon_selfie_circle_check);
        }
    }
    
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * 设置显示区域高度
     */
    protected void setShowAreaHeight(int height) {
        showAreaLayout.setFixHeight(height);
        // A new params object carries no RelativeLayout rules, so only the width (MATCH_PARENT)
        // and the computed height apply to the show area.
        RelativeLayout.LayoutParams showAreaParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        showAreaLayout.setLayoutParams(showAreaParam);
    }

    /**
     * Every callback updates the presenter's current blur so it can preview the change. selectBlur
     * is called only once isFinish is true, and the size argument is not used here.
     */
    @Override
    public void onBlurSelected(int size, BlurBean blurBean, boolean isFinish) {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).setCurrentBlur(blurBean);
        if (isFinish) {
            ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).selectBlur(blurBean);
        }
    }
    
    @Override
    public void updateDisplayImage(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onImageSaved(IPictureConfirmContract.ActionAfterSaveImageEnum action, ImageSaveInfo result, boolean showErrorTips) {
        // A null result counts as a failure. The toast appears only when the caller asks for error
        // tips and the save failed.
        boolean saveSuccess = result != null && result.isSaveSuccessful();
        if (showErrorTips && !saveSuccess) {
            ToastUtils.showCenterToast(this, R.string.selfie_camera_confirm_save_fail);
        }
        if (IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE == action) {
            // Continue always leaves the page, even after a failed save, and passes false so no
            // back-to-shot event is logged.
            exitPage(false);
        } else if (IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE == action) {
            if (result != null) {
                // The share panel still opens after a failed save and gets the success flag. The
                // same saved path is given as both the display path and the share path.
                showSharePanel(saveSuccess, result.getImagePath(), result.getImagePath());
            } else {
                Debug.log("ImageSaveInfo is NULL");
            }
        }
    }

    /**
     * 退出界面
     */
    public void exitPage(boolean showAnalytics) {
        // Back is handled in layers: a visible share panel is only closed, and the page finishes
        // only when no panel was showing. overridePendingTransition(0, 0) turns off the exit
        // transition.
        if (!hideSharePanelIfShown()) {
            if (showAnalytics) {
                AnalyticsUtils.logEvent("savepage_backtoshot");
            }
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 上分享的fragment
     *
     * @param saveSuccess        保存是否成功
     * @param filePath           保存的图片路径
     * @param shareFilePath      分享的图片路径
     */
    public void showSharePanel(boolean saveSuccess, String filePath, String shareFilePath) {
        setShareCoverVisible(true);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);

        // The share fragment is always given a hidden offset of 0.
        int hiddenY = 0;

        // The cached fragment is reused with fresh arguments. Otherwise a fragment the
        // FragmentManager restored under the tag is picked up, and a new one is created only when
        // neither exists.
        if (shareFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(RefactorShareFragment.TAG);
            if (fragment instanceof RefactorShareFragment) {
                shareFragment = (RefactorShareFragment) fragment;
            } else {
                shareFragment = RefactorShareFragment.newInstance(
                        hiddenY, filePath, shareFilePath, saveSuccess);
            }
        } else {
            shareFragment.initShareParams(RefactorShareFragment.buildArguments(hiddenY, filePath, shareFilePath, saveSuccess));
        }
        // Adding a fragment that is already added would throw, so it is added only the first time.
        if (!shareFragment.isAdded()) {
            transaction.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
        }
        // The listener is set again on each show, so a dismiss from the panel always leads back to
        // hideSharePanel.
        shareFragment.setShareDismissListener(new RefactorShareFragment.ShareDismissListener() {
            @Override
            public void onDismiss2() {
                hideSharePanel();
            }

            @Override
            public boolean isDismissEnabled() {
                return true;
            }
        });

        transaction.show(shareFragment);
        // commitAllowingStateLoss keeps a commit after onSaveInstanceState from throwing, at the
        // cost of possibly losing this change on recreation.
        transaction.commitAllowingStateLoss();
        // Shrinks the preview so it fits above the share panel.
        animatePreview(false, false);
    }

    /**
     * 设置动画
     */
    public void animatePreview(boolean isShow, boolean anim) {
        // isShow true restores the menu and scales the image back to full size. false fades and
        // hides the menu and shrinks the image. The anim argument is not read.
        if (bottomMenuView != null) {
            if (isShow) {
                bottomMenuView.setAlpha(1.0F);
                bottomMenuView.setVisibility(View.VISIBLE);
            } else {
                bottomMenuView.animate().alpha(0.0F).setDuration(200L).start();
                bottomMenuView.setVisibility(View.INVISIBLE);
            }
        }
        if (imageView != null) {
            ScaleAnimation animation;
            if (isShow) {
                animation = new ScaleAnimation(
                        scaleX, 1.0f, scaleX, 1.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
                animation.setFillAfter(true);
            } else {
                // The shrink scale leaves a margin on each side: 75dp in full-screen layout, 60dp
                // otherwise. Example: a 1080px-wide screen at density 3 and a 1080px image view
                // give (1080 - 2*180) / 1080 ≈ 0.667, or (1080 - 2*225) / 1080 ≈ 0.583 in
                // full-screen layout. This needs the image view to be laid out, since a width of 0
                // would make the scale infinite.
                float actualDp = (adjustResult != null && adjustResult.mIsFullScreen) ? 75.0F : 60.0F;
                scaleX = (float) (
                        com.renvozo.library.util.device.DeviceUtil.getScreenWidth() -
                                com.renvozo.library.util.device.DeviceUtil.dip2px(actualDp) * 2) / imageView.getWidth();
                // The full-screen layout pivots a quarter of the way down, so the shrunk image
                // moves toward the top. Other layouts shrink around the vertical center.
                pivotY = (adjustResult != null && adjustResult.mIsFullScreen) ? 0.25F : 0.5F;
                animation = new ScaleAnimation(
                        1.0F, (float) scaleX, 1.0F, (float) scaleX, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
                // setFillAfter keeps the image at its shrunk size after the 200ms animation
                // instead of snapping back.
                animation.setFillAfter(true);
            }
            animation.setDuration(200L);
            imageView.startAnimation(animation);
        }
        if (isShow) {
            // Restoring the preview also puts the sure button back into its idle check state.
            showSureCheck();
        }
    }

    @Override
    public void onBitmapSizeChanged(int[] imageSize) {
        // Only the first size report lays out the screen, so later bitmaps never resize the
        // preview or the menu.
        if (this.imageSize == null) {
            this.imageSize = imageSize;
            adjustBottomLayout();
        }
    }
    
    public void showBlurPanel(boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (blurFragment == null) {
            // The tag string must match the one used in the add below, or a restored fragment
            // would not be found again.
            Fragment fragment = fragmentManager.findFragmentByTag("SelfieConfirmBlurFragme");
            if (fragment instanceof SelfieConfirmBlurFragment) {
                blurFragment = (SelfieConfirmBlurFragment) fragment;
            } else {
                // Requires getPresenter to return a PictureConfirmPresenter, since this cast uses
                // the concrete class. Without a defocus item the fragment starts with a null suit
                // id and level 0.
                final OxygenSuitItemBean bean = ((PictureConfirmPresenter) getPresenter()).getDefocusItem();
                String blurSuitId = null;
                int blurLevel = 0;
                if (bean != null) {
                    blurSuitId = bean.getId();
                    blurLevel = bean.getAlpha();
                }
                blurFragment = SelfieConfirmBlurFragment.newInstance(blurSuitId, blurLevel);
            }
        }
        if (!blurFragment.isAdded()) {
            transaction.add(R.id.fl_selfie_confirm_blur_panel, blurFragment, "SelfieConfirmBlurFragme");
        }
        // Custom animations apply only to operations added after the call, so the add above is not
        // animated and only the show or hide slides. The bottom menu is removed while the panel is
        // open and restored when it closes.
        if (show) {
            transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);
            transaction.show(blurFragment);
            bottomMenuView.setVisibility(View.GONE);
        } else {
            transaction.setCustomAnimations(0, R.anim.selfie_camera_slide_out_to_bottom);
            transaction.hide(blurFragment);
            bottomMenuView.setVisibility(View.VISIBLE);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onPause();
        super.finish();
    }

    @Override
    protected void initData2() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.selfie_picture_confirm_activity);
        rootView = findViewById(R.id.rl_selfie_picture_root);
        blurBackgroundView = findViewById(R.id.fl_selfie_confirm_gaussi_bg);
        imageView = (RealtimeFilterImageView) findViewById(R.id.iv_selfie_image_display);
        backView = findViewById(R.id.ll_selfie_picture_confirm_back);
        backView.setOnClickListener(this);
        addTouchAlphaEffect(backView);
        shareView = findViewById(R.id.ll_selfie_picture_confirm_share);
        shareView.setOnClickListener(this);
        addTouchAlphaEffect(shareView);
        blurIcon = (IconFontView) findViewById(R.id.if_selfie_picture_confirm_blur);
        blurIcon.setOnClickListener(this);
        backIcon = (IconFontView) findViewById(R.id.if_selfie_picture_confirm_back);
        shareIcon = (IconFontView) findViewById(R.id.if_selfie_picture_confirm_share);
        backTextView = (TextView) findViewById(R.id.tv_selfie_picture_confirm_back);
        shareTextView = (TextView) findViewById(R.id.tv_selfie_picture_confirm_share);
        sureView = findViewById(R.id.rl_btn_sure);
        // The sure button may be absent from the layout, so its listener and icon are set only
        // when it exists.
        if (sureView != null) {
            sureView.setOnClickListener(this);
            sureIcon = (IconFontView) sureView.findViewById(R.id.if_selfie_camera_sure);
        }
        showAreaLayout = (FixHeightFrameLayout) findViewById(R.id.fl_selfie_show_area);
        bottomMenuView = findViewById(R.id.view_bottom_menu);
    }

    public IPictureConfirmContract.PictureConfirmPresenter newPresenter() {
        return new PictureConfirmPresenter();
    }

    protected void adjustBottomLayout() {
        final Resources resources = getResources();
        // The minimum bottom-menu height and the reported image size go into
        // ConfirmBottomAdjustUtil, which returns the top, show-area and bottom-menu heights, the
        // full-screen flag and the camera ratio.
        final int minBottomMenuHeight = resources.getDimensionPixelOffset(
                R.dimen.selfie_camera_picture_confirm_bottom_menu_min_height);
        adjustResult = ConfirmBottomAdjustUtil.computeAdjustResult(
                minBottomMenuHeight, imageSize);

        // Without a result the layout is left as inflated and adjustResult stays null.
        if (adjustResult == null) {
            Log.e("PictureConfirmActivity", "adjustBottomLayout: ");
            return;
        }
        Log.i("PictureConfirmActivity", "mTopHeight=" + adjustResult.mTopHeight + ";"
                + "mShowAreaHeight:=" + adjustResult.mShowAreaHeight + ";mBottomMenuHeight=" + adjustResult.mBottomMenuHeight);
        setShowAreaHeight(adjustResult.mShowAreaHeight);

        final RelativeLayout.LayoutParams bottomMenuLayoutParams = (RelativeLayout.LayoutParams) bottomMenuView.getLayoutParams();
        bottomMenuLayoutParams.height = adjustResult.mBottomMenuHeight;
        bottomMenuView.setLayoutParams(bottomMenuLayoutParams);
        
        int textSelectorId;
        // In full-screen layout the menu is transparent over the photo and uses a white text
        // selector. Otherwise it gets a white background and a black selector.
        if (adjustResult.mIsFullScreen) {
            bottomMenuView.setBackgroundColor(getResources().getColor(R.color.transparent));
            textSelectorId = R.color.selfie_camera_white_color_sel;
        } else {
            bottomMenuView.setBackgroundColor(getResources().getColor(R.color.white_1));
            textSelectorId = R.color.selfie_camera_black_color_sel;
        }
        applyTextStyle(adjustResult.mIsFullScreen);
        if (blurIcon != null) {
            final ColorStateList textColorList = getResources().getColorStateList(textSelectorId);
            blurIcon.setTextColor(textColorList);
        }
    }
    
    @Override
    public void onShareClicked() {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).saveImage(IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE);
    }

    @Override
    public void showSureLoading() {
        if (sureIcon != null) {
            sureIcon.setText(R.string.icon_selfie_circle_loading);
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.selfie_confirm_sure_waiting);
            sureIcon.startAnimation(rotateAnim);
            sureView.setOnClickListener(null);
            shareView.setOnClickListener(null);
        }
    }

    public void resetSureState() {
        if (sureIcon != null) {
            // Both calls are needed to stop the rotation started by showSureLoading. The click
            // listeners are re-bound even when there is no sure icon.
            sureIcon.setAnimation(null);
            sureIcon.clearAnimation();
        }
        sureView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed to the share fragment, if one exists, after normal handling.
        if (shareFragment != null) {
            shareFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that come within 500ms of each other are dropped.
        if (MvpBaseActivity.isFastClick(500L)) {
            return;
        }
        switch (view.getId()) {
            // The sure button is handled before the canGoBack check, so continuing works even when
            // the presenter blocks back, share and blur.
            case R.id.rl_btn_sure:
                onNextStep();
                break;
        }
        if (!((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).canGoBack()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_selfie_picture_confirm_back:
                exitPage(true);
                break;
            case R.id.ll_selfie_picture_confirm_share:
                onShareClicked();
                break;
            case R.id.if_selfie_picture_confirm_blur:
                onBlurClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsUtils.logEvent("savepage_enter");
        // The presenter restores its saved state before onStart so that start-up sees the restored
        // values.
        this.savedBundle = savedInstanceState;
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).restoreState(savedInstanceState);
        }
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onStart();
        // After recreation the share fragment field is null but the FragmentManager may have
        // restored a visible share panel. hideSharePanel finds it by tag and hides it.
        if (savedInstanceState != null) {
            hideSharePanel();
        }
    }

    /**
     * 销毁视图
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onFragmentDestroyView();
        // Releases the blur cache along with the page.
        BlurCache.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the blur panel first. If the presenter blocks going back, the key is
        // swallowed. Otherwise exitPage runs, which may only close the share panel. In every case
        // the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (blurFragment != null && blurFragment.isVisible()) {
                showBlurPanel(false);
            } else if (!((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).canGoBack()) {
                return true;
            } else {
                exitPage(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareFragment != null) {
            shareFragment.handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("PictureConfirmActivity", "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("PictureConfirmActivity", "onResume: ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("PictureConfirmActivity", "onStop: ");
    }

    @Override
    public void showLoadingDialog() {
        // The dialog is created once and cannot be cancelled by the user. Repeated calls are
        // harmless because it is shown only when not already showing.
        if (progressDialog == null) {
            progressDialog = new com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 如果分享fragment可见，隐藏分享
     *
     * @return true：成功隐藏了分享fragment  false：分享fragment不可见或未隐藏成功
     */
    public boolean hideSharePanelIfShown() {
        boolean result = false;
        // Reports true only when a visible share panel was hidden, which lets exitPage stop there.
        if (shareFragment != null && shareFragment.isVisible()) {
            hideSharePanel();
            result = true;
        }
        return result;
    }

    /**
     * 隐藏分享Fragment
     */
    public void hideSharePanel() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After recreation the field is null, so the fragment is recovered by its tag.
        if (shareFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(RefactorShareFragment.TAG);
            if (fragment instanceof RefactorShareFragment) {
                shareFragment = (RefactorShareFragment) fragment;
                if (!shareFragment.isAdded()) {
                    transaction.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
                }
            }
        }
        // The transaction is committed only when the panel is not already hidden, so repeated
        // calls do nothing. Hiding removes the cover, slides the panel down and scales the preview
        // back with the stored scaleX and pivotY.
        if (shareFragment != null && !shareFragment.isHidden()) {
            setShareCoverVisible(false);
            transaction.setCustomAnimations(0, R.anim.selfie_camera_sharefragment_slide_out_to_bottom);
            transaction.hide(shareFragment);
            transaction.commitAllowingStateLoss();
            animatePreview(true, false);
        }
    }
    
    @Override
    public void onDismiss() {
        // The blur fragment's dismiss closes the blur panel and brings the bottom menu back.
        showBlurPanel(false);
    }

    @Override
    public void onBlurAlphaChanged(boolean needBlur, int alpha) {
        // The alpha goes to the presenter only when blur is needed, and is ignored otherwise.
        if (needBlur) {
            ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).adjustAlpha(alpha);
        }
    }

    @Override
    public CameraDelegater.AspectRatioEnum getAspectRatio() {
        // Null until adjustBottomLayout has computed the layout from the first image size.
        return adjustResult != null ? adjustResult.mCameraRatio : null;
    }

    @Override
    public boolean onBackPressed(boolean fromUser) {
        // Analytics are logged only for a back press made by the user. The press is always
        // reported as handled.
        exitPage(fromUser);
        return true;
    }

    @Override
    public Intent getActivityIntent() {
        return getIntent();
    }

    @Override
    public void runInHost(Runnable runnable) {
        // Runs the task on the UI thread, at once if the caller is already on it, otherwise by
        // posting it there.
        runOnUiThread(runnable);
    }
}
