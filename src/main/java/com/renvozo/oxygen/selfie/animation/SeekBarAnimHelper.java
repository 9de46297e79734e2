/*
 * Static helpers that animate camera controls: RecyclerView children slide horizontally between
 * their place and a shared target X while fading, a child fades while moving by given offsets, and
 * a TwoDirSeekBar is faded in or out. Target position and two flags are static and shared by every
 * caller, so setTargetPosition must run before slideIn or slideOut and each call overwrites
 * earlier state. showAfterAnim ties showWithSeekBar to fadeOutMove: the bar becomes visible at the
 * end of the show animation only if neither fadeOutMove nor a non-zoom showWithSeekBar cleared the
 * flag meanwhile.
 */
package com.renvozo.oxygen.selfie.animation;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.common.widget.bubbleseekbar.TwoDirSeekBar;

/**
 * 用于辅助相机scrollbar的动画
 */
public class SeekBarAnimHelper {
    /**
     * Read at animation end, so the last setSeekBarVisible call wins: hiding a VISIBLE bar
     * smoothly starts a fade, and calling show within its 220 ms finds the bar still VISIBLE, sets
     * it VISIBLE at once, and the earlier fade's end then also sets VISIBLE.
     */
    private static boolean visibleTarget;
    private static float targetX;
    private static float targetY;
    private static boolean showAfterAnim;

    public static void setTargetPosition(float x, float y) {
        targetX = x;
        targetY = y;
    }

    public static void slideOutChildren(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            slideOut(recyclerView.getChildAt(i));
        }
    }

    public static void slideIn(View child) {
        if (child == null) {
            return;
        }

        AnimationSet temp = new AnimationSet(child.getContext(), null);
        temp.setDuration(220);
        // The child starts targetX - getX() pixels from its laid-out place and moves back while
        // fading in over 220 ms; e.g. getX() 300 and targetX 100 give a start 200 px to the left.
        temp.addAnimation(new TranslateAnimation(
                Animation.ABSOLUTE, targetX - child.getX(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0));
        temp.addAnimation(new AlphaAnimation(0, 1));
        child.startAnimation(temp);
    }

    public static void fadeOutMove(View child, float dx, float dy) {
        showAfterAnim = false;

        AnimationSet temp = new AnimationSet(child.getContext(), null);
        temp.setDuration(200);
        // The 20 ms offset plus the 200 ms duration makes this finish at 220 ms, like the slides;
        // clearing showAfterAnim above stops a pending showWithSeekBar end from revealing the seek
        // bar.
        temp.setStartOffset(20);
        temp.addAnimation(new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, dx,
                Animation.ABSOLUTE, dy));
        // No fill-after is set, so the view returns to full opacity at its place once this ends
        // unless the caller hides it.
        temp.addAnimation(new AlphaAnimation(1, 0));
        child.startAnimation(temp);
    }

    public static void showWithSeekBar(View child,float dx, final TwoDirSeekBar seekBar, boolean isZoom) {
        AnimationSet temp = new AnimationSet(child.getContext(), null);
        temp.setDuration(200);
        temp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (showAfterAnim) {
                    if (seekBar != null) {
                        seekBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // dx is used as the starting Y offset; the child moves vertically from dx to 0 while
        // fading in.
        temp.addAnimation(new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, dx,
                Animation.ABSOLUTE, 0));
        temp.addAnimation(new AlphaAnimation(0, 1));
        child.startAnimation(temp);

        if (seekBar != null && isZoom) {
            showAfterAnim = true;
            // The same AnimationSet, with its listener, also runs on the seek bar, and the flag
            // set here lets that listener make the bar visible at the end.
            seekBar.startAnimation(temp);
        } else {
            showAfterAnim = false;
        }
    }

    /**
     * seekBar must not be null. Visibility changes only when the fade ends, and is left unchanged
     * if the fade is cancelled. The child moves by DeviceUtil.dip2px(16.0F) in Y, and fadeOutSeekBar returns
     * it to 0.
     */
    public static void fadeInSeekBar(final TwoDirSeekBar seekBar,View child) {
        // setListener replaces any listener left on this view's animator by fadeOutSeekBar, so
        // only the most recent fade's end sets the visibility.
        seekBar.animate()
                .alpha(1f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        seekBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
        if (child != null) {
            child.animate()
                    .translationY(DeviceUtil.dip2px(16.0F))
                    .setDuration(200)
                    .start();
        }
    }

    public static void setSeekBarVisible(
            final TwoDirSeekBar seekBar,
            boolean visible,
            boolean smooth) {

        if (seekBar == null) {
            return;
        }
        // A non-smooth hide sets GONE at once, with no animation.
        if (!visible && !smooth) {
            seekBar.setVisibility(View.GONE);
            return;
        }

        visibleTarget = visible;
        // Equal flags mean no change is needed: showing an already VISIBLE bar or hiding one that
        // is not VISIBLE just sets the final state; only a real change fades.
        if (!(visible ^ (seekBar.getVisibility() == View.VISIBLE))) {
            seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }


        AlphaAnimation temp = (visible) ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);

        temp.setDuration(220);
        temp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                seekBar.setVisibility(visibleTarget ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        seekBar.startAnimation(temp);
    }

    public static void slideOut(View child) {
        if (child == null) {
            return;
        }

        AnimationSet temp = new AnimationSet(child.getContext(), null);
        temp.setDuration(220);
        // Fill-after keeps the child transparent at targetX after the slide, until another
        // animation or clearAnimation replaces it.
        temp.setFillAfter(true);
        temp.addAnimation(new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, targetX - child.getX(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0));
        temp.addAnimation(new AlphaAnimation(1, 0));
        child.startAnimation(temp);
    }

    /**
     * seekBar must not be null; it becomes GONE only when the fade ends, and the child's Y
     * translation goes back to 0, undoing fadeInSeekBar.
     */
    public static void fadeOutSeekBar(final TwoDirSeekBar seekBar,View child) {
        seekBar.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        seekBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
        if (child != null) {
            child.animate()
                    .translationY(0)
                    .setDuration(200)
                    .start();
        }
    }
}
