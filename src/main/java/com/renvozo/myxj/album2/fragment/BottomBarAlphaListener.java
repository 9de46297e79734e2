package com.renvozo.myxj.album2.fragment;

import android.animation.ValueAnimator;

/**
 * Sets bottom bar alpha from the animated value; fragment must be set first.
 */
class BottomBarAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    BaseGalleryFragment fragment;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        fragment.bottomBar.setAlpha(value);
    }
}
