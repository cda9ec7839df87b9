/*
 * Downloads one URL to a file on its own thread and reports through a Handler using empty
 * messages: MSG_START first, MSG_PROGRESS whenever the whole percent changes, then MSG_FINISH or
 * MSG_FAILED. Because the messages carry no data, the receiver reads the current percent with
 * getProgress.
 */
package com.zc.molihealth.download;

import android.os.Handler;

import com.zc.molihealth.service.UpdateAppService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 url 到 target，向 handler 报告开始、进度（百分比变化时）、完成或失败
 */
public class DownloadThread extends Thread {

    private final Handler handler;
    private final String url;
    private final File target;
    /**
     * Volatile because the download thread writes it while the handler's thread reads it.
     */
    private volatile int progress;

    public DownloadThread(Handler handler, String url, File target) {
        this.handler = handler;
        this.url = url;
        this.target = target;
    }

    /** 已下载的百分比 0-100 */
    public int getProgress() {
        return progress;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(UpdateAppService.MSG_START);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 is thrown as an IOException, and the catch below reports
            // it as MSG_FAILED.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength returns -1 when the length is unknown; percent then stays 0 and no
            // progress messages are sent.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // done is a long, so done * 100 cannot overflow; with total 2,000,000, progress
                // reaches 1 only after 20,000 bytes.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != progress) {
                    progress = percent;
                    handler.sendEmptyMessage(UpdateAppService.MSG_PROGRESS);
                }
            }
            // Streams are closed before MSG_FINISH so the file is fully written when the receiver
            // acts on it.
            out.close();
            in.close();
            handler.sendEmptyMessage(UpdateAppService.MSG_FINISH);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(UpdateAppService.MSG_FAILED);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
