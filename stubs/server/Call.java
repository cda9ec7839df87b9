package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the API server stand-in: one request as a route sees it (its fields whether sent as JSON, a form, a
 * multipart body or a query, its uploaded parts, the session it carries) and the helpers that build answers.
 */
public class Call {

    public static final int PAGE_SIZE = 10;

    /** Thrown by a route to answer at once, such as code 3 for a missing or stale sign. */
    public static class Refused extends Exception {
        final JSONObject answer;

        Refused(JSONObject answer) {
            super(answer.getString("message"));
            this.answer = answer;
        }
    }

    /** An uploaded part of a multipart body. */
    public static class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    public final ApiServer server;
    public final Store store;
    public final HttpExchange exchange;
    /** The body as text. */
    public final String text;
    private final JSONObject fields = new JSONObject();
    private final Map<String, Part> parts = new HashMap<>();

    Call(ApiServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.store = server.store;
        this.exchange = exchange;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (text.startsWith("{")) {
            fields.putAll(JSON.parseObject(text));
        } else if (!text.isEmpty() && !text.startsWith("<")) {
            form(text);
        }
    }

    /** Every field the request sent, whatever its encoding. */
    public JSONObject json() {
        return fields;
    }

    public String param(String name) {
        return fields.getString(name);
    }

    public int intParam(String name) {
        String v = param(name);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    public Part part(String name) {
        return parts.get(name);
    }

    /** The signed-in account that the request's userid and sign name; code 3 (signed out) otherwise. */
    public Store.Account session() throws Refused {
        Store.Account account = store.account(intParam("userid"));
        if (account == null || !store.signed(account.userid, param("sign"))) {
            throw refuse(3, "登录已失效，请重新登录");
        }
        return account;
    }

    public static JSONObject reply(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }

    /** An answer with code 0. */
    public static JSONObject ok(String message) {
        return reply(0, message);
    }

    public static Refused refuse(int code, String message) {
        return new Refused(reply(code, message));
    }

    /** Keeps an uploaded file and gives the URL under which 8899 serves it. */
    public String saveFile(Part part) {
        String name = store.saveFile(part.filename, part.data);
        return ApiServer.FILE_URL + name;
    }

    /** The page that the request's "pages" field (from 1) asks for, PAGE_SIZE rows a page. */
    public <T> List<T> page(List<T> all) {
        int page = Math.max(1, intParam("pages"));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** The count of pages of a list, as the app reads "pagesize". */
    public static int pageCount(List<?> all) {
        return (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private void form(String text) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename == null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                parts.put(name, new Part(filename, data));
            }
            at = next;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
