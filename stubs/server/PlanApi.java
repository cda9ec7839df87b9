package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the API server stand-in: health plans (health/plan/ routes: the catalogue of plan templates in
 * data.json's "plans", joined by an account day by day), the daily gold tasks (index/task/), and the step flow
 * (stepflow/: day totals, rankings over the accounts, the month's step prizes). Gold goes to Store.Account.gold.
 */
public class PlanApi {

    static final int TASK_RECORD = 2;
    static final int TASK_PLAN = 8;

    static void register(ApiServer s) {
        s.route("health/plan/list", c -> Call.ok("").fluentPut("healthPlan", plans(c, c.session(), false)));
        s.route("health/plan/my", c -> Call.ok("").fluentPut("healthPlan", plans(c, c.session(), true)));
        s.route("health/plan/custom", PlanApi::custom);
        s.route("health/plan/detail", c -> Call.ok("").fluentPut("plan", plan(c, c.session(), template(c))));
        s.route("plan/page", PlanApi::page);
        s.route("health/plan/execute", PlanApi::execute);
        s.route("health/plan/cancel", PlanApi::cancel);
        s.route("health/plan/today/task", PlanApi::days);
        s.route("health/plan/finish", PlanApi::finishDay);
        s.route("index/task/list", PlanApi::tasks);
        s.route("index/task/finish", PlanApi::finish);
        s.route("stepflow/progress", PlanApi::progress);
        s.route("stepflow/ranking", PlanApi::ranking);
        s.route("stepflow/receive", c -> receive(c, false));
        s.route("stepflow/receive/free", c -> receive(c, true));
        s.route("stepflow/help", c -> Call.ok("").fluentPut("help", new JSONObject()
                .fluentPut("activity_explain", c.store.data.getJSONObject("stepflow").getString("explain"))));
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static JSONObject template(Call c) throws Call.Refused {
        for (Object o : c.store.data.getJSONArray("plans")) {
            if (((JSONObject) o).getString("plan_id").equals(c.param("plan_id"))) {
                return (JSONObject) o;
            }
        }
        throw Call.refuse(1, "方案不存在");
    }

    /** The account's membership of a plan (its start day), or null. */
    static JSONObject joined(Store store, int userid, int planId) {
        for (JSONObject m : store.records("plan")) {
            if (m.getIntValue("userid") == userid && m.getIntValue("plan_id") == planId) {
                return m;
            }
        }
        return null;
    }

    /** A plan as the app reads it: task_state 2 when the account executes it, 0 otherwise; who else has joined. */
    static JSONObject plan(Call c, Store.Account account, JSONObject t) {
        int id = t.getIntValue("plan_id");
        JSONArray heads = new JSONArray();
        for (JSONObject m : c.store.records("plan")) {
            if (m.getIntValue("plan_id") == id) {
                heads.add(String.valueOf(c.store.account(m.getIntValue("userid")).profile.getString("mem_headpic")));
            }
        }
        return new JSONObject().fluentPut("plan_id", id).fluentPut("plan_title", t.getString("plan_title"))
                .fluentPut("plan_info", t.getString("plan_info")).fluentPut("plan_image", "")
                .fluentPut("plan_detail", "/health-app/plan/page?plan_id=" + id)
                .fluentPut("task_state", joined(c.store, account.userid, id) == null ? "0" : "2")
                .fluentPut("partake", heads.size()).fluentPut("headPic", heads);
    }

    static JSONArray plans(Call c, Store.Account account, boolean mine) {
        JSONArray list = new JSONArray();
        for (Object o : c.store.data.getJSONArray("plans")) {
            JSONObject p = plan(c, account, (JSONObject) o);
            if (!mine || "2".equals(p.getString("task_state"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** Plans for the answers of the custom page: blood pressure grade (bp_index), diabetes, and BMI from height and weight. */
    static Object custom(Call c) throws Exception {
        Store.Account account = c.session();
        double m = Double.parseDouble("0" + String.valueOf(c.param("men_shengao")).replaceAll("[^0-9.]", "")) / 100;
        double kg = Double.parseDouble("0" + String.valueOf(c.param("men_tizhong")).replaceAll("[^0-9.]", ""));
        double bmi = m > 0 ? kg / (m * m) : 0;
        JSONArray list = new JSONArray();
        for (Object o : c.store.data.getJSONArray("plans")) {
            JSONObject t = (JSONObject) o;
            if (c.intParam("bp_index") >= t.getIntValue("bp_index") && c.intParam("diabetes") >= t.getIntValue("diabetes")
                    && bmi >= t.getDoubleValue("bmi")) {
                list.add(plan(c, account, t));
            }
        }
        return Call.ok("").fluentPut("healthPlan", list);
    }

    /** A plan's page (plan_id) or one of its days (day, from 1), written from the template. */
    static Object page(Call c) throws Exception {
        JSONObject t = template(c);
        JSONArray days = t.getJSONArray("days");
        int day = c.intParam("day");
        String body = day > 0 ? "<h3>第" + day + "天</h3><p>" + days.getString((day - 1) % days.size()) + "</p>"
                : "<h3>" + t.getString("plan_title") + "</h3><p>" + t.getString("plan_info") + "</p><p>共"
                + t.getIntValue("length") + "天，每天完成任务可得" + t.getIntValue("gold") + "金币</p>";
        return "<html><body>" + body + "</body></html>";
    }

    static Object execute(Call c) throws Exception {
        Store.Account account = c.session();
        JSONObject t = template(c);
        if (joined(c.store, account.userid, t.getIntValue("plan_id")) == null) {
            c.store.records("plan").add(new JSONObject().fluentPut("id", c.store.nextId()).fluentPut("userid", account.userid)
                    .fluentPut("plan_id", t.getIntValue("plan_id")).fluentPut("start", today())
                    .fluentPut("done", new JSONArray()));
        }
        return Call.ok("该方案已添加到首页");
    }

    static Object cancel(Call c) throws Exception {
        Store.Account account = c.session();
        JSONObject m = joined(c.store, account.userid, template(c).getIntValue("plan_id"));
        if (m == null) {
            throw Call.refuse(1, "未执行该方案");
        }
        c.store.records("plan").remove(m);
        return Call.ok("该方案已取消");
    }

    /**
     * The days of a plan the account executes: my_plan_id is the membership's id times 1000 plus the day;
     * task_state 1 done, 2 today's, 3 missed, 4 to come; current 1 on today's.
     */
    static Object days(Call c) throws Exception {
        Store.Account account = c.session();
        JSONObject t = template(c);
        JSONObject m = joined(c.store, account.userid, t.getIntValue("plan_id"));
        if (m == null) {
            throw Call.refuse(1, "未执行该方案");
        }
        LocalDate start = LocalDate.parse(m.getString("start"));
        long now = start.until(LocalDate.now()).getDays();
        JSONArray list = new JSONArray();
        for (int d = 0; d < t.getIntValue("length"); d++) {
            boolean done = m.getJSONArray("done").contains(d);
            String state = done ? "1" : d == now ? "2" : d < now ? "3" : "4";
            list.add(new JSONObject().fluentPut("my_plan_id", m.getIntValue("id") * 1000 + d)
                    .fluentPut("current", d == now ? "1" : "0").fluentPut("task_state", state)
                    .fluentPut("task_day", start.plusDays(d).toString())
                    .fluentPut("target_date", start.plusDays(t.getIntValue("length") - 1).toString())
                    .fluentPut("task_detail", "/health-app/plan/page?plan_id=" + t.getIntValue("plan_id") + "&day=" + (d + 1)));
        }
        return Call.ok("").fluentPut("todayTask", list);
    }

    /** Finishes today's day of a plan: the plan's gold, and the day's "execute a plan" task. */
    static Object finishDay(Call c) throws Exception {
        Store.Account account = c.session();
        int id = c.intParam("my_plan_id");
        JSONObject m = null;
        for (JSONObject r : c.store.records("plan")) {
            m = r.getIntValue("id") == id / 1000 && r.getIntValue("userid") == account.userid ? r : m;
        }
        int day = id % 1000;
        if (m == null || LocalDate.parse(m.getString("start")).plusDays(day).compareTo(LocalDate.now()) != 0
                || m.getJSONArray("done").contains(day)) {
            throw Call.refuse(1, "只能完成今天的任务");
        }
        m.getJSONArray("done").add(day);
        JSONObject t = null;
        for (Object o : c.store.data.getJSONArray("plans")) {
            t = ((JSONObject) o).getIntValue("plan_id") == m.getIntValue("plan_id") ? (JSONObject) o : t;
        }
        account.gold += t.getIntValue("gold");
        JSONObject daily = finishTask(c.store, account.userid, TASK_PLAN, today());
        int gold = t.getIntValue("gold") + (daily == null ? 0 : daily.getIntValue("gold"));
        return Call.ok("任务已完成").fluentPut("task", new JSONObject().fluentPut("task_name", t.getString("plan_title"))
                .fluentPut("gold", gold));
    }

    /** The catalogue's daily task of an id. */
    static JSONObject task(Store store, int taskId) {
        for (Object o : store.data.getJSONArray("tasks")) {
            if (((JSONObject) o).getIntValue("task_id") == taskId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static boolean done(Store store, int userid, int taskId, String day) {
        for (JSONObject r : store.records("taskdone")) {
            if (r.getIntValue("userid") == userid && r.getIntValue("task_id") == taskId && day.equals(r.getString("day"))) {
                return true;
            }
        }
        return false;
    }

    /** Finishes a daily task once a day: its gold is added; the task as the app shows it, or null when it was done. */
    static synchronized JSONObject finishTask(Store store, int userid, int taskId, String day) {
        JSONObject t = task(store, taskId);
        if (t == null || done(store, userid, taskId, day)) {
            return null;
        }
        store.records("taskdone").add(new JSONObject().fluentPut("userid", userid).fluentPut("task_id", taskId)
                .fluentPut("day", day));
        store.account(userid).gold += t.getIntValue("gold");
        return new JSONObject().fluentPut("task_name", t.getString("task_name")).fluentPut("gold", t.getIntValue("gold"));
    }

    /** Today's tasks, in the catalogue's order (the app opens each row's page by its position); progress 2 when done. */
    static Object tasks(Call c) throws Exception {
        Store.Account account = c.session();
        JSONArray list = new JSONArray();
        for (Object o : c.store.data.getJSONArray("tasks")) {
            JSONObject t = (JSONObject) o;
            list.add(new JSONObject().fluentPut("task_name", t.getString("task_name")).fluentPut("gold", t.getString("gold"))
                    .fluentPut("progress", done(c.store, account.userid, t.getIntValue("task_id"), today()) ? "2" : "0"));
        }
        return Call.ok("").fluentPut("goldCount", account.gold).fluentPut("task", list);
    }

    /** Claims a task's gold for a day (time): a step task needs that day's steps to reach its target. */
    static Object finish(Call c) throws Exception {
        Store.Account account = c.session();
        JSONObject t = task(c.store, c.intParam("task_id"));
        String day = HealthApi.time(c.param("time"));
        day = day == null ? today() : day.substring(0, 10);
        if (t == null) {
            throw Call.refuse(1, "任务不存在");
        }
        if (t.getIntValue("steps") > 0 && steps(c.store, account.userid, day, day) < t.getIntValue("steps")) {
            throw Call.refuse(1, "步数未达到" + t.getIntValue("steps") + "步");
        }
        JSONObject task = finishTask(c.store, account.userid, t.getIntValue("task_id"), day);
        if (task == null) {
            throw Call.refuse(1, "今日已领取");
        }
        return Call.ok("领取成功，获得" + task.getIntValue("gold") + "金币").fluentPut("task", task);
    }

    /** An account's steps from day to day (yyyy-MM-dd, both included). */
    static int steps(Store store, int userid, String from, String to) {
        int sum = 0;
        for (JSONObject r : HealthApi.records(store, "step", userid)) {
            String day = r.getString("time").substring(0, 10);
            sum += day.compareTo(from) >= 0 && day.compareTo(to) <= 0 ? r.getIntValue("am_data") : 0;
        }
        return sum;
    }

    /** The accounts with steps in a period, most steps first. */
    static List<Map.Entry<Integer, Integer>> ranked(Store store, String from, String to) {
        Map<Integer, Integer> totals = new TreeMap<>();
        for (Store.Account a : store.accounts.values()) {
            int n = steps(store, a.userid, from, to);
            if (n > 0) {
                totals.put(a.userid, n);
            }
        }
        List<Map.Entry<Integer, Integer>> list = new ArrayList<>(totals.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        return list;
    }

    /** The step detail's day: the account's place among the day's walkers, and the day's step tasks. */
    static void stepDay(Call c, JSONObject r, JSONObject data) {
        String day = r.getString("time").substring(0, 10);
        List<Map.Entry<Integer, Integer>> ranked = ranked(c.store, day, day);
        int place = 0;
        while (place < ranked.size() && ranked.get(place).getKey() != r.getIntValue("userid")) {
            place++;
        }
        JSONArray tasks = new JSONArray();
        for (Object o : c.store.data.getJSONArray("tasks")) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("steps") > 0) {
                tasks.add(new JSONObject().fluentPut("value1", t.getString("steps")).fluentPut("value2", t.getString("gold"))
                        .fluentPut("value3", done(c.store, r.getIntValue("userid"), t.getIntValue("task_id"), day) ? 2 : 1));
            }
        }
        data.fluentPut("num", place + 1).fluentPut("usernum", ranked.size()).fluentPut("datalist", tasks)
                .fluentPut("sport_info", c.store.data.getJSONObject("stepflow").getString("sport_info"));
    }

    /**
     * The month's step activity beside a step day: the month's steps and its prizes (state 2 once claimed), and the
     * steps of its days up to that day (step_day: how many days, the shown "近N天共步行M步").
     */
    static void stepActivity(Call c, JSONObject answer, JSONObject r) {
        JSONObject flow = c.store.data.getJSONObject("stepflow");
        int userid = c.intParam("userid");
        String day = r == null ? today() : r.getString("time").substring(0, 10);
        String month = day.substring(0, 7);
        JSONArray prizes = new JSONArray();
        for (Object o : flow.getJSONArray("prizes")) {
            JSONObject p = new JSONObject();
            p.putAll((JSONObject) o);
            p.fluentPut("activity_id", flow.getString("activity_id")).fluentPut("state", claimed(c.store, userid,
                    p.getIntValue("prize_id"), month) ? 2 : 1);
            prizes.add(p);
        }
        int days = Integer.parseInt(day.substring(8));
        answer.put("activity", new JSONObject().fluentPut("step", steps(c.store, userid, month + "-01", day))
                .fluentPut("step_day", days)
                .fluentPut("activity_intro", flow.getString("intro")).fluentPut("activityPrize", prizes)
                .fluentPut("monthStep", steps(c.store, userid, month + "-01", month + "-31")));
    }

    static boolean claimed(Store store, int userid, int prizeId, String month) {
        for (JSONObject r : store.records("prize")) {
            if (r.getIntValue("userid") == userid && r.getIntValue("prize_id") == prizeId && month.equals(r.getString("month"))) {
                return true;
            }
        }
        return false;
    }

    static Object progress(Call c) throws Exception {
        Store.Account account = c.session();
        String day = today();
        return Call.ok("").fluentPut("progress", new JSONObject().fluentPut("day_step", steps(c.store, account.userid, day, day))
                .fluentPut("month_step", steps(c.store, account.userid, day.substring(0, 8) + "01", day))
                .fluentPut("user_source", account.source).fluentPut("state", 1).fluentPut("todayTime", day));
    }

    /** The step ranking over the accounts: today (type 1), this week (2) or this month (3), page by page. */
    static Object ranking(Call c) throws Exception {
        c.session();
        LocalDate now = LocalDate.now();
        int type = c.intParam("type");
        LocalDate from = type == 3 ? now.withDayOfMonth(1) : type == 2 ? now.minusDays(now.getDayOfWeek().getValue() - 1) : now;
        List<Map.Entry<Integer, Integer>> ranked = ranked(c.store, from.toString(), now.toString());
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> e : c.page(ranked)) {
            Store.Account a = c.store.account(e.getKey());
            list.add(new JSONObject().fluentPut("mem_name", a.profile.getString("mem_name"))
                    .fluentPut("mem_headpic", a.profile.getString("mem_headpic")).fluentPut("mem_mobile", a.mobile)
                    .fluentPut("step", e.getValue() + ""));
        }
        return Call.ok("").fluentPut("ranking", list).fluentPut("pagesize", Call.pageCount(ranked));
    }

    /**
     * Claims this month's prize (prize_id) once its step target is reached: the full prize needs a paid health
     * package order (ServiceApi's "service_order"; code 1001 offers the free one instead); receive/free gives the
     * free one.
     */
    static Object receive(Call c, boolean free) throws Exception {
        Store.Account account = c.session();
        JSONObject prize = null;
        for (Object o : c.store.data.getJSONObject("stepflow").getJSONArray("prizes")) {
            prize = ((JSONObject) o).getIntValue("prize_id") == c.intParam("prize_id") ? (JSONObject) o : prize;
        }
        String month = today().substring(0, 7);
        if (prize == null) {
            throw Call.refuse(1, "奖品不存在");
        }
        if (steps(c.store, account.userid, month + "-01", today()) < prize.getIntValue("target")) {
            throw Call.refuse(1, "本月步数未达到" + prize.getString("target_cn") + "万步");
        }
        if (claimed(c.store, account.userid, prize.getIntValue("prize_id"), month)) {
            throw Call.refuse(1002, "本月奖品已领取");
        }
        boolean held = false;
        for (JSONObject o : c.store.records("service_order")) {
            held |= o.getIntValue("user_id") == account.userid && o.getIntValue("order_state") == 2;
        }
        if (!free && !held) {
            throw Call.refuse(1001, "开通沃家健康套餐可领取" + prize.getString("prize") + "，未开通可免费领取"
                    + prize.getString("free"));
        }
        c.store.records("prize").add(new JSONObject().fluentPut("userid", account.userid)
                .fluentPut("prize_id", prize.getIntValue("prize_id")).fluentPut("month", month));
        return Call.ok("已领取" + prize.getString(free ? "free" : "prize"));
    }
}
