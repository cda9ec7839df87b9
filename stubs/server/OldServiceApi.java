package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the API server stand-in: the earlier version's services (8866): check-up bookings and care tips
 * (jigou.jsp), questions to a doctor and their ratings (deveice.jsp). Check-up packages, hospitals and care tips come
 * from data.json ("old_tijian"; the care tips' texts are those of "lovetips", whose list OldFamilyApi serves), and so does the health news (information.jsp, "old_news"). A booking (yuyue_state 0 booked, 1 cancelled) is the account's own;
 * so are its questions. The business plans (index.jsp) are the current app's service packages ("wo"); an order of one
 * (order.jsp; state 1 unpaid, 2 paid, 4 unsubscribed; type 3, monthly) is paid by a code from the operator's billing
 * (jhff.jsp), which this stand-in does not reach: it answers unpaid. The services (my.jsp) and the app's pictures
 * (sysapp.jsp) are the current app's service menu and banners; a visit to a service is kept (index.jsp addTrack).
 * The main screen's health tab (apppush.jsp getMyIndex) shows the banners and services with a member's latest
 * records (OldHealthApi's) and whether a plan order is paid; its invitations (userdata.jsp) are OldFamilyApi's.
 * The care screen (Guanai) reads the care news and tasks of data.json ("carenews", "caretasks", as OldFamilyApi
 * serves them) and its share text (share.jsp). Records: "old_yuyue", "old_problem", "old_order", "old_track".
 */
public class OldServiceApi {

    static void register(ApiServer server) {
        server.oldRoute("jigou.jsp?action=addYuyue", OldServiceApi::book);
        server.oldRoute("jigou.jsp?action=getYuyueList", OldServiceApi::bookings);
        server.oldRoute("jigou.jsp?action=getYuyueDetail", OldServiceApi::booking);
        server.oldRoute("jigou.jsp?action=quxiaoYuyue", OldServiceApi::cancel);
        server.oldRoute("jigou.jsp?action=getfoodByID", OldServiceApi::items);
        server.oldRoute("jigou.jsp?action=loveLTipsDetail", OldServiceApi::tip);
        server.oldRoute("my.jsp?action=index", OldServiceApi::services);
        server.oldRoute("guanai.jsp?action=getcareindex", OldServiceApi::careIndex);
        server.oldRoute("task.jsp?action=getTaskList", OldServiceApi::careTasks);
        server.oldRoute("share.jsp?action=shareGuanai", OldServiceApi::shareCare);
        server.oldRoute("apppush.jsp?action=getMyIndex", OldServiceApi::home);
        server.oldRoute("userdata.jsp?action=getAddMemberMessage", OldServiceApi::invitations);
        server.oldRoute("index.jsp?action=addTrack", OldServiceApi::track);
        server.oldRoute("sysapp.jsp?action=getAPPImg", OldServiceApi::appImages);
        server.oldRoute("friendster.jsp?action=getsterlist", OldCircleApi::myCircles);
        server.oldRoute("index.jsp?action=getBusiness", OldServiceApi::plans);
        server.oldRoute("order.jsp?action=add", OldServiceApi::order);
        server.oldRoute("order.jsp?action=myOrder", OldServiceApi::orders);
        server.oldRoute("order.jsp?action=detail", OldServiceApi::orderDetail);
        server.oldRoute("jhff.jsp?action=orderProductV2", OldServiceApi::payByPhone);
        server.oldRoute("jhff.jsp?action=unOrderProduct", OldServiceApi::unsubscribe);
        server.oldRoute("information.jsp?action=list", OldServiceApi::news);
        server.oldRoute("information.jsp?action=detail", OldServiceApi::newsItem);
        server.oldRoute("deveice.jsp?action=getProblemList", OldServiceApi::problems);
        server.oldRoute("deveice.jsp?action=createProblem", OldServiceApi::ask);
        server.oldRoute("deveice.jsp?action=createProblemAssess", OldServiceApi::rate);
    }

    static JSONObject find(JSONArray list, String key, Object value) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (String.valueOf(list.getJSONObject(i).get(key)).equals(String.valueOf(value))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject owned(Call c, String kind, String key, int userid) {
        for (JSONObject r : OldCircleApi.all(c.store, kind)) {
            if (String.valueOf(r.get(key)).equals(c.param(key)) && r.getIntValue("userid") == userid) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- check-ups

    static Object book(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONObject hospital = find(c.store.data.getJSONObject("old_tijian").getJSONArray("hospitals"), "id",
                c.intParam("yiyuan_id"));
        String name = c.param("tijian_name");
        if (hospital == null || name == null || name.isEmpty() || c.param("tijian_mobile") == null
                || c.param("tijian_mobile").isEmpty()) {
            throw OldCircleApi.no("请填写体检人、联系电话与体检机构");
        }
        JSONObject booking = new JSONObject(c.json()).fluentPut("yuyue_id", c.store.nextId()).fluentPut("userid", a.userid)
                .fluentPut("yuyue_state", 0).fluentPut("addtime", OldCircleApi.now());
        booking.remove("action");
        booking.remove("sign");
        c.store.records("old_yuyue").add(booking);
        return OldCircleApi.ok("预约成功").fluentPut("yuyue_id", booking.get("yuyue_id"));
    }

    /** The package a booking names; one that names none (the form opened again from its invoice page) is the catalogue's first. */
    static JSONObject pack(Call c, JSONObject booking) {
        JSONArray packages = c.store.data.getJSONObject("old_tijian").getJSONArray("packages");
        JSONObject p = find(packages, "id", booking.get("pro_id"));
        return p != null ? p : packages.getJSONObject(0);
    }

    static JSONObject hospital(Call c, JSONObject booking) {
        return find(c.store.data.getJSONObject("old_tijian").getJSONArray("hospitals"), "id", booking.get("yiyuan_id"));
    }

    static Object bookings(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONArray list = new JSONArray();
        for (JSONObject b : OldCircleApi.all(c.store, "old_yuyue")) {
            if (b.getIntValue("userid") == a.userid) {
                JSONObject h = hospital(c, b);
                list.add(0, new JSONObject().fluentPut("yuyue_id", b.get("yuyue_id")).fluentPut("yuyue_state", b.get("yuyue_state"))
                        .fluentPut("taocan", pack(c, b).getString("name")).fluentPut("tupian", pack(c, b).getString("image"))
                        .fluentPut("dizhi", h.getString("name") + " " + h.getString("address"))
                        .fluentPut("zhuangtai", b.getIntValue("yuyue_state") == 0 ? "已预约" : "已取消")
                        .fluentPut("tijian_shijian", b.getString("tijian_date")));
            }
        }
        return OldCircleApi.ok("").fluentPut("list", list);
    }

    /** The booking's notes: the booking itself (user 0), the hospital (user 1), the package's table (user 2). */
    static Object booking(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONObject b = owned(c, "old_yuyue", "yuyue_id", a.userid);
        if (b == null) {
            return new JSONObject().fluentPut("success", 0);
        }
        JSONObject h = hospital(c, b);
        String state = b.getIntValue("yuyue_state") == 0 ? "预约成功" : "预约已取消";
        JSONArray notes = new JSONArray();
        notes.add(new JSONObject().fluentPut("user", 0).fluentPut("datatime", b.getString("addtime")).fluentPut("title", state)
                .fluentPut("content", b.getString("tijian_name") + "，" + pack(c, b).getString("name") + "，体检日期 "
                        + b.getString("tijian_date")));
        notes.add(new JSONObject().fluentPut("user", 1).fluentPut("datatime", b.getString("addtime"))
                .fluentPut("jigou", h.getString("name")).fluentPut("content", h.getString("address")));
        notes.add(new JSONObject().fluentPut("user", 2).fluentPut("content", "查看体检项目"));
        return new JSONObject().fluentPut("success", 1).fluentPut("notes", notes);
    }

    static Object cancel(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONObject b = owned(c, "old_yuyue", "yuyue_id", a.userid);
        if (b == null || b.getIntValue("yuyue_state") != 0) {
            throw OldCircleApi.no("该预约不能取消");
        }
        b.put("yuyue_state", 1);
        return OldCircleApi.ok("已取消预约");
    }

    /** The items of the package of the account's latest booking, a page at a time. */
    static Object items(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        List<Object> items = new ArrayList<>();
        for (JSONObject b : OldCircleApi.all(c.store, "old_yuyue")) {
            if (b.getIntValue("userid") == a.userid) {
                items.clear();
                for (Object item : pack(c, b).getJSONArray("items")) {
                    items.add(new JSONObject().fluentPut("name", item));
                }
            }
        }
        int page = Math.max(1, c.intParam("pageIndex"));
        int from = Math.min(items.size(), (page - 1) * Call.PAGE_SIZE);
        return OldCircleApi.ok("").fluentPut("list", items.subList(from, Math.min(items.size(), from + Call.PAGE_SIZE)));
    }

    // ---------------------------------------------------------------- care tips

    static Object tip(Call c) throws Call.Refused {
        JSONObject t = find(c.store.data.getJSONArray("lovetips"), "id", c.intParam("id"));
        if (t == null) {
            throw OldCircleApi.no("没有这条贴士");
        }
        return OldCircleApi.ok("").fluentPut("sterArr", Collections.singletonList(t));
    }

    // ---------------------------------------------------------------- services

    /** The service menu: source 1 for a service whose product the account has paid for, 2 for the others. */
    static Object services(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONArray list = new JSONArray();
        for (Object o : c.store.data.getJSONArray("services")) {
            JSONObject s = (JSONObject) o;
            JSONObject p = ShopApi.product(c.store, "product_id", s.getString("product_id"));
            boolean bought = p != null && ShopApi.paidOrder(c.store, a.userid, null, p.getString("service")) != null;
            list.add(new JSONObject().fluentPut("id", s.get("id")).fluentPut("service_name", s.get("service_name"))
                    .fluentPut("service_url", "http://health.app.example:8866/html/" + s.getString("service_url"))
                    .fluentPut("source", bought ? 1 : 2));
        }
        return OldCircleApi.ok("").fluentPut("services", list);
    }

    /** The latest record of a kind (with the count of them) as the health tab shows it. */
    static JSONObject latest(Call c, String kind, int member, String... fields) {
        List<JSONObject> all = OldHealthApi.records(c, kind, member);
        JSONObject latest = new JSONObject().fluentPut("num", String.valueOf(all.size()));
        for (int i = 0; !all.isEmpty() && i < fields.length; i += 2) {
            latest.put(fields[i], String.valueOf(all.get(0).get(fields[i + 1])));
        }
        return latest;
    }

    /** The meal period of a glucose reading (timetype 1 to 7 as the entry screens number them; 0 fasting). */
    static String period(JSONObject reading) {
        String[] periods = {"空腹", "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前"};
        int type = reading.getIntValue("timetype");
        return type >= 0 && type < periods.length ? periods[type] : "";
    }

    static Object home(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        int member = OldHealthApi.member(c);
        JSONArray banners = new JSONArray();
        for (Object o : c.store.data.getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            banners.add(new JSONObject().fluentPut("image", b.getString("banner_src")).fluentPut("title", b.getString("banner_title"))
                    .fluentPut("url", "http://health.app.example:8866/html/" + b.getString("banner_url")));
        }
        JSONArray services = new JSONArray();
        for (Object o : c.store.data.getJSONArray("services")) {
            JSONObject s = (JSONObject) o;
            services.add(new JSONObject().fluentPut("id", s.get("id")).fluentPut("pid", 0).fluentPut("service_name", s.get("service_name"))
                    .fluentPut("service_url", "http://health.app.example:8866/html/" + s.getString("service_url"))
                    .fluentPut("isfee", s.containsKey("product_id") ? 1 : 0));
        }
        JSONObject bg = latest(c, OldHealthApi.BG, member, "value", "bloodglucose", "time", "bg_measure_time");
        List<JSONObject> readings = OldHealthApi.records(c, OldHealthApi.BG, member);
        if (!readings.isEmpty()) {
            bg.put("period", period(readings.get(0)));
        }
        int payState = 0;
        for (JSONObject o : ordersOf(c, a.userid)) {
            payState = o.getIntValue("status") == 2 ? 1 : payState == 1 || o.getIntValue("status") != 1 ? payState : 2;
        }
        return OldCircleApi.ok("").fluentPut("banner", banners).fluentPut("service", services).fluentPut("paystate", payState)
                .fluentPut("feemsg", "您订购的业务尚未缴费，请先缴费")
                .fluentPut("bp", latest(c, OldHealthApi.BP, member, "sbp", "bp_sbp", "dbp", "bp_dbp", "time", "bp_measuretime"))
                .fluentPut("bg", bg)
                .fluentPut("step", latest(c, OldHealthApi.SPORT, member, "steps", "steps", "time", "uploadtime"));
    }

    /** The family-circle invitations waiting for the account's phone. */
    static Object invitations(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONArray list = new JSONArray();
        for (JSONObject i : OldCircleApi.all(c.store, "oldfamily.invite")) {
            if (i.getIntValue("status") == 0 && i.getString("mobile").equals(a.mobile)) {
                Store.Account from = c.store.account(i.getIntValue("from"));
                list.add(new JSONObject().fluentPut("ID", i.get("id")).fluentPut("Type", 4).fluentPut("Title", "家人圈邀请")
                        .fluentPut("Content", (from == null ? "" : OldCircleApi.name(from)) + "邀请您加入家人圈")
                        .fluentPut("CreateTime", i.get("addtime")).fluentPut("productID", String.valueOf(i.get("fs_id"))));
            }
        }
        return OldCircleApi.ok("").fluentPut("msglist", list);
    }

    /** The care articles of a kind of person (classename). */
    static Object careIndex(Call c) throws Call.Refused {
        OldCircleApi.viewer(c);
        JSONArray news = c.store.data.getJSONObject("carenews").getJSONArray(c.param("classename"));
        return OldCircleApi.ok("").fluentPut("jsonarray", news == null ? new JSONArray() : news);
    }

    /** The care tasks, with how far the account has got in each (taken: 100%). */
    static Object careTasks(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONArray list = new JSONArray();
        for (Object o : c.store.data.getJSONArray("caretasks")) {
            JSONObject t = (JSONObject) o;
            boolean taken = false;
            for (JSONObject r : OldCircleApi.all(c.store, "oldfamily.task")) {
                taken |= r.getIntValue("userid") == a.userid && t.getString("taskId").equals(r.getString("taskId"));
            }
            list.add(new JSONObject().fluentPut("taskId", t.get("taskId")).fluentPut("taskTitle", t.get("taskTitle"))
                    .fluentPut("taskSummary", t.get("taskSummary")).fluentPut("taskPercent", taken ? "100%" : "0%")
                    .fluentPut("taskStatus", taken ? "1" : "0"));
        }
        return OldCircleApi.ok("").fluentPut("jsonarray", list);
    }

    static Object shareCare(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        return OldCircleApi.ok("").fluentPut("name", OldCircleApi.name(a)).fluentPut("type", "guanai")
                .fluentPut("description", OldCircleApi.name(a) + "在用魔力健康关爱家人")
                .fluentPut("url", "http://www.health-app.example/download/index.html");
    }

    static Object track(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        c.store.records("old_track").add(new JSONObject().fluentPut("userid", a.userid)
                .fluentPut("serviceid", c.intParam("serviceid")).fluentPut("time", OldCircleApi.now()));
        return OldCircleApi.ok("");
    }

    static Object appImages(Call c) {
        JSONArray list = new JSONArray();
        for (Object o : c.store.data.getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            list.add(new JSONObject().fluentPut("img", b.getString("banner_src")).fluentPut("title", b.getString("banner_title")));
        }
        return OldCircleApi.ok("").fluentPut("list", list);
    }

    // ---------------------------------------------------------------- business plans and orders

    static JSONObject plan(JSONObject wo) {
        JSONArray tags = new JSONArray();
        tags.addAll(java.util.Arrays.asList(wo.getString("service_content").split("、")));
        tags.add(wo.getString("give"));
        return new JSONObject().fluentPut("feeid", wo.getString("feesid")).fluentPut("name", wo.getString("package_name"))
                .fluentPut("price", wo.getString("unit_price")).fluentPut("introduction", wo.getString("business_introduce"))
                .fluentPut("tags", tags).fluentPut("months", wo.getIntValue("months"));
    }

    static Object plans(Call c) throws Call.Refused {
        OldCircleApi.viewer(c);
        JSONArray plans = new JSONArray();
        for (Object wo : c.store.data.getJSONArray("wo")) {
            plans.add(plan((JSONObject) wo));
        }
        return OldCircleApi.ok("").fluentPut("plansBeans", plans);
    }

    static Object order(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONObject wo = find(c.store.data.getJSONArray("wo"), "feesid", c.param("feeid"));
        if (wo == null) {
            throw OldCircleApi.no("请选择套餐");
        }
        JSONObject plan = plan(wo);
        JSONObject order = new JSONObject().fluentPut("orderid", "MO" + c.store.nextId()).fluentPut("userid", a.userid)
                .fluentPut("subject", plan.getString("name")).fluentPut("body", plan.getString("introduction"))
                .fluentPut("price", plan.getString("price")).fluentPut("months", plan.getIntValue("months"))
                .fluentPut("status", 1).fluentPut("type", 3).fluentPut("addtime", OldCircleApi.now());
        c.store.records("old_order").add(order);
        return OldCircleApi.ok("订单已生成").fluentPut("orderid", order.getString("orderid"));
    }

    static List<JSONObject> ordersOf(Call c, int userid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : OldCircleApi.all(c.store, "old_order")) {
            if (o.getIntValue("userid") == userid) {
                list.add(0, o);
            }
        }
        return list;
    }

    static Object orders(Call c) throws Call.Refused {
        return OldCircleApi.ok("").fluentPut("orderlist", ordersOf(c, OldCircleApi.viewer(c).userid));
    }

    static Object orderDetail(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONObject o = owned(c, "old_order", "orderid", a.userid);
        if (o == null) {
            throw OldCircleApi.no("订单不存在");
        }
        return OldCircleApi.ok("").fluentPut("order", new JSONObject().fluentPut("orderid", o.getString("orderid"))
                .fluentPut("productname", o.getString("subject")).fluentPut("description", o.getString("body"))
                .fluentPut("state", o.getIntValue("status")).fluentPut("type", o.getIntValue("type"))
                .fluentPut("starttime", o.getString("paytime")).fluentPut("endtime", o.getString("endtime")));
    }

    static Object payByPhone(Call c) throws Call.Refused {
        Store.Account a = OldCircleApi.viewer(c);
        JSONObject o = owned(c, "old_order", "orderid", a.userid);
        if (o == null) {
            throw OldCircleApi.no("订单不存在");
        }
        if (c.param("verificationcode") == null || c.param("verificationcode").isEmpty()) {
            throw OldCircleApi.no("请输入验证码");
        }
        throw OldCircleApi.no("话费支付未完成，订单未支付");
    }

    /** Unsubscribes the account's monthly orders (type 3, 4) that are not unsubscribed yet. */
    static Object unsubscribe(Call c) throws Call.Refused {
        int count = 0;
        for (JSONObject o : ordersOf(c, OldCircleApi.viewer(c).userid)) {
            if ((o.getIntValue("type") == 3 || o.getIntValue("type") == 4) && o.getIntValue("status") != 4) {
                o.put("status", 4);
                count++;
            }
        }
        if (count == 0) {
            throw OldCircleApi.no("没有可退订的业务");
        }
        return OldCircleApi.ok("退订成功");
    }

    // ---------------------------------------------------------------- news

    /** A page of the news (newest first), without their text. */
    static Object news(Call c) {
        List<Object> all = new ArrayList<>();
        for (Object o : c.store.data.getJSONArray("old_news")) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            item.remove("content");
            all.add(0, item);
        }
        return OldCircleApi.ok("").fluentPut("counts", all.size()).fluentPut("pagesize", Call.pageCount(all))
                .fluentPut("jsonarray", c.page(all));
    }

    static Object newsItem(Call c) throws Call.Refused {
        JSONObject item = find(c.store.data.getJSONArray("old_news"), "id", c.param("id"));
        if (item == null) {
            throw OldCircleApi.no("资讯不存在");
        }
        return OldCircleApi.ok("").fluentPut("jsonarray", Collections.singletonList(item));
    }

    // ---------------------------------------------------------------- questions to a doctor

    static JSONObject result(int code, String errmsg) {
        return new JSONObject().fluentPut("resultcode", code).fluentPut("errmsg", errmsg);
    }

    static Object problems(Call c) {
        Store.Account a = c.store.account(c.intParam("userid"));
        if (a == null) {
            return result(0, "请先登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject p : OldCircleApi.all(c.store, "old_problem")) {
            if (p.getIntValue("userid") == a.userid) {
                list.add(p);
            }
        }
        return result(1, "").fluentPut("problems", list);
    }

    static Object ask(Call c) {
        Store.Account a = c.store.account(c.intParam("userid"));
        if (a == null || !c.store.signed(a.userid, c.param("sign"))) {
            return result(0, "登录已失效，请重新登录");
        }
        String text = c.param("text");
        if (text == null || text.trim().isEmpty()) {
            return result(0, "请描述您的问题");
        }
        JSONArray images = new JSONArray();
        for (int i = 0; i < c.intParam("filenum"); i++) {
            Call.Part part = c.part("img" + i);
            if (part != null) {
                images.add(c.saveFile(part));
            }
        }
        JSONObject problem = new JSONObject().fluentPut("problem_id", c.store.nextId()).fluentPut("userid", a.userid)
                .fluentPut("age", c.intParam("age")).fluentPut("sex", c.param("sex")).fluentPut("text", text)
                .fluentPut("images", images).fluentPut("addtime", OldCircleApi.now());
        c.store.records("old_problem").add(problem);
        return result(1, "").fluentPut("problem_id", problem.get("problem_id"));
    }

    static Object rate(Call c) {
        Store.Account a = c.store.account(c.intParam("userid"));
        JSONObject p = a == null ? null : owned(c, "old_problem", "problem_id", a.userid);
        int star = c.intParam("star");
        if (p == null) {
            return result(0, "没有这个问题");
        }
        if (star < 1 || star > 5) {
            return result(0, "请选择1到5颗星");
        }
        p.fluentPut("star", star).fluentPut("assess", c.param("text"));
        return result(1, "");
    }
}
