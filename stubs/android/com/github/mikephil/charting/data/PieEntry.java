// Stand-in for com.github.PhilJay:MPAndroidChart, which no registry serves: one slice of a pie,
// its value and its label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }
}
