/*
 * Loads images into views on a three-thread pool. display first checks a memory LRU keyed by the
 * URL plus any requested size. On a miss it loads in the background: remote URLs are downloaded
 * into a disk file named by the MD5 of the URL, then the file is decoded with power-of-two
 * downsampling, cached, and posted to the main thread. viewUrls records each view's latest URL so
 * a slower, older load is dropped instead of overwriting a newer image. The pool and both caches
 * are static, so all instances share them.
 */
package com.zc.moli.lib.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.zc.moli.lib.kjframe.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 网络图片缓存在SD卡的 MoliHealth/imageCache 中, 解码后的图片缓存在内存; 本地路径直接解码。
 * 加载在后台线程进行, 结果在主线程设置到 ImageView(其他控件设为背景)。
 */
public class KJBitmap {
    private static final String CACHE_FOLDER = "MoliHealth/imageCache";
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * The cache limit is one eighth of the maximum heap, counted in bitmap bytes: a 256 MB heap
     * allows 32 MB of bitmaps.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** 每个控件最后一次请求的地址, 较早请求的结果不再覆盖它 */
    private static final Map<View, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<View, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void display(View view, String url) {
        display(view, url, 0, 0, 0);
    }

    /**
     * width/height 大于0时按此尺寸缩小采样; loadingRes 不为0时加载期间先显示它
     */
    public void display(final View view, final String url, final int width, final int height, int loadingRes) {
        viewUrls.put(view, url);
        // A sized request gets its own key, e.g. "a.jpg#100x100", so a downsampled copy never
        // stands in for the full image stored under the plain URL.
        final String key = (width > 0 && height > 0) ? url + "#" + width + "x" + height : url;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            setImage(view, cached);
            return;
        }
        if (loadingRes != 0) setImageRes(view, loadingRes);
        executor.execute(() -> {
            final Bitmap bitmap = load(url, width, height);
            // A failed load is neither cached nor shown, so the loading image stays in place.
            if (bitmap == null) return;
            memoryCache.put(key, bitmap);
            handler.post(() -> {
                // Runs on the main thread and applies the bitmap only if this URL is still the
                // view's latest request.
                if (url.equals(viewUrls.get(view))) setImage(view, bitmap);
            });
        });
    }

    /**
     * 只显示内存中已有的图片, 否则显示 defaultRes
     */
    public void displayCacheOrDefult(View view, String url, int defaultRes) {
        viewUrls.put(view, url);
        Bitmap cached = memoryCache.get(url);
        // When the plain URL is missing, the first sized copy of the same URL found in the
        // snapshot is used.
        for (Map.Entry<String, Bitmap> e : memoryCache.snapshot().entrySet()) {
            if (cached == null && e.getKey().startsWith(url + "#")) cached = e.getValue();
        }
        if (cached != null) {
            setImage(view, cached);
        } else {
            setImageRes(view, defaultRes);
        }
    }

    public void cleanCache() {
        memoryCache.evictAll();
        // Clears the memory cache and then deletes every file in the disk cache folder.
        File[] files = FileUtils.getSaveFolder(CACHE_FOLDER).listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
    }

    private static Bitmap load(String url, int width, int height) {
        try {
            File file = new File(url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // The file name is the MD5 digest written as unsigned hex; BigInteger drops
                // leading zeros, so a name can be shorter than 32 characters.
                file = new File(FileUtils.getSaveFolder(CACHE_FOLDER), new BigInteger(1,
                        MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
                if (!file.isFile()) {
                    // The download goes to a per-thread temp file and is renamed into place only
                    // after the copy completes, so a partial download is never read as a cached
                    // file.
                    File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                    } finally {
                        conn.disconnect();
                    }
                    tmp.renameTo(file);
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            // The sample size doubles while both halved dimensions still reach the target. For a
            // 1000×800 image and a 200×200 target: size 2 gives 500×400, size 4 gives 250×200,
            // size 8 would give 125×100, so it stops at 4.
            while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (Exception e) {
            return null;
        }
    }

    private static void setImage(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            // A view that is not an ImageView gets the bitmap as its background.
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private static void setImageRes(View view, int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * Each display call creates a new KJBitmap, but the caches and the pool are static, so they
     * are still shared.
     */
    public static class Builder {
        private View view;
        private String imageUrl;

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public void display() {
            new KJBitmap().display(view, imageUrl);
        }
    }
}
