/*
 * Draws and drives the top bar of the selfie camera: aspect-ratio buttons, camera switch, album
 * thumbnail, a filter panel hosted as a child fragment, a settings popup (flash, delayed shot,
 * touch shot, more settings) and a polaroid switch. onViewCreated binds the views and listeners,
 * then fills them from SelfieSettings and the presenter. onClick forwards most taps to the
 * presenter, cast to SelfieCameraPresenter2. The presenter calls back through the SelfieCameraView
 * methods such as refreshFlashState, updateDelayTakeText, setTouchTakeText and showAlbumThumb. The
 * flags filterShown and popupShown track the two panels, so opening one closes the other and a
 * back press closes the popup first, then the filter.
 */
package com.renvozo.oxygen.selfie.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.activity.AbsOxygenMvpBaseActivity;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegaterImpl;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.util.StatusBarUtils;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.ksw.SwitchButton;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.selfie.contract.ISelfieCameraBottomContract;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract2;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.renvozo.oxygen.selfie.fragment.top.SelfieCameraTopFilterFragment;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.SelfieImageProcessor;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraPresenterImpl;
import com.renvozo.oxygen.selfie.util.AnalyticsReporter;
import com.renvozo.oxygen.setting.activity.SettingActivity;

/**
 * 自拍相机界面头的Fragment界面
 */
public class SelfieCameraTopFragment extends AbsBaseSelfieCameraFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SelfieCameraContract2.SelfieCameraView {

    public static final String TAG = "SelfieCameraTopFragment";
    private IconFontView backButton;
    private View rootView;
    private IconFontView switchCameraButton;

    private IconFontView moreButton;

    private IconFontView filterButton;

    private View containerLayout;

    private IconFontView ratio3x4Button;
    private IconFontView ratio16x9Button;
    private IconFontView ratio1x1Button;

    private SwitchButton polaroidSwitch;

    private View popupMenu;

    private View flashLayout;
    private AppCompatTextView flashText;
    private IconFontView flashIcon;

    private View delayTakeLayout;
    private AppCompatTextView delayTakeText;
    private IconFontView delayTakeIcon;

    private View touchTakeLayout;
    private AppCompatTextView touchTakeText;
    private IconFontView touchTakeIcon;

    private View moreLayout;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; hidePanelsDelayed is its only user.
     */
    private Handler handler = new Handler();
    /**
     * Written only by setFilterVisible, after the transaction commits, so it holds the last
     * requested filter visibility.
     */
    private boolean filterShown;
    /**
     * Flipped at the start of togglePopupMenu, before the fade runs, so during a fade-out it is
     * already false while popupMenu is still VISIBLE.
     */
    private boolean popupShown;
    /**
     * Null until setFilterVisible first runs, which happens in onViewCreated; applySuit and
     * toggleFilterSelection do nothing before then.
     */
    private SelfieCameraTopFilterFragment filterFragment;

    /**
     * Stays visible until showAlbumThumb first receives a bitmap, then is set to GONE.
     */
    private IconFontView albumIcon; //默认图标
    private ImageView albumThumb;

    private IconFontView albumThumbBg; // 头像后面的背景
    private View albumThumbContainer;
    private View albumLayout;

    /**
     * Acts only in the H5_POST_IMAGE flow, where more, filter and album are made invisible and the
     * back button is shown; in every other flow backButton stays null, which is why
     * applyAspectRatio null-checks it. onViewCreated must bind moreButton, filterButton and
     * albumLayout before calling this, or they are skipped.
     */
    private void initBackButton(View rootView) {
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            if (moreButton != null) {
                moreButton.setVisibility(View.INVISIBLE);
            }

            if (filterButton != null) {
                filterButton.setVisibility(View.INVISIBLE);
            }

            if (albumLayout != null) {
                albumLayout.setVisibility(View.INVISIBLE);
            }

            backButton = (IconFontView) rootView.findViewById(R.id.ibtn_selfie_back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }
    }

    /**
     * The button that matches the ratio gets the fixed color_1, and the other two get the
     * selfie_camera_ratio_sel state list. FULL_SCREEN maps to the 16:9 button and RATIO_4_3 to the
     * 3:4 button. A ratio matching none of the three branches leaves all colors unchanged.
     */
    private void updateRatioIcons(CameraDelegater.AspectRatioEnum ratio) {
        if (ratio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            setRatioUnselectedColor(ratio16x9Button);
            setRatioSelectedColor(ratio3x4Button);
            setRatioSelectedColor(ratio1x1Button);
        }

        if (ratio == CameraDelegater.AspectRatioEnum.RATIO_1_1) {
            setRatioUnselectedColor(ratio1x1Button);
            setRatioSelectedColor(ratio3x4Button);
            setRatioSelectedColor(ratio16x9Button);
        }

        if (ratio == CameraDelegater.AspectRatioEnum.RATIO_4_3) {
            setRatioUnselectedColor(ratio3x4Button);
            setRatioSelectedColor(ratio1x1Button);
            setRatioSelectedColor(ratio16x9Button);
        }
    }

    private void setRatioSelectedColor(IconFontView iconFontView) {
        // Fragment.getResources throws when the fragment is not attached, so a detached call is
        // dropped.
        if (!isAdded()) {
            return;
        }
        iconFontView.setTextColor(getResources().getColorStateList(R.color.selfie_camera_ratio_sel));
    }

    /**
     * Binds the four popup items and routes their clicks to onClick. The items are then placed by
     * translation after layout.
     */
    private void initPopupMenu(View rootView) {
        popupMenu = rootView.findViewById(R.id.rl_selfie_top_popup_menu_root);
        flashLayout = popupMenu.findViewById(R.id.ll_selfie_top_setting_flash);
        flashText = (AppCompatTextView) popupMenu.findViewById(R.id.tv_selfie_top_setting_flash);
        flashIcon = (IconFontView) popupMenu.findViewById(R.id.if_selfie_top_setting_flash);
        flashLayout.setOnClickListener(this);

        delayTakeLayout = popupMenu.findViewById(R.id.ll_selfie_top_setting_delay_take);
        delayTakeText = (AppCompatTextView) popupMenu.findViewById(R.id.tv_selfie_top_setting_delay_take);
        delayTakeIcon = (IconFontView) popupMenu.findViewById(R.id.if_selfie_top_setting_delay_take);
        delayTakeLayout.setOnClickListener(this);

        touchTakeLayout = popupMenu.findViewById(R.id.ll_selfie_top_setting_touch_take);
        touchTakeText = (AppCompatTextView) popupMenu.findViewById(R.id.tv_selfie_top_setting_touch_take);
        touchTakeIcon = (IconFontView) popupMenu.findViewById(R.id.if_selfie_top_setting_touch_take);
        touchTakeLayout.setOnClickListener(this);

        moreLayout = popupMenu.findViewById(R.id.ll_selfie_top_setting_more);
        moreLayout.setOnClickListener(this);

        // 布局完成后按屏幕宽度均匀排布弹出菜单的四个选项
        flashLayout.post(new Runnable() {
            @Override
            public void run() {
                float menuIconSize = ResourceUtils.getDimension(R.dimen.selfie_top_menu_icon_size);
                int fullPosition = DeviceUtil.getScreenWidth() - (DeviceUtil.dip2px(20f) * 2);
                flashLayout.setTranslationX((float) DeviceUtil.dip2px(30f)
                        - ((flashLayout.getWidth() / 2f) - (menuIconSize / 2f)));

                moreLayout.setTranslationX(fullPosition - (DeviceUtil.dip2px(30f) - ((moreLayout.getWidth() / 2f) - (menuIconSize / 2f))) - moreLayout.getWidth());

                float padding = (fullPosition - DeviceUtil.dip2px(30f) * 2f - menuIconSize * 4) / 3f;
                delayTakeLayout.setTranslationX((float) DeviceUtil.dip2px(30f) + menuIconSize + (padding - ((delayTakeLayout.getWidth() / 2f) - (menuIconSize / 2f))));
                touchTakeLayout.setTranslationX((float) DeviceUtil.dip2px(30f) + menuIconSize + padding + menuIconSize + (padding - ((touchTakeLayout.getWidth() / 2f) - (menuIconSize / 2f))));
            }
        });
    }

    private void setRatioUnselectedColor(IconFontView iconFontView) {
        // Same attachment guard as setRatioSelectedColor, since getResources would throw.
        if (!isAdded()) {
            return;
        }
        iconFontView.setTextColor(getResources().getColor(R.color.color_1));
    }

    /**
     * The popup's flash item doubles as state: disabled means the closed icon at 0.4 alpha.
     * onClick reads alpha < 1 to refuse the tap with a toast. When enabled, the icon shows the
     * light glyph only for TORCH or ON, and the closed glyph for any other flash mode.
     */
    private void updateFlashIcon(boolean enabled) {
        if (enabled) {
            flashIcon.setAlpha(1f);
            flashText.setAlpha(1f);

            if (((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).getFlashMode() == CameraDelegater.FlashModeEnum.TORCH
                    || ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).getFlashMode() == CameraDelegater.FlashModeEnum.ON) {
                flashIcon.setText(R.string.icon_selfie_top_setting_flash_light);
            } else {
                flashIcon.setText(R.string.icon_selfie_top_setting_flash_close);
            }
        } else {
            flashIcon.setText(R.string.icon_selfie_top_setting_flash_close);
            flashIcon.setAlpha(0.4f);
            flashText.setAlpha(0.4f);
        }
    }

    /**
     * Plays the rotate animation on the button only when it is bound; the presenter switch runs
     * either way.
     */
    private void switchCamera() {
        if (switchCameraButton != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.selfie_ratio_icon_change_rotate);
            switchCameraButton.startAnimation(animation);
        }
        ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).switchCamera();
    }

    /**
     * When the popup is about to open, an open filter panel is hidden first and the open is
     * logged. After the toggle, popupShown already holds the new state, so the flash item is
     * refreshed only on opening; refreshFlashState itself ignores a closed popup.
     */
    private void onMoreOpenClicked() {
        if (!popupShown) {
            if (filterShown) {
                setFilterVisible(false);
            }

            AnalyticsUtils.logEvent("shotpage_setting_icon");
        }

        togglePopupMenu();

        if (popupShown) {
            refreshFlashState();
        }
    }

    /**
     * Showing the filter closes an open popup and logs the event; hiding it logs nothing.
     */
    private void onFilterClicked() {
        if (filterShown) {
            setFilterVisible(false);
        } else {
            setFilterVisible(true);

            if (popupShown) {
                togglePopupMenu();
            }

            AnalyticsUtils.logEvent("filter_function_icon");
        }
    }

    private void openSettingActivity() {
        AnalyticsUtils.logEvent("shotpage_setting_more");
        Intent i = new Intent(getActivity(), SettingActivity.class);
        startActivity(i);
    }

    /**
     * Exits while the popup is hidden, so onMoreOpenClicked must call it after opening. Flash
     * shows as enabled unless the front camera is open without front-flash support. With a null
     * camera both flags stay false, so !frontFacing is true and the item is enabled.
     */
    @Override
    public void refreshFlashState() {
        if (!popupShown) {
            return;
        }

        boolean frontFacing = false;
        boolean frontFlashSupported = false;
        if (((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).getCamera() != null) {
            frontFacing = ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).getCamera().isFrontCameraOpened();

            frontFlashSupported = ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).isFrontFlashSupported();
        }

        if (!frontFacing || frontFlashSupported) {
            updateFlashIcon(true);
        } else {
            updateFlashIcon(false);
        }
    }

    /**
     * Guards on attachment and on delayTakeIcon, since the presenter may call this before
     * onViewCreated binds the popup. Only 3 and 6 have their own glyphs; 0 or any other value
     * shows the closed glyph.
     */
    @Override
    public void updateDelayTakeText(int delaySeconds) {
        if (!isAdded()) {
            return;
        }

        if (delayTakeIcon == null) {
            return;
        }

        if (delaySeconds == 3) {
            delayTakeIcon.setText(R.string.icon_selfie_top_setting_delay_take_three_secs);
        } else if (delaySeconds == 6) {
            delayTakeIcon.setText(R.string.icon_selfie_top_setting_delay_take_six_secs);
        } else {
            delayTakeIcon.setText(R.string.icon_selfie_top_setting_delay_take_close);
        }
    }

    /**
     * Only hands the bitmap to the presenter; this fragment's thumbnail changes only through
     * showAlbumThumb.
     */
    public void setAlbumBitmap(Bitmap bitmap) {
        ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).setAlbumBitmap(bitmap);
    }

    /**
     * Does nothing until onViewCreated has bound the thumbnail views. With animate, the container
     * starts transparent at 40% scale, grows to 108% and full alpha over 200ms, then settles to
     * 100% over 80ms.
     */
    @Override
    public void showAlbumThumb(Bitmap bitmap, boolean animate) {
        if (albumThumbContainer != null && albumThumb != null) {
            albumThumb.setImageBitmap(bitmap);
            if (albumIcon != null && albumIcon.getVisibility() == View.VISIBLE) {
                albumIcon.setVisibility(View.GONE);
            }
            if (animate) {
                albumThumbContainer.setAlpha(0.0f);
                albumThumbContainer.setScaleX(0.4f);
                albumThumbContainer.setScaleY(0.4f);
                albumThumbContainer.setVisibility(View.VISIBLE);

                albumThumbContainer.animate()
                        .scaleX(1.08f).scaleY(1.08f)
                        .alpha(1.0f)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // ViewPropertyAnimator keeps its listener between animations, so
                                // the second step clears it; otherwise this end callback would
                                // fire again and restart the settle step.
                                albumThumbContainer
                                        .animate()
                                        .scaleX(1.0f).scaleY(1.0f)
                                        .setDuration(80)
                                        .setListener(null)
                                        .start();
                            }
                        })
                        .start();
            } else {
                albumThumbContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isAlbumThumbShown() {
        // Reflects only the container's visibility; false before the view exists.
        return albumThumbContainer != null && albumThumbContainer.getVisibility() == View.VISIBLE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Kept so that hideRootView and showRootView can toggle the whole bar.
        rootView = inflater.inflate(R.layout.selfie_camera_top_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Popup items must be bound here, before updateDelayTakeText and setTouchTakeText below,
        // or their null guards would skip the initial icons.
        containerLayout = view.findViewById(R.id.rl_selfie_top_container);
        initPopupMenu(view);

        ratio16x9Button = (IconFontView) view.findViewById(R.id.if_selfie_top_ratio_16_9);
        ratio1x1Button = (IconFontView) view.findViewById(R.id.if_selfie_top_ratio_1_1);
        ratio3x4Button = (IconFontView) view.findViewById(R.id.if_selfie_top_ratio_3_4);
        ratio16x9Button.setOnClickListener(this);
        ratio1x1Button.setOnClickListener(this);
        ratio3x4Button.setOnClickListener(this);

        switchCameraButton = (IconFontView) view.findViewById(R.id.ibtn_selfie_switch_camera);
        switchCameraButton.setOnClickListener(this);

        albumLayout = view.findViewById(R.id.rl_selfie_album);
        albumLayout.setOnClickListener(this);

        albumIcon = (IconFontView) view.findViewById(R.id.ibtn_selfie_album_icon);

        albumThumb = (ImageView) view.findViewById(R.id.iv_selfie_album_thumb);
        albumThumbBg = (IconFontView) view.findViewById(R.id.ibtn_selfie_album_thumb_bg);
        albumThumbContainer = view.findViewById(R.id.rl_selfie_album_thumb_container);

        moreButton = (IconFontView) view.findViewById(R.id.ibtn_selfie_more_open);
        moreButton.setOnClickListener(this);

        filterButton = (IconFontView) view.findViewById(R.id.ibtn_selfie_filter);
        filterButton.setOnClickListener(this);

        polaroidSwitch = (SwitchButton) view.findViewById(R.id.sbtn_selfie_polaroid);
        // The saved state is set before the listener is attached, so restoring it does not log a
        // switch or write the setting back.
        polaroidSwitch.setChecked(SelfieSettings.isSelfiePolaroid());
        polaroidSwitch.setOnCheckedChangeListener(this);

        // Adds the filter child fragment hidden, so filterFragment is non-null from here on.
        setFilterVisible(false);
        // Must run before applyAspectRatio so that the back button, when shown, gets the matching
        // color and shadow.
        initBackButton(view);
        // changeUiNow is false, so the presenter's settings are not refreshed during setup.
        applyAspectRatio(CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio()), false);

        updateDelayTakeText(((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).getDelayTakeSeconds());

        setTouchTakeText(((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).isTouchTakeEnabled());

        // Hides both the ratio row and the divider in front of it when the presenter asks.
        if (((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).shouldHideAspectRatio()) {
            View firstDivider = view.findViewById(R.id.first_divider);
            firstDivider.setVisibility(View.GONE);

            View highRatioLayout = view.findViewById(R.id.rl_aspect_ratio);
            highRatioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Forwarded to the filter panel; dropped if the panel was never created.
     */
    public void applySuit(OxygenSuitBean suit) {
        if (filterFragment != null) {
            filterFragment.onSuitChanged(suit);
        }
    }

    /**
     * Drops the call while detached. The icons use the black selector without shadow when the
     * ratio is not FULL_SCREEN and that ratio's preview top margin is larger than the status bar
     * height. Otherwise they use the white selector with a 4px black_50 shadow. changeUiNow also
     * re-pulls presenter settings through refreshState.
     */
    public void applyAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio, boolean changeUiNow) {
        if (!isAdded()) {
            return;
        }

        if (aspectRatio != CameraDelegater.AspectRatioEnum.FULL_SCREEN
                && CameraDelegaterImpl.getTopMargin(aspectRatio) > StatusBarUtils.getStatusBarHeight(getContext())) {
            moreButton.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            filterButton.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            switchCameraButton.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            albumIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));

            moreButton.setShadowLayer(0, 0, 0, ResourceUtils.getColor(R.color.transparent));
            filterButton.setShadowLayer(0, 0, 0, ResourceUtils.getColor(R.color.transparent));
            switchCameraButton.setShadowLayer(0, 0, 0, ResourceUtils.getColor(R.color.transparent));
            albumIcon.setShadowLayer(0, 0, 0, ResourceUtils.getColor(R.color.transparent));
            albumThumbBg.setTextColor(ResourceUtils.getColor(R.color.black_1));
            albumThumbBg.setShadowLayer(0, 0, 0, ResourceUtils.getColor(R.color.transparent));
            if (backButton != null) {
                // Radius 4 with a transparent color, so the back button shows no visible shadow in
                // this branch.
                backButton.setShadowLayer(4, 0, 0, ResourceUtils.getColor(R.color.transparent));
                backButton.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            }
        } else {
            moreButton.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            filterButton.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            switchCameraButton.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            albumIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));

            moreButton.setShadowLayer(4, 0, 0, ResourceUtils.getColor(R.color.black_50));
            filterButton.setShadowLayer(4, 0, 0, ResourceUtils.getColor(R.color.black_50));
            switchCameraButton.setShadowLayer(4, 0, 0, ResourceUtils.getColor(R.color.black_50));
            albumIcon.setShadowLayer(4, 0, 0, ResourceUtils.getColor(R.color.black_50));
            albumThumbBg.setTextColor(ResourceUtils.getColor(R.color.white_1));
            albumThumbBg.setShadowLayer(4, 0, 0, ResourceUtils.getColor(R.color.black_50));
            if (backButton != null) {
                backButton.setShadowLayer(4, 0, 0, ResourceUtils.getColor(R.color.black_50));
                backButton.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            }
        }

        updateRatioIcons(aspectRatio);
        // On notch screens the top row gets 20dp side padding and a 7dp top inset, applied on
        // every call.
        if (DeviceUtil.isNotchScreen()) {
            containerLayout.setPadding(DeviceUtil.dip2px(20f),
                    DeviceUtil.dip2px(7f), DeviceUtil.dip2px(20f), 0);
        }

        if (changeUiNow) {
            refreshState();
        }
    }

    public void onPreviewStarted() {
    }

    /**
     * Hides the whole top bar in video mode; onVideoModeExited shows it again.
     */
    public void onVideoModeEntered(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum) {
        hideRootView();
    }

    /**
     * Same guards as updateDelayTakeText: skipped while detached or before the popup icons are
     * bound.
     */
    @Override
    public void setTouchTakeText(boolean open) {
        if (!isAdded()) {
            return;
        }

        if (touchTakeIcon == null) {
            return;
        }

        if (open) {
            touchTakeIcon.setText(R.string.icon_selfie_top_setting_touch_take_open);
        } else {
            touchTakeIcon.setText(R.string.icon_selfie_top_setting_touch_take_close);
        }
    }

    /**
     * Only failure is handled here: the presenter's saving flag is cleared and a failure toast is
     * shown. A successful save needs no action from this bar.
     */
    public void onPolaroidSaved(boolean saved, BaseModeHelper.ModeEnum mode) {
        if (!saved) { //保存失败时
            ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).setSaving(false);
            ToastUtils.showToast(this, R.string.album_edit_confirm_save_fail);
        }
    }

    public void onVideoModeExited(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum) {
        showRootView();
    }

    public void setPolaroidMode(boolean enabled) {
        ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).setPolaroidMode(enabled);
    }

    /**
     * Every getPresenter cast in this class to SelfieCameraPresenter2 relies on createPresenter
     * returning this object.
     */
    public SelfieCameraContract2.SelfieCameraPresenter2 createCameraPresenter() {
        return new SelfieCameraPresenterImpl();
    }

    /**
     * Exits when neither panel is open. With delayed false the runnable is still posted, with a
     * 0ms delay, so it runs after the current message. It re-checks attachment and both flags when
     * it runs, since the panels may have changed meanwhile.
     */
    public void hidePanelsDelayed(boolean delayed) {
        if (!popupShown && !filterShown) {
            return;
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }

                    if (filterShown) {
                        setFilterVisible(false);
                    }

                    if (popupShown) {
                        togglePopupMenu();
                    }
                }
            }, delayed ? 500 : 0);
        }
    }

    @Override
    public MvpPresenter createPresenter() {
        return createCameraPresenter();
    }

    public void showRootView() {
        if (rootView != null) {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks the panel up by tag so an existing child fragment, for example one restored by the
     * fragment manager, is reused rather than added twice. On the first call it is added into
     * fl_selfie_top_filter. commitNowAllowingStateLoss applies the change synchronously, so
     * isVisible reflects it at once, and it does not throw after state has been saved.
     */
    public void setFilterVisible(boolean visible) {
        Fragment filterFragment = getChildFragmentManager().findFragmentByTag(SelfieCameraTopFilterFragment.TAG);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (filterFragment instanceof SelfieCameraTopFilterFragment) {
            this.filterFragment = (SelfieCameraTopFilterFragment) filterFragment;
            if (!visible) {
                ft.hide(this.filterFragment);
            } else {
                ft.show(this.filterFragment);
            }
        } else {
            this.filterFragment = SelfieCameraTopFilterFragment.newInstance();
            ft.add(R.id.fl_selfie_top_filter, this.filterFragment, SelfieCameraTopFilterFragment.TAG);
            if (!visible) {
                ft.hide(this.filterFragment);
            } else {
                ft.show(this.filterFragment);
            }
        }

        ft.commitNowAllowingStateLoss();
        filterShown = visible;
    }

    public void hideRootView() {
        if (rootView != null) {
            if (rootView.getVisibility() == View.VISIBLE) {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the inverse of fromClick on to the panel; returns false when no panel exists.
     */
    public boolean toggleFilterSelection(boolean fromClick) {
        if (filterFragment != null) {
            return filterFragment.selectDefaultFilter(!fromClick);
        }

        return false;
    }

    /**
     * Chooses the branch from the view's visibility, not from popupShown. During the 120ms
     * fade-out the menu is still VISIBLE, so a toggle in that window takes the hide branch again.
     */
    public void togglePopupMenu() {
        if (popupMenu == null) {
            return;
        }

        if (popupMenu.getVisibility() == View.VISIBLE) {
            popupShown = false;
            popupMenu.animate()
                    .alpha(0)
                    .setDuration(120).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    popupMenu.setVisibility(View.GONE);
                }
            }).start();
        } else {
            popupShown = true;
            // Alpha is reset before the view becomes visible so the fade starts from transparent,
            // and the show clears the listener so the hide step's GONE does not run when this fade
            // ends.
            popupMenu.setAlpha(0);
            popupMenu.setVisibility(View.VISIBLE);
            popupMenu.animate().alpha(1).setDuration(120).setListener(null).start();
        }
    }

    /**
     * Returns true when it consumed the press: an open popup is closed first, and otherwise a
     * visible filter panel.
     */
    public boolean handleBackPressed() {
        if (popupMenu != null && popupMenu.getVisibility() == View.VISIBLE) {
            togglePopupMenu();
            return true;
        } else if (filterFragment != null && filterFragment.isVisible()) {
            setFilterVisible(false);
            return true;
        }

        return false;
    }

    /**
     * Pulls settings from the presenter, then updates the flash item, which refreshFlashState
     * skips while the popup is closed.
     */
    public void refreshState() {
        ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).refreshSettings();
        refreshFlashState();
    }

    /**
     * Logs the switch and saves it to SelfieSettings; no other control is routed here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sbtn_selfie_polaroid:
                BeautyStatistics.logPolaroidSwitch(isChecked);
                SelfieSettings.setSelfiePolaroid(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Drops the click when isRepeatClick(500L) reports a repeat, which also limits how fast
        // the panels can be toggled.
        if (AbsOxygenMvpBaseActivity.isRepeatClick(500L)) {
            return;
        }

        switch (view.getId()) {

            case R.id.ibtn_selfie_switch_camera:
                switchCamera();
                break;

            case R.id.ibtn_selfie_more_open:
                onMoreOpenClicked();
                break;

            case R.id.ibtn_selfie_filter:
                onFilterClicked();
                break;

            // Only the presenter is told; the ratio icons are recolored through applyAspectRatio,
            // not here.
            case R.id.if_selfie_top_ratio_16_9:
                ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).setAspectRatio(CameraDelegater.AspectRatioEnum.FULL_SCREEN);
                break;

            case R.id.if_selfie_top_ratio_1_1:
                ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).setAspectRatio(CameraDelegater.AspectRatioEnum.RATIO_1_1);
                break;

            case R.id.if_selfie_top_ratio_3_4:
                ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).setAspectRatio(CameraDelegater.AspectRatioEnum.RATIO_4_3);
                break;

            // Sends a synthetic back key, with a null KeyEvent, to the host activity's onKeyDown.
            case R.id.ibtn_selfie_back:
                if (isAdded()) {
                    Activity activity = SelfieCameraTopFragment.this.getActivity();
                    if (activity != null) {
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                }
                break;

            case R.id.ll_selfie_top_setting_flash:
                // Alpha below 1 is the disabled state set by updateFlashIcon, so the tap shows the
                // no-front-flash toast instead of changing the mode.
                if (flashIcon != null && flashIcon.getAlpha() < 1f) {
                    ToastUtils.showToast(getActivity(), R.string.selfie_front_flash_no_support);
                } else {
                    ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).toggleFlashMode();
                }
                break;

            case R.id.ll_selfie_top_setting_delay_take:
                ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).toggleDelayTake();
                break;

            case R.id.ll_selfie_top_setting_touch_take:
                ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).toggleTouchTake();
                break;

            case R.id.ll_selfie_top_setting_more:
                openSettingActivity();
                break;

            case R.id.rl_selfie_album:
                // The click is reported before the busy check, so taps refused while the image
                // processor is busy are still counted.
                AnalyticsReporter.reportAlbumFunctionClick();
                if (SelfieImageProcessor.getInstance().isBusy()) {
                    ToastUtils.showToast(this, R.string.selfie_polaroid_is_working);
                    return;
                }

                ((SelfieCameraContract2.SelfieCameraPresenter2) getPresenter()).openAlbum();
        }
    }
}
