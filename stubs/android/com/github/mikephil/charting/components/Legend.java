// Stand-in for com.github.PhilJay:MPAndroidChart, which no registry serves: a chart's legend,
// which this stand-in never draws; only whether it is enabled is kept.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
