/*
 * Hosts the body-slim slider of the selfie camera. It is a two-direction seek bar whose values go
 * to a BodySlimPresenter and to SelfieSkeletonStorage. The values are also forwarded to the host
 * activity when that activity implements SlimAnimationCallback. On view creation the bar restores
 * the cached value (clamped at 0), marks 45 as the suggested value, themes itself for the current
 * aspect ratio and preloads the bubble animation, which plays whenever progress sits at 45.
 * playSlimIntro moves the bar from 0 to 45, animated over one second when points are given and in
 * one jump otherwise. It runs only when this fragment and its parent are visible and the presenter
 * reports canRedo.
 */
package com.renvozo.oxygen.selfie.fragment.bottom.beauty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.apng.ApngDrawableStash;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.selfie.contract.type.SliderContract;
import com.renvozo.oxygen.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.presenter.mode.BodySlimPresenter;
import com.renvozo.oxygen.selfie.util.SelfieSkeletonStorage;

public class SelfieBodySlimTypeFragment extends AbsBaseSelfieCameraFragment implements SliderContract.SliderView {
    public static final String TAG = SelfieBodySlimTypeFragment.class.getSimpleName();
    /**
     * Null unless the activity passed to onAttach implements SlimAnimationCallback; every use is
     * null-checked.
     */
    private SlimAnimationCallback mCallback;
    private TwoDirSeekBar mAlphaSeekBar;
    /**
     * Set in onViewCreated, either to 1:1 or to the saved apply ratio.
     */
    private CameraDelegater.AspectRatioEnum mAspectRatio;

    public SliderContract.SliderPresenter createPresenterImpl() {
        return new BodySlimPresenter();
    }

    public void setSeekBarEnabled(boolean enabled) {
        if (mAlphaSeekBar != null) {
            mAlphaSeekBar.setEnabled(!enabled);
        }
    }

    /**
     * Only preview values reach the presenter and storage, and each one also sets the presenter
     * disabled. The callback gets every value, preview or not. The statistic is sent only when
     * confirm is true, which only happens on finger-up.
     */
    private void applySlimValue(boolean preview, int slimValue, boolean confirm) {
        if (preview) {
            ((SliderContract.SliderPresenter) getPresenter()).setValue(slimValue);
            SelfieSkeletonStorage.clearSkeletonValue(slimValue);
            ((SliderContract.SliderPresenter) getPresenter()).setEnabled(false);
            if (confirm) {
                BeautyStatistics.reportMeitiTabClick();
            }
        }
        if (mCallback != null) {
            mCallback.setSlimProgress(slimValue);
        }
    }

    public void playSlimIntro(final float[] points) {
        Fragment parentFragment = getParentFragment();
        // A hidden parent hides this fragment as well; with no parent, only this fragment's own
        // visibility is checked.
        if (parentFragment != null && !parentFragment.isVisible()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        // The intro runs only when the presenter reports canRedo; otherwise the bar and stored
        // value are left as they are.
        if (((SliderContract.SliderPresenter) getPresenter()).canRedo()) {
            ((SliderContract.SliderPresenter) getPresenter()).setEnabled(false);
            // The target value 45 goes to storage at the start, before the bar has reached it.
            SelfieSkeletonStorage.clearSkeletonValue(45);
            if (points != null) {
                // ofInt yields whole values from 0 to 45 over 1000ms. Each frame moves the bar and
                // applies the value as a preview, so the presenter and callback follow the
                // animation.
                ValueAnimator animator = ValueAnimator.ofInt(0, 45);
                animator.setDuration(1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int progress = (int) animator.getAnimatedValue();
                        // The seek bar is checked on every frame, since the view may be gone while
                        // the animator is still running.
                        if (mAlphaSeekBar != null) {
                            mAlphaSeekBar.setProgress(progress);
                            applySlimValue(true, progress, false);
                            // On reaching the suggested value, the same bubble asset as in the
                            // touch path is played.
                            if (progress == 45) {
                                AnimationDrawable ad = ApngDrawableStash.getInstance().getDrawable("apng/selfie_skeleton_seekbar_bubble.png");
                                if (ad != null) {
                                    mAlphaSeekBar.startBubbleAnimation(ad);
                                }
                            }
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Android calls onAnimationEnd after a cancel as well, so the host hears
                        // the end in either case.
                        if (mCallback != null) {
                            mCallback.onSlimAnimationEnd();
                        }
                    }
                });
                animator.start();
                // The start callback fires right after start(), and only in the animated branch.
                if (mCallback != null) {
                    mCallback.onSlimAnimationStart();
                }
            } else {
                // Without points, the bar jumps straight to 45 and the value is applied once. No
                // start or end callbacks are fired in this branch.
                if (mAlphaSeekBar != null) {
                    mAlphaSeekBar.setProgress(45.0f);
                    applySlimValue(true, 45, false);
                }
            }
        }
    }

    @Override
    public void changeRatioUI(CameraDelegater.AspectRatioEnum ratio) {
        super.changeRatioUI(ratio);
        // The full-screen theme is used only for FULL_SCREEN. mAlphaSeekBar is used without a
        // check, so this call needs onViewCreated to have run.
        mAlphaSeekBar.applyTheme(ratio == CameraDelegater.AspectRatioEnum.FULL_SCREEN);
    }

    @Override
    public MvpPresenter createPresenter() {
        return createPresenterImpl();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SlimAnimationCallback) {
            mCallback = (SlimAnimationCallback) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selfie_body_slim_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAlphaSeekBar = view.findViewById(R.id.tdsb_selfie_alpha);
        // Marks 45 as the suggested value, the same target the intro animates to.
        mAlphaSeekBar.setSuggestValue(45);
        int cacheProgress = SelfieSkeletonStorage.getSkeletonValue();
        // A negative cached value is clamped, so -1 shows as 0.
        if (cacheProgress < 0) {
            cacheProgress = 0;
        }
        mAlphaSeekBar.setProgress(cacheProgress);
        mAlphaSeekBar.setOnProgressChangedListener(new BaseBubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void getProgressOnActionDown(int progress) {
                // Pressing the bar while it already sits at 45 replays the bubble.
                if (progress == 45) {
                    AnimationDrawable ad = ApngDrawableStash.getInstance().getDrawable("apng/selfie_skeleton_seekbar_bubble.png");
                    if (ad != null) {
                        mAlphaSeekBar.startBubbleAnimation(ad);
                    }
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }

            @Override
            public void onProgressChanged(boolean preview, int progress, float progressFloat) {
                // Values that are not previews only reach the callback. Leaving 45 dismisses the
                // bubble with false, while lifting the finger dismisses it with true.
                applySlimValue(preview, progress, false);
                if (progress == 45) {
                    AnimationDrawable ad = ApngDrawableStash.getInstance().getDrawable("apng/selfie_skeleton_seekbar_bubble.png");
                    if (ad != null) {
                        mAlphaSeekBar.startBubbleAnimation(ad);
                    }
                } else {
                    mAlphaSeekBar.dismissBubbleAnimation(false);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // Finger-up always applies the value as a confirmed preview, so the statistic is
                // reported once per drag.
                applySlimValue(true, progress, true);
                mAlphaSeekBar.dismissBubbleAnimation(true);
            }

            @Override
            public void onProgressDisableTouch() {
                // Fired when the bar refuses touch; the shown string says the front camera is not
                // supported.
                ToastUtils.showCenterToast(getActivity(), R.string.selfie_body_slim_front_camera_not_support);
            }
        });
        // Launches for which isFromXunFei is true are forced to 1:1; otherwise the ratio comes
        // from SelfieSettings.
        mAspectRatio = SelfieLaunchHelper.isFromXunFei() ? CameraDelegater.AspectRatioEnum.RATIO_1_1
                : CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());
        changeRatioUI(mAspectRatio);
        setSeekBarEnabled(((SliderContract.SliderPresenter) getPresenter()).canUndo());
        // Preloads the bubble drawable; until it is available, getDrawable can return null and the
        // null checks simply skip the bubble.
        ApngDrawableStash.getInstance().loadAnimationDrawable("apng/selfie_skeleton_seekbar_bubble.png", null);
    }

    /**
     * Implemented by the host activity. setSlimProgress receives every applied value, and the
     * start and end calls bracket only the animated intro.
     */
    public interface SlimAnimationCallback {
        void onSlimAnimationEnd();

        void setSlimProgress(int progress);

        void onSlimAnimationStart();
    }
}
