/*
 * Sends an XML text body by HTTP POST and reads the whole response into a byte array. It returns
 * null on a non-200 status or any exception. Connect and read timeouts are 15 seconds each, and
 * the connection is disconnected on every path.
 */
package com.zc.molihealth.wxapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信支付接口的 HTTP 调用
 */
public class WxApiClient {

    /** POST 文本并返回应答内容，失败返回 null */
    public static byte[] httpPost(String url, String entity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // UTF-8 matches the charset declared in the header.
            out.write(entity.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, other 2xx codes included, gives null without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop ends when read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            // Every failure, including a null entity, ends here and yields null.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
