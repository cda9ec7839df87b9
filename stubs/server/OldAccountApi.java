package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;

/**
 * Part of the API server stand-in: the earlier version's accounts (8866, *.jsp with an action): SMS codes,
 * registration, sign-in, password recovery and change, the profile and its picture, binding a phone, feedback,
 * message settings and the app-update check. It shares the accounts of the current app (one phone and password
 * sign in to both); its answers are {"type":true|false,"msg":...}, and a request is signed with the current
 * session's sign (md5(userid + password)).
 */
public class OldAccountApi {

    /** Profile fields that memberinfoedits saves as sent (its region, mem_province ..., is turned into the profile's codes). */
    private static final String[] PROFILE = {"mem_name", "mem_birth", "mem_sex", "men_shengao", "men_tizhong",
            "linkmantel", "sostel", "blood_type", "critical_illness", "drug_allergy", "fs_name"};

    static void register(ApiServer server) {
        server.oldRoute("login.jsp?action=getverify", OldAccountApi::verify);
        server.oldRoute("login.jsp?action=mobilereg", OldAccountApi::register);
        server.oldRoute("login.jsp?action=login", OldAccountApi::login);
        server.oldRoute("login.jsp?action=getpwd", OldAccountApi::recover);
        server.oldRoute("login.jsp?action=setpwd", OldAccountApi::resetWithCode);
        server.oldRoute("userdata.jsp?action=setpwd", OldAccountApi::changePassword);
        server.oldRoute("user.jsp?action=memberinfoedits", OldAccountApi::editProfile);
        server.oldRoute("userdata.jsp?action=getEmergencyMedicalInfo", OldAccountApi::profile);
        server.oldRoute("userdata.jsp?action=uploadHeadPic", OldAccountApi::headPic);
        server.oldRoute("userdata.jsp?action=addEmergencyContactPerson", OldAccountApi::saveContact);
        server.oldRoute("userdata.jsp?action=delEmergencyContactPerson", OldAccountApi::deleteContact);
        server.oldRoute("my.jsp?action=bindMobile", OldAccountApi::bindMobile);
        server.oldRoute("sysapp.jsp?action=userfeedback", OldAccountApi::feedback);
        server.oldRoute("userdata.jsp?action=setSendMessageSettings", OldAccountApi::messageSettings);
        server.oldRoute("app_update.jsp?action=getAppNewVersion", OldAccountApi::newVersion);
    }

    static JSONObject answer(boolean ok, String msg) {
        return new JSONObject().fluentPut("type", ok).fluentPut("msg", msg);
    }

    static Call.Refused no(String msg) {
        return new Call.Refused(answer(false, msg));
    }

    /** The signed-in account of the request: its userid or foruserid with the sign of its session. */
    static Store.Account viewer(Call c) throws Call.Refused {
        for (String key : new String[]{"userid", "foruserid"}) {
            Store.Account a = c.store.account(c.intParam(key));
            if (a != null && c.store.signed(a.userid, c.param("sign"))) {
                return a;
            }
        }
        throw no("登录已失效，请重新登录");
    }

    /** The account whose data a request names (id, else userid), seen by itself or a family member. */
    static Store.Account target(Call c, Store.Account viewer, String key) throws Call.Refused {
        Store.Account a = c.store.account(c.intParam(key));
        if (a == null) {
            throw no("用户不存在");
        }
        if (a != viewer && !OldFamilyApi.family(c, viewer).contains(a.userid)) {
            throw no("无权查看该用户");
        }
        return a;
    }

    static String mobile(Call c, String key) throws Call.Refused {
        String mobile = c.param(key);
        if (mobile == null || !mobile.trim().matches("\\d{11}")) {
            throw no("请输入正确的手机号码");
        }
        return mobile.trim();
    }

    static String password(Call c, String key) throws Call.Refused {
        String password = c.param(key);
        if (password == null || password.length() < 3) {
            throw no("密码不能少于3位");
        }
        return password;
    }

    /** opt 1: registration (a phone without a password), 2: recovery (an account's phone), 3: binding. */
    static Object verify(Call c) throws Call.Refused {
        String mobile = mobile(c, "mobile");
        Store.Account a = c.store.accountByMobile(mobile);
        boolean registered = a != null && !a.password.isEmpty();
        if ("1".equals(c.param("opt")) && registered) {
            throw no("该手机号已注册");
        }
        if ("2".equals(c.param("opt")) && a == null) {
            throw no("该手机号未注册");
        }
        c.store.sendSms(mobile);
        return answer(true, "验证码已发送");
    }

    static Object register(Call c) throws Call.Refused {
        String mobile = mobile(c, "mobile");
        String password = password(c, "password");
        Store.Account existing = c.store.accountByMobile(mobile);
        if (existing != null && !existing.password.isEmpty()) {
            throw no("该手机号已注册");
        }
        if (!c.store.useSms(mobile, c.param("verify"))) {
            throw no("验证码错误");
        }
        Store.Account a = c.store.accountFor(mobile);
        a.password = password;
        return answer(true, "注册成功").fluentPut("userid", a.userid);
    }

    static Object login(Call c) throws Call.Refused {
        Store.Account a = c.store.accountByMobile(c.param("username"));
        if (a == null || a.password.isEmpty() || !a.password.equals(c.param("password"))) {
            throw no("帐号或密码错误");
        }
        c.store.signIn(a, a.password);
        JSONObject user = answer(true, "登录成功").fluentPut("userid", a.userid).fluentPut("username", a.mobile)
                .fluentPut("mem_mobile", a.mobile);
        for (String key : new String[]{"mem_name", "mem_headpic", "mem_birth", "mem_sex", "men_shengao", "men_tizhong",
                "mem_province", "mem_city", "mem_area"}) {
            user.put(key, a.profile.get(key) == null ? "" : a.profile.get(key));
        }
        return oldRegion(c.store, a.profile, user);
    }

    static Object recover(Call c) throws Call.Refused {
        String mobile = mobile(c, "mobile");
        Store.Account a = c.store.accountByMobile(mobile);
        if (a == null) {
            throw no("该手机号未注册");
        }
        String password = password(c, "newpassword");
        if (!c.store.useSms(mobile, c.param("verify"))) {
            throw no("验证码错误");
        }
        a.password = password;
        return answer(true, "密码已重设，请登录");
    }

    static Object resetWithCode(Call c) throws Call.Refused {
        Store.Account a = c.store.account(c.intParam("userid"));
        if (a == null) {
            throw no("用户不存在");
        }
        String password = password(c, "newPassword");
        if (a.mobile == null || !c.store.useSms(a.mobile, c.param("yzma"))) {
            throw no("验证码错误");
        }
        a.password = password;
        return answer(true, "密码修改成功");
    }

    static Object changePassword(Call c) throws Call.Refused {
        Store.Account a = viewer(c);
        if (!a.password.equals(c.param("oldPassword"))) {
            throw no("原密码错误");
        }
        a.password = password(c, "newPassword");
        return answer(true, "修改成功");
    }

    /** Saves the profile fields sent; a new account (after registration) signs this with its password. */
    static Object editProfile(Call c) throws Exception {
        Store.Account a = c.store.account(c.intParam("id"));
        if (a == null || c.param("password") == null || !a.password.equals(c.param("password"))) {
            a = target(c, viewer(c), "id");
        }
        for (String key : PROFILE) {
            String value = c.param(key);
            if (value != null) {
                a.profile.put(key, value.contains("%") ? URLDecoder.decode(value, "UTF-8") : value);
            }
        }
        int region = c.intParam("mem_province") * 10000 + c.intParam("mem_city") * 100 + c.intParam("mem_area");
        for (Object o : c.store.data.getJSONArray("old_cities")) {
            JSONObject city = (JSONObject) o;
            if (city.getIntValue("weather") / 100 == region / 100) {
                a.profile.fluentPut("mem_province", city.getString("province")).fluentPut("mem_city", city.getString("city"))
                        .fluentPut("mem_area", city.getString("area"));
            }
        }
        return answer(true, "保存成功");
    }

    /**
     * The profile's city (the current app's six-digit region codes) as the earlier version reads it: a weather region
     * code 101xxyyzz split into province 101xx, city yy and area zz (data.json "old_cities").
     */
    static JSONObject oldRegion(Store store, JSONObject profile, JSONObject answer) {
        for (Object o : store.data.getJSONArray("old_cities")) {
            JSONObject city = (JSONObject) o;
            if (city.getString("city").equals(profile.getString("mem_city"))) {
                int code = city.getIntValue("weather");
                answer.fluentPut("mem_province", code / 10000).fluentPut("mem_city", code % 10000 / 100).fluentPut("mem_area", code % 100);
            }
        }
        return answer;
    }

    /** The profile of userid, or of foruserid when userid is the signed-in viewer looking at a family member. */
    static Object profile(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        Store.Account a = target(c, viewer, c.param("foruserid") != null && viewer.userid == c.intParam("userid") ? "foruserid" : "userid");
        JSONObject em = new JSONObject();
        em.putAll(a.profile);
        em.put("mem_username", a.mobile);
        em.put("mem_mobile", a.mobile);
        JSONArray contacts = new JSONArray();
        synchronized (c.store.records("emergency")) {
            for (JSONObject r : c.store.records("emergency")) {
                if (r.getIntValue("userid") == a.userid) {
                    contacts.add(r);
                }
            }
        }
        em.put("contactsArr", contacts);
        oldRegion(c.store, a.profile, em);
        OldFamilyApi.familyFields(c, viewer, a, em);
        return answer(true, "").fluentPut("emjson", em);
    }

    static Object headPic(Call c) throws Call.Refused {
        Store.Account a = viewer(c);
        Call.Part file = c.part("file");
        if (file == null || file.data.length == 0) {
            throw no("没有收到图片");
        }
        String url = "http://images.example:8866/upload/" + c.store.saveFile(file.filename, file.data);
        a.profile.put("mem_headpic", url);
        return answer(true, "头像已上传").fluentPut("mem_headpic", url);
    }

    static Object saveContact(Call c) throws Exception {
        Store.Account a = viewer(c);
        String name = URLDecoder.decode(String.valueOf(c.param("name")), "UTF-8");
        if (name.isEmpty() || c.param("mobile") == null) {
            throw no("请填写联系人姓名和手机号");
        }
        JSONObject contact = null;
        for (JSONObject r : c.store.records("emergency")) {
            contact = r.getIntValue("id") == c.intParam("contactid") && r.getIntValue("userid") == a.userid ? r : contact;
        }
        if (contact == null) {
            contact = new JSONObject().fluentPut("id", c.store.nextId()).fluentPut("userid", a.userid);
            c.store.records("emergency").add(contact);
        }
        contact.put("relationship", URLDecoder.decode(String.valueOf(c.param("relationship")), "UTF-8"));
        contact.put("name", name);
        contact.put("mobile", c.param("mobile"));
        return answer(true, "保存成功");
    }

    static Object deleteContact(Call c) throws Call.Refused {
        Store.Account a = viewer(c);
        boolean removed = c.store.records("emergency").removeIf(
                r -> r.getIntValue("id") == c.intParam("contactid") && r.getIntValue("userid") == a.userid);
        return answer(removed, removed ? "ok" : "联系人不存在");
    }

    static Object bindMobile(Call c) throws Call.Refused {
        Store.Account a = viewer(c);
        String mobile = mobile(c, "usermobile");
        Store.Account other = c.store.accountByMobile(mobile);
        if (other != null && other != a) {
            throw no("该手机号已被其他帐号绑定");
        }
        if (!c.store.useSms(mobile, c.param("verify"))) {
            throw no("验证码错误");
        }
        a.mobile = mobile;
        return answer(true, "绑定成功");
    }

    static Object feedback(Call c) throws Call.Refused {
        Store.Account a = c.store.account(c.intParam("userid"));
        String content = c.param("content");
        if (a == null || content == null || content.trim().isEmpty()) {
            throw no("请输入反馈内容");
        }
        c.store.records("feedback").add(new JSONObject().fluentPut("userid", a.userid)
                .fluentPut("content", content.trim()).fluentPut("time", System.currentTimeMillis()));
        return answer(true, "感谢您的反馈");
    }

    static Object messageSettings(Call c) throws Call.Refused {
        Store.Account a = viewer(c);
        for (String key : new String[]{"sos_issend", "health_issend", "sys_issend"}) {
            a.profile.put(key, c.intParam(key));
        }
        return answer(true, "设置已保存");
    }

    /** The newest version that the server holds (data.json "version"). */
    static Object newVersion(Call c) {
        JSONObject v = c.store.data.getJSONObject("version");
        return answer(true, "").fluentPut("version", new JSONObject().fluentPut("versionCode", v.getIntValue("version"))
                .fluentPut("versionName", v.getString("name")).fluentPut("downloadUrl", v.getString("url"))
                .fluentPut("updateLog", v.getString("log")).fluentPut("app_size", v.getString("size")));
    }
}
