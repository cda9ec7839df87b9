package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the API server stand-in: the current app's health records (health/ routes): measurements entered by
 * hand or sent by devices, each kind's detail page (one record with its previous and next), history, deletion,
 * the health data tab's latest values and its settings, and the devices bound to an account. Records are kept
 * per account (the request's userid, so a family member switched to sees their own); evaluations and reference
 * tables come from data.json's "health" section.
 */
public class HealthApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The health data tab's settings order (setlist) as record kinds. */
    static final String[] SETTINGS = {"weight", "heartrate", "bp", "bg", "sport", "sleep", "heat", "mood"};
    /** The health data tab's row types 1 to 9. */
    static final String[] TYPES = {"step", "weight", "bp", "bg", "sport", "sleep", "heat", "mood", "heartrate"};

    interface Fill {
        void fill(Call c, JSONObject record) throws Exception;
    }

    static void register(ApiServer s) {
        s.route("health/weightadd", c -> add(c, "weight", HealthApi::weight));
        s.route("health/addbpdata", c -> add(c, "bp", HealthApi::bp));
        s.route("health/addbgdata", c -> add(c, "bg", HealthApi::bg));
        s.route("health/heatadd", c -> add(c, "heat", HealthApi::heat));
        s.route("health/moodadd", c -> add(c, "mood", HealthApi::mood));
        s.route("health/sleepadd", c -> add(c, "sleep", HealthApi::sleep));
        s.route("health/addsport", c -> c.intParam("step") > 0 || c.intParam("sport_type") == 0
                ? add(c, "step", HealthApi::step) : add(c, "sport", HealthApi::sport));
        s.route("health/addlifesense", HealthApi::lifesense);
        s.route("health/mbsportdetail", c -> detail(c, "step"));
        s.route("health/weightdetail", c -> detail(c, "weight"));
        s.route("health/bpdetail", c -> detail(c, "bp"));
        s.route("health/bgdetail", c -> detail(c, "bg"));
        s.route("health/sportdetail", c -> detail(c, "sport"));
        s.route("health/getlxsleepdata", c -> detail(c, "sleep"));
        s.route("health/heatdetail", c -> detail(c, "heat"));
        s.route("health/mooddetail", c -> detail(c, "mood"));
        s.route("health/getheartratedata", c -> detail(c, "heartrate"));
        s.route("health/mbsporthistory", c -> history(c, "step", "id", "am_data", "device_id", "uploadtime"));
        s.route("health/weighthistory", c -> history(c, "weight", "id", "weight", "uploadtime"));
        s.route("health/bphistory", c -> history(c, "bp", "bp_id", "bp_sbp", "bp_dbp", "bp_pulse", "zhuangtai",
                "bp_measuretime", "bp_deviceid"));
        s.route("health/bghistory", c -> history(c, "bg", "bg_id", "bloodglucose", "timetype", "bg_measure_time",
                "bg_device_id"));
        s.route("health/sporthistory", c -> history(c, "sport", "id", "sport_type", "uploadtime"));
        s.route("health/sleephistory", c -> history(c, "sleep", "id", "hour", "minite", "sleep_zhiliang",
                "sleep_youxiao", "s_sleeptime", "e_sleeptime", "uploadtime"));
        s.route("health/heathostory", c -> history(c, "heat", "id", "temperature", "status", "uploadtime"));
        s.route("health/moodhistory", c -> history(c, "mood", "id", "mood", "mood_tag", "uploadtime"));
        s.route("health/delweightdata", c -> delete(c, "weight"));
        s.route("health/delbpdata", c -> delete(c, "bp"));
        s.route("health/bgdel", c -> delete(c, "bg"));
        s.route("health/delheat", c -> delete(c, "heat"));
        s.route("health/delmood", c -> delete(c, "mood"));
        s.route("health/delsleepdata", c -> delete(c, "sleep"));
        s.route("health/delsportdata", c -> delete(c, "sport", "step"));
        s.route("health/lxsleepcount", HealthApi::sleepCount);
        s.route("health/healthdatalist", HealthApi::latest);
        s.route("health/gethealthset", c -> Call.ok("").fluentPut("setlist", settings(c.store, c.session().userid)));
        s.route("health/healthdataset", HealthApi::saveSettings);
        s.route("health/binddevice", HealthApi::bindDevice);
        s.route("health/devicelist", HealthApi::deviceList);
        s.route("health/delbind", HealthApi::unbind);
    }

    static JSONObject health(Call c) {
        return c.store.data.getJSONObject("health");
    }

    /** A time as the app sends it ("2026-3-5  08:05", "2026-03-05 08:05:33", a day, epoch seconds) in one form. */
    static String time(String text) {
        String t = text == null ? "" : text.trim();
        if (t.matches("\\d{9,}")) {
            long v = Long.parseLong(t);
            Instant at = v < 100000000000L ? Instant.ofEpochSecond(v) : Instant.ofEpochMilli(v);
            return LocalDateTime.ofInstant(at, ZoneId.systemDefault()).format(TIME);
        }
        String[] parts = t.split("\\D+");
        if (t.isEmpty() || parts.length < 3) {
            return null;
        }
        int[] v = new int[6];
        for (int i = 0; i < 6 && i < parts.length; i++) {
            v[i] = Integer.parseInt(parts[i]);
        }
        return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]).format(TIME);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String measureTime(Call c) {
        String t = time(c.param("measuretime"));
        return t == null ? now() : t;
    }

    static double number(Call c, String name, String message) throws Call.Refused {
        try {
            return Double.parseDouble(c.param(name).trim());
        } catch (RuntimeException e) {
            throw Call.refuse(1, message);
        }
    }

    /** The row of a reference table (rows with rising "max") that a value falls in. */
    static JSONObject band(JSONArray table, double value) {
        for (int i = 0; i < table.size(); i++) {
            if (value < table.getJSONObject(i).getDoubleValue("max")) {
                return table.getJSONObject(i);
            }
        }
        return table.getJSONObject(table.size() - 1);
    }

    /** An account's records of a kind, newest first. */
    public static List<JSONObject> records(Store store, String kind, int userid) {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (store.records(kind)) {
            for (JSONObject r : store.records(kind)) {
                if (r.getIntValue("userid") == userid) {
                    mine.add(r);
                }
            }
        }
        mine.sort(Comparator.comparing((JSONObject r) -> r.getString("time")).thenComparing(r -> r.getIntValue("id"))
                .reversed());
        return mine;
    }

    static JSONObject latest(Store store, String kind, int userid) {
        List<JSONObject> all = records(store, kind, userid);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Keeps a measurement; the day's first one finishes the "record health data" task (its gold in the answer). */
    static Object add(Call c, String kind, Fill fill) throws Exception {
        Store.Account account = c.session();
        JSONObject r = new JSONObject().fluentPut("userid", account.userid).fluentPut("time", measureTime(c));
        String device = c.param("deve_id");
        r.put("device_id", device == null ? "" : device);
        fill.fill(c, r);
        List<JSONObject> list = c.store.records(kind);
        if ("step".equals(kind)) {
            // the step counter sends the day's total: it replaces that day's record unless that one holds more (a day's
            // steps only grow)
            JSONObject day = day(c.store, account.userid, r.getString("time"));
            if (day != null) {
                list.remove(day);
                r = day.getIntValue("am_data") > r.getIntValue("am_data") ? day : r.fluentPut("id", day.getIntValue("id"));
            }
        }
        r.putIfAbsent("id", c.store.nextId());
        list.add(r);
        JSONObject answer = Call.ok("上传成功");
        // a measurement entered by hand (a device's upload names the device) is the day's "record health data" task
        JSONObject task = device != null ? null
                : PlanApi.finishTask(c.store, account.userid, PlanApi.TASK_RECORD, now().substring(0, 10));
        return task == null ? answer : answer.fluentPut("task", task);
    }

    static JSONObject day(Store store, int userid, String time) {
        for (JSONObject r : records(store, "step", userid)) {
            if (r.getString("time").startsWith(time.substring(0, 10))) {
                return r;
            }
        }
        return null;
    }

    static void weight(Call c, JSONObject r) throws Exception {
        double weight = number(c, "weight", "请输入体重");
        if (weight <= 0 || weight > 500) {
            throw Call.refuse(1, "体重数值不正确");
        }
        r.put("weight", weight);
        r.put("uploadtime", r.getString("time"));
    }

    static void bp(Call c, JSONObject r) throws Exception {
        int sbp = (int) number(c, "bp_sbp", "请输入血压");
        int dbp = (int) number(c, "bp_dbp", "请输入血压");
        if (sbp <= dbp || dbp <= 0) {
            throw Call.refuse(1, "血压数值不正确");
        }
        String pulse = c.param("bp_pulse") == null ? "" : c.param("bp_pulse").trim();
        String state;
        if (sbp < 90 || dbp < 60) {
            state = "低血压";
        } else if (sbp >= 140 && dbp < 90) {
            state = "单纯收缩期高血压";
        } else {
            int grade = Math.max(grade(sbp, 120, 140, 160, 180), grade(dbp, 80, 90, 100, 110));
            state = new String[]{"正常血压", "正常高值", "轻度高血压", "中度高血压", "重度高血压"}[grade];
        }
        r.fluentPut("bp_sbp", sbp + "").fluentPut("bp_dbp", dbp + "").fluentPut("bp_pulse", pulse)
                .fluentPut("zhuangtai", state).fluentPut("bp_measuretime", r.getString("time"))
                .fluentPut("bp_deviceid", r.getString("device_id"));
        r.put("status", pulse.matches("\\d+") ? band(health(c).getJSONArray("xinlv_calc"), Integer.parseInt(pulse))
                .getString("name") : "未知");
    }

    static int grade(int value, int... bounds) {
        int g = 0;
        while (g < bounds.length && value >= bounds[g]) {
            g++;
        }
        return g;
    }

    static void bg(Call c, JSONObject r) throws Exception {
        double value = number(c, "bgvalue", "请输入血糖");
        JSONArray types = health(c).getJSONArray("bg_types");
        int type = c.intParam("timetype");
        if (value <= 0 || type < 1 || type > types.size()) {
            throw Call.refuse(1, "血糖数值不正确");
        }
        String name = types.getString(type - 1);
        boolean after = health(c).getString("bg_after_types").contains(name);
        r.fluentPut("bloodglucose", value).fluentPut("timetype", name).fluentPut("type", type + "")
                .fluentPut("bg_measure_time", r.getString("time")).fluentPut("bg_device_id", r.getString("device_id"));
        r.put("result", band(health(c).getJSONArray(after ? "bg_after" : "bg_before"), value).getString("name"));
    }

    static void heat(Call c, JSONObject r) throws Exception {
        double value = number(c, "heat", "请输入体温");
        if (value < 30 || value > 45) {
            throw Call.refuse(1, "体温数值不正确");
        }
        r.fluentPut("temperature", c.param("heat").trim()).fluentPut("uploadtime", r.getString("time"));
        r.put("status", band(health(c).getJSONArray("temperature"), value).getString("name"));
    }

    static void mood(Call c, JSONObject r) throws Exception {
        JSONArray moods = health(c).getJSONArray("moods");
        int mood = c.intParam("mood");
        if (mood < 1 || mood > moods.size()) {
            throw Call.refuse(1, "请选择心情");
        }
        JSONObject m = moods.getJSONObject(mood - 1);
        r.fluentPut("mood", m.getString("name")).fluentPut("mood_tag", mood).fluentPut("content", m.getString("tip"))
                .fluentPut("uploadtime", r.getString("time"));
    }

    /** Sleep from bedtime to getup (the record's time), with stage minutes when a band measured them. */
    static void sleep(Call c, JSONObject r) throws Exception {
        String start = time(c.param("s_sleeptime"));
        String end = time(c.param("e_sleeptime"));
        if (start == null || end == null || start.compareTo(end) >= 0) {
            throw Call.refuse(1, "请选择睡眠时间");
        }
        long minutes = java.time.Duration.between(LocalDateTime.parse(start, TIME), LocalDateTime.parse(end, TIME))
                .toMinutes();
        double hours = Math.floor(minutes / 6.0) / 10;
        String quality = band(health(c).getJSONArray("sleep"), Math.abs(hours - 8)).getString("name");
        r.fluentPut("time", end).fluentPut("uploadtime", end).fluentPut("s_sleeptime", start.substring(0, 16))
                .fluentPut("e_sleeptime", end.substring(0, 16)).fluentPut("hour", minutes / 60 + "")
                .fluentPut("minite", minutes % 60 + "").fluentPut("sleep_time", hours + "")
                .fluentPut("sleep_youxiao", hours + "").fluentPut("sleep_zhiliang", quality);
        for (String[] stage : new String[][]{{"deepsleep", "sleep_deep"}, {"lightsleep", "sleep_qiandu"},
                {"awakesleep", "sleep_cha"}}) {
            r.put(stage[1], c.intParam(stage[0]) > 0 ? c.intParam(stage[0]) + "" : "");
        }
    }

    /** Kcal from the intensity's MET, the account's weight (60 kg when none is known) and the time. */
    static void sport(Call c, JSONObject r) throws Exception {
        JSONArray types = health(c).getJSONArray("sport_types");
        int type = c.intParam("sport_type");
        String[] hm = String.valueOf(c.param("cxtime")).split(":");
        if (type > types.size() || hm.length != 2 || !(hm[0] + hm[1]).matches("\\d+")) {
            throw Call.refuse(1, "请选择运动时间");
        }
        int minutes = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        JSONObject w = latest(c.store, "weight", r.getIntValue("userid"));
        double kg = w == null ? 60 : w.getDoubleValue("weight");
        double kcal = Math.round(types.getJSONObject(type - 1).getDoubleValue("met") * kg * minutes / 60 * 10) / 10.0;
        r.fluentPut("sport_type", types.getJSONObject(type - 1).getString("name")).fluentPut("minutes", minutes)
                .fluentPut("hour", minutes / 60 + "").fluentPut("minite", minutes % 60 + "").fluentPut("kcal", kcal)
                .fluentPut("uploadtime", r.getString("time"));
    }

    /** A day's step total: distance and energy from the steps (0.7 m and 0.04 kcal a step). */
    static void step(Call c, JSONObject r) {
        int steps = c.intParam("step");
        r.fluentPut("am_data", steps + "").fluentPut("uploadtime", r.getString("time"))
                .fluentPut("kcal", String.format("%.1f", steps * 0.04))
                .fluentPut("fat", String.format("%.1f", steps * 0.04 / 9)).fluentPut("distance", steps * 0.7);
    }

    /** What a band sends: a day's steps, a night's sleep (epoch seconds) or heart rates ("72_80_76"). */
    static Object lifesense(Call c) throws Exception {
        if (c.param("heartrate") != null && !c.param("heartrate").isEmpty()) {
            return add(c, "heartrate", (call, r) -> {
                String[] rates = call.param("heartrate").split("_");
                r.fluentPut("heartrate", call.param("heartrate")).fluentPut("last", rates[rates.length - 1])
                        .fluentPut("uploadtime", r.getString("time"));
                for (String zone : new String[]{"unfat", "strong", "power"}) {
                    r.put(zone, call.intParam(zone) + "");
                }
            });
        }
        if (c.intParam("s_sleeptime") > 0) {
            return add(c, "sleep", HealthApi::sleep);
        }
        return add(c, "step", HealthApi::step);
    }

    static String[] SHOWN = {"id", "userid", "time", "minutes", "distance", "last"};

    static JSONObject shown(JSONObject r) {
        JSONObject data = new JSONObject();
        data.putAll(r);
        for (String k : SHOWN) {
            data.remove(k);
        }
        return data;
    }

    /**
     * One record and the times of its neighbours (prvdate older, nextdate newer): the one at nowdate, or the
     * newest before it; step and heart-rate records are by day, so only that day's.
     */
    static Object detail(Call c, String kind) throws Exception {
        Store.Account account = c.session();
        List<JSONObject> all = records(c.store, kind, account.userid);
        String now = time(c.param("nowdate"));
        boolean byDay = "step".equals(kind) || "heartrate".equals(kind);
        boolean dayOnly = c.param("nowdate") != null && c.param("nowdate").trim().split("\\D+").length <= 3;
        int at = -1;
        for (int i = 0; i < all.size() && at < 0; i++) {
            String t = all.get(i).getString("time");
            if (now == null || (byDay ? t.startsWith(now.substring(0, 10))
                    : (dayOnly ? t.substring(0, 10) : t).compareTo(dayOnly ? now.substring(0, 10) : now) <= 0)) {
                at = i;
            }
        }
        JSONObject answer = Call.ok("").fluentPut("prvdate", "").fluentPut("nextdate", "");
        if (at >= 0) {
            JSONObject r = all.get(at);
            answer.put("data", view(c, kind, r, all.subList(at, all.size())));
            answer.put("prvdate", at + 1 < all.size() ? neighbour(all.get(at + 1), byDay) : "");
            answer.put("nextdate", at > 0 ? neighbour(all.get(at - 1), byDay) : "");
        }
        tables(c, kind, answer, at < 0 ? null : all.get(at));
        return answer;
    }

    static String neighbour(JSONObject r, boolean byDay) {
        return byDay ? r.getString("time").substring(0, 10) : r.getString("time");
    }

    /** A record as its detail page reads it; older is the account's records from it back. */
    static JSONObject view(Call c, String kind, JSONObject r, List<JSONObject> older) {
        JSONObject data = shown(r);
        if ("weight".equals(kind)) {
            double h = height(c);
            double bmi = h <= 0 ? 0 : Math.round(r.getDoubleValue("weight") / (h * h) * 10) / 10.0;
            data.put("BMI", bmi);
            data.put("standard_weight", h <= 0 ? 0 : Math.round(22 * h * h * 10) / 10.0);
            data.put("evaluation", h <= 0 ? "未知" : band(health(c).getJSONArray("bmi"), bmi).getString("name"));
        } else if ("mood".equals(kind)) {
            int happy = 0;
            int sad = 0;
            for (JSONObject o : older) {
                happy += o.getIntValue("mood_tag") == 2 ? 1 : 0;
                sad += o.getIntValue("mood_tag") >= 3 ? 1 : 0;
            }
            data.fluentPut("happy", happy + "").fluentPut("sad", sad + "").fluentPut("result", r.getString("mood"));
        } else if ("step".equals(kind)) {
            PlanApi.stepDay(c, r, data);
        }
        return data;
    }

    /** The account's height in metres from its profile (men_shengao, cm), 0 when not given. */
    static double height(Call c) {
        Store.Account a = c.store.account(c.intParam("userid"));
        try {
            return Double.parseDouble(a.profile.getString("men_shengao")) / 100;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The reference tables a detail page lists beside the record. */
    static void tables(Call c, String kind, JSONObject answer, JSONObject r) {
        JSONObject h = health(c);
        if ("bp".equals(kind)) {
            answer.put("bp_calc", h.getJSONArray("bp_calc"));
            answer.put("xinlv_calc", h.getJSONArray("xinlv_calc"));
        } else if ("bg".equals(kind)) {
            answer.put("after", h.getString("bg_after_types"));
            answer.put("bg_after", h.getJSONArray("bg_after"));
            answer.put("bg_before", h.getJSONArray("bg_before"));
        } else if ("weight".equals(kind)) {
            double m = height(c);
            JSONArray rows = new JSONArray();
            JSONArray bmi = h.getJSONArray("bmi");
            for (int i = bmi.size() - 1; i >= 0 && m > 0; i--) {
                JSONObject row = bmi.getJSONObject(i);
                double lo = i == 0 ? 0 : bmi.getJSONObject(i - 1).getDoubleValue("max") * m * m;
                double hi = row.getDoubleValue("max") * m * m;
                String value = i == 0 ? String.format("< %.1fkg", hi) : i == bmi.size() - 1
                        ? String.format("≥ %.1fkg", lo) : String.format("%.1f - %.1fkg", lo, hi);
                rows.add(new JSONObject().fluentPut("name", row.getString("name")).fluentPut("value", value));
            }
            answer.put("weight_calc", rows);
        } else if ("step".equals(kind)) {
            PlanApi.stepActivity(c, answer, r);
        }
    }

    /** The account's records of a kind, newest first, with the fields its history list reads (page by page when asked). */
    static Object history(Call c, String kind, String... fields) throws Exception {
        Store.Account account = c.session();
        List<JSONObject> all = records(c.store, kind, account.userid);
        JSONArray data = new JSONArray();
        for (JSONObject r : c.intParam("pages") > 0 ? c.page(all) : all) {
            JSONObject row = new JSONObject();
            for (String f : fields) {
                row.put(f, r.containsKey(f) ? r.get(f) : r.get("id"));
            }
            data.add(row);
        }
        return Call.ok("").fluentPut("data", data).fluentPut("pagesize", Call.pageCount(all));
    }

    static Object delete(Call c, String... kinds) throws Exception {
        Store.Account account = c.session();
        for (String kind : kinds) {
            List<JSONObject> list = c.store.records(kind);
            synchronized (list) {
                for (JSONObject r : list) {
                    if (r.getIntValue("id") == c.intParam("id") && r.getIntValue("userid") == account.userid) {
                        list.remove(r);
                        return Call.ok("删除成功");
                    }
                }
            }
        }
        throw Call.refuse(1, "记录不存在");
    }

    /** Week (count_flag 1) or month (2) averages of the account's nights, in minutes. */
    static Object sleepCount(Call c) throws Exception {
        Store.Account account = c.session();
        int days = c.intParam("count_flag") == 2 ? 30 : 7;
        String from = LocalDateTime.now().minusDays(days).format(TIME);
        int n = 0;
        int[] sum = new int[4];
        for (JSONObject r : records(c.store, "sleep", account.userid)) {
            if (r.getString("time").compareTo(from) >= 0) {
                n++;
                sum[0] += r.getIntValue("hour") * 60 + r.getIntValue("minite");
                sum[1] += r.getIntValue("sleep_deep");
                sum[2] += r.getIntValue("sleep_qiandu");
                sum[3] += r.getIntValue("sleep_cha");
            }
        }
        n = Math.max(n, 1);
        return Call.ok("").fluentPut("data", new JSONObject().fluentPut("average_sleep", sum[0] / n)
                .fluentPut("average_deep", sum[1] / n).fluentPut("average_light", sum[2] / n)
                .fluentPut("average_awake", sum[3] / n).fluentPut("time_flag", days == 30 ? "本月" : "本周"));
    }

    /** The health data tab: each kind's latest record (kinds the settings hide left out), as rows of type 1 to 9. */
    static Object latest(Call c) throws Exception {
        Store.Account account = c.session();
        int[] set = settings(c.store, account.userid);
        JSONArray rows = new JSONArray();
        for (int type = 1; type <= TYPES.length; type++) {
            String kind = TYPES[type - 1];
            int s = java.util.Arrays.asList(SETTINGS).indexOf(kind);
            if (s >= 0 && set[s] == 1) {
                continue;
            }
            JSONObject r = latest(c.store, kind, account.userid);
            String[] v = {"", "", "", "", "", ""};
            if (r != null) {
                v[0] = r.getString("time");
                String[] f = row(kind);
                for (int i = 0; i < f.length; i++) {
                    v[i + 2] = f[i] == null ? "" : String.valueOf(r.get(f[i]));
                }
                if ("step".equals(kind)) {
                    v[3] = String.valueOf(r.getIntValue("am_data") / 10000.0 * 100);
                } else if ("mood".equals(kind)) {
                    JSONObject m = view(c, kind, r, records(c.store, kind, account.userid));
                    v[2] = m.getString("sad");
                    v[3] = m.getString("happy");
                } else if ("weight".equals(kind)) {
                    v[4] = view(c, kind, r, null).getString("evaluation");
                }
            }
            JSONObject row = new JSONObject().fluentPut("type", type + "");
            for (int i = 0; i < v.length; i++) {
                row.put("value" + (i + 1), v[i]);
            }
            rows.add(row);
        }
        return Call.ok("").fluentPut("datalist", rows);
    }

    /** The record fields that a kind's row shows as value3 to value6. */
    static String[] row(String kind) {
        switch (kind) {
            case "step": return new String[]{"am_data", null};
            case "weight": return new String[]{"weight", "weight", "evaluation"};
            case "bp": return new String[]{"bp_dbp", "bp_sbp", "zhuangtai", "bp_pulse"};
            case "bg": return new String[]{"timetype", "bloodglucose", "result"};
            case "sport": return new String[]{"minutes", "kcal", "sport_type"};
            case "sleep": return new String[]{"s_sleeptime", "e_sleeptime", "sleep_zhiliang"};
            case "heat": return new String[]{"temperature", "temperature", "status"};
            case "mood": return new String[]{null, null, "mood"};
            default: return new String[]{"last", "unfat", "strong", "power"};
        }
    }

    /** The account's health data tab settings (0 shown, 1 hidden), in SETTINGS order. */
    static int[] settings(Store store, int userid) {
        int[] set = new int[SETTINGS.length];
        for (JSONObject r : store.records("healthset")) {
            if (r.getIntValue("userid") == userid) {
                JSONArray saved = r.getJSONArray("set");
                for (int i = 0; i < set.length && i < saved.size(); i++) {
                    set[i] = saved.getIntValue(i);
                }
            }
        }
        return set;
    }

    static Object saveSettings(Call c) throws Exception {
        Store.Account account = c.session();
        List<JSONObject> list = c.store.records("healthset");
        synchronized (list) {
            list.removeIf(r -> r.getIntValue("userid") == account.userid);
            list.add(new JSONObject().fluentPut("userid", account.userid).fluentPut("set", c.json().getJSONArray("set")));
        }
        return Call.ok("设置已保存");
    }

    /** Binds a device by its number to the account; the product is the catalogue's entry whose prefix it has. */
    static Object bindDevice(Call c) throws Exception {
        Store.Account account = c.session();
        String number = String.valueOf(c.param("shebei_id")).trim().toUpperCase();
        JSONObject product = null;
        for (Object o : health(c).getJSONArray("devices")) {
            String prefix = ((JSONObject) o).getString("prefix");
            if (prefix != null && number.startsWith(prefix) && number.length() > prefix.length()) {
                product = (JSONObject) o;
            }
        }
        if (product == null) {
            throw Call.refuse(1, "设备编号不存在");
        }
        for (JSONObject b : c.store.records("binding")) {
            if (number.equals(b.getString("deve_id"))) {
                throw Call.refuse(1, b.getIntValue("userid") == account.userid ? "设备已绑定" : "设备已被其他用户绑定");
            }
        }
        c.store.records("binding").add(new JSONObject().fluentPut("id", c.store.nextId())
                .fluentPut("userid", account.userid).fluentPut("deve_id", number)
                .fluentPut("sb_type", product.getString("sb_type")));
        return Call.ok("绑定成功");
    }

    /** The catalogue's devices, each marked bound (bind_flag, the binding's id and number) when the account has one. */
    static Object deviceList(Call c) throws Exception {
        Store.Account account = c.session();
        JSONArray list = new JSONArray();
        for (Object o : health(c).getJSONArray("devices")) {
            JSONObject d = new JSONObject();
            d.putAll((JSONObject) o);
            d.remove("prefix");
            d.fluentPut("bind_flag", 0).fluentPut("id", 0).fluentPut("deve_id", "").fluentPut("mem_userid", account.userid);
            for (JSONObject b : c.store.records("binding")) {
                if (b.getIntValue("userid") == account.userid && b.getString("sb_type").equals(d.getString("sb_type"))) {
                    d.fluentPut("bind_flag", 1).fluentPut("id", b.get("id")).fluentPut("deve_id", b.get("deve_id"));
                }
            }
            list.add(d);
        }
        return Call.ok("").fluentPut("devlist", list);
    }

    static Object unbind(Call c) throws Exception {
        Store.Account account = c.session();
        boolean removed = c.store.records("binding")
                .removeIf(b -> b.getIntValue("id") == c.intParam("id") && b.getIntValue("userid") == account.userid);
        if (!removed) {
            throw Call.refuse(1, "设备未绑定");
        }
        return Call.ok("解绑成功");
    }
}
