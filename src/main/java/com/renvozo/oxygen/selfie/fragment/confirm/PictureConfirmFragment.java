/*
 * Shows a captured selfie for confirmation and passes the user's back, save, share and blur
 * actions to a presenter, which answers through view callbacks such as updateDisplayImage,
 * onImageSaved and showSureLoading. The layout depends on the first bitmap size:
 * onBitmapSizeChanged stores it once, and applyBottomAdjust then sizes the show area and bottom
 * menu and picks the full-screen or white styling. The blur and share panels are child fragments
 * added under fixed tags, so they can be found again after recreation. Opening the share panel
 * shrinks the image with a scale animation and shows a blurred cover, and hiding it reverses both.
 * Results reach the host activity through ConfirmActionListener when the activity implements it.
 */
package com.renvozo.oxygen.selfie.fragment.confirm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.FixHeightFrameLayout;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.RealtimeFilterImageView;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.selfie.contract.IPictureConfirmContract;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.helper.watermark.WatermarkManager;
import com.renvozo.oxygen.selfie.presenter.PictureConfirmPresenter;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraPresenter;
import com.renvozo.oxygen.selfie.processor.BlurCache;
import com.renvozo.oxygen.selfie.util.ConfirmBottomAdjustUtil;
import com.renvozo.oxygen.selfie.util.ConfirmSpManager;
import com.renvozo.oxygen.selfie.util.SelfieLogger;
import com.renvozo.oxygen.widget.BubbleLayout;

/**
 * 自拍图片确认界面。
 * <p>
 * 宿主Activity实现{@link ConfirmActionListener}时，在{@link #onAttach(Activity)}中将其作为回调监听。
 */
public class PictureConfirmFragment extends MvpBaseFragment implements View.OnClickListener,
		IPictureConfirmContract.PictureConfirmView, RefactorShareFragment.ShareDismissListener,
		SelfieConfirmBlurFragment.BlurConfirmListener {
	/**
	 * Uses the fully qualified class name; it is the share panel's counterpart tag and also the
	 * log tag in applyBottomAdjust.
	 */
	public static final String TAG = PictureConfirmFragment.class.getName();

	private View pictureRoot;
	private AppCompatImageView gaussianImage;
	private View gaussianForeground;
	private RealtimeFilterImageView imageDisplay;
	private RefactorShareFragment shareFragment;
	private LinearLayout shareLayout;
	private LinearLayout blurTipLayout;
	private BubbleLayout bubbleLayout;
	private TextView bubbleContentView;
	private View bottomMenu;
	private View sureView;
	private View backView;
	private IconFontView blurIcon;
	private IconFontView sureIcon;
	private IconFontView backIcon;
	private IconFontView shareIcon;
	private TextView shareText;
	private TextView blurText;
	private TextView backText;
	private SelfieConfirmBlurFragment blurFragment;
	private LoadingDialog loadingDialog;
	private FrameLayout shareCover;
	private FixHeightFrameLayout showArea;

	/**
	 * 当前图片大小（宽和高）
	 */
	public int[] bitmapSize;
	/**
	 * 适配调整结果
	 */
	private ConfirmBottomAdjustUtil.ConfirmBottomAdjustResultBean adjustResult;
	/**
	 * 确认界面相关回调监听
	 */
	public ConfirmActionListener listener;
	/**
	 * Holds the last shrink factor, so the expand animation in updateLayoutForPanel starts from
	 * the same scale the shrink ended at; 0.75 applies only if an expand runs before any shrink.
	 */
	private float scaleX = 0.75f;
	/**
	 * Vertical pivot of the last shrink, kept for the same reason as scaleX.
	 */
	private float pivotY = 0.5f;
	/**
	 * Makes sure the root background turns white only once, on the first bitmap displayed.
	 */
	private boolean backgroundSet = false;
	/**
	 * 标记尺寸是否更新过，如果更新过，再次setImage不再更新尺寸
	 */
	private boolean sizeUpdated = false;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Logs the milliseconds elapsed since the camera session started, to time the confirm
		// screen's startup.
		SelfieLogger.logDebug("onCreateView=" + (System.currentTimeMillis() - SelfieCameraPresenter.sessionStartTime));
		View rootView = inflater.inflate(R.layout.selfie_picture_confirm_activity, container, false);

		SelfieLogger.logDebug("onViewCreated begin=" + (System.currentTimeMillis() - SelfieCameraPresenter.sessionStartTime));
		initViews(rootView);
		// On recreation the presenter restores its state before the layout is adjusted, and the
		// child fragments that the fragment manager restored are reattached to this fragment as
		// their listener.
		if (savedInstanceState != null) {
			((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).restoreState(savedInstanceState);
			applyBottomAdjust();
			// This tag must match the one showBlurPanel adds the fragment with, or a restored
			// panel would not be found.
			Fragment fragment = getChildFragmentManager().findFragmentByTag("SelfieConfirmBlurFragme");
			if (fragment instanceof SelfieConfirmBlurFragment) {
				blurFragment = (SelfieConfirmBlurFragment) fragment;
				blurFragment.setListener(this);
			}
			Fragment shareUIFragment = getChildFragmentManager().findFragmentByTag(RefactorShareFragment.TAG);
			if (shareUIFragment instanceof RefactorShareFragment) {
				shareFragment = (RefactorShareFragment) shareUIFragment;
				shareFragment.setShareDismissListener(this);
				// Passing false hides a restored share panel without running the expand animation
				// of updateLayoutForPanel.
				hideSharePanel(false);
			}
		} else {
			// On first creation there is no bitmap size yet, so the style comes from the saved
			// ratio setting, with FULL_SCREEN and 16:9 both treated as full screen.
			CameraDelegater.AspectRatioEnum ratioEnum = CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());
			applyFullScreenStyle(ratioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN || ratioEnum == CameraDelegater.AspectRatioEnum.RATIO_16_9);
		}
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onStart();
		// h5发布状态不显示TIP
		if (SelfieFlowHelper.getInstance().getFlowType() != SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
			// The margin needs the laid-out positions of shareLayout and sureView, so it waits for
			// a global layout; the listener removes itself so the work runs only once.
			blurTipLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							blurTipLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							// Half the gap between the sure button's right edge and the share
							// layout's left edge, minus half the blur button size; for example a
							// 300 px gap and a 100 px button give 150 - 50 = 100 px.
							int blurLeftMargin = (shareLayout.getLeft() - sureView.getRight()) / 2 -
									(int) ResourceUtils.getDimension(R.dimen.selfie_camera_picture_confirm_bottom_blur_size) / 2;
							RelativeLayout.LayoutParams blurTipLayoutParams = (RelativeLayout.LayoutParams) blurTipLayout.getLayoutParams();
							blurTipLayoutParams.leftMargin = blurLeftMargin;
							blurTipLayout.setLayoutParams(blurTipLayoutParams);
							blurTipLayout.setVisibility(View.VISIBLE);
							showBlurTip();
						}
					}
			);
		}
		SelfieLogger.logDebug("onViewCreated end=" + (System.currentTimeMillis() - SelfieCameraPresenter.sessionStartTime));
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 初始化控件
	 */
	protected void initViews(View rootView) {
		// Back and share get both a click listener and the press-dimming touch listener; the blur
		// entry is clicked through blurTipLayout, not through blurIcon.
		pictureRoot = rootView.findViewById(R.id.rl_selfie_picture_root);
		gaussianImage = (AppCompatImageView) rootView.findViewById(R.id.iv_selfie_confirm_gaussi);
		gaussianForeground = rootView.findViewById(R.id.iv_selfie_confirm_gaussi_foreground);
		imageDisplay = (RealtimeFilterImageView) rootView.findViewById(R.id.iv_selfie_image_display);
		backView = rootView.findViewById(R.id.ll_selfie_picture_confirm_back);
		backView.setOnClickListener(this);
		addPressAlphaListener(backView);
		shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_selfie_picture_confirm_share);
		shareLayout.setOnClickListener(this);
		addPressAlphaListener(shareLayout);
		blurIcon = (IconFontView) rootView.findViewById(R.id.if_selfie_picture_confirm_blur);
		sureView = rootView.findViewById(R.id.rl_btn_sure);
		//文字相关
		backIcon = (IconFontView) rootView.findViewById(R.id.if_selfie_picture_confirm_back);
		shareIcon = (IconFontView) rootView.findViewById(R.id.if_selfie_picture_confirm_share);
		backText = (TextView) rootView.findViewById(R.id.tv_selfie_picture_confirm_back);
		shareText = (TextView) rootView.findViewById(R.id.tv_selfie_picture_confirm_share);
		blurText = (TextView) rootView.findViewById(R.id.tv_selfie_picture_confirm_blur);

		// blurTipLayout is the clickable blur entry; it is placed later by the global layout
		// listener in onCreateView.
		blurTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_selfie_picture_confirm_blur);
		blurTipLayout.setOnClickListener(this);

		bubbleContentView = (TextView) rootView.findViewById(R.id.bubble_content_tv);
		bubbleLayout = (BubbleLayout) rootView.findViewById(R.id.bl_selfie_blur_tip);
		sureView = rootView.findViewById(R.id.rl_btn_sure);
		// The sure button is optional here; when it is missing, sureIcon stays null and the null
		// checks in showSureLoading and resetSureButtonAnimation skip the loading state.
		if (null != sureView) {
			sureView.setOnClickListener(this);
			sureIcon = (IconFontView) sureView.findViewById(R.id.if_selfie_camera_sure);
		}
		showArea = (FixHeightFrameLayout) rootView.findViewById(R.id.fl_selfie_show_area);
		bottomMenu = rootView.findViewById(R.id.view_bottom_menu);
		shareCover = (FrameLayout) rootView.findViewById(R.id.v_share_cover);

		// H5流程隐藏分享与虚化按钮
		hideBottomTipsForH5();
	}

	private void hideBottomTipsForH5() {
		// INVISIBLE rather than GONE keeps the hidden buttons' space, so the remaining bottom
		// buttons stay where they are.
		if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
			if (shareLayout != null) {
				shareLayout.setVisibility(View.INVISIBLE);
			}
			if (blurTipLayout != null) {
				blurTipLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 给view添加触摸效果（透明度）
	 */
	private void addPressAlphaListener(final View view) {
		// A missing view simply gets no press effect.
		if (view == null) {
			return;
		}
		view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Dims the view to 60% opacity on press and restores full opacity on
						// release.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setAlpha(0.6f);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							view.setAlpha(1.0f);
						}
						// performClick is called here on each release, and returning false still
						// lets the view's own touch handling see the event.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							view.performClick();
						}
						return false;
					}
				}
		);
	}

	/**
	 * 应用全半屏模式相关的效果。
	 */
	private void applyFullScreenStyle(boolean isFullScreen) {
		// Full screen gives white text with a 4-unit black_50 shadow; otherwise the text is black
		// and the shadow radius is 0, which removes the shadow layer.
		int blurBtnColor = R.color.selfie_camera_black_color_sel;
		if (isFullScreen) {
			blurBtnColor = R.color.selfie_camera_white_color_sel;
			float shadowRadius = 4.0f;
			blurIcon.setShadowLayer(shadowRadius, 0, 0, getResources().getColor(R.color.black_50));
			backIcon.setShadowLayer(shadowRadius, 0, 0, getResources().getColor(R.color.black_50));
			shareIcon.setShadowLayer(shadowRadius, 0, 0, getResources().getColor(R.color.black_50));
			backText.setShadowLayer(shadowRadius, 0, 0, getResources().getColor(R.color.black_50));
			shareText.setShadowLayer(shadowRadius, 0, 0, getResources().getColor(R.color.black_50));
			blurText.setShadowLayer(shadowRadius, 0, 0, getResources().getColor(R.color.black_50));
			backIcon.setTextColor(getResources().getColor(R.color.white_1));
			shareIcon.setTextColor(getResources().getColor(R.color.white_1));
			backText.setTextColor(getResources().getColor(R.color.white_1));
			shareText.setTextColor(getResources().getColor(R.color.white_1));
			blurText.setTextColor(getResources().getColor(R.color.white_1));
		} else {
			blurIcon.setShadowLayer(0, 0, 0, R.color.translucent);
			backIcon.setShadowLayer(0, 0, 0, R.color.translucent);
			shareIcon.setShadowLayer(0, 0, 0, R.color.translucent);
			backText.setShadowLayer(0, 0, 0, R.color.translucent);
			shareText.setShadowLayer(0, 0, 0, R.color.translucent);
			blurText.setShadowLayer(0, 0, 0, R.color.translucent);
			backIcon.setTextColor(getResources().getColor(R.color.black_1));
			shareIcon.setTextColor(getResources().getColor(R.color.black_1));
			backText.setTextColor(getResources().getColor(R.color.black_1));
			shareText.setTextColor(getResources().getColor(R.color.black_1));
			blurText.setTextColor(getResources().getColor(R.color.black_1));
		}
		// The blur icon gets a color state list rather than one color, set after both branches, so
		// its color follows the view state.
		if (null != blurIcon) {
			blurIcon.setTextColor(getResources().getColorStateList(blurBtnColor));
		}
	}

	/**
	 * Computes the top, show-area and bottom-menu heights from bitmapSize and the minimum menu
	 * height; a null result leaves the layout untouched. It runs from onCreateView on restore and
	 * from onBitmapSizeChanged once the first bitmap is known.
	 */
	protected void applyBottomAdjust() {
		int minBottomMenuHeight = getResources().getDimensionPixelOffset(R.dimen.selfie_camera_picture_confirm_bottom_menu_min_height);
		adjustResult = ConfirmBottomAdjustUtil.computeAdjustResult(minBottomMenuHeight, bitmapSize);
		if (adjustResult == null) {
			return;
		}
		Log.i(TAG, "mTopHeight=" + adjustResult.mTopHeight + ";mShowAreaHeight:=" + adjustResult.mShowAreaHeight + ";mBottomMenuHeight=" + adjustResult.mBottomMenuHeight);
		setShowAreaHeight(adjustResult.mShowAreaHeight);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomMenu.getLayoutParams();
		params.height = adjustResult.mBottomMenuHeight;
		bottomMenu.setLayoutParams(params);

		// A full-screen result makes the menu transparent over the image and others white, then
		// restyles the text to match this computed mode rather than the ratio setting used in
		// onCreateView.
		if (adjustResult.mIsFullScreen) {
			bottomMenu.setBackgroundColor(getResources().getColor(R.color.transparent));
		} else {
			bottomMenu.setBackgroundColor(getResources().getColor(R.color.white_1));
		}
		applyFullScreenStyle(adjustResult.mIsFullScreen);
	}

	/**
	 * 显示分享或虚化的气泡提示
	 */
	private void showBlurTip() {
		// Picks at most one tip: the share tip wins when its text is non-empty, its preference
		// flag is set and an analytics id exists; otherwise the blur tip if its flag is set;
		// otherwise nothing is shown.
		String shareTips = getResources().getString(R.string.selfie_confirm_share_tip);
		final int shareTipType = 0;
		final int blurTipType = 1;
		int tipType = -1;
		String text = null;
		LinearLayout anchor = null;
		if (!TextUtils.isEmpty(shareTips) && ConfirmSpManager.isShowShareTip() && AnalyticsUtils.getAnalyticsId() != null) {
			tipType = shareTipType;
			text = shareTips;
			anchor = shareLayout;
		} else if (ConfirmSpManager.isShowBlurTip()) {
			tipType = blurTipType;
			text = getResources().getString(R.string.selfie_confirm_blur_tip);
			anchor = blurTipLayout;
		}
		if (tipType == -1) {
			return;
		}
		final String content = text;
		final int type = tipType;
		final LinearLayout view = anchor;
		// Posting defers the positioning until the anchor has been laid out, so its window
		// location and width are final.
		blurTipLayout.post(new Runnable() {
			@Override
			public void run() {
				int[] xy = new int[2];
				int bubbleWidth = (int) getResources().getDimension(R.dimen.selfie_confirm_blur_tip_width);
				int lookPosition = (int) getResources().getDimension(R.dimen.selfie_confirm_blur_tip_look_at_position);
				view.getLocationInWindow(xy);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
				// Only the blur tip sets a fixed width and arrow position; the share tip keeps the
				// bubble width from the layout.
				if (type == blurTipType) {
					//Blur Tip
					layoutParams.width = bubbleWidth;
					bubbleLayout.setLookPosition(lookPosition);
				}
				// Centers the bubble over the anchor and places its bottom 4 dp below the anchor's
				// top; for an anchor at x = 500 px and 120 px wide, with a 200 px bubble,
				// leftMargin = 500 - 100 + 60 = 460.
				layoutParams.leftMargin = xy[0] - layoutParams.width / 2 + view.getWidth() / 2;
				layoutParams.topMargin = xy[1] - layoutParams.height + DeviceUtil.dip2px(4.0f);
				bubbleLayout.setLayoutParams(layoutParams);
				bubbleContentView.setText(content);
				// A second post shows the bubble only after the new layout params apply; when blur
				// is unsupported no tip is shown at all, including the share tip.
				bubbleLayout.post(new Runnable() {
					@Override
					public void run() {
						if (!((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).isBlurUnsupported()) {
							bubbleLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	/**
	 * 异步通知图片保存操作已完成。
	 */
	@Override
	public void onImageSaved(IPictureConfirmContract.ActionAfterSaveImageEnum saveImageAfterAction,
	                         ImageSaveInfo saveInfo, boolean showTip) {
		// A save counts as done only when info is present and reports success; the failure toast
		// appears only when showTip is set.
		boolean saved = saveInfo != null && saveInfo.isSaveSuccessful();
		if (showTip && !saved) {
			ToastUtils.showCenterToast(this, R.string.selfie_camera_confirm_save_fail);
		}
		// TO_CONTINUE runs the back path with fromUser false, so no back analytics event is
		// logged, and it returns to the camera unless a panel is open or the presenter refuses.
		if (IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE == saveImageAfterAction) {
			onBackPressed(false);
		} else if (IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE == saveImageAfterAction) {
			// 开始分享
			if (saveInfo == null) {
				Debug.print("ImageSaveInfo is NULL");
				return;
			}
			// The share panel opens even after a failed save, with the success flag passed along;
			// the host is told only on success.
			showSharePanel(saved, saveInfo.getImagePath(), saveInfo.getImagePath());
			if (saved && listener != null) {
				listener.onImageSaved(saveInfo);
			}
		} else if (IPictureConfirmContract.ActionAfterSaveImageEnum.TO_H5 == saveImageAfterAction) {
			// In the H5 flow the host gets the info whatever the outcome, including null.
			if (listener != null) {
				listener.onImageSaved(saveInfo);
			}
		}
	}

	/**
	 * 设置图片显示区域高度
	 */
	protected void setShowAreaHeight(int height) {
		if (showArea == null) {
			return;
		}
		// Sets the fixed height on the custom layout and also replaces its layout params with
		// MATCH_PARENT width and the given height.
		showArea.setFixHeight(height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		showArea.setLayoutParams(params);
	}

	/**
	 * 显示“保存”按钮的加载动画，并暂时禁用保存与分享的点击。
	 */
	@Override
	public void showSureLoading() {
		// Skipped when the activity is missing or finishing; a call while the loading animation
		// still runs returns early, so the animation is not restarted.
		if (null != sureIcon && null != getActivity() && !getActivity().isFinishing()) {
			Animation animation = sureIcon.getAnimation();
			if (animation != null && !sureIcon.getAnimation().hasEnded()) {
				return;
			}
			sureIcon.setText(R.string.icon_selfie_circle_loading);
			Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.selfie_confirm_sure_waiting);
			sureIcon.startAnimation(loadingAnimation);
			// Removing the click listeners blocks save and share until resetSureButtonAnimation
			// puts them back.
			sureView.setOnClickListener(null);
			shareLayout.setOnClickListener(null);
		}
	}

	/**
	 * 恢复“保存”按钮到初始状态
	 */
	private void restoreSureButton() {
		// The animation is reset first; the check icon is restored even when no animation was
		// running.
		resetSureButtonAnimation();
		if (null != sureIcon) {
			sureIcon.setText(R.string.icon_selfie_circle_check);
		}
	}

	@Override
	public void setFilterEnabled(boolean enabled) {
		// Only enabling loads the watermark into the image view; false changes nothing here.
		if (enabled) {
			imageDisplay.setWaterMarkBitmap(WatermarkManager.loadWatermark(), false);
		}
	}

	/**
	 * @param selectBlur true 时同时选中该虚化效果
	 */
	@Override
	public void onBlurSelected(int selectedIndex, BlurBean blurBean, boolean selectBlur) {
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).setCurrentBlur(blurBean);
		// The chosen blur is always recorded as current, but it is applied to the image only when
		// selectBlur is true.
		if (!selectBlur) {
			return;
		}
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).selectBlur(blurBean);
	}

	@Override
	public void onBlurAlphaChanged(boolean needBlur, final int alpha) {
		// Alpha changes are ignored while no blur is needed.
		if (!needBlur) {
			return;
		}
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).adjustAlpha(alpha);
	}

	public void onShareIntent(Intent intent) {
		// Forwards a new share intent only when a share panel has been created.
		if (shareFragment != null) {
			shareFragment.handleIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are passed on to the share panel, since it starts activities through
		// this fragment's host.
		if (shareFragment != null) {
			shareFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onFragmentDestroyView();
		BlurCache.release();
	}

	@Override
	public void onPause() {
		super.onPause();
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onFragmentPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).saveState(outState);
	}

	@Override
	public void onDismiss2() {
		// Closing the share panel also expands the image and restores the bottom menu.
		hideSharePanel(true);
	}

	@Override
	public boolean isDismissEnabled() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is set only when the activity implements the interface; otherwise every
		// host callback is skipped by its null check.
		if (activity instanceof ConfirmActionListener) {
			listener = (ConfirmActionListener) activity;
		}
		// Each attach logs the page-enter event.
		AnalyticsUtils.logEvent("savepage_enter");
	}

	@Override
	public void onDismiss() {
		showBlurPanel(false);
	}

	@Override
	public void onNextStep() {
		// In the H5 flow the saved image is handed to the host; otherwise the save continues
		// through onImageSaved back to the camera.
		if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
			((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).saveImage(IPictureConfirmContract.ActionAfterSaveImageEnum.TO_H5);
		} else {
			((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).saveImage(IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE);
		}
	}

	@Override
	public void onShareClicked() {
		// The share tip is hidden and turned off, then the image is saved; the share panel opens
		// later from onImageSaved with TO_SHARE.
		if (null != bubbleLayout) {
			bubbleLayout.setVisibility(View.GONE);
		}
		ConfirmSpManager.setShowShareTip(false);
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).saveImage(IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE);
	}

	@Override
	public void onBlurClicked() {
		// When blur is unsupported only a toast is shown, and the blur tip flag stays unchanged.
		if (((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).isBlurUnsupported()) {
			ToastUtils.showCenterToast(getActivity(), R.string.selfie_confirm_not_support_blur);
			return;
		}
		if (null != bubbleLayout) {
			bubbleLayout.setVisibility(View.GONE);
		}
		ConfirmSpManager.setShowBlurTip(false);
		AnalyticsUtils.logEvent("savepage_xuhua_click");
		showBlurPanel(true);
	}

	/**
	 * Implemented by the host activity; each call made to it here is guarded by a null check on
	 * listener.
	 */
	public interface ConfirmActionListener {
		//图片已导出（分享或H5流程），saveInfo可能为空
		void onImageSaved(ImageSaveInfo saveInfo);

		//图片显示完成时调用
		void hidePreview();

		//返回相机界面
		void onRetakeRequested();

		//交由宿主post执行
		void runOnRender(Runnable runnable);
	}

	public boolean hideSharePanelIfVisible() {
		// Returns true when a back press was used up by closing the share panel.
		if (shareFragment != null && shareFragment.isVisible()) {
			hideSharePanel(true);
			return true;
		}
		return false;
	}

	public void onSaveRequested() {
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onLeaveBlur();
	}

	public void onShareRequested() {
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onEnterBlur();
	}

	/**
	 * 交由宿主post执行
	 */
	@Override
	public void runInHost(Runnable runnable) {
		// Runnables are dropped when no host listener is attached.
		if (listener != null) {
			listener.runOnRender(runnable);
		}
	}

	/**
	 * 创建<code>presenter</code>
	 *
	 * @return 返回创建的<code>presenter</code>
	 */
	public IPictureConfirmContract.PictureConfirmPresenter newPresenter() {
		// Public so that a subclass can supply another presenter; createPresenter goes through
		// this method.
		return new PictureConfirmPresenter();
	}

	@Override
	public MvpPresenter createPresenter() {
		return newPresenter();
	}

	@Override
	public CameraDelegater.AspectRatioEnum getAspectRatio() {
		// Null until applyBottomAdjust has produced a result.
		return adjustResult != null ? adjustResult.mCameraRatio : null;
	}

	@Override
	public Intent getActivityIntent() {
		// Returns null when the fragment is not attached or has no activity.
		if (!isAdded()) {
			return null;
		}
		if (getActivity() == null) {
			return null;
		}
		return getActivity().getIntent();
	}

	public void resetSureButtonAnimation() {
		// Acts only while an animation is still running: it clears it and reattaches the click
		// listeners removed by showSureLoading; after the animation has ended, this method does
		// nothing.
		if (null != sureIcon && null != sureIcon.getAnimation() && !sureIcon.getAnimation().hasEnded()) {
			if (null != sureIcon) {
				sureIcon.setAnimation(null);
				sureIcon.clearAnimation();
			}
			sureView.setOnClickListener(this);
			shareLayout.setOnClickListener(this);
		}
	}

	@Override
	public void showLoadingDialog() {
		// The dialog is created once, made non-cancelable and reused; an already visible dialog is
		// not shown again.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getActivity());
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			if (loadingDialog.isShowing()) {
				return;
			}
			loadingDialog.show();
		}
	}

	@Override
	public void dismissLoadingDialog() {
		// Dismisses only a dialog that exists and is showing.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void updateDisplayImage(Bitmap bitmap) {
		// The blur button is dimmed on every update when blur is unsupported, even if the bitmap
		// turns out unusable.
		if (((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).isBlurUnsupported() && blurTipLayout != null) {
			// 不支持虚化时淡化虚化按钮
			blurTipLayout.setAlpha(0.6f);
		}
		if (imageDisplay == null || !com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(bitmap)) {
			return;
		}
		// The first valid bitmap sets the size for the layout; later bitmaps of other sizes do not
		// change it.
		if (!sizeUpdated) {
			onBitmapSizeChanged(new int[]{bitmap.getWidth(), bitmap.getHeight()});
		}

		if (!backgroundSet) {
			if (pictureRoot != null) {
				pictureRoot.setBackgroundColor(getResources().getColor(R.color.white_1));
			}
			backgroundSet = true;
		}
		SelfieLogger.logDebug(">>>confirm updateDisplayImage");
		imageDisplay.setImageBitmap(bitmap);
		// After each displayed image the host hides its own preview.
		if (listener != null) {
			listener.hidePreview();
		}
	}

	/**
	 * With fullImage true, the menu comes back and the image grows from the last scaleX to full
	 * size; with false, the menu fades out and the image shrinks.
	 */
	public void updateLayoutForPanel(boolean fullImage, boolean forceRefresh) {
		if (bottomMenu != null) {
			if (fullImage) {
				bottomMenu.setAlpha(1.0f);
				bottomMenu.setVisibility(View.VISIBLE);
			} else {
				bottomMenu.animate().alpha(0.0f).setDuration(200).start();
				bottomMenu.setVisibility(View.INVISIBLE);
			}
		}

		if (imageDisplay != null) {
			ScaleAnimation imageScaleAnimation;
			if (fullImage) {
				imageScaleAnimation = new ScaleAnimation(scaleX, 1.0f, scaleX, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, pivotY);
				// setFillAfter keeps the final scale after the animation ends.
				imageScaleAnimation.setFillAfter(true);
			} else {
				// Horizontal margin in dp is 60, or 75 in full screen; for example on a 1080 px
				// screen at density 3 with a 1080 px wide image, scaleX = (1080 - 360) / 1080 ≈
				// 0.67.
				float margin = 60;
				if (adjustResult != null) {
					if (adjustResult.mIsFullScreen) {
						margin = 75.0f;
					}
				}
				scaleX = ((float) (DeviceUtil.getScreenWidth() - DeviceUtil.dip2px(margin) * 2)) / imageDisplay.getWidth();
				// Full screen moves the pivot to the upper quarter of the image; otherwise it
				// shrinks around its center.
				pivotY = 0.5f;
				if (adjustResult != null) {
					if (adjustResult.mIsFullScreen) {
						pivotY = 0.25f;
					}
				}
				imageScaleAnimation = new ScaleAnimation(1f, scaleX, 1f, scaleX,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, pivotY);
				imageScaleAnimation.setFillAfter(true);
			}
			imageScaleAnimation.setDuration(200);
			imageDisplay.startAnimation(imageScaleAnimation);
		}
		if (fullImage) {
			// Expanding also returns the sure button to its check icon.
			restoreSureButton();
		}
	}

	public void showBlurPanel(boolean show) {
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// The blur fragment is reused from the field, then found by tag, and only then created
		// from the presenter's current blur; a missing blur or alpha 0 gives the default of 40.
		if (blurFragment == null) {
			Fragment fragment = manager.findFragmentByTag("SelfieConfirmBlurFragme");
			if (fragment instanceof SelfieConfirmBlurFragment) {
				blurFragment = (SelfieConfirmBlurFragment) fragment;
			} else {
				BlurBean currentBlurBean = ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getCurrentBlur();
				String id = null;
				int alpha = 0;
				if (currentBlurBean != null) {
					id = currentBlurBean.getID();
					alpha = currentBlurBean.getAlpha();
				}
				blurFragment = SelfieConfirmBlurFragment.newInstance(id, alpha == 0 ? 40 : alpha);
			}
		}
		// The listener is set on every call, so restored or newly created fragments report back
		// here.
		blurFragment.setListener(this);
		// The fragment is added once; later calls only show or hide it.
		if (!blurFragment.isAdded()) {
			transaction.add(R.id.fl_selfie_confirm_blur_panel, blurFragment, "SelfieConfirmBlurFragme");
		}
		// Showing slides the panel in and removes the bottom menu; hiding slides it out and brings
		// the menu back.
		if (show) {
			transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);
			transaction.show(blurFragment);
			bottomMenu.setVisibility(View.GONE);
		} else {
			transaction.setCustomAnimations(0, R.anim.selfie_camera_slide_out_to_bottom);
			transaction.hide(blurFragment);
			bottomMenu.setVisibility(View.VISIBLE);
		}
		// commitAllowingStateLoss lets this commit after state has been saved, so such a change
		// may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	public void showSharePanel(boolean success, String imagePath, String shortLinkImgPath) {
		// The blurred cover is shown before the panel slides in.
		setGaussianPreviewVisible(true);
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);
		// An existing share fragment gets fresh arguments for the new image; otherwise it is found
		// by tag or created with the same values.
		if (shareFragment == null) {
			Fragment fragment = manager.findFragmentByTag(RefactorShareFragment.TAG);
			if (fragment instanceof RefactorShareFragment) {
				shareFragment = (RefactorShareFragment) fragment;
			} else {
				shareFragment = RefactorShareFragment.newInstance(0, imagePath, shortLinkImgPath, success);
			}
		} else {
			shareFragment.initShareParams(RefactorShareFragment.buildArguments(0, imagePath, shortLinkImgPath, success));
		}
		if (!shareFragment.isAdded()) {
			transaction.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
		}
		shareFragment.setShareDismissListener(this);
		transaction.show(shareFragment);
		transaction.commitAllowingStateLoss();
		// Shrinks the image and hides the bottom menu behind the panel.
		updateLayoutForPanel(false, false);
	}

	public void hideSharePanel(boolean restoreLayout) {
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// After recreation the field may be null, so the panel is found by its tag.
		if (shareFragment == null) {
			Fragment fragment = manager.findFragmentByTag(RefactorShareFragment.TAG);
			if (fragment instanceof RefactorShareFragment) {
				shareFragment = (RefactorShareFragment) fragment;
				if (!shareFragment.isAdded()) {
					transaction.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
				}
			}
		}
		// Acts only while the panel is showing, so hiding twice does nothing; restoreLayout false
		// skips the expand animation.
		if (shareFragment != null && !shareFragment.isHidden()) {
			setGaussianPreviewVisible(false);
			transaction.setCustomAnimations(0, R.anim.selfie_camera_sharefragment_slide_out_to_bottom);
			transaction.hide(shareFragment);
			transaction.commitAllowingStateLoss();
			if (restoreLayout) {
				updateLayoutForPanel(true, false);
			}
		}
	}

	@Override
	public boolean onBackPressed(boolean fromUser) {
		// Back order: close the blur panel, then the share panel, then refuse while the presenter
		// cannot go back, otherwise return to the camera. It always returns true, so the press
		// counts as handled.
		if (blurFragment != null && blurFragment.isVisible()) {
			showBlurPanel(false);
			return true;
		}
		if (hideSharePanelIfVisible()) {
			return true;
		}
		//处于保存过程中，禁止返回
		if (!((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).canGoBack()) {
			return true;
		}
		resetSureButtonAnimation();
		if (fromUser) {
			AnalyticsUtils.logEvent("savepage_backtoshot");
		}
		if (listener != null) {
			listener.onRetakeRequested();
		}
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onPause();
		return true;
	}

	@Override
	public void onBitmapSizeChanged(int[] size) {
		// Accepted only once; both sizeUpdated and the null check on bitmapSize stop later sizes.
		if (!sizeUpdated && bitmapSize == null) {
			bitmapSize = size;
			applyBottomAdjust();
			sizeUpdated = true;
			SelfieLogger.logDebug(">>>confirm updateBitmapSize");
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks rejected by isFastClick with 500 ms are dropped; the rest pass the view id to the
		// presenter, which chooses the action.
		if (MvpBaseActivity.isFastClick(500L)) {
			return;
		}
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onViewClick(v.getId());
	}

	public void onBackClicked() {
		((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onViewClick(R.id.ll_selfie_picture_confirm_back);
	}

	private void setGaussianPreviewVisible(boolean visible) {
		if (visible) {
			// The cover is shown first; when no valid blurred bitmap exists the method returns
			// early, leaving gaussianImage and gaussianForeground as they were.
			shareCover.setVisibility(View.VISIBLE);
			if (((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getProcessor() == null
					|| ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getProcessor().getDataHolder() == null
					|| ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getProcessor().getDataHolder().getGaussianBitmap() == null) {
				return;
			}
			NativeBitmap bitmap = ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getProcessor().getDataHolder().getGaussianBitmap();
			if (!BitmapUtils.isValid(bitmap)) {
				return;
			}
			gaussianImage.setVisibility(View.VISIBLE);
			gaussianImage.setImageBitmap(bitmap.getImage());
		} else {
			shareCover.setVisibility(View.GONE);
			gaussianImage.setVisibility(View.GONE);
		}
		// The foreground overlay follows the cover's visibility once a blurred bitmap has been set
		// or the preview is hidden.
		gaussianForeground.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
