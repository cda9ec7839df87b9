// Stand-in for MPAndroidChart (v2 API), which no registry here serves: the members the app calls, drawing for real.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {
    Typeface typeface;
    boolean drawGridLines = true;
    boolean drawAxisLine = true;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }
}
