package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the API server stand-in: accounts and sessions of the current app: SMS codes, code and password
 * sign-in, passwords, binding a phone, family members, the profile and head picture, gold, push settings,
 * feedback, the splash's start data and the version check.
 */
public class AccountApi {

    /** The profile fields that personal/update/data keeps and personal/data answers. */
    static final String[] PROFILE = {"mem_name", "mem_sex", "mem_birth", "men_shengao", "men_tizhong", "mem_province",
            "mem_city", "mem_area", "calls"};

    static void register(ApiServer server) {
        server.route("member/getRandomCode", AccountApi::randomCode);
        server.route("member/getVerifySmsCode", AccountApi::smsCode);
        server.route("member/verifyCodeLogin", AccountApi::codeLogin);
        server.route("member/login", AccountApi::passwordLogin);
        server.route("member/findPwd", AccountApi::findPassword);
        server.route("member/bindMobile", AccountApi::bindMobile);
        server.route("member/startpage", AccountApi::startPage);
        server.route("index/getNewVersion", c -> Call.ok("").fluentPutAll(c.store.data.getJSONObject("version")));
        server.route("personal/update/pwd", AccountApi::changePassword);
        server.route("personal/add/member", AccountApi::addMember);
        server.route("personal/delete/member", AccountApi::deleteMember);
        server.route("personal/switch/member", AccountApi::switchMember);
        server.route("personal/member/switch/list", AccountApi::members);
        server.route("personal/index", AccountApi::personalIndex);
        server.route("personal/data", c -> Call.ok("").fluentPut("personal", profile(c.session())));
        server.route("personal/update/data", AccountApi::updateProfile);
        server.route("personal/update/headpic", AccountApi::headPicture);
        server.route("personal/my/gold", AccountApi::gold);
        server.route("personal/feedback", AccountApi::feedback);
        server.route("index/push/get", c -> Call.ok("").fluentPut("flag", push(c, c.session()).getIntValue("flag")));
        server.route("index/push/set", AccountApi::setPush);
    }

    /** A random token for a phone, which its next code request (if it sends one) and password sign-in carry. */
    static Object randomCode(Call c) throws Call.Refused {
        String mobile = mobile(c);
        String random = c.store.randomToken();
        c.store.records("random").add(new JSONObject().fluentPut("mobile", mobile).fluentPut("random", random));
        return Call.ok("").fluentPut("random", random);
    }

    /** opt 1: sign-in (any phone), 2: password (a phone with an account), 3: binding (a phone of no other account). */
    static Object smsCode(Call c) throws Call.Refused {
        String mobile = mobile(c);
        if (c.param("random") != null && !c.param("random").isEmpty()) {
            checkRandom(c, mobile);
        }
        Store.Account owner = c.store.accountByMobile(mobile);
        if ("2".equals(c.param("opt")) && owner == null) {
            throw Call.refuse(1, "该手机号未注册");
        }
        if ("3".equals(c.param("opt")) && owner != null && owner != c.session()) {
            throw Call.refuse(1, "该手机号已被绑定");
        }
        c.store.sendSms(mobile);
        return Call.ok("验证码已发送到手机");
    }

    static Object codeLogin(Call c) throws Call.Refused {
        String mobile = mobile(c);
        checkSms(c, mobile);
        Store.Account account = c.store.accountFor(mobile);
        c.store.signIn(account, "");
        return Call.ok("登录成功").fluentPut("member", member(account));
    }

    static Object passwordLogin(Call c) throws Call.Refused {
        String mobile = mobile(c);
        checkRandom(c, mobile);
        Store.Account account = c.store.accountByMobile(mobile);
        if (account == null) {
            throw Call.refuse(1, "该手机号未注册");
        }
        String password = c.param("mem_password");
        if (account.password.isEmpty() || !account.password.equals(password)) {
            throw Call.refuse(1, "密码错误");
        }
        c.store.signIn(account, password);
        return Call.ok("登录成功").fluentPut("member", member(account));
    }

    /** A forgotten password set anew with an SMS code; the account is signed in with it. */
    static Object findPassword(Call c) throws Call.Refused {
        String mobile = mobile(c);
        String password = c.param("mem_password");
        if (password == null || password.isEmpty()) {
            throw Call.refuse(1, "密码不能为空");
        }
        checkSms(c, mobile);
        Store.Account account = c.store.accountByMobile(mobile);
        if (account == null) {
            throw Call.refuse(1, "该手机号未注册");
        }
        account.password = password;
        c.store.signIn(account, password);
        return Call.ok("密码设置成功").fluentPut("member", member(account));
    }

    static Object changePassword(Call c) throws Call.Refused {
        Store.Account account = c.session();
        String password = c.param("newpwd");
        if (account.password.isEmpty() || !account.password.equals(c.param("oldpwd"))) {
            throw Call.refuse(1, "原密码错误");
        }
        if (password == null || password.isEmpty()) {
            throw Call.refuse(1, "密码不能为空");
        }
        account.password = password;
        c.store.signIn(account, password);
        return Call.ok("密码修改成功");
    }

    static Object bindMobile(Call c) throws Call.Refused {
        Store.Account account = c.session();
        String mobile = mobile(c);
        Store.Account owner = c.store.accountByMobile(mobile);
        if (owner != null && owner != account) {
            throw Call.refuse(1, "该手机号已被绑定");
        }
        checkSms(c, mobile);
        account.mobile = mobile;
        return Call.ok("绑定成功").fluentPut("flag", 1);
    }

    /** The splash's start data: the launch is counted for its device, and the member it starts as is the visitor. */
    static Object startPage(Call c) {
        c.store.records("launch").add(new JSONObject().fluentPut("device_id", c.param("device_id"))
                .fluentPut("channel", c.param("channel")).fluentPut("time", System.currentTimeMillis()));
        Store.Account visitor = c.store.account(Store.VISITOR);
        JSONObject member = new JSONObject().fluentPut("userid", String.valueOf(visitor.userid))
                .fluentPut("mem_name", visitor.profile.getString("mem_name"))
                .fluentPut("mem_headpic", visitor.profile.getString("mem_headpic")).fluentPut("source", visitor.source);
        return Call.ok("").fluentPut("member", member);
    }

    /** A family member added with its phone's SMS code (the phone becomes an account if it is new). */
    static Object addMember(Call c) throws Call.Refused {
        Store.Account owner = c.session();
        String mobile = mobile(c);
        checkSms(c, mobile);
        Store.Account member = c.store.accountFor(mobile);
        if (member == owner || family(c.store, owner.userid).contains(member)) {
            throw Call.refuse(1, "该成员已在账户中");
        }
        c.store.family.add(new Store.Member(c.store.nextId(), owner.userid, member.userid));
        return Call.ok("添加成功");
    }

    static Object deleteMember(Call c) throws Call.Refused {
        Store.Account account = c.session();
        int id = c.intParam("id");
        if (!c.store.family.removeIf(m -> m.id == id && (m.owner == account.userid || m.member == account.userid))) {
            throw Call.refuse(1, "该成员不存在");
        }
        return Call.ok("删除成功");
    }

    /** Switches to a family member's account: it is signed in, as after a code sign-in. */
    static Object switchMember(Call c) throws Call.Refused {
        Store.Account account = c.session();
        Store.Account target = c.store.accountByMobile(c.param("mem_mobile"));
        if (target == null || !family(c.store, account.userid).contains(target)) {
            throw Call.refuse(1, "该成员不在账户中");
        }
        c.store.signIn(target, "");
        return Call.ok("切换成功").fluentPut("member", member(target));
    }

    /** The account itself first, then its family members, with the id that deletes each. */
    static Object members(Call c) throws Call.Refused {
        Store.Account account = c.session();
        JSONArray list = new JSONArray();
        list.add(summary(account).fluentPut("id", 0));
        synchronized (c.store.family) {
            for (Store.Member m : c.store.family) {
                int other = m.owner == account.userid ? m.member : m.member == account.userid ? m.owner : -1;
                if (other >= 0) {
                    list.add(summary(c.store.account(other)).fluentPut("id", m.id));
                }
            }
        }
        return Call.ok("").fluentPut("switchs", list);
    }

    /** The personal page: name, picture, gold, and the follows the circle keeps (records "follow"). */
    static Object personalIndex(Call c) throws Call.Refused {
        Store.Account account = c.session();
        int fans = 0;
        int concern = 0;
        synchronized (c.store.records("follow")) {
            for (JSONObject f : c.store.records("follow")) {
                fans += f.getIntValue("focus_userid") == account.userid ? 1 : 0;
                concern += f.getIntValue("userid") == account.userid ? 1 : 0;
            }
        }
        return Call.ok("").fluentPut("personal", summary(account).fluentPut("gold", account.gold)
                .fluentPut("fans", String.valueOf(fans)).fluentPut("concern", String.valueOf(concern)));
    }

    static Object updateProfile(Call c) throws Call.Refused {
        Store.Account account = c.session();
        for (String field : PROFILE) {
            if (c.param(field) != null) {
                account.profile.put(field, c.param(field));
            }
        }
        return Call.ok("保存成功");
    }

    /** The head picture, a multipart upload on 9811; the file is then served on 8899. */
    static Object headPicture(Call c) throws Call.Refused {
        Store.Account account = c.session();
        Call.Part picture = c.part("headpic");
        if (picture == null || picture.data.length == 0) {
            throw Call.refuse(1, "请选择头像");
        }
        String url = c.saveFile(picture);
        account.profile.put("mem_headpic", url);
        return Call.ok("头像上传成功").fluentPut("url", url).fluentPut("flag", 1);
    }

    static Object gold(Call c) throws Call.Refused {
        Store.Account account = c.session();
        return Call.ok("").fluentPut("goldInfo", new JSONObject().fluentPutAll(c.store.data.getJSONObject("gold"))
                .fluentPut("gold", account.gold));
    }

    static Object feedback(Call c) throws Call.Refused {
        Store.Account account = c.session();
        String content = c.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw Call.refuse(1, "请输入意见或建议");
        }
        c.store.records("feedback").add(new JSONObject().fluentPut("userid", account.userid)
                .fluentPut("content", content).fluentPut("time", System.currentTimeMillis()));
        return Call.ok("感谢您的反馈");
    }

    static Object setPush(Call c) throws Call.Refused {
        push(c, c.session()).put("flag", c.intParam("flag"));
        return Call.ok("设置成功");
    }

    /** An account's push switch of one type (records "push", flag 0 on, 1 off), on until it is set. */
    static JSONObject push(Call c, Store.Account account) {
        int type = c.intParam("type");
        synchronized (c.store.records("push")) {
            for (JSONObject p : c.store.records("push")) {
                if (p.getIntValue("userid") == account.userid && p.getIntValue("type") == type) {
                    return p;
                }
            }
            JSONObject p = new JSONObject().fluentPut("userid", account.userid).fluentPut("type", type).fluentPut("flag", 0);
            c.store.records("push").add(p);
            return p;
        }
    }

    static List<Store.Account> family(Store store, int userid) {
        List<Store.Account> members = new ArrayList<>();
        synchronized (store.family) {
            for (Store.Member m : store.family) {
                if (m.owner == userid || m.member == userid) {
                    members.add(store.account(m.owner == userid ? m.member : m.owner));
                }
            }
        }
        return members;
    }

    /** The member that a sign-in answers (MoliPersonLoginBean.MemberBean). */
    static JSONObject member(Store.Account a) {
        return profile(a).fluentPut("mem_username", a.mobile).fluentPut("user_source", a.source);
    }

    /** The profile as personal/data answers it. */
    static JSONObject profile(Store.Account a) {
        return new JSONObject().fluentPutAll(a.profile).fluentPut("userid", a.userid).fluentPut("mem_mobile", a.mobile);
    }

    static JSONObject summary(Store.Account a) {
        return new JSONObject().fluentPut("mem_name", a.profile.getString("mem_name"))
                .fluentPut("mem_headpic", a.profile.getString("mem_headpic")).fluentPut("mem_mobile", a.mobile);
    }

    static String mobile(Call c) throws Call.Refused {
        String mobile = c.param("mem_mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            throw Call.refuse(1, "请输入正确的手机号码");
        }
        return mobile;
    }

    static void checkSms(Call c, String mobile) throws Call.Refused {
        if (!c.store.useSms(mobile, c.param("verify"))) {
            throw Call.refuse(1, "验证码错误");
        }
    }

    /** The random that the phone's last getRandomCode handed out must come back with the request. */
    static void checkRandom(Call c, String mobile) throws Call.Refused {
        String last = null;
        synchronized (c.store.records("random")) {
            for (JSONObject r : c.store.records("random")) {
                last = mobile.equals(r.getString("mobile")) ? r.getString("random") : last;
            }
        }
        if (last == null || !last.equals(c.param("random"))) {
            throw Call.refuse(1, "请求已过期，请重试");
        }
    }
}
