/*
 * Shows a PDF named by the "http_url" intent extra inside a PDFView, with an EmptyLayout over it
 * until loading completes. initData derives a file name from the URL and calls loadPdf. Tapping
 * the EmptyLayout shows its loading state and calls loadPdf again with the same path and name.
 * loadComplete dismisses the EmptyLayout.
 */
package com.zc.molihealth.ui;

import android.graphics.Canvas;
import android.view.View;

import com.lidong.pdf.PDFView;
import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.widget.EmptyLayout;

/**
 * pdf文档打开采用开源的项目
 */

public class MoliPdf extends TitleBarActivity implements OnDrawListener,
        OnLoadCompleteListener, OnPageChangeListener {


    @BindView(id = R.id.pdfView)
    private PDFView pdfView;

    @BindView(id = R.id.empty_layout)
    private EmptyLayout emptyLayout;
    private String fileName;
    private String pdfUrl;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_pdf);
    }

    @Override
    public void initData() {
        super.initData();
        pdfUrl = getIntent().getStringExtra("http_url");

        // The name is the text after the last "/", so "a/docs/plan.pdf" gives "plan.pdf"; a URL
        // ending in "/" gives an empty name.
        fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length());
        loadPdf(pdfUrl, fileName);
    }


    @Override
    public void initWidget() {
        super.initWidget();

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                loadPdf(pdfUrl, fileName);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the menu icon and sets a fixed title each time the screen starts.
        menuImage.setVisibility(View.GONE);
        titleText.setText(R.string.moli_page_insurance1);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
    }

    //load pdf from internet
    private void loadPdf(String path, String name) {
        pdfView.fileFromLocalStorage(this, this,
                this, path, name);
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float currentZoom, float currentOffset, int pageNumber) {

    }

    @Override
    public void loadComplete(int nbPages) {
        // Dismissing the EmptyLayout here is what reveals the loaded PDF; the draw and page-change
        // callbacks do nothing.
        emptyLayout.dismiss();
    }


    @Override
    public void onPageChanged(int page, int pageCount) {

    }
}
