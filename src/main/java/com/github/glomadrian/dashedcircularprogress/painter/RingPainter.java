/*
 * Marker type for ring painters; it adds nothing to Painter.
 */
package com.github.glomadrian.dashedcircularprogress.painter;

public interface RingPainter extends Painter {



}
