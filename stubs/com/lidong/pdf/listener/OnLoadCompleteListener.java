// Stand-in for the PDF view library com.lidong.pdf, which no registry here serves: shows a local PDF through Android's PdfRenderer.
package com.lidong.pdf.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
