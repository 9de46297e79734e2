/*
 * Elastic ease-out curve whose output overshoots and oscillates around 1 with exponentially
 * shrinking amplitude; period sets the oscillation length in input units.
 */
package com.renvozo.myxj.album2.interpolator;

import android.view.animation.Interpolator;

public class ElasticOutInterpolator implements Interpolator {
    private float period;

    public ElasticOutInterpolator(float period) {
        this.period = period;
    }

    @Override
    public float getInterpolation(float input) {
        // At input 0 the sine is sin(-pi/2) = -1, giving 0; at input 1 the factor 2^-10 is about
        // 0.001, giving nearly 1.
        return (float) (Math.pow(2f, -10 * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
    }
}
