package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own API server, which can't be had: HTTPS on 8822 (the JSON API), 9811 (uploads,
 * multipart) and 8899 (files it serves, such as uploaded pictures), plain HTTP on 8866 (the earlier version's
 * *.jsp?action= requests, and the files it serves under /upload/); also HTTPS on 443 where it may bind, for WeChat pay's host, which the app calls directly. The hosts that the app names reach it through stubs/server/hosts; its certificate is
 * made by the build (target/server.p12). Each area registers its routes below; answers are computed from the
 * request and the {@link Store}.
 */
public class ApiServer {

    public static final int[] HTTPS_PORTS = {8822, 9811, 8899};
    public static final int HTTP_PORT = 8866;
    public static final String FILE_URL = "https://api.healthapp.example:8899/upload/";

    /** An answer to one request: a JSONObject or Map (sent as JSON), a String, or byte[] (a file). */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    private static ApiServer running;

    public final Store store = new Store();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> oldRoutes = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    private ApiServer() {
        AccountApi.register(this);
        WeixinPayApi.register(this);
        HealthApi.register(this);
        PlanApi.register(this);
        ReportApi.register(this);
        CircleApi.register(this);
        ShopApi.register(this);
        ServiceApi.register(this);
        OldAccountApi.register(this);
        OldFamilyApi.register(this);
        OldCircleApi.register(this);
        OldHealthApi.register(this);
        OldServiceApi.register(this);
    }

    /**
     * An HTTPS route, keyed by the path after the first segment (/service-app/member/login: member/login), or by
     * the whole path when no route has that key (pay/unifiedorder).
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * An 8866 route of the earlier version, keyed by the file name and its action: user.jsp?action=login; or by a
     * folder (/images/device/) for the files in it.
     */
    public void oldRoute(String key, Route route) {
        oldRoutes.put(key, route);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("server: listening on 8822, 9811, 8899 (HTTPS) and 8866 (HTTP)");
    }

    /** Starts the server in this JVM, with an empty store; null when its ports are taken. */
    public static synchronized ApiServer startIfFree() throws Exception {
        for (int port : new int[]{8822, 9811, 8899, HTTP_PORT}) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress(port));
            } catch (IOException taken) {
                return null;
            }
        }
        return start();
    }

    public static synchronized ApiServer start() throws Exception {
        ApiServer api = new ApiServer();
        SSLContext ssl = sslContext();
        for (int port : HTTPS_PORTS) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            api.serve(https);
        }
        try {
            HttpsServer pay = HttpsServer.create(new InetSocketAddress(443), 0);
            pay.setHttpsConfigurator(new HttpsConfigurator(ssl));
            api.serve(pay);
        } catch (IOException e) {
            System.out.println("server: port 443 (WeChat pay) not open: " + e.getMessage());
        }
        api.serve(HttpServer.create(new InetSocketAddress(HTTP_PORT), 0));
        running = api;
        return api;
    }

    /** The server started in this JVM (by this class loader), or null. */
    public static ApiServer running() {
        return running;
    }

    public synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (running == this) {
            running = null;
        }
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("server.keystore", "target/server.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int port = exchange.getLocalAddress().getPort();
        String path = exchange.getRequestURI().getPath();
        Object answer;
        int status = 200;
        try {
            Call call = new Call(this, exchange);
            Route route;
            if (port == HTTP_PORT && !path.startsWith("/upload/")) {
                String file = path.substring(path.lastIndexOf('/') + 1);
                String action = call.param("action");
                route = oldRoutes.get(file + "?action=" + action);
                route = route != null ? route : oldRoutes.get(file);
                route = route != null ? route : oldRoutes.get(path.substring(0, path.lastIndexOf('/') + 1));
            } else if ((port == 8899 || port == HTTP_PORT) && path.startsWith("/upload/")) {
                route = c -> c.server.store.file(path.substring("/upload/".length()));
            } else {
                int slash = path.indexOf('/', 1);
                route = slash < 0 ? null : routes.get(path.substring(slash + 1));
                route = route != null ? route : routes.get(path.substring(1));
            }
            answer = route == null ? null : route.answer(call);
            if (answer == null) {
                status = 404;
                answer = Call.reply(404, "no such request: " + path);
            }
        } catch (Call.Refused refused) {
            answer = refused.answer;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = Call.reply(500, String.valueOf(e));
        }
        byte[] body;
        String type;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = "application/octet-stream";
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            String text = (String) answer;
            type = text.startsWith("<html") ? "text/html; charset=utf-8" : text.startsWith("<") ? "text/xml; charset=utf-8"
                    : "text/plain; charset=utf-8";
        } else {
            body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        String shown = answer instanceof byte[] ? body.length + " bytes" : new String(body, StandardCharsets.UTF_8);
        System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + " -> " + status + " " + shown.substring(0, Math.min(shown.length(), 200)));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
