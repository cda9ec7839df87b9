// Stand-in for the PDF view library com.lidong.pdf, which no registry here serves: shows a local PDF through Android's PdfRenderer.
package com.lidong.pdf.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
