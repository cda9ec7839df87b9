/*
 * Serves images for HTML rendered with Html.fromHtml from a cache folder, naming each file by a
 * hex hash of its source URL. A cache hit is decoded and scaled down to the screen width. A miss
 * returns null, which leaves the image out, and starts at most one background download per URL.
 * Downloads write to a temporary file, rename it into place and then call the callback, so the
 * caller can render again and find the file. The loading set lasts as long as this getter, so a
 * failed URL is not requested again by it.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Html.fromHtml 的图片获取：已缓存的图片按屏宽缩放后显示；未缓存的先返回空，
 * 后台下载到缓存目录，下载完成后回调 onImageDownloaded，由界面重新设置文字。
 */
public class HtmlImageGetter implements Html.ImageGetter {

    public interface ImageDownloadCallback {
        void onImageDownloaded();
    }

    private final Context context;
    private final ImageDownloadCallback callback;
    private final File cacheDir;
    /**
     * URLs this getter has already requested; nothing removes entries.
     */
    private final Set<String> loading = new HashSet<String>();

    /** 旧版界面的回调 (名字不同的 ImageDownloadCallback) */
    public interface ImageLoadedListener {
        void onImageLoaded();
    }

    public HtmlImageGetter(Context context, ImageLoadedListener listener) {
        // Adapts the older listener type by a method reference to onImageLoaded.
        this(context, (ImageDownloadCallback) listener::onImageLoaded);
    }

    public HtmlImageGetter(Context context, ImageDownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.cacheDir = new File(context.getCacheDir(), "html_images");
    }

    @Override
    public Drawable getDrawable(String source) {
        // The file name is the hex form of String.hashCode, so two URLs with equal hashes share
        // one file.
        File file = new File(cacheDir, Integer.toHexString(source.hashCode()));
        if (file.exists()) {
            Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
            if (drawable != null) {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
                // Only wider images shrink, and they keep their aspect ratio; e.g. 2160x1080 on a
                // 1080-px screen gives 1080x540.
                if (w > screenWidth) {
                    h = h * screenWidth / w;
                    w = screenWidth;
                }
                drawable.setBounds(0, 0, w, h);
                return drawable;
            }
        }
        // add returns false for a URL already queued, so it is not downloaded twice.
        if (loading.add(source)) {
            new DownloadTask(file).execute(source);
        }
        return null;
    }

    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private final File target;

        DownloadTask(File target) {
            this.target = target;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The temporary file keeps a partial download from being read as a cached image.
            File temp = new File(target.getPath() + ".tmp");
            try {
                cacheDir.mkdirs();
                try (InputStream in = new URL(params[0]).openStream();
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end; the copy stops on any count that is not
                    // positive.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // Success depends on the rename, which makes the file visible to getDrawable.
                return temp.renameTo(target);
            } catch (Exception e) {
                // Removes any partial temporary file after a failure.
                temp.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Runs on the main thread and only after a successful save.
            if (ok && callback != null) {
                callback.onImageDownloaded();
            }
        }
    }
}
