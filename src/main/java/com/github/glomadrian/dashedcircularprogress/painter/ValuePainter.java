package com.github.glomadrian.dashedcircularprogress.painter;

/**
 * Painter with an adjustable start and sweep angle.
 */
public interface ValuePainter extends Painter {

  /**
   * Angle in degrees, in the Canvas.drawArc convention: 0 points right and positive angles run
   * clockwise.
   */
  void setStartAngle(float angle);

  void setSweepAngle(float angle);

}
