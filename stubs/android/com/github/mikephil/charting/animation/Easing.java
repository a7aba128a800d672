// Stand-in for com.github.PhilJay:MPAndroidChart, which no registry serves: easing curves for
// PieChart's animations.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public enum Easing implements TimeInterpolator {
    EaseInOutQuad;

    @Override
    public float getInterpolation(float t) {
        return t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
    }
}
