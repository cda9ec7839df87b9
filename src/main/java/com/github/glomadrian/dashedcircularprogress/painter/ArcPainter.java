/*
 * Marker type for arc painters; it adds nothing to Painter.
 */
package com.github.glomadrian.dashedcircularprogress.painter;

public interface ArcPainter extends Painter {

}
