/*
 * Runs HTTP requests on a shared pool of four threads and posts every result back to the main
 * thread through a Handler. The public methods only build a body, a content type and the text used
 * for the cache key, then hand them to request. request checks the cache, opens an
 * HttpURLConnection, and ends in deliver or a failure post. The memory cache, the thread pool and
 * the generation counter are static, so all instances share them, and cancelAll on any instance
 * drops undelivered results of all of them. Cached responses are kept in memory and in files named
 * from MD5 hashes of the url and the key.
 */
package com.zc.moli.lib.kjframe;

import android.os.Handler;
import android.os.Looper;

import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.moli.lib.kjframe.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Http请求: 在后台线程用 HttpURLConnection 执行, 回调在主线程。
 * 应答按 url 与请求体缓存在内存和SD卡的 MoliHealth/httpCache 中, useCache 时未超过 cacheTime 秒的缓存直接交付。
 */
public class KJHttp {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CACHE_FOLDER = "MoliHealth/httpCache";
    /**
     * At most four requests run at once; further ones wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final Map<String, Cache> memoryCache = new ConcurrentHashMap<String, Cache>();
    /**
     * cancelAll increments this; each request records the value when it is submitted, and post
     * runs a callback only if the value still matches.
     */
    private static final AtomicInteger generation = new AtomicInteger();

    private final HttpConfig config;
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread created
     * this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A cached response body with the time it was written, in milliseconds since the epoch, used
     * for the age check in request.
     */
    private static class Cache {
        final long time;
        final byte[] data;

        Cache(long time, byte[] data) {
            this.time = time;
            this.data = data;
        }
    }

    public KJHttp() {
        this(new HttpConfig());
    }

    public KJHttp(HttpConfig config) {
        this.config = config;
    }

    /**
     * A null JSON body is sent as an empty one. The same text is the body part of the cache key,
     * so two posts with equal JSON to one url share a cache entry.
     */
    public void jsonPost(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
        final String json = params.getJsonParams() == null ? "" : params.getJsonParams();
        request("POST", url, "application/json; charset=utf-8", () -> json.getBytes(UTF8), json, useCache, null, callback);
    }

    /**
     * 表单提交; 有文件时以 multipart/form-data 上传
     */
    public void post(String url, final HttpParams params, boolean useCache, HttpCallBack callback) {
        // Builds key=value pairs joined by & with both sides URL-encoded; e.g. a field a with
        // value "x y" gives "a=x+y", and a null value becomes the text "null".
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // URLEncoder.encode declares UnsupportedEncodingException, a subclass of IOException;
            // since UTF-8 is always available, it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        final String formBody = form.toString();
        if (params.fileParams.isEmpty()) {
            request("POST", url, "application/x-www-form-urlencoded", () -> formBody.getBytes(UTF8), formBody, useCache, null, callback);
        } else {
            // The boundary must not occur inside the body; the nanoTime suffix makes it differ on
            // each call.
            final String boundary = "----KJHttp" + System.nanoTime();
            // The multipart body is built later inside request on a worker thread, so the files
            // are read off the caller's thread. The cache key text is the form text plus the file
            // map's text, which names the files but not their contents.
            request("POST", url, "multipart/form-data; boundary=" + boundary, () -> multipart(params, boundary),
                    formBody + params.fileParams, useCache, null, callback);
        }
    }

    public void get(String url, HttpCallBack callback) {
        // A null cache body makes the key null, so GET results are never read from or written to
        // the cache.
        request("GET", url, null, null, null, false, null, callback);
    }

    /**
     * 下载到 savePath, 过程中回调 onLoading
     */
    public void download(String savePath, String url, HttpCallBack callback) {
        // The response is streamed into the file and onSuccess receives an empty byte array; no
        // cache key is made.
        request("GET", url, null, null, null, false, new File(savePath), callback);
    }

    /**
     * Both cache levels are matched by the url part alone, so entries for every body sent to this
     * url are removed.
     */
    public void removeCache(String url) {
        String prefix = url + "\n";
        for (String key : memoryCache.keySet()) {
            if (key.startsWith(prefix)) memoryCache.remove(key);
        }
        File[] files = cacheFolder().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(md5(url) + "_")) f.delete();
            }
        }
    }

    public void cleanCache() {
        memoryCache.clear();
        File[] files = cacheFolder().listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
    }

    /**
     * 丢弃所有尚未交付的请求结果
     */
    public void cancelAll() {
        // Only delivery is suppressed: requests already running still do their network work and
        // may still write the cache.
        generation.incrementAndGet();
    }

    private void request(final String method, final String url, final String contentType, final Callable<byte[]> body,
                         final String cacheBody, final boolean useCache, final File saveFile, final HttpCallBack callback) {
        // Captured on the calling thread before the task is queued, so a cancelAll made while the
        // task waits in the queue still discards its result.
        final int gen = generation.get();
        executor.execute(() -> {
            // The key is the url, a newline, then the body text; removeCache relies on this
            // url-plus-newline prefix.
            final String key = cacheBody == null ? null : url + "\n" + cacheBody;
            // The cache is read when either fresh use or the stale fallback could need it;
            // otherwise cached stays null.
            Cache cached = key != null && (useCache || config.useDelayCache) ? readCache(url, key) : null;
            // An entry is fresh while it is younger than cacheTime seconds: with cacheTime 300 the
            // limit is 300000 ms, so an entry written 200 s ago is delivered without a request,
            // while one 400 s old goes to the network. The multiply uses 1000L so it is done in
            // long and cannot overflow int.
            if (useCache && cached != null && System.currentTimeMillis() - cached.time < config.cacheTime * 1000L) {
                // Cache hits carry an empty header map.
                deliver(gen, callback, new TreeMap<String, String>(), cached.data);
                return;
            }
            HttpURLConnection conn = null;
            // Stays -1 when the failure happens before a status line is read, such as a connect
            // timeout; a failure while reading the body keeps the real status code.
            int code = -1;
            String msg;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(config.TIMEOUT);
                conn.setReadTimeout(config.TIMEOUT);
                conn.setRequestMethod(method);
                if (body != null) {
                    // The body is produced here on the worker thread; if the supplier throws, the
                    // request ends in the failure branch.
                    byte[] data = body.call();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    // Sends a Content-Length equal to the exact byte count and streams the body
                    // without buffering it in the connection.
                    conn.setFixedLengthStreamingMode(data.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(data);
                    }
                }
                code = conn.getResponseCode();
                msg = conn.getResponseMessage();
                // Non-2xx answers are not read; they fall through to the failure path below with
                // their code and response message.
                if (code >= 200 && code < 300) {
                    // Header names compare case-insensitively and only the first value of each is
                    // kept. The null key, which HttpURLConnection uses for the status line, is
                    // skipped.
                    Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                    for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                        if (h.getKey() != null && !h.getValue().isEmpty()) headers.put(h.getKey(), h.getValue().get(0));
                    }
                    byte[] data;
                    if (saveFile == null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // No progress callbacks are sent when the body is buffered into memory.
                        copy(conn.getInputStream(), out, null, 0, gen);
                        data = out.toByteArray();
                    } else {
                        try (OutputStream out = new FileOutputStream(saveFile)) {
                            // getContentLength returns -1 when the server sends no length, and
                            // that -1 reaches onLoading as the total.
                            copy(conn.getInputStream(), out, callback, conn.getContentLength(), gen);
                        }
                        data = new byte[0];
                    }
                    // Written before delivery, whether or not cancelAll has run since the request
                    // was submitted.
                    if (key != null && (useCache || config.useDelayCache)) writeCache(url, key, data);
                    deliver(gen, callback, headers, data);
                    return;
                }
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null".
                msg = String.valueOf(e.getMessage());
            } finally {
                // Runs on success, error status and exception alike, releasing the connection
                // before the result is posted.
                if (conn != null) conn.disconnect();
            }
            // Stale fallback: after any failure, an entry loaded earlier is delivered as a success
            // whatever its age, instead of calling onFailure.
            if (config.useDelayCache && cached != null) {
                deliver(gen, callback, new TreeMap<String, String>(), cached.data);
            } else {
                // Copied into finals because code and msg are reassigned, so the lambda cannot
                // capture them directly.
                final int errorNo = code;
                final String strMsg = msg;
                post(gen, () -> {
                    callback.onFailure(errorNo, strMsg);
                    callback.onFinish();
                });
            }
        });
    }

    /**
     * onSuccess and then onFinish run in one main-thread message, so a cancel skips both together.
     */
    private void deliver(int gen, final HttpCallBack callback, final Map<String, String> headers, final byte[] data) {
        post(gen, () -> {
            callback.onSuccess(headers, data);
            callback.onFinish();
        });
    }

    /**
     * The generation is checked when the message runs, not when it is posted, so cancelAll also
     * drops results already waiting in the main queue.
     */
    private void post(final int gen, final Runnable r) {
        handler.post(() -> {
            if (gen == generation.get()) r.run();
        });
    }

    /**
     * Copies in reads of up to 8192 bytes and closes the input even on failure; the caller closes
     * the output.
     */
    private void copy(InputStream in, OutputStream out, final HttpCallBack progress, final long total, int gen) throws IOException {
        try {
            byte[] buf = new byte[8192];
            long current = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                // One main-thread message is posted per read: a 1 MB body gives at least 128
                // onLoading calls, each with the running byte count at that moment.
                if (progress != null) {
                    final long now = current;
                    post(gen, () -> progress.onLoading(total, now));
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes each text field as its own part, then each file as a part with its base name and a
     * generic binary type, and ends with the boundary followed by "--". The whole body, files
     * included, is held in memory so its length is known before sending.
     */
    private static byte[] multipart(HttpParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n").getBytes(UTF8));
        }
        for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
            try (InputStream in = new FileInputStream(e.getValue())) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            out.write("\r\n".getBytes(UTF8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        return out.toByteArray();
    }

    private static File cacheFolder() {
        return FileUtils.getSaveFolder(CACHE_FOLDER);
    }

    /**
     * The url hash prefix lets removeCache find the files for every key of one url by file name
     * alone.
     */
    private static File cacheFile(String url, String key) {
        return new File(cacheFolder(), md5(url) + "_" + md5(key));
    }

    /**
     * Memory is checked first. A disk hit is loaded into memory, with the file's modification time
     * as its write time, so later reads skip the disk. A read error returns null, which request
     * treats as no cache.
     */
    private static Cache readCache(String url, String key) {
        Cache cache = memoryCache.get(key);
        File file = cacheFile(url, key);
        if (cache == null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                cache = new Cache(file.lastModified(), out.toByteArray());
                memoryCache.put(key, cache);
            } catch (IOException e) {
                return null;
            }
        }
        return cache;
    }

    private static void writeCache(String url, String key, byte[] data) {
        // Memory is updated before the file, so if the file write fails the memory entry still
        // serves until it is removed or the cache is cleaned.
        Cache cache = new Cache(System.currentTimeMillis(), data);
        memoryCache.put(key, cache);
        File file = cacheFile(url, key);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            return;
        }
        // Gives the file the same time as the memory entry, so an entry reloaded from disk ages
        // from the same moment.
        file.setLastModified(cache.time);
    }

    private static String md5(String s) {
        try {
            // Hex text of the digest read as a positive number (signum 1).
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))).toString(16);
        } catch (Exception e) {
            // Falls back to the string's hashCode if an MD5 digest cannot be obtained.
            return String.valueOf(s.hashCode());
        }
    }
}
