/*
 * Exercises KJHttp against a local HTTP server on a free loopback port. The server records each
 * request's body and content type and answers with a numbered text such as "answer1". It replies
 * with whatever status the test has set. A callback records the outcome, and a polling helper
 * idles the main looper so callbacks posted there can run.
 */
package com.zc.moli.lib.kjframe;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KJHttpTest {
    private HttpServer server;
    /**
     * hits numbers the answers, which lets a cached reply be told apart from a fresh one. The
     * request fields are volatile because the handler runs on the server's thread.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private volatile String lastBody;
    private volatile String lastType;
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            }
            lastBody = body.toString("UTF-8");
            lastType = exchange.getRequestHeaders().getFirst("Content-Type");
            // incrementAndGet makes the first request answer "answer1", the second "answer2", and
            // so on.
            byte[] answer = ("answer" + hits.incrementAndGet()).getBytes("UTF-8");
            // The status comes from the field, so a test can force an error code before sending.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static class Result extends HttpCallBack {
        /**
         * finished is written on the callback thread and polled by the test thread, hence
         * volatile.
         */
        volatile boolean finished;
        String answer;
        boolean onMainThread;
        int errorNo;

        @Override
        public void onSuccess(String t) {
            answer = t;
            // Compares loopers to record whether onSuccess ran on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            this.errorNo = errorNo;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round so
     * callbacks posted to it get delivered.
     */
    private static Result await(Result result) throws InterruptedException {
        for (int i = 0; i < 1000 && !result.finished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.finished);
        return result;
    }

    private static HttpParams json(String body) {
        HttpParams params = new HttpParams();
        params.putJsonParams(body);
        return params;
    }

    @Test
    public void jsonPostSendsBodyAndAnswersOnMainThread() throws Exception {
        Result result = new Result();
        new KJHttp().jsonPost(url("/post"), json("{\"userid\":7}"), false, result);
        await(result);
        assertEquals("{\"userid\":7}", lastBody);
        // The content type may carry a charset after the media type, so only its prefix is
        // checked.
        assertTrue(lastType.startsWith("application/json"));
        assertEquals("answer1", result.answer);
        assertTrue(result.onMainThread);
    }

    @Test
    public void errorStatusReachesOnFailure() throws Exception {
        status = 500;
        Result result = await(sendJson(new KJHttp(), "/error", false));
        assertEquals(500, result.errorNo);
        assertNull(result.answer);
    }

    @Test
    public void refusedConnectionReachesOnFailure() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // connection is refused. The failure arrives as errorNo -1 with no answer.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Result result = new Result();
        new KJHttp().get("http://127.0.0.1:" + port + "/", result);
        await(result);
        assertEquals(-1, result.errorNo);
        assertNull(result.answer);
    }

    @Test
    public void cachedAnswerServedWithinCacheTimeUntilRemoved() throws Exception {
        HttpConfig config = new HttpConfig();
        config.cacheTime = 60;
        KJHttp http = new KJHttp(config);
        assertEquals("answer1", await(sendJson(http, "/cached", true)).answer);
        // The second request within the cache time is served from the cache, so the server is hit
        // only once.
        assertEquals("answer1", await(sendJson(http, "/cached", true)).answer);
        assertEquals(1, hits.get());
        // After removeCache the next request reaches the server again and gets "answer2".
        http.removeCache(url("/cached"));
        assertEquals("answer2", await(sendJson(http, "/cached", true)).answer);
        assertEquals(2, hits.get());
    }

    /**
     * Starts the request and returns its callback without waiting, leaving callers to pass it to
     * await.
     */
    private Result sendJson(KJHttp http, String path, boolean useCache) {
        Result result = new Result();
        http.jsonPost(url(path), json("{}"), useCache, result);
        return result;
    }
}
