/*
 * Drives the selfie camera's bottom bar: it slides a content panel up or back, restyles the bar
 * for each aspect ratio and shows a seconds counter while recording. The constructor binds the
 * views, and setAspectRatio sets colours and the panel height that later frames use.
 * animateBottomContent builds a fresh 200 ms animator for each direction, and both animators feed
 * applyAnimationFrame, which moves the capture button group, the panel and the button scale from
 * one value. The record timer counts on a Timer thread and hands each count to a Handler that
 * updates the timer text.
 */
package com.renvozo.oxygen.selfie.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.widget.IconFontView;
import com.renvozo.oxygen.selfie.widget.CameraActionButton;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 底部按钮控制
 */
public class SelfieBottomController {
    /**
     * Resolved once when the class loads, through the application object, so the application must
     * exist before this class is first used.
     */
    private static final int BOTTOM_TRANSLATION_Y = OxygenApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_bottom_action_translation_y);

    /**
     * Example: a translation of 100 px gives 140.
     */
    public static final int EXPANDED_HEIGHT = (int) (BOTTOM_TRANSLATION_Y * 1.4);

    /**
     * 自拍模式图层
     */
    private View selfieModeView;
    /**
     * 拍照按钮父容器
     */
    private View takePicParent;
    /**
     * 服装按钮文本
     */
    private final TextView suitTextView;
    /**
     * 美颜按钮文本
     */
    private final TextView beautyTextView;
    /**
     * 拍照按钮
     */
    private CameraActionButton actionButton;

    /**
     * showAnimator runs from 1 to 0 and reveals the panel; hideAnimator runs from 0 to 1 and folds
     * it away. Each is rebuilt on every call of animateBottomContent.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    /**
     * Set true when either animator starts and cleared by their end or cancel listeners.
     */
    private boolean animating;

    /**
     * 视频计时器文本区域
     */
    private AppCompatTextView timerTextView;
    /**
     * 底部内容区域
     */
    private View bottomContentBg;

    /**
     * The panel's hidden offset: at frame value 1 the panel sits this far down. It starts from a
     * dimension resource and is replaced by panelHeight in setAspectRatio.
     */
    private int bottomContentHeight = ResourceUtils.getResources().getDimensionPixelOffset(R.dimen.selfie_camera_bottom_suit_beauty_height);

    /**
     * 是否处于普通模式（底部内容收起）
     */
    private boolean bottomContentVisible = true;

    /**
     * 录制计时器
     */
    private Timer recordTimer;

    /**
     * 底部icon(需要单独设置字体颜色)
     */
    private IconFontView suitIcon, beautyIcon;

    /**
     * 录制计时器计数用handler
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // arg1 of -1 is the stop signal posted by stopRecordTimer; any other value is the
            // elapsed count, shown as, for example, "3S". The Handler is bound to the constructing
            // thread's looper, so the Timer thread reaches the TextView only through it.
            if (message == null || message.arg1 == -1) {
                timerTextView.setVisibility(View.GONE);
            } else {
                timerTextView.setText(String.format(Locale.US, "%dS", message.arg1));
            }
            return false;
        }
    });

    /**
     * How far the capture button group is lifted when the panel is fully shown. It stays 0 until
     * the first animateBottomContent call, which always takes the show branch.
     */
    private int slideDistance = 0;

    /**
     * The panel starts hidden and pushed down by its full height, so it matches frame value 1, the
     * first frame of the show animation.
     */
    public SelfieBottomController(View bottomBar) {
        actionButton = bottomBar.findViewById(R.id.cabtn_selfie_camera_action);
        Resources resources = bottomBar.getResources();
        actionButton.setCameraIco(resources.getDrawable(R.drawable.selfie_camera_take_pic_action_scale));
        actionButton.setBottomCameraIco((StateListDrawable) resources.getDrawable(R.drawable.selfie_camera_take_pic_action_big_ic_sel));
        selfieModeView = bottomBar.findViewById(R.id.rl_selfie_mode);
        takePicParent = bottomBar.findViewById(R.id.rl_take_pic_parent);
        suitTextView = bottomBar.findViewById(R.id.tv_selfie_camera_bottom_suit);
        beautyTextView = bottomBar.findViewById(R.id.tv_beauty_beauty);
        timerTextView = bottomBar.findViewById(R.id.tv_take_video_timer);
        bottomContentBg = bottomBar.findViewById(R.id.view_bottom_content_bg);
        bottomContentBg.setTranslationY(bottomContentHeight);
        bottomContentBg.setVisibility(View.GONE);
        suitIcon = bottomBar.findViewById(R.id.if_selfie_camera_bottom_suit);
        beautyIcon = bottomBar.findViewById(R.id.if_selfie_camera_bottom_beauty);
    }

    /**
     * Trace for value v: at v=1 the button group is at rest, the panel is shifted down by
     * bottomContentHeight, the scale is 1.0 and the stroke alpha is 1. At v=0 the group is lifted
     * by slideDistance, the panel is at 0, the scale is 0.65 and the alpha is 0. At v=0.5 the
     * scale is 0.825.
     */
    private void applyAnimationFrame(ValueAnimator valueAnimator) {
        float animatedValue = (float) valueAnimator.getAnimatedValue();
        takePicParent.setTranslationY(-slideDistance * (1 - animatedValue));
        bottomContentBg.setTranslationY(bottomContentHeight * animatedValue);
        actionButton.setScale(0.65F + 0.35000002F * animatedValue);
        actionButton.setNormalStrokeAlpha(animatedValue);
    }


    /**
     * Written by updateBottomContent(false) from the layer's real visibility and read back by
     * updateBottomContent(true) to restore it.
     */
    public boolean selfieModeVisible;

    private CameraDelegater.AspectRatioEnum aspectRatio;

    //设置底部文字字符串的阴影，增加可读性
    private void setTextShadow(boolean needShadow) {
        // Full screen gets a 4 px black shadow on every label and icon; any other ratio uses
        // radius 0, which clears the shadow.
        if (needShadow) {
            //文字阴影
            suitTextView.setShadowLayer(4f, 0, 0, ResourceUtils.getColor(R.color.black_50));
            beautyTextView.setShadowLayer(4f, 0, 0, ResourceUtils.getColor(R.color.black_50));
            timerTextView.setShadowLayer(4f, 0, 0, ResourceUtils.getColor(R.color.black_50));
            beautyIcon.setShadowLayer(4f, 0, 0, ResourceUtils.getColor(R.color.black_50));
            suitIcon.setShadowLayer(4f, 0, 0, ResourceUtils.getColor(R.color.black_50));
        } else {
            suitTextView.setShadowLayer(0F, 0, 0, ResourceUtils.getColor(R.color.translucent));
            beautyTextView.setShadowLayer(0F, 0, 0, ResourceUtils.getColor(R.color.translucent));
            beautyIcon.setShadowLayer(0F, 0, 0, ResourceUtils.getColor(R.color.translucent));
            suitIcon.setShadowLayer(0F, 0, 0, ResourceUtils.getColor(R.color.translucent));
            timerTextView.setShadowLayer(0F, 0, 0, ResourceUtils.getColor(R.color.translucent));
        }
    }

    /**
     * Replaces any running timer. The task fires at once and then every 1000 ms on the Timer
     * thread, posting counts 0, 1, 2 and so on. With endCount 10 it shows 0S to 9S, and the
     * eleventh tick stops the timer and hides the text.
     */
    public void startRecordTimer(final float endCount) {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        recordTimer = new Timer();
        if (timerTextView != null) {
            timerTextView.setVisibility(View.VISIBLE);
        }
        TimerTask timerTask = new TimerTask() {
            int counter = 0;

            @Override
            public void run() {
                if (timerTextView == null || counter >= endCount) {
                    stopRecordTimer();
                    return;
                }
                Message message = new Message();
                message.arg1 = counter;
                timerHandler.sendMessage(message);
                counter++;
            }
        };

        recordTimer.schedule(timerTask, 0, 1000);

    }

    /**
     * FULL_SCREEN and RATIO_16_9 both put the action button in its full-screen style, but only
     * FULL_SCREEN switches to white text, shadows, a gradient panel and the larger timer margin.
     * The timer's layout params must be RelativeLayout.LayoutParams because of the cast.
     * panelHeight becomes both the panel's height and the offset that later frames use to hide it.
     */
    public void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio, int panelHeight) {
        this.aspectRatio = aspectRatio;
        boolean isExpand = this.aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN || this.aspectRatio == CameraDelegater.AspectRatioEnum.RATIO_16_9;

        if (actionButton != null) {
            if (isExpand) {
                actionButton.setFullScreen(true);
            } else {
                actionButton.setFullScreen(false);
            }
        }

        if (this.aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            suitIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
            beautyIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
            beautyTextView.setTextColor(ResourceUtils.getColor(R.color.white_1));
            suitTextView.setTextColor(ResourceUtils.getColor(R.color.white_1));
            timerTextView.setTextColor(ResourceUtils.getColor(R.color.white_1));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timerTextView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, OxygenApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.record_timer_bottom_margin_max));
            timerTextView.setLayoutParams(layoutParams);
        } else {
            suitIcon.setTextColor(ResourceUtils.getColor(R.color.black_1));
            beautyIcon.setTextColor(ResourceUtils.getColor(R.color.black_1));
            beautyTextView.setTextColor(ResourceUtils.getColor(R.color.black_1));
            suitTextView.setTextColor(ResourceUtils.getColor(R.color.black_1));
            timerTextView.setTextColor(ResourceUtils.getColor(R.color.black_1));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timerTextView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, OxygenApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.record_timer_bottom_margin_min));
            timerTextView.setLayoutParams(layoutParams);
        }

        setTextShadow(this.aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN);

        if (this.aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            bottomContentBg.setBackground(ResourceUtils.getDrawable(R.drawable.selfie_bottom_fullscreen_gradient_bg));
        } else {
            bottomContentBg.setBackgroundColor(ResourceUtils.getColor(R.color.white_1));
        }

        ViewGroup.LayoutParams layoutParams = bottomContentBg.getLayoutParams();
        layoutParams.height = panelHeight;
        bottomContentHeight = panelHeight;
        bottomContentBg.setLayoutParams(layoutParams);
    }

    /**
     * The mapping is inverted: true sets the selfie mode layer to GONE, and false makes it
     * VISIBLE.
     */
    public void setSelfieModeVisible(boolean visible) {
        actionButton.invalidate();
        selfieModeView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The show branch runs when visible is false or no slide distance has been stored yet, and it
     * stores distance. Otherwise the hide branch runs and ignores distance. Example: (true, 120)
     * first shows with 120; a second (true, x) hides; (false, 80) shows again with 80. Each branch
     * cancels the other animator so that only one writes frames.
     */
    public void animateBottomContent(boolean visible, int distance) {
        if (!visible || slideDistance == 0) {
            slideDistance = distance;
            bottomContentVisible = false;

            if (showAnimator != null) {
                showAnimator.cancel();
            }

            showAnimator = ValueAnimator.ofFloat(1, 0);
            showAnimator.setDuration(200);
            showAnimator.setInterpolator(new DecelerateInterpolator());
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    applyAnimationFrame(valueAnimator);
                }
            });

            // The button ignores touches while the panel slides up, and touches come back on end
            // or cancel.
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    actionButton.setInterceptTouchEvent(false);
                    animating = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    actionButton.setInterceptTouchEvent(false);
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    actionButton.setInterceptTouchEvent(true);
                    actionButton.setMode(CameraActionButton.ModeEnum.BOTTOM);
                    bottomContentBg.setVisibility(View.VISIBLE);
                }
            });

            // Cancelling the hide animator also delivers its end listener, which sets the panel to
            // GONE; this animator's start listener makes the panel visible again once the show
            // begins.
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            showAnimator.start();
            animating = true;
            // Hides the selfie mode layer as soon as the show starts, not when it ends.
            setSelfieModeVisible(true);
        } else {
            bottomContentVisible = true;

            if (hideAnimator != null) {
                hideAnimator.cancel();
            }

            hideAnimator = ValueAnimator.ofFloat(0, 1);
            hideAnimator.setDuration(200);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    applyAnimationFrame(valueAnimator);
                }
            });

            // Only a normal end hides the panel. A cancel restores the selfie layer but leaves the
            // panel's visibility as it was.
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    setSelfieModeVisible(false);
                    animating = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setSelfieModeVisible(false);
                    animating = false;
                    bottomContentBg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    refreshActionButton();
                    actionButton.setMode(CameraActionButton.ModeEnum.NORMAL);
                }
            });

            if (showAnimator != null) {
                showAnimator.cancel();
            }

            hideAnimator.start();

            animating = true;
        }
    }

    /**
     * True after the show branch of animateBottomContent, and false initially and after the hide
     * branch.
     */
    public boolean isBottomContentVisible() {
        // The field is true in the normal mode, when the bottom content is folded away.
        return !bottomContentVisible;
    }

    public void refreshActionButton() {
        actionButton.invalidate();
    }

    public void setActionButtonEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
    }

    /**
     * Also runs on the Timer thread when the count is reached, so the hide request goes through
     * the Handler. Posting the hide is harmless when no timer is running. Nulling the field makes
     * the next start build a new Timer.
     */
    public void stopRecordTimer() {
        if (timerTextView != null) {
            Message message = new Message();
            message.arg1 = -1;
            timerHandler.sendMessage(message);
        }
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * The two calls pair up: false records whether the layer is visible (a null view counts as
     * visible) and hides it; true passes the negated record to the inverted setter, which restores
     * it. In full screen the panel is shown or hidden along with it.
     */
    public void updateBottomContent(boolean isBottomFirst) {
        if (isBottomFirst) {
            setSelfieModeVisible(!selfieModeVisible);
            if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                bottomContentBg.setVisibility(View.VISIBLE);
            }
        } else {
            selfieModeVisible = selfieModeView == null || this.selfieModeView.getVisibility() != View.GONE;
            setSelfieModeVisible(true);
            if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                bottomContentBg.setVisibility(View.GONE);
            }
        }
    }
}
