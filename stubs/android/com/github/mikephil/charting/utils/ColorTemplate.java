// Stand-in for com.github.PhilJay:MPAndroidChart, which no registry serves: colour helpers.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    private ColorTemplate() {
    }

    /** "#RRGGBB" to an opaque colour int. */
    public static int rgb(String hex) {
        return 0xFF000000 | Integer.parseInt(hex.replace("#", ""), 16);
    }
}
