package server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the API server stand-in: WeChat pay's unified order (api.mch.weixin.qq.com/pay/unifiedorder), which the
 * app calls directly. Like the Alipay stand-in it answers unpaid: the order is read, and no prepay is granted.
 */
public class WeixinPayApi {

    static void register(ApiServer server) {
        server.route("pay/unifiedorder", WeixinPayApi::unifiedOrder);
    }

    static Object unifiedOrder(Call c) {
        StringBuilder xml = new StringBuilder("<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg>");
        for (String field : new String[]{"appid", "mch_id", "nonce_str"}) {
            Matcher m = Pattern.compile("<" + field + ">(.*?)</" + field + ">").matcher(c.text);
            xml.append('<').append(field).append('>').append(m.find() ? m.group(1) : "").append("</").append(field).append('>');
        }
        return xml.append("<result_code>FAIL</result_code><err_code>NOAUTH</err_code>")
                .append("<err_code_des>商户无此接口权限</err_code_des></xml>").toString();
    }
}
