// Stand-in for com.github.PhilJay:MPAndroidChart, which no registry serves: told which slice of a
// chart was tapped, or that a tap hit no slice.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
