package com.github.glomadrian.dashedcircularprogress.painter;

/**
 * Painter whose sweep angle follows a value between a min and a max.
 */
public interface SweepPainter extends Painter {

    void setMinValue(float minValue);
    void setMaxValue(float maxValue);

    /**
     * Takes a value, not degrees. The implementation converts it into an angle against maxValue.
     */
    void setSweepAngle(float value);

    void setTrailAngle(float value);
}
