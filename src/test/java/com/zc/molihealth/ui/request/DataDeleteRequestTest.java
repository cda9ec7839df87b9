package com.zc.molihealth.ui.request;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.presenter.HttpDataPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The models post to fixed https addresses; the test sends https requests to its own http server
 * on loopback (port in the system property below) through a URL stream handler.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDeleteRequestTest {
    private static final String PORT = "molihealth.test.loopbackPort";

    private HttpServer server;
    private volatile String path;
    private volatile String body;
    private volatile String answer;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void routeHttpsToLoopback() throws IOException {
        // made before the factory, so it keeps the JDK's own https handler for the tests that run later in this JVM
        URL jdkHttps = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String port = System.getProperty(PORT);
                    if (port == null) {
                        return new URL(jdkHttps, u.toString()).openConnection();
                    }
                    return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                    return System.getProperty(PORT) == null ? new URL(jdkHttps, u.toString()).openConnection(proxy)
                            : openConnection(u);
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier run of this class in the same JVM; it reads the same property
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            path = exchange.getRequestURI().getPath();
            body = out.toString("UTF-8");
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));

        User user = new User();
        user.setUserid(77);
        user.setSign(MoliUtils.buildSignature(77, ""));
        user.setSource("5");
        UserUtils.saveUser(context, user);
    }

    @After
    public void stopServer() {
        System.clearProperty(PORT);
        server.stop(0);
    }

    static class View implements BaseCallback {
        Object success;
        String error;
        boolean loading;

        @Override
        public void onSuccess(Object object) {
            success = object;
        }

        @Override
        public void showErrorInfo(int code, String title, String error) {
            this.error = error;
        }

        @Override
        public void showProcess(boolean isShow) {
            loading = isShow;
        }
    }

    private View delete(int type, String reply) throws InterruptedException {
        answer = reply;
        View view = new View();
        DataHttp http = new DataHttp();
        http.setId(9);
        new HttpDataPresenter(context, view).sendDataHttp(http, type);
        for (int i = 0; i < 1000 && view.success == null && view.error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(view.loading);
        return view;
    }

    @Test
    public void postsToTheTypesUrlWithSessionAndPassesSuccessOn() throws Exception {
        View view = delete(3, "{\"code\":\"0\",\"message\":\"删除成功\"}");
        assertEquals("/vitaltrack-app/health/delbpdata", path);
        JSONObject sent = JSON.parseObject(body);
        assertEquals(77, sent.getIntValue("userid"));
        assertEquals(MoliUtils.buildSignature(77, ""), sent.getString("sign"));
        assertEquals(9, sent.getIntValue("id"));
        assertEquals("删除成功", ((HttpRequestMessage) view.success).getMessage());
    }

    @Test
    public void expiredSessionLogsUserOut() throws Exception {
        View view = delete(8, "{\"code\":\"3\",\"message\":\"sign error\"}");
        assertEquals("/vitaltrack-app/health/delmood", path);
        assertEquals(context.getString(R.string.is_defeated), view.error);
        assertFalse(UserUtils.getUser(context).isLogin());
    }

    @Test
    public void otherCodeShowsServerMessage() throws Exception {
        View view = delete(1, "{\"code\":\"5\",\"message\":\"记录不存在\"}");
        assertEquals("记录不存在", view.error);
        assertTrue(UserUtils.getUser(context).isLogin());
    }
}
