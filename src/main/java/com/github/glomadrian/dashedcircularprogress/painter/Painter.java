package com.github.glomadrian.dashedcircularprogress.painter;

import android.graphics.Canvas;

/**
 * Draws an element onto a canvas.
 */

public interface Painter {


    /**
     * Implementations read bounds computed in setSize.
     */
    void draw(Canvas canvas);


    void setColor(int color);

    int getColor();

    /**
     * Height comes before width. Implementations derive their bounds here, so call this before the
     * first draw.
     */
    void setSize(int height, int width);

}
