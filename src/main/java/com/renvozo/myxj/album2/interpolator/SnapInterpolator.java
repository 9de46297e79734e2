/*
 * Piecewise-linear timing curve used as an Interpolator, mapping input in 0 to 1 through three
 * straight segments.
 */
package com.renvozo.myxj.album2.interpolator;

import android.view.animation.Interpolator;

/**
 * Rises quickly to 1, holds, then falls back towards 0.
 */
public class SnapInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input <= 0.1f) {
            return (10f * input);
        } else if (input > 0.1f && input <= 0.7f) {
            return 1f;
        } else {
            // At input 0.7 this gives 0.999, so the descent starts almost level with the plateau
            // and reaches 0 at input 1.
            return (3.33f * (1 - input));
        }
    }
}
