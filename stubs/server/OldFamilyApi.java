package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the API server stand-in: the earlier version's family circles (members, invitations, remarks), the devices
 * bound to family members and their settings, and care (news, tips, tasks, the piety value), on 8866 (family.jsp,
 * friendster.jsp, deveice.jsp, guanai.jsp, jigou.jsp, task.jsp). Answers are in the earlier version's shape ("type" and "msg", with the "status", "resultcode", "errcode" and "info" its screens read).
 */
public class OldFamilyApi {

    static void register(ApiServer s) {
        s.oldRoute("family.jsp?action=createFamilyCircle ", OldFamilyApi::createCircle);
        s.oldRoute("family.jsp?action=renameFamilyCircle", OldFamilyApi::renameCircle);
        s.oldRoute("family.jsp?action=getMyFamilyCircle", OldFamilyApi::myCircles);
        s.oldRoute("family.jsp?action=getFamilyCircleInfo", OldFamilyApi::circleInfo);
        s.oldRoute("family.jsp?action=familyCircleManage", OldFamilyApi::circleManage);
        s.oldRoute("family.jsp?action=setFamilyCircleManager", OldFamilyApi::setManager);
        s.oldRoute("family.jsp?action=setFamilyCircleStatus", OldFamilyApi::setStatus);
        s.oldRoute("family.jsp?action=familyCircleInviteMemberAgain", OldFamilyApi::inviteAgain);
        s.oldRoute("family.jsp?action=quitFamilyCircle", OldFamilyApi::quit);
        s.oldRoute("family.jsp?action=delmember", OldFamilyApi::deleteMember);
        s.oldRoute("family.jsp?action=setFamilyRemark", OldFamilyApi::setRemark);
        s.oldRoute("family.jsp?action=uploadFamilyCircleHeadpic", OldFamilyApi::uploadHeadpic);
        s.oldRoute("friendster.jsp?action=indexfamily", OldFamilyApi::indexFamily);
        s.oldRoute("friendster.jsp?action=familyMemberInvite", OldFamilyApi::invite);
        s.oldRoute("friendster.jsp?action=memberNO", c -> ok("").fluentPut("fs_id", pendingInvite(c).getIntValue("fs_id")));
        s.oldRoute("friendster.jsp?action=membercon", OldFamilyApi::acceptInvite);
        s.oldRoute("deveice.jsp?action=serachDeviceID", OldFamilyApi::lookUpDevice);
        s.oldRoute("deveice.jsp?action=bindDeviceID", OldFamilyApi::bindDevice);
        s.oldRoute("deveice.jsp?action=getUserDeveiceList", OldFamilyApi::deviceList);
        s.oldRoute("deveice.jsp?action=deldeveice", OldFamilyApi::unbindDevice);
        s.oldRoute("deveice.jsp?action=getUserFamilySelf", OldFamilyApi::familySelf);
        s.oldRoute("deveice.jsp?action=getdeveiceMemnager", OldFamilyApi::deviceSettings);
        s.oldRoute("deveice.jsp?action=set801", OldFamilyApi::saveDeviceSettings);
        s.oldRoute("userdata.jsp?action=reportLocation", OldFamilyApi::reportLocation);
        s.oldRoute("userdata.jsp?action=GetFamWeizhi", OldFamilyApi::familyLocations);
        s.oldRoute("userdata.jsp?action=getMemberLocation", OldFamilyApi::dayLocations);
        s.oldRoute("sos.jsp?action=reportSOS", OldFamilyApi::reportSos);
        s.oldRoute("sos.jsp?action=getSOSInfo", c -> sosAnswer(c, true));
        s.oldRoute("sos.jsp?action=getSOSHistoryInfo", c -> sosAnswer(c, false));
        s.oldRoute("sos.jsp?action=updateSOSFlag", OldFamilyApi::handleSos);
        s.oldRoute("guanai.jsp?action=getcarenews", OldFamilyApi::careNews);
        s.oldRoute("guanai.jsp?action=sterfamilyindexself", OldFamilyApi::myTasks);
        s.oldRoute("guanai.jsp?action=guanaisign", OldFamilyApi::signIn);
        s.oldRoute("guanai.jsp?action=getguanaizhi", OldFamilyApi::piety);
        s.oldRoute("guanai.jsp?action=getValueFrom", OldFamilyApi::pietySources);
        s.oldRoute("jigou.jsp?action=getlovetipslist", OldFamilyApi::loveTips);
        s.oldRoute("task.jsp?action=getExceptionTaskList", OldFamilyApi::exceptionTasks);
        s.oldRoute("task.jsp?action=getTaskDetails", OldFamilyApi::taskDetails);
        s.oldRoute("task.jsp?action=receiveTask", OldFamilyApi::receiveTask);
        s.oldRoute("/images/device/", c -> c.store.file(fileName(c)));
        s.oldRoute("/familycircle/qrcode/", OldFamilyApi::qrCode);
    }

    // ---- answers and helpers

    static JSONObject ok(String msg) {
        return new JSONObject().fluentPut("type", true).fluentPut("code", 0).fluentPut("status", 1)
                .fluentPut("resultcode", 1).fluentPut("errcode", 0).fluentPut("msg", msg);
    }

    static Call.Refused fail(String msg) {
        return new Call.Refused(new JSONObject().fluentPut("type", false).fluentPut("code", 1).fluentPut("status", 0)
                .fluentPut("resultcode", 0).fluentPut("errcode", 1).fluentPut("msg", msg).fluentPut("info", msg)
                .fluentPut("message", msg));
    }

    /** The account that the request's userid names. */
    static Store.Account me(Call c) throws Call.Refused {
        Store.Account a = c.store.account(c.intParam("userid"));
        if (a == null) {
            throw fail("请先登录");
        }
        return a;
    }

    /** A text field as the user typed it (the screens URL-encode names once more before sending). */
    static String text(Call c, String name) throws Exception {
        String v = c.param(name);
        return v == null ? "" : URLDecoder.decode(v, "UTF-8").trim();
    }

    static String name(Store.Account a) {
        String n = a.profile.getString("mem_name");
        return n == null || n.isEmpty() ? a.mobile : n;
    }

    static String headpic(Store.Account a) {
        String h = a.profile.getString("mem_headpic");
        return h == null ? "" : h;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static JSONObject find(Call c, String kind, String key, Object value) {
        synchronized (c.store.records(kind)) {
            for (JSONObject r : c.store.records(kind)) {
                if (String.valueOf(value).equals(r.getString(key))) {
                    return r;
                }
            }
        }
        return null;
    }

    static List<JSONObject> all(Call c, String kind, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (c.store.records(kind)) {
            for (JSONObject r : c.store.records(kind)) {
                if (key == null || String.valueOf(value).equals(r.getString(key))) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    // ---- family circles

    static JSONObject membership(Call c, int fsId, int userid) {
        for (JSONObject m : all(c, "oldfamily.member", "fs_id", fsId)) {
            if (m.getIntValue("userid") == userid) {
                return m;
            }
        }
        return null;
    }

    /** The circle fs_id of the request, which the signed-in account must belong to. */
    static JSONObject myCircle(Call c, Store.Account me) throws Call.Refused {
        JSONObject circle = find(c, "oldfamily.circle", "fs_id", c.intParam("fs_id"));
        if (circle == null || membership(c, circle.getIntValue("fs_id"), me.userid) == null) {
            throw fail("您不在这个家人圈中");
        }
        return circle;
    }

    /** Whether me may manage the circle: its creator or a manager. */
    static boolean manages(Call c, JSONObject circle, Store.Account me) {
        JSONObject m = membership(c, circle.getIntValue("fs_id"), me.userid);
        return circle.getIntValue("fs_addid") == me.userid || (m != null && m.getIntValue("manage_status") == 2);
    }

    /** Everyone in the account's circles, itself first. */
    static Set<Integer> family(Call c, Store.Account me) {
        return family(c.store, me.userid);
    }

    /** The earlier version's one family (records "oldfamily.member"), which its circle and health areas read too. */
    static Set<Integer> family(Store store, int userid) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(userid);
        List<JSONObject> members = OldCircleApi.all(store, "oldfamily.member");
        for (JSONObject m : members) {
            for (JSONObject other : members) {
                if (m.getIntValue("userid") == userid && other.getIntValue("fs_id") == m.getIntValue("fs_id")) {
                    ids.add(other.getIntValue("userid"));
                }
            }
        }
        return ids;
    }

    static String remark(Call c, Store.Account me, Store.Account other) {
        if (me.userid == other.userid) {
            return "我";
        }
        for (JSONObject r : all(c, "oldfamily.remark", "userid", me.userid)) {
            if (r.getIntValue("foruserid") == other.userid) {
                return r.getString("guanxi");
            }
        }
        return name(other);
    }

    static void putRemark(Call c, int userid, int foruserid, String guanxi) {
        for (JSONObject r : all(c, "oldfamily.remark", "userid", userid)) {
            if (r.getIntValue("foruserid") == foruserid) {
                r.put("guanxi", guanxi);
                return;
            }
        }
        c.store.records("oldfamily.remark").add(new JSONObject().fluentPut("userid", userid)
                .fluentPut("foruserid", foruserid).fluentPut("guanxi", guanxi));
    }

    static JSONArray members(Call c, int fsId) {
        JSONArray out = new JSONArray();
        for (JSONObject m : all(c, "oldfamily.member", "fs_id", fsId)) {
            Store.Account a = c.store.account(m.getIntValue("userid"));
            out.add(new JSONObject().fluentPut("nickname", name(a)).fluentPut("headpic", headpic(a))
                    .fluentPut("member_id", String.valueOf(a.userid)).fluentPut("manage_status", m.getIntValue("manage_status")));
        }
        return out;
    }

    static Object createCircle(Call c) throws Exception {
        Store.Account me = me(c);
        String name = text(c, "familyname");
        if (name.isEmpty()) {
            throw fail("请输入你要创建的圈子名称");
        }
        int fsId = c.store.nextId();
        c.store.records("oldfamily.circle").add(new JSONObject().fluentPut("fs_id", fsId).fluentPut("fs_name", name)
                .fluentPut("fs_addid", me.userid).fluentPut("addtime", today()).fluentPut("fs_headpic", ""));
        c.store.records("oldfamily.member").add(new JSONObject().fluentPut("fs_id", fsId).fluentPut("userid", me.userid)
                .fluentPut("manage_status", 2));
        return ok("创建成功").fluentPut("fs_id", fsId);
    }

    static Object renameCircle(Call c) throws Exception {
        Store.Account me = me(c);
        JSONObject circle = myCircle(c, me);
        String name = text(c, "familyname");
        if (!manages(c, circle, me) || name.isEmpty()) {
            throw fail(name.isEmpty() ? "请输入圈名" : "只有管理员才能修改圈名");
        }
        circle.put("fs_name", name);
        return ok("修改成功");
    }

    static Object myCircles(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONArray circles = new JSONArray();
        for (JSONObject m : all(c, "oldfamily.member", "userid", me.userid)) {
            JSONObject circle = find(c, "oldfamily.circle", "fs_id", m.getIntValue("fs_id"));
            circles.add(new JSONObject().fluentPut("fs_id", circle.getIntValue("fs_id"))
                    .fluentPut("fs_name", circle.getString("fs_name")).fluentPut("fs_addid", circle.getString("fs_addid")));
        }
        return ok("").fluentPut("familycircleArr", circles);
    }

    static Object circleInfo(Call c) throws Call.Refused {
        JSONObject circle = myCircle(c, me(c));
        int fsId = circle.getIntValue("fs_id");
        return ok("").fluentPut("memberArr", members(c, fsId)).fluentPut("fs_name", circle.getString("fs_name"))
                .fluentPut("fs_headpic", circle.getString("fs_headpic"))
                .fluentPut("creater", name(c.store.account(circle.getIntValue("fs_addid"))))
                .fluentPut("rqcodeimg", "/familycircle/qrcode/" + fsId + ".png").fluentPut("addtime", circle.getString("addtime"));
    }

    static Object circleManage(Call c) throws Call.Refused {
        JSONObject circle = myCircle(c, me(c));
        int fsId = circle.getIntValue("fs_id");
        JSONArray invitations = new JSONArray();
        for (JSONObject i : all(c, "oldfamily.invite", "fs_id", fsId)) {
            if (i.getIntValue("status") == 0) {
                Store.Account a = c.store.accountByMobile(i.getString("mobile"));
                invitations.add(new JSONObject().fluentPut("id", i.getIntValue("id")).fluentPut("name", i.getString("name"))
                        .fluentPut("headpic", a == null ? "" : headpic(a)).fluentPut("member_id", a == null ? "" : String.valueOf(a.userid)));
            }
        }
        JSONArray applies = new JSONArray();
        for (JSONObject a : all(c, "oldfamily.apply", "fs_id", fsId)) {
            if (a.getIntValue("status") == 0) {
                Store.Account who = c.store.account(a.getIntValue("userid"));
                applies.add(new JSONObject().fluentPut("id", a.getIntValue("id")).fluentPut("name", name(who))
                        .fluentPut("headpic", headpic(who)).fluentPut("member_id", String.valueOf(who.userid)));
            }
        }
        return ok("").fluentPut("fs_id", String.valueOf(fsId)).fluentPut("memberArr", members(c, fsId))
                .fluentPut("invitationArray", invitations).fluentPut("applyArr", applies);
    }

    static Object setManager(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject circle = myCircle(c, me);
        JSONObject target = membership(c, circle.getIntValue("fs_id"), c.intParam("foruserid"));
        if (circle.getIntValue("fs_addid") != me.userid || target == null) {
            throw fail(target == null ? "TA不在这个家人圈中" : "只有创建者才能设置管理员");
        }
        target.put("manage_status", 2);
        return ok("管理员转移成功");
    }

    /** status 4 cancels an invitation; 1 and 2 agree to or refuse a request to join. */
    static Object setStatus(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject circle = myCircle(c, me);
        int status = c.intParam("status");
        JSONObject r = find(c, status == 4 ? "oldfamily.invite" : "oldfamily.apply", "id", c.intParam("mid"));
        if (r == null || r.getIntValue("fs_id") != circle.getIntValue("fs_id") || r.getIntValue("status") != 0
                || !manages(c, circle, me) || (status != 1 && status != 2 && status != 4)) {
            throw fail("操作失败");
        }
        r.put("status", status);
        if (status == 1 && membership(c, r.getIntValue("fs_id"), r.getIntValue("userid")) == null) {
            c.store.records("oldfamily.member").add(new JSONObject().fluentPut("fs_id", r.getIntValue("fs_id"))
                    .fluentPut("userid", r.getIntValue("userid")).fluentPut("manage_status", 1));
        }
        return ok("操作成功");
    }

    static Object inviteAgain(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject invite = find(c, "oldfamily.invite", "id", c.intParam("mid"));
        if (invite == null || invite.getIntValue("status") != 0
                || membership(c, invite.getIntValue("fs_id"), me.userid) == null) {
            throw fail("邀请已失效");
        }
        invite.put("addtime", today());
        return ok("邀请成功");
    }

    static Object quit(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject circle = myCircle(c, me);
        c.store.records("oldfamily.member").remove(membership(c, circle.getIntValue("fs_id"), me.userid));
        return ok("已退出家人圈");
    }

    /** Removes fs_mem_id from every circle that the requester manages. */
    static Object deleteMember(Call c) throws Call.Refused {
        Store.Account me = me(c);
        int member = c.intParam("fs_mem_id");
        boolean removed = false;
        for (JSONObject circle : all(c, "oldfamily.circle", null, null)) {
            JSONObject m = membership(c, circle.getIntValue("fs_id"), member);
            if (m != null && member != me.userid && circle.getIntValue("fs_addid") != member && manages(c, circle, me)) {
                removed |= c.store.records("oldfamily.member").remove(m);
            }
        }
        if (!removed) {
            throw fail("您无权删除该家人");
        }
        return ok("删除成功");
    }

    static Object setRemark(Call c) throws Exception {
        Store.Account me = me(c);
        int other = c.intParam("foruserid");
        String guanxi = text(c, "guanxi");
        if (!family(c, me).contains(other) || guanxi.isEmpty()) {
            throw fail(guanxi.isEmpty() ? "备注不允许为空!" : "TA不是您的家人");
        }
        putRemark(c, me.userid, other, guanxi);
        return ok("保存成功");
    }

    static Object uploadHeadpic(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject circle = myCircle(c, me);
        Call.Part part = c.part("headpic");
        if (part == null || circle.getIntValue("fs_addid") != me.userid) {
            throw fail("只有创建者才拥有权限!");
        }
        circle.put("fs_headpic", "/upload/" + c.store.saveFile(part.filename, part.data));
        return ok("头像已更新");
    }

    /** The last part of the request's path (a picture's file name). */
    static String fileName(Call c) {
        String path = c.exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A circle's QR picture (N.png for circle N): a plain placeholder, served while the circle exists. */
    static Object qrCode(Call c) {
        String name = fileName(c);
        return find(c, "oldfamily.circle", "fs_id", name.replace(".png", "")) == null ? null : c.store.file("qrcode.png");
    }

    /** The family shown on the index: everyone in the account's circles, with its first circle. */
    static Object indexFamily(Call c) throws Call.Refused {
        Store.Account me = me(c);
        List<JSONObject> mine = all(c, "oldfamily.member", "userid", me.userid);
        JSONObject first = mine.isEmpty() ? null : find(c, "oldfamily.circle", "fs_id", mine.get(0).getIntValue("fs_id"));
        JSONArray array = new JSONArray();
        for (int id : family(c, me)) {
            Store.Account a = c.store.account(id);
            array.add(new JSONObject().fluentPut("mem_userid", String.valueOf(id)).fluentPut("mem_name", name(a))
                    .fluentPut("mem_headpic", headpic(a)).fluentPut("guanxi", remark(c, me, a))
                    .fluentPut("fs_name", first == null ? "" : first.getString("fs_name")));
        }
        return ok("").fluentPut("fs_id", first == null ? 0 : first.getIntValue("fs_id")).fluentPut("familyArray", array);
    }

    static Object invite(Call c) throws Exception {
        Store.Account me = me(c);
        JSONObject circle = myCircle(c, me);
        String mobile = c.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        Store.Account invited = c.store.accountByMobile(mobile);
        if (invited != null && membership(c, circle.getIntValue("fs_id"), invited.userid) != null) {
            throw fail("TA已经是家人圈成员");
        }
        c.store.records("oldfamily.invite").add(new JSONObject().fluentPut("id", c.store.nextId())
                .fluentPut("fs_id", circle.getIntValue("fs_id")).fluentPut("from", me.userid).fluentPut("name", text(c, "name"))
                .fluentPut("relationship", text(c, "relationship")).fluentPut("mobile", mobile)
                .fluentPut("email", c.param("email")).fluentPut("status", 0).fluentPut("addtime", today()));
        return ok("邀请已发送");
    }

    /** The pending invitation mid of circle fs_id, sent to the requester's phone. */
    static JSONObject pendingInvite(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject invite = find(c, "oldfamily.invite", "id", c.intParam("mid"));
        if (invite == null || invite.getIntValue("status") != 0 || !invite.getString("mobile").equals(me.mobile)
                || invite.getIntValue("fs_id") != c.intParam("fs_id")) {
            throw fail("邀请已失效");
        }
        return invite;
    }

    static Object acceptInvite(Call c) throws Call.Refused {
        JSONObject invite = pendingInvite(c);
        Store.Account me = me(c);
        invite.put("status", 1);
        if (membership(c, invite.getIntValue("fs_id"), me.userid) == null) {
            c.store.records("oldfamily.member").add(new JSONObject().fluentPut("fs_id", invite.getIntValue("fs_id"))
                    .fluentPut("userid", me.userid).fluentPut("manage_status", 1));
        }
        if (!invite.getString("relationship").isEmpty()) {
            putRemark(c, invite.getIntValue("from"), me.userid, invite.getString("relationship"));
        }
        return ok("已加入家人圈");
    }

    // ---- what a member's profile (OldAccountApi's getEmergencyMedicalInfo) shows of the family

    /** The viewer's remark for the member ("guanxi") and the devices bound to the member ("bindDev"). */
    static void familyFields(Call c, Store.Account viewer, Store.Account member, JSONObject em) {
        StringBuilder devices = new StringBuilder();
        for (JSONObject d : all(c, "oldfamily.device", "userid", member.userid)) {
            devices.append(devices.length() == 0 ? "" : ",").append(d.getString("sb_name"));
        }
        em.fluentPut("mem_name", name(member)).fluentPut("guanxi", remark(c, viewer, member)).fluentPut("bindDev", devices.toString());
    }

    // ---- devices

    /** A device code is legal when the server's catalogue (data.json "olddevices") has a model with its prefix. */
    static JSONObject device(Call c, String code) throws Call.Refused {
        String upper = code == null ? "" : code.trim().toUpperCase();
        for (Object o : c.store.data.getJSONArray("olddevices")) {
            JSONObject model = (JSONObject) o;
            if (upper.matches("[0-9A-Z]{8,20}") && upper.startsWith(model.getString("prefix"))) {
                return ok("").fluentPut("shebei_type", String.valueOf(model.getIntValue("sb_type")))
                        .fluentPut("sb_name", model.getString("sb_name")).fluentPut("pic", model.getString("pic"));
            }
        }
        throw fail("设备编号非法");
    }

    /** The app reads pic and shebei_type from every answer and sends bindDeviceID, which refuses an unknown code. */
    static Object lookUpDevice(Call c) {
        try {
            return device(c, c.param("deviceID"));
        } catch (Call.Refused e) {
            return e.answer.fluentPut("pic", "").fluentPut("shebei_type", "");
        }
    }

    static Object bindDevice(Call c) throws Call.Refused {
        Store.Account me = me(c);
        String code = String.valueOf(c.param("shebei_id")).trim().toUpperCase();
        JSONObject model = device(c, code);
        int member = c.intParam("fam_userid");
        if (!family(c, me).contains(member)) {
            throw fail("TA不是您的家人");
        }
        if (find(c, "oldfamily.device", "deve_id", code) != null) {
            throw fail("该设备已绑定");
        }
        c.store.records("oldfamily.device").add(new JSONObject().fluentPut("id", c.store.nextId()).fluentPut("userid", member)
                .fluentPut("deve_id", code).fluentPut("sb_type", model.getIntValue("shebei_type"))
                .fluentPut("sb_name", model.getString("sb_name")).fluentPut("binder", me.userid));
        return ok("绑定成功");
    }

    static Object deviceList(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONArray users = new JSONArray();
        for (int id : family(c, me)) {
            JSONArray devices = new JSONArray();
            for (JSONObject d : all(c, "oldfamily.device", "userid", id)) {
                devices.add(new JSONObject().fluentPut("", d.getIntValue("id")).fluentPut("sb_name", d.getString("sb_name"))
                        .fluentPut("userid", String.valueOf(id)).fluentPut("sb_type", d.getIntValue("sb_type"))
                        .fluentPut("deve_id", d.getString("deve_id")));
            }
            users.add(new JSONObject().fluentPut("nickname", remark(c, me, c.store.account(id))).fluentPut("userid", id)
                    .fluentPut("deveiceList", devices));
        }
        return ok("").fluentPut("userlist", users);
    }

    /** The screen sends the device record's id under an empty field name. */
    static Object unbindDevice(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject d = find(c, "oldfamily.device", "id", c.param(""));
        if (d == null || !family(c, me).contains(d.getIntValue("userid"))) {
            throw fail("设备不存在");
        }
        c.store.records("oldfamily.device").remove(d);
        return ok("已解除绑定");
    }

    static Object familySelf(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONArray list = new JSONArray();
        for (int id : family(c, me)) {
            Store.Account a = c.store.account(id);
            list.add(new JSONObject().fluentPut("mem_userid", id).fluentPut("nickname", name(a)).fluentPut("guanxi", remark(c, me, a)));
        }
        return ok("").fluentPut("List", list);
    }

    /** The device must be bound to foruserid, a member of the requester's family. */
    static JSONObject boundDevice(Call c, Store.Account me) throws Call.Refused {
        JSONObject d = find(c, "oldfamily.device", "deve_id", c.param("deviceID"));
        if (d == null || d.getIntValue("userid") != c.intParam("foruserid") || !family(c, me).contains(d.getIntValue("userid"))) {
            throw fail("设备不存在");
        }
        return d;
    }

    /** Settings not saved yet follow the wearer's profile: height 170 and weight 60 when it has none. */
    static Object deviceSettings(Call c) throws Call.Refused {
        JSONObject d = boundDevice(c, me(c));
        JSONObject profile = c.store.account(d.getIntValue("userid")).profile;
        int height = profile.getIntValue("men_shengao") > 0 ? profile.getIntValue("men_shengao") : 170;
        JSONObject settings = new JSONObject().fluentPut("height", height)
                .fluentPut("weight", profile.getIntValue("men_tizhong") > 0 ? profile.getIntValue("men_tizhong") : 60)
                .fluentPut("target", 10000).fluentPut("steplength", (int) (height * 0.415f))
                .fluentPut("startSleepTime", "22:00").fluentPut("endSleepTime", "07:00");
        if (d.containsKey("settings")) {
            settings.putAll(d.getJSONObject("settings"));
        }
        return ok("").fluentPut("List", settings);
    }

    static Object saveDeviceSettings(Call c) throws Call.Refused {
        JSONObject d = boundDevice(c, me(c));
        JSONObject settings = new JSONObject();
        for (String k : new String[]{"height", "weight", "target", "steplength"}) {
            if (c.intParam(k) <= 0) {
                Call.Refused refused = fail("参数错误");
                refused.answer.put("resultcode", 101);
                throw refused;
            }
            settings.put(k, c.intParam(k));
        }
        settings.put("startSleepTime", c.param("startSleepTime"));
        settings.put("endSleepTime", c.param("endSleepTime"));
        d.put("settings", settings);
        return ok("设置已保存");
    }

    // ---- locations

    /** A position as the member's own device or app reports it. */
    static Object reportLocation(Call c) throws Call.Refused {
        Store.Account me = me(c);
        c.store.records("oldfamily.location").add(new JSONObject().fluentPut("userid", me.userid)
                .fluentPut("lat", Double.parseDouble(c.param("lat"))).fluentPut("lng", Double.parseDouble(c.param("lng")))
                .fluentPut("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return ok("");
    }

    static JSONArray positions(Call c, int userid, String day) {
        JSONArray out = new JSONArray();
        for (JSONObject p : all(c, "oldfamily.location", "userid", userid)) {
            if (day == null || p.getString("addtime").startsWith(day)) {
                out.add(0, p);
            }
        }
        return out;
    }

    /** The family's latest positions (a page of each member's), foruserid first. */
    static Object familyLocations(Call c) throws Call.Refused {
        Store.Account me = me(c);
        Set<Integer> family = family(c, me);
        List<Integer> order = new ArrayList<>(family);
        if (family.contains(c.intParam("foruserid"))) {
            order.remove(Integer.valueOf(c.intParam("foruserid")));
            order.add(0, c.intParam("foruserid"));
        }
        JSONArray list = new JSONArray();
        for (int id : order) {
            Store.Account a = c.store.account(id);
            list.add(new JSONObject().fluentPut("userid", String.valueOf(id)).fluentPut("name", remark(c, me, a))
                    .fluentPut("headpic", headpic(a)).fluentPut("unread", 0)
                    .fluentPut("gpsarr", new JSONArray(new ArrayList<Object>(c.page(positions(c, id, null))))));
        }
        return ok("").fluentPut("list", list);
    }

    /** A member's positions on one day, with the nearest days before and after that have any. */
    static Object dayLocations(Call c) throws Call.Refused {
        Store.Account me = me(c);
        int member = c.intParam("foruserid");
        if (!family(c, me).contains(member)) {
            throw fail("TA不是您的家人");
        }
        String day = c.param("nowdate");
        String prev = "";
        String next = "";
        for (Object o : positions(c, member, null)) {
            String d = ((JSONObject) o).getString("addtime").substring(0, 10);
            prev = d.compareTo(day) < 0 && d.compareTo(prev) > 0 ? d : prev;
            next = d.compareTo(day) > 0 && (next.isEmpty() || d.compareTo(next) < 0) ? d : next;
        }
        return ok("").fluentPut("gpsarr", positions(c, member, day)).fluentPut("prvdate", prev).fluentPut("nextdate", next);
    }

    // ---- SOS

    /** An SOS as the member's own device or app reports it: where it is, and a recording if any. */
    static Object reportSos(Call c) throws Exception {
        Store.Account me = me(c);
        c.store.records("oldfamily.sos").add(new JSONObject().fluentPut("id", c.store.nextId()).fluentPut("userid", me.userid)
                .fluentPut("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .fluentPut("lat", Double.parseDouble(c.param("lat"))).fluentPut("lng", Double.parseDouble(c.param("lng")))
                .fluentPut("sos_address", text(c, "sos_address")).fluentPut("voice", c.param("voice") == null ? "" : c.param("voice"))
                .fluentPut("status", 0));
        return ok("求救已发出");
    }

    /** The SOS records of foruserid, a member of the requester's family, newest first (only the newest when latest). */
    static Object sosAnswer(Call c, boolean latest) throws Call.Refused {
        Store.Account me = me(c);
        int member = c.intParam("foruserid");
        if (!family(c, me).contains(member)) {
            throw fail("TA不是您的家人");
        }
        Store.Account a = c.store.account(member);
        List<JSONObject> contacts = all(c, "emergency", "userid", member);
        JSONArray out = new JSONArray();
        for (JSONObject r : all(c, "oldfamily.sos", "userid", member)) {
            JSONObject sos = new JSONObject();
            sos.putAll(r);
            out.add(0, sos.fluentPut("linkman", contacts.isEmpty() ? "" : contacts.get(0).getString("name"))
                    .fluentPut("phone", contacts.isEmpty() ? "" : contacts.get(0).getString("mobile")).fluentPut("mobile", a.mobile));
        }
        if (out.isEmpty()) {
            throw fail("TA还没有求救记录");
        }
        return ok("").fluentPut("sos", latest ? new JSONArray(out.subList(0, 1)) : out);
    }

    /** Marks an SOS handled by the requester, with the address and recording length its screen found. */
    static Object handleSos(Call c) throws Exception {
        Store.Account me = me(c);
        JSONObject sos = find(c, "oldfamily.sos", "id", c.param("id"));
        if (sos == null || !family(c, me).contains(sos.getIntValue("userid"))) {
            throw fail("求救记录不存在");
        }
        String address = text(c, "sosaddress");
        sos.fluentPut("status", 3).fluentPut("handler", me.userid).fluentPut("voicetime", c.intParam("voicetime"));
        if (!address.isEmpty()) {
            sos.put("sos_address", address);
        }
        return ok("求救已处理");
    }

    // ---- care

    /** One page (10 a page, "pages" from 1) of a list, with its page count as "pagesize". */
    static JSONObject page(Call c, List<?> all, String key) {
        return ok("").fluentPut(key, new JSONArray(new ArrayList<Object>(c.page(all)))).fluentPut("pagesize", Call.pageCount(all));
    }

    static Object careNews(Call c) throws Call.Refused {
        me(c);
        JSONArray news = c.store.data.getJSONObject("carenews").getJSONArray(c.param("classename"));
        return page(c, news == null ? new JSONArray() : news, "jsonarray");
    }

    static Object loveTips(Call c) throws Call.Refused {
        me(c);
        return page(c, c.store.data.getJSONArray("lovetips"), "sterArr");
    }

    static JSONObject task(Call c, String taskId) throws Call.Refused {
        for (Object o : c.store.data.getJSONArray("caretasks")) {
            if (((JSONObject) o).getString("taskId").equals(taskId)) {
                return (JSONObject) o;
            }
        }
        throw fail("任务不存在");
    }

    static JSONObject taken(Call c, Store.Account me, String taskId) {
        for (JSONObject t : all(c, "oldfamily.task", "taskId", taskId)) {
            if (t.getIntValue("userid") == me.userid) {
                return t;
            }
        }
        return null;
    }

    static Object exceptionTasks(Call c) throws Call.Refused {
        me(c);
        JSONArray tasks = new JSONArray();
        for (Object o : c.store.data.getJSONArray("caretasks")) {
            if (((JSONObject) o).getIntValue("dataType") == c.intParam("dataType")) {
                tasks.add(o);
            }
        }
        return ok("").fluentPut("jsonarray", tasks);
    }

    static Object taskDetails(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject task = task(c, c.param("taskId"));
        JSONObject mine = taken(c, me, task.getString("taskId"));
        return ok("").fluentPut("task", new JSONObject().fluentPut("title", task.getString("taskTitle"))
                .fluentPut("intro", task.getString("intro")).fluentPut("tips", task.getString("tips"))
                .fluentPut("num", all(c, "oldfamily.task", "taskId", task.getString("taskId")).size())
                .fluentPut("status", mine == null ? 0 : 1).fluentPut("statusText", "进行中")
                .fluentPut("steps", task.getJSONArray("steps")));
    }

    static Object receiveTask(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONObject task = task(c, c.param("taskId"));
        if (taken(c, me, task.getString("taskId")) != null) {
            throw fail("您已领取过这个任务");
        }
        c.store.records("oldfamily.task").add(new JSONObject().fluentPut("userid", me.userid)
                .fluentPut("taskId", task.getString("taskId")).fluentPut("addtime", today()));
        return ok("领取成功");
    }

    static Object myTasks(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONArray tasks = new JSONArray();
        for (JSONObject t : all(c, "oldfamily.task", "userid", me.userid)) {
            JSONObject task = task(c, t.getString("taskId"));
            tasks.add(new JSONObject().fluentPut("taskId", task.getString("taskId")).fluentPut("taskTitle", task.getString("taskTitle"))
                    .fluentPut("taskSummary", task.getString("taskSummary")).fluentPut("taskStatusText", "进行中"));
        }
        return ok("").fluentPut("jsonarray", tasks).fluentPut("pagesize", tasks.size());
    }

    static Object signIn(Call c) throws Call.Refused {
        Store.Account me = me(c);
        for (JSONObject r : all(c, "oldfamily.piety", "userid", me.userid)) {
            if (today().equals(r.getString("addtime")) && "每日签到".equals(r.getString("title"))) {
                throw fail("今天已经签到过了");
            }
        }
        c.store.records("oldfamily.piety").add(new JSONObject().fluentPut("userid", me.userid).fluentPut("title", "每日签到")
                .fluentPut("zhi", 5).fluentPut("addtime", today()));
        return ok("签到成功，孝心值+5");
    }

    /** What the account's sign-ins and care tasks earned it, each with its title, value (zhi) and day. */
    static JSONArray pietyRecords(Call c, Store.Account me) {
        JSONArray records = new JSONArray();
        records.addAll(all(c, "oldfamily.piety", "userid", me.userid));
        for (JSONObject t : all(c, "oldfamily.task", "userid", me.userid)) {
            records.add(new JSONObject().fluentPut("title", "领取关爱任务").fluentPut("zhi", 10).fluentPut("addtime", t.getString("addtime")));
        }
        return records;
    }

    /** The piety value: what the account's sign-ins and care tasks earned. */
    static Object piety(Call c) throws Call.Refused {
        Store.Account me = me(c);
        JSONArray records = pietyRecords(c, me);
        int total = 0;
        boolean signed = false;
        for (int i = 0; i < records.size(); i++) {
            total += records.getJSONObject(i).getIntValue("zhi");
            signed |= today().equals(records.getJSONObject(i).getString("addtime"))
                    && "每日签到".equals(records.getJSONObject(i).getString("title"));
        }
        return ok("").fluentPut("guanai_zhi", total).fluentPut("signed", signed).fluentPut("jsonarray", records);
    }

    /** Where the piety value came from: each source (title) with what it earned in all (value). */
    static Object pietySources(Call c) throws Call.Refused {
        Map<String, Integer> sources = new LinkedHashMap<>();
        for (Object o : pietyRecords(c, me(c))) {
            sources.merge(((JSONObject) o).getString("title"), ((JSONObject) o).getIntValue("zhi"), Integer::sum);
        }
        JSONArray values = new JSONArray();
        for (Map.Entry<String, Integer> e : sources.entrySet()) {
            values.add(new JSONObject().fluentPut("title", e.getKey()).fluentPut("value", "+" + e.getValue()));
        }
        return ok("").fluentPut("valueArr", values);
    }
}
