// Stand-in for the PDF view library com.lidong.pdf, which no registry here serves: shows a local PDF, drawn by PDFBox (the host
// has no engine behind Android's PdfRenderer). The file is the path itself when it exists, else the named file in the app's
// files or cache folder, else an http(s) path is fetched into the cache folder under that name. A vertical swipe turns the page.
package com.lidong.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Holds one open document and one rendered page at a time. show loads the file, then calls
 * jumpTo(0). jumpTo renders that page scaled to the view width, or to the screen width before
 * layout, into the bitmap that onDraw paints at the top left. The page change listener gets a
 * one-based page number, while getCurrentPage is zero-based. recycle closes the document and drops
 * the bitmap, both before each load and on detach.
 */
public class PDFView extends View {
    private PDDocument document;
    private Bitmap pageBitmap;
    private int currentPage;
    private OnPageChangeListener pageListener;
    private OnDrawListener drawListener;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                jumpTo(currentPage + (vy < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void fileFromLocalStorage(OnPageChangeListener pageListener, OnLoadCompleteListener loadListener,
                                     OnDrawListener drawListener, String path, String fileName) {
        this.pageListener = pageListener;
        this.drawListener = drawListener;
        File file = new File(path);
        if (!file.isFile()) {
            file = new File(getContext().getFilesDir(), fileName);
        }
        if (!file.isFile()) {
            file = new File(getContext().getCacheDir(), fileName);
        }
        if (!file.isFile() && path.startsWith("http")) {
            File fetched = file;
            new Thread(() -> {
                try (InputStream in = new URL(path).openStream()) {
                    Files.copy(in, fetched.toPath());
                } catch (IOException e) {
                    fetched.delete();
                    return;
                }
                post(() -> show(fetched, loadListener));
            }).start();
            return;
        }
        show(file, loadListener);
    }

    private void show(File file, OnLoadCompleteListener loadListener) {
        recycle();
        try {
            document = Loader.loadPDF(file);
        } catch (IOException | RuntimeException e) {
            return;
        }
        currentPage = -1;
        jumpTo(0);
        if (loadListener != null) {
            loadListener.loadComplete(document.getNumberOfPages());
        }
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void jumpTo(int page) {
        if (document == null || page < 0 || page >= document.getNumberOfPages() || page == currentPage) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        BufferedImage image;
        try {
            image = new PDFRenderer(document).renderImage(page, width / document.getPage(page).getMediaBox().getWidth());
        } catch (IOException e) {
            return;
        }
        pageBitmap = Bitmap.createBitmap(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()),
                image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        currentPage = page;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageChanged(page + 1, document.getNumberOfPages());
        }
    }

    public void recycle() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
        pageBitmap = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap, 0, 0, null);
            if (drawListener != null) {
                drawListener.onLayerDrawn(canvas, pageBitmap.getWidth(), pageBitmap.getHeight(), currentPage);
            }
        }
    }
}
