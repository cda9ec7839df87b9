package com.zc.molihealth;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's screens need from their host: the API server stand-in, a session signed in through it, and what
 * Android does and Robolectric leaves out
 * (a service of the manifest that binds is created and answers bindService with its binder).
 */
public final class AppHost {

    private AppHost() {
    }

    /** For tests: the app's HTTP(S) connections go to a closed loopback port (as a proxy) and are refused. */
    public static ExternalResource serverRefusing() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                int port;
                try (ServerSocket closed = new ServerSocket(0)) {
                    port = closed.getLocalPort();
                }
                for (String scheme : new String[]{"http", "https"}) {
                    System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                    System.setProperty(scheme + ".proxyPort", String.valueOf(port));
                }
            }

            @Override
            protected void after() {
                for (String scheme : new String[]{"http", "https"}) {
                    System.clearProperty(scheme + ".proxyHost");
                    System.clearProperty(scheme + ".proxyPort");
                }
            }
        };
    }

    /** The API server stand-in (stubs/server), started in this JVM with an empty store when its ports are free. */
    public static ExternalResource server() {
        return new ExternalResource() {
            private ApiServer started;

            @Override
            protected void before() throws Throwable {
                started = ApiServer.startIfFree();
                // the app's HTTP cache (static in KJHttp) may hold an earlier test's answers under the same ids
                new KJHttp().cleanCache();
            }

            @Override
            protected void after() {
                if (started != null) {
                    started.stop();
                }
            }
        };
    }

    /** The last SMS code that the server started in this JVM sent. */
    public static String lastSms() {
        return ApiServer.running().store.lastSms();
    }

    /**
     * Signs a phone in with an SMS code through the server's own endpoints, as MoliUserLogin does, and stores the
     * session it gets; screens end without one.
     */
    public static User signIn(String phone) throws Exception {
        JSONObject ask = new JSONObject().fluentPut("mem_mobile", phone).fluentPut("opt", "1").fluentPut("source", "5");
        ask.put("random", post("member/getRandomCode", ask).getString("random"));
        post("member/getVerifySmsCode", ask);
        JSONObject member = post("member/verifyCodeLogin", ask.fluentPut("verify", lastSms())).getJSONObject("member");
        User user = new User();
        user.setUserid(member.getIntValue("userid"));
        user.setMem_mobile(phone);
        user.setSource("5");
        user.setSign(MoliUtils.buildSignature(user.getUserid(), ""));
        UserUtils.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://api.vendor.example:8822/service-app/" + path)
                .openConnection(Proxy.NO_PROXY);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (answer.getIntValue("code") != 0) {
                throw new IllegalStateException(path + ": " + answer);
            }
            return answer;
        }
    }

    /** A view or callback of the given interface that records each call: its method name, then its arguments. */
    public static <T> T recorder(Class<T> type, List<Object[]> calls) {
        Class<?>[] types = {type};
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), types, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            return null;
        }));
    }

    /** Draws the screen as the display does, its views' onDraw included. */
    public static void draw(Activity screen) {
        View page = screen.getWindow().getDecorView();
        page.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** The texts shown under a view, one a line. */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return v.isShown() ? ((TextView) v).getText() + "\n" : "";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /** The last recorded call of that name, or null. */
    public static Object[] last(List<Object[]> calls, String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** Opens the main screen, then waits for its home tab's answer, which must find the tab attached. */
    public static android.app.Activity openMain() throws Exception {
        bindServices();
        android.app.Activity main = Robolectric.buildActivity(com.zc.molihealth.ui.MoliHealthMain.class).setup().get();
        TextView menu = main.findViewById(com.zc.molihealth.R.id.tv_menu_info9);
        await(() -> menu.getText().length() > 0);
        return main;
    }

    /** Runs the main looper until done holds (requests answer on background threads), at most 15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    public static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services;
        for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
            if (!s.name.startsWith(app.getPackageName() + ".")) {
                continue;
            }
            Intent intent = new Intent().setClassName(app, s.name);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class), intent).create();
            IBinder binder = controller.get().onBind(intent);
            if (binder == null) {
                controller.destroy();
            } else {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name), binder);
            }
        }
    }
}
