/*
 * Painter for a value gauge with a min/max range, a current value with its own colors, and an end
 * color.
 */
package com.github.glomadrian.dashedcircularprogress.painter;

public interface LinePainter extends Painter {

  void setMaxValue(float maxValue);
  void setMinValue(float minValue);

  void setValueColors(float value, int valueStartColor, int valueEndColor);
  void setEndColor(int endColor);
  void setValue(float value);

}
