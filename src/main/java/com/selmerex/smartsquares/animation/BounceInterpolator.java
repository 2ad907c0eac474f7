/*
 * Eases an animation with a damped cosine that starts at 0 and settles toward 1, with oscillations
 * fading faster for smaller amplitude.
 */
package com.selmerex.smartsquares.animation;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    double mAmplitude;
    double mFrequency;

    public BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float)(-1 * Math.pow(Math.E, -time/ mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
