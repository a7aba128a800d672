// Stand-in for com.github.PhilJay:MPAndroidChart, which no registry serves: marks a PieData's
// values as percentages of its chart. This stand-in draws no values, so it only names the chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

public class PercentFormatter {

    private final PieChart chart;

    public PercentFormatter(PieChart chart) {
        this.chart = chart;
    }
}
