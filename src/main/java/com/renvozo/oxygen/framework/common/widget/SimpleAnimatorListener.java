/*
 * Implements the four Animator.AnimatorListener callbacks as no-ops, so a subclass overrides only
 * the events it needs.
 */
package com.renvozo.oxygen.framework.common.widget;

import android.animation.Animator;

/**
 * 动画监听的空实现，按需重写
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
