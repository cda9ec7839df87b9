// Stand-in for MPAndroidChart (v2 API), which no registry here serves: the members the app calls, drawing for real.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMax = Float.NaN;

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    /** The maximum set, else NaN (taken from the data). */
    public float getAxisMaxValue() {
        return axisMax;
    }
}
