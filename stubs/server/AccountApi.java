package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the API server stand-in: accounts and sessions of the current app (service-app member/ and personal/
 * routes): SMS codes, code and password sign-in, passwords, family members, the profile, start data.
 */
public class AccountApi {

    static void register(ApiServer server) {
        server.route("member/getRandomCode", AccountApi::randomCode);
        server.route("member/getVerifySmsCode", AccountApi::smsCode);
        server.route("member/verifyCodeLogin", AccountApi::codeLogin);
    }

    /** A random token for a phone, which its next code request and sign-in must carry. */
    static Object randomCode(Call c) throws Call.Refused {
        String mobile = mobile(c);
        String random = c.store.randomToken();
        c.store.records("random").add(new JSONObject().fluentPut("mobile", mobile).fluentPut("random", random));
        return Call.ok("").fluentPut("random", random);
    }

    static Object smsCode(Call c) throws Call.Refused {
        String mobile = mobile(c);
        checkRandom(c, mobile);
        c.store.sendSms(mobile);
        return Call.ok("验证码已发送到手机");
    }

    static Object codeLogin(Call c) throws Call.Refused {
        String mobile = mobile(c);
        if (!c.store.useSms(mobile, c.param("verify"))) {
            throw Call.refuse(1, "验证码错误");
        }
        Store.Account account = c.store.accountFor(mobile);
        c.store.signIn(account, "");
        return Call.ok("登录成功").fluentPut("member", member(account));
    }

    static JSONObject member(Store.Account a) {
        JSONObject m = new JSONObject();
        m.putAll(a.profile);
        return m.fluentPut("userid", a.userid).fluentPut("mem_mobile", a.mobile).fluentPut("mem_username", a.mobile)
                .fluentPut("user_source", a.source);
    }

    static String mobile(Call c) throws Call.Refused {
        String mobile = c.param("mem_mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            throw Call.refuse(1, "请输入正确的手机号码");
        }
        return mobile;
    }

    /** The random that the phone's last getRandomCode handed out must come back with the request. */
    static void checkRandom(Call c, String mobile) throws Call.Refused {
        String last = null;
        for (JSONObject r : c.store.records("random")) {
            last = mobile.equals(r.getString("mobile")) ? r.getString("random") : last;
        }
        if (last == null || !last.equals(c.param("random"))) {
            throw Call.refuse(1, "请求已过期，请重试");
        }
    }
}
