/*
 * Draws a bitmap resized to 64×64, shifted right so it is horizontally centered in the size given
 * to setSize; the color methods do nothing.
 */
package com.github.glomadrian.dashedcircularprogress.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapPainter implements Painter {

    private int width;

    private int height;

    private Bitmap bitmap;

    private int offsetX;

    private int offsetY;

    public BitmapPainter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private void scaleBitmap() {
        bitmap = Bitmap.createScaledBitmap(
                bitmap, 64, 64, false);
    }


    @Override
    public void draw(Canvas canvas) {
        // Scaling replaces the field on every draw, so each later draw rescales the already 64×64
        // bitmap.
        scaleBitmap();
        canvas.drawBitmap(bitmap,offsetX, 0, new Paint());
    }

    @Override
    public void setColor(int color) {

    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public void setSize(int height, int width) {
        this.height = height;
        this.width = width;
        // For example, width 200 gives offsetX 68; widths below 64 give a negative offset.
        this.offsetX=(width-64) / 2;
        this.offsetY=(height-64) / 2;
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
