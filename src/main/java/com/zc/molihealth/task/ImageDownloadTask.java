/*
 * Caches each URL as a file named by its last path segment. On the UI thread it then runs
 * JavaScript in the WebView that sets src to the local file on every img whose src_link equals
 * that file URL.
 */
package com.zc.molihealth.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.WebView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 把网页中的图片下载到 /MoliHealth/imageCache/（与 PageLoader 写入 src_link 的路径相同），
 * 每下载完一张就让网页中 src_link 指向它的 img 改为显示本地文件。空地址跳过，已有的文件不再下载。
 */
public class ImageDownloadTask extends AsyncTask<String, String, Void> {

    /**
     * Fixed folder on external storage; src_link must carry this same path or no image is
     * replaced.
     */
    private static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/MoliHealth/imageCache/";
    private final WebView webView;

    public ImageDownloadTask(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected Void doInBackground(String... urls) {
        new File(CACHE_DIR).mkdirs();
        for (String url : urls) {
            // Null URLs and URLs ending in ".gif" are skipped.
            if (url == null || url.endsWith(".gif")) {
                continue;
            }
            // Only the last path segment names the file: a URL ending in "/img/b.jpg" caches as
            // CACHE_DIR + "b.jpg", so two URLs with the same last segment share one file.
            File file = new File(CACHE_DIR + new File(url).getName());
            if (file.exists() || download(url, file)) {
                publishProgress("file://" + file.getPath());
            }
        }
        return null;
    }

    private boolean download(String url, File file) {
        // Data goes to a ".tmp" file that is renamed only after a complete read, so exists() never
        // sees a partial image.
        File temp = new File(file.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(url).openStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return temp.renameTo(file);
        } catch (Exception e) {
            closeQuietly(out);
            closeQuietly(in);
            temp.delete();
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onProgressUpdate(String... paths) {
        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslash added for each quote.
        String path = paths[0].replace("\\", "\\\\").replace("'", "\\'");
        webView.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
                + "for(var i=0;i<imgs.length;i++){if(imgs[i].getAttribute('src_link')=='" + path
                + "'){imgs[i].src='" + path + "';}}})()");
    }
}
