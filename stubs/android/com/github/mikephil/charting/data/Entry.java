// Stand-in for com.github.PhilJay:MPAndroidChart, which no registry serves: one value of a chart.
package com.github.mikephil.charting.data;

public class Entry {

    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
