/*
 * Builds the parts of an Alipay app-payment order string. buildParamMap fills the fixed request
 * fields plus a JSON biz_content from a product; buildParamString sorts the pairs and URL-encodes
 * them; sign signs the same sorted pairs unencoded and returns an encoded sign pair. Both strings
 * depend on join producing the same key order.
 */
package com.zc.molihealth.alipay.sdk.pay.util;

import android.util.Base64;

import com.zc.molihealth.ui.bean.MoliProductBean;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 App 支付订单参数：生成参数表、拼成待提交的字符串并用 RSA2 私钥签名
 */
public class PayParamsBuilder {

    public static Map<String, String> buildParamMap(String appId, MoliProductBean product) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        // biz_content is built by string concatenation: price, name and order number go in as they
        // are, name is used for both subject and body, and the order times out after 30 minutes.
        params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"" + product.getUnit_price() + "\",\"subject\":\"" + product.getPackage_name()
                + "\",\"body\":\"" + product.getPackage_name() + "\",\"out_trade_no\":\"" + product.getOrderNo() + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        // Locale.CHINA fixes only the format symbols; the time zone is still the device default.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /** 按键名排序后拼成 key=value&...，值经 URL 编码 */
    public static String buildParamString(Map<String, String> params) {
        return join(params, true);
    }

    /** 对未编码的排序参数串签名，返回 sign=...（私钥无效时签名为空） */
    public static String sign(Map<String, String> params, String privateKey) {
        String signature = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            // RSA2 means SHA256withRSA, computed over the UTF-8 bytes of the unencoded sorted
            // string.
            Signature signer = Signature.getInstance("SHA256WithRSA");
            signer.initSign(key);
            signer.update(join(params, false).getBytes("UTF-8"));
            signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base64 output can contain +, / and =, so it is URL-encoded like the other values.
        return "sign=" + encode(signature);
    }

    private static String join(Map<String, String> params, boolean encode) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting the keys gives one fixed order for both signing and sending, e.g. app_id,
        // biz_content, charset, method, sign_type, timestamp, version.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            // The first pair gets no leading &; values are encoded only when encode is true.
            sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(encode ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so spaces become + and a null value becomes an empty
            // string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            // On an encoding error the raw value is used.
            return value;
        }
    }
}
