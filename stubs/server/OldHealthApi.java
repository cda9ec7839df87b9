package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Part of the API server stand-in: the earlier version's health records on 8866 (bloodpressure.jsp,
 * bloodglucose.jsp, sleep.jsp, sports.jsp ...): records kept per family member, listed by day and by month; the
 * Omron cuff's readings the app passes on (omron.jsp), and what the members' oximeters and ECG devices report.
 * The signed-in account is the one whose session the request's sign is; a request names the member whose data
 * it reads or writes by foruserid (else userid), who must be that account or in its family.
 */
public class OldHealthApi {

    static final String BP = "oldhealth_bp";
    static final String BG = "oldhealth_bg";
    static final String SLEEP = "oldhealth_sleep";
    static final String SPORT = "oldhealth_sport";
    static final String TARGET = "oldhealth_sport_target";
    /** Blood oxygen readings (oximetry, %) that devices report; temperatures are the current app's (HealthApi "heat"). */
    static final String SPO2 = "oldhealth_spo2";
    static final String HEAT = "heat";
    /** ECG recordings that the ECG device uploaded: the file (served under /upload/) and what the app worked out. */
    static final String ECG = "oldhealth_ecg";

    static void register(ApiServer server) {
        server.oldRoute("bloodpressure.jsp", c -> c.param("bp_sbp") != null ? addBp(c) : list(c, BP));
        server.oldRoute("bloodpressure.jsp?action=addbpdata", OldHealthApi::addBp);
        server.oldRoute("bloodpressure.jsp?action=dayxueyalist", c -> day(c, BP));
        server.oldRoute("bloodpressure.jsp?action=xueyalist", c -> month(c, BP));
        server.oldRoute("bloodpressure.jsp?action=getbpdaydata", c -> dayPage(c, BP));
        server.oldRoute("bloodpressure.jsp?action=getbpdatalist", c -> list(c, BP));
        server.oldRoute("omron.jsp?action=uploadData", OldHealthApi::cuffReadings);
        server.oldRoute("bloodglucose.jsp", c -> c.param("bloodglucosevalue") != null ? addBg(c) : list(c, BG));
        server.oldRoute("bloodglucose.jsp?action=addbgdata", OldHealthApi::addBg);
        server.oldRoute("bloodglucose.jsp?action=daytanglist", c -> day(c, BG));
        server.oldRoute("bloodglucose.jsp?action=xuetanglist", c -> month(c, BG));
        server.oldRoute("bloodglucose.jsp?action=getbgdaydata", c -> dayPage(c, BG));
        server.oldRoute("bloodglucose.jsp?action=getbgdatalist", OldHealthApi::glucoseWeek);
        server.oldRoute("sleep.jsp", c -> list(c, SLEEP));
        server.oldRoute("sleep.jsp?action=addsleepdata", OldHealthApi::addSleep);
        server.oldRoute("sleep.jsp?action=daysleeplist", c -> day(c, SLEEP));
        server.oldRoute("sleep.jsp?action=sleeplist", c -> month(c, SLEEP));
        server.oldRoute("sleep.jsp?action=getsleepdata", c -> dayPage(c, SLEEP));
        server.oldRoute("sleep.jsp?action=getsleeplist", c -> list(c, SLEEP));
        server.oldRoute("sports.jsp", c -> answer(true, "").fluentPut("jsonarray", sportDays(c, member(c), "")));
        server.oldRoute("sports.jsp?action=addsportdata", OldHealthApi::addSport);
        server.oldRoute("sports.jsp?action=setsporttarget", OldHealthApi::setTarget);
        server.oldRoute("sports.jsp?action=daysportlist", c -> answer(true, "").fluentPut("jsonarray",
                sportDays(c, member(c), text(c, "day"))));
        server.oldRoute("sports.jsp?action=sportdatamonthatlast", OldHealthApi::sportMonth);
        server.oldRoute("appdata.jsp?action=getdaydata", OldHealthApi::signDay);
        server.oldRoute("appdata.jsp?action=getdatalist", c -> answer(true, "").fluentPut("jsonarray",
                signs(c, inRange(c, records(c, sign(c), member(c)), "time"))));
        server.oldRoute("guanai.jsp?action=getReport", OldHealthApi::reports);
        server.oldRoute("ecg.jsp?action=getecglist", c -> answer(true, "").fluentPut("jsonarray", ecgs(c)));
        server.oldRoute("ecg.jsp?action=updateHeartrate", OldHealthApi::ecgHeartRate);
        server.oldRoute("appdata.jsp?action=reportSpo2", OldHealthApi::reportSpo2);
        server.oldRoute("ecg.jsp?action=reportEcg", OldHealthApi::reportEcg);
        server.oldRoute("sports.jsp?action=savesports", OldHealthApi::saveSport);
        server.oldRoute("sports.jsp?action=getsports", OldHealthApi::sportDayPage);
        server.oldRoute("sports.jsp?action=getsportslist", c -> answer(true, "").fluentPut("jsonarray",
                inRange(c, sportDays(c, member(c), ""), "uploadtime")));
    }

    static JSONObject answer(boolean ok, String msg) {
        return new JSONObject().fluentPut("type", ok).fluentPut("msg", msg);
    }

    static Call.Refused no(String msg) {
        return new Call.Refused(answer(false, msg));
    }

    /** The signed-in account: the one whose session the request's sign is. */
    static Store.Account viewer(Call c) throws Call.Refused {
        String sign = c.param("sign");
        for (Integer userid : c.store.sessions.keySet()) {
            if (c.store.signed(userid, sign)) {
                return c.store.account(userid);
            }
        }
        throw no("登录已失效，请重新登录");
    }

    /** The member whose records a request names (foruserid, else userid, else the viewer), seen by the viewer. */
    static int member(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        String named = text(c, "foruserid");
        named = named.isEmpty() ? text(c, "userid") : named;
        int member = named.isEmpty() ? viewer.userid : Integer.parseInt(named);
        if (member == viewer.userid) {
            return member;
        }
        synchronized (c.store.family) {
            for (Store.Member m : c.store.family) {
                if ((m.owner == viewer.userid && m.member == member) || (m.member == viewer.userid && m.owner == member)) {
                    return member;
                }
            }
        }
        throw no("无权查看该成员的数据");
    }

    /** A field as sent; a value that the app encoded before sending it is decoded once more. */
    static String text(Call c, String name) {
        String v = c.param(name);
        if (v == null) {
            return "";
        }
        try {
            return v.contains("%") || v.contains("+") ? URLDecoder.decode(v, "UTF-8").trim() : v.trim();
        } catch (Exception e) {
            return v.trim();
        }
    }

    static double number(Call c, String name, String label, double min, double max) throws Call.Refused {
        try {
            return within(Double.parseDouble(text(c, name).replace(",", "")), label, min, max);
        } catch (NumberFormatException e) {
            throw no(label + "不在正常范围");
        }
    }

    static double within(double v, String label, double min, double max) throws Call.Refused {
        if (v > min && v <= max) {
            return v;
        }
        throw no(label + "不在正常范围");
    }

    /** A time as the app sends it (date, date and time, with or without seconds) as yyyy-MM-dd HH:mm:ss; now if none. */
    static String time(String sent) {
        if (sent == null || sent.isEmpty()) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        String[] parts = sent.trim().split("[ T]+");
        String[] d = parts[0].split("-");
        String day = String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        String clock = parts.length > 1 ? parts[1] : "00:00";
        String[] t = clock.split(":");
        return day + String.format(" %02d:%02d:%02d", Integer.parseInt(t[0]), Integer.parseInt(t[1]),
                t.length > 2 ? Integer.parseInt(t[2]) : 0);
    }

    static String now() {
        return time(null);
    }

    /** A member's records of one kind, newest first. */
    static List<JSONObject> records(Call c, String kind, int member) {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (c.store.records(kind)) {
            for (JSONObject r : c.store.records(kind)) {
                if (r.getIntValue("userid") == member) {
                    mine.add(r);
                }
            }
        }
        mine.sort(Comparator.comparing((JSONObject r) -> r.getString("time")).reversed());
        return mine;
    }

    static JSONObject add(Call c, String kind, int member, String time, JSONObject fields) {
        JSONObject r = fields.fluentPut("id", c.store.nextId()).fluentPut("userid", member).fluentPut("time", time);
        c.store.records(kind).add(r);
        return r;
    }

    /** A record as the app reads it: its fields, the ones computed from it, without the store's own keys. */
    static JSONObject shown(String kind, JSONObject r) {
        JSONObject o = new JSONObject();
        o.putAll(r);
        o.remove("time");
        if (BP.equals(kind)) {
            bpStatus(o);
        } else if (BG.equals(kind)) {
            bgStatus(o);
        } else if (SLEEP.equals(kind)) {
            String q = o.getString("sleep_zhiliang");
            o.put("sleep_level", q.contains("高") || q.contains("非常好") ? 1 : q.contains("良好") || q.contains("比较好") ? 2
                    : q.contains("中等") || q.contains("一般") ? 3 : q.isEmpty() ? 0 : 4);
        }
        return o;
    }

    static JSONArray shown(String kind, List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject r : list) {
            a.add(shown(kind, r));
        }
        return a;
    }

    static Object list(Call c, String kind) throws Call.Refused {
        return answer(true, "").fluentPut("jsonarray", shown(kind, inRange(c, records(c, kind, member(c)), "time")));
    }

    /** The ones whose day (the field named) lies within starttime and endtime, where the request gives them. */
    static List<JSONObject> inRange(Call c, List<JSONObject> list, String field) {
        String start = day(text(c, "starttime"));
        String end = day(text(c, "endtime"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : list) {
            String d = r.getString(field).substring(0, 10);
            if ((start.isEmpty() || d.compareTo(start) >= 0) && (end.isEmpty() || d.compareTo(end) <= 0)) {
                found.add(r);
            }
        }
        return found;
    }

    /** yyyy-MM-dd of a date the app sends (2020-1-2, 2020/01/02 ...), or "" when it sends none. */
    static String day(String sent) {
        return sent.matches("\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}.*") ? time(sent.replace('/', '-')).substring(0, 10) : "";
    }

    /** The records of one day (day, else nowdate), newest first. */
    static Object day(Call c, String kind) throws Call.Refused {
        String day = text(c, "day");
        day = day.isEmpty() ? text(c, "nowdate") : day;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : records(c, kind, member(c))) {
            if (r.getString("time").startsWith(day)) {
                found.add(r);
            }
        }
        return answer(true, "").fluentPut("jsonarray", shown(kind, found));
    }

    /**
     * The page of one day (nowdate; the latest day with records when it names none): its latest record (jsonarray),
     * all its records (listArry), and the days with records before and after it (prvdate, nextdate).
     */
    static Object dayPage(Call c, String kind) throws Call.Refused {
        List<JSONObject> all = records(c, kind, member(c));
        String day = text(c, "nowdate");
        day = day.length() >= 10 ? day.substring(0, 10) : !all.isEmpty() ? all.get(0).getString("time").substring(0, 10) : "";
        List<JSONObject> found = new ArrayList<>();
        String prev = "";
        String next = "";
        for (JSONObject r : all) {
            String d = r.getString("time").substring(0, 10);
            if (d.equals(day)) {
                found.add(r);
            } else if (d.compareTo(day) < 0 && d.compareTo(prev) > 0) {
                prev = d;
            } else if (d.compareTo(day) > 0 && (next.isEmpty() || d.compareTo(next) < 0)) {
                next = d;
            }
        }
        return answer(true, "").fluentPut("nowdate", day).fluentPut("prvdate", prev).fluentPut("nextdate", next)
                .fluentPut("jsonarray", shown(kind, found.isEmpty() ? found : found.subList(0, 1)))
                .fluentPut("listArry", shown(kind, found));
    }

    /**
     * Seven days of glucose readings by meal time: the week that ends on endtime (else on the latest reading's day,
     * else today); the days (datejsonarray, oldest first) and, for each day with readings, its readings.
     */
    static Object glucoseWeek(Call c) throws Call.Refused {
        List<JSONObject> all = records(c, BG, member(c));
        String end = text(c, "endtime").replace('/', '-');
        end = end.length() >= 8 ? time(end).substring(0, 10) : all.isEmpty() ? now().substring(0, 10)
                : all.get(0).getString("time").substring(0, 10);
        java.time.LocalDate last = java.time.LocalDate.parse(end);
        JSONArray dates = new JSONArray();
        JSONArray values = new JSONArray();
        for (int i = 6; i >= 0; i--) {
            String day = last.minusDays(i).toString();
            dates.add(new JSONObject().fluentPut("bg_measure_time", day));
            JSONArray readings = new JSONArray();
            for (JSONObject r : all) {
                if (r.getString("time").startsWith(day)) {
                    readings.add(0, new JSONObject().fluentPut("timetype", r.getIntValue("timetype"))
                            .fluentPut("bloodglucose", r.getDoubleValue("bloodglucose")));
                }
            }
            if (!readings.isEmpty()) {
                values.add(new JSONObject().fluentPut("bg_measure_time", day).fluentPut("bloodglucoselist", readings));
            }
        }
        return answer(true, "").fluentPut("starttime", last.minusDays(6).toString()).fluentPut("endtime", end)
                .fluentPut("datejsonarray", dates).fluentPut("jsonarray", values);
    }

    /** The records of one month (yyyy-MM), oldest first, and the months that hold records, newest first. */
    static Object month(Call c, String kind) throws Call.Refused {
        String month = text(c, "month");
        List<JSONObject> all = records(c, kind, member(c));
        List<JSONObject> found = new ArrayList<>();
        TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
        for (JSONObject r : all) {
            months.add(r.getString("time").substring(0, 7));
            if (r.getString("time").startsWith(month)) {
                found.add(0, r);
            }
        }
        return answer(true, "").fluentPut("jsonarray", shown(kind, found)).fluentPut("months", new ArrayList<>(months));
    }

    static Object addBp(Call c) throws Call.Refused {
        int member = member(c);
        int sbp = (int) number(c, "bp_sbp", "收缩压", 0, 500);
        int dbp = (int) number(c, "bp_dbp", "舒张压", 0, 400);
        int pulse = (int) number(c, "bp_pulse", "心率", 0, 250);
        if (dbp >= sbp) {
            throw no("舒张压应该小于收缩压");
        }
        addBp(c, member, new int[] {sbp, dbp, pulse}, time(text(c, "bp_measuretime")), text(c, "deve_id"));
        return answer(true, "保存成功");
    }

    static void addBp(Call c, int member, int[] reading, String time, String device) {
        add(c, BP, member, time, new JSONObject().fluentPut("bp_sbp", reading[0]).fluentPut("bp_dbp", reading[1])
                .fluentPut("bp_pulse", reading[2]).fluentPut("bp_mp", (reading[0] + reading[1] * 2) / 3)
                .fluentPut("bp_measuretime", time).fluentPut("deve_id", device));
    }

    /**
     * The readings that the Omron cuff passed to the phone (jsonArray: systolic, diastolic, pulse, start_time in ms;
     * xueyajson: the cuff's name and address): a blood pressure record each, for the member named.
     */
    static Object cuffReadings(Call c) throws Call.Refused {
        int member = member(c);
        JSONArray readings = JSON.parseArray(c.param("jsonArray"));
        if (readings == null || readings.isEmpty()) {
            throw no("没有需要同步的数据");
        }
        List<int[]> checked = new ArrayList<>();
        for (int i = 0; i < readings.size(); i++) {
            JSONObject r = readings.getJSONObject(i);
            int[] reading = {(int) within(r.getDoubleValue("systolic"), "收缩压", 0, 500),
                    (int) within(r.getDoubleValue("diastolic"), "舒张压", 0, 400), (int) within(r.getDoubleValue("pulse"), "心率", 0, 250)};
            if (reading[1] >= reading[0]) {
                throw no("舒张压应该小于收缩压");
            }
            checked.add(reading);
        }
        JSONObject cuff = JSON.parseObject(c.param("xueyajson"));
        for (int i = 0; i < checked.size(); i++) {
            addBp(c, member, checked.get(i), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    new Date(readings.getJSONObject(i).getLongValue("start_time"))), cuff == null ? "" : cuff.getString("sb_address"));
        }
        return answer(true, "已同步" + checked.size() + "条血压");
    }

    static Object addBg(Call c) throws Call.Refused {
        int member = member(c);
        double value = number(c, "bloodglucosevalue", "血糖值", 0, 40);
        String time = time(text(c, "bg_measuretime"));
        add(c, BG, member, time, new JSONObject().fluentPut("bloodglucose", Math.round(value * 10) / 10.0)
                .fluentPut("timetype", c.intParam("timetype")).fluentPut("bg_measure_time", time));
        return answer(true, "保存成功");
    }

    /** hh:mm, or refused */
    static String clock(Call c, String name, String label) throws Call.Refused {
        String v = text(c, name);
        if (!v.matches("\\d{1,2}:\\d{2}")) {
            throw no("请选择" + label);
        }
        return v.length() == 4 ? "0" + v : v;
    }

    static Object addSleep(Call c) throws Call.Refused {
        int member = member(c);
        String date = time(text(c, "sleepdate")).substring(0, 10);
        String start = clock(c, "s_sleeptime", "入睡时间");
        String end = clock(c, "e_sleeptime", "醒来时间");
        double effective = number(c, "sleep_youxiao", "有效睡眠时间", -1, 23);
        add(c, SLEEP, member, date + " " + start + ":00", new JSONObject().fluentPut("sleepdate", date)
                .fluentPut("uploadtime", date).fluentPut("s_sleeptime", start).fluentPut("e_sleeptime", end)
                .fluentPut("sleep_youxiao", effective).fluentPut("sleep_zhiliang", text(c, "sleep_zhiliang")));
        return answer(true, "保存成功");
    }

    static Object addSport(Call c) throws Call.Refused {
        int member = member(c);
        int steps = (int) number(c, "bushu", "步数", 0, 99999);
        int distance = (int) number(c, "distance", "距离", 0, 99999);
        int kcal = (int) number(c, "kcal", "热量", 0, 1999);
        String time = time(text(c, "uploadtime"));
        add(c, SPORT, member, time, new JSONObject().fluentPut("steps", steps).fluentPut("distance", distance)
                .fluentPut("kcal", kcal).fluentPut("uploadtime", time.substring(0, 10)));
        return answer(true, "保存成功");
    }

    static Object setTarget(Call c) throws Call.Refused {
        int member = member(c);
        int target = (int) number(c, "target", "运动目标", 0, 100000);
        String day = time(text(c, "target_time")).substring(0, 10);
        add(c, TARGET, member, day + " 00:00:00", new JSONObject().fluentPut("target", target));
        return answer(true, "目标已保存");
    }

    /** The target in force on a day: the last one set for that day or before it. */
    static int target(Call c, int member, String day) {
        for (JSONObject t : records(c, TARGET, member)) {
            if (t.getString("time").compareTo(day + " 99") < 0) {
                return t.getIntValue("target");
            }
        }
        return 0;
    }

    /** The member's days (only the one that day names, when it names one), newest first, each summed up. */
    static List<JSONObject> sportDays(Call c, int member, String day) {
        Map<String, JSONObject> days = new LinkedHashMap<>();
        for (JSONObject r : records(c, SPORT, member)) {
            String d = r.getString("uploadtime");
            if (!day.isEmpty() && !day.equals(d)) {
                continue;
            }
            JSONObject sum = days.computeIfAbsent(d, k -> new JSONObject().fluentPut("uploadtime", k).fluentPut("am_data", 0)
                    .fluentPut("pm_data", 0).fluentPut("kcal", 0d).fluentPut("distance", 0d).fluentPut("target", target(c, member, k)));
            String half = r.getString("time").substring(11, 13).compareTo("12") < 0 ? "am_data" : "pm_data";
            sum.put(half, sum.getIntValue(half) + r.getIntValue("steps"));
            sum.put("kcal", sum.getDoubleValue("kcal") + r.getDoubleValue("kcal"));
            sum.put("distance", sum.getDoubleValue("distance") + r.getDoubleValue("distance"));
            sum.put("steps", sum.getIntValue("am_data") + sum.getIntValue("pm_data"));
        }
        return new ArrayList<>(days.values());
    }

    /** An activity from the sport entry page: its kind, time (hours), steps and kcal as the page works them out. */
    static Object saveSport(Call c) throws Call.Refused {
        int member = member(c);
        int steps = (int) number(c, "xiangmu_steps", "步数", -1, 200000);
        double kcal = number(c, "xiangmu_kcal", "热量", -1, 20000);
        double hours = number(c, "cxtime", "运动时间", 0, 24);
        String time = time(text(c, "uploadtime"));
        add(c, SPORT, member, time, new JSONObject().fluentPut("steps", steps).fluentPut("distance", 0)
                .fluentPut("kcal", kcal).fluentPut("uploadtime", time.substring(0, 10)).fluentPut("xiangmu", c.intParam("xiangmu"))
                .fluentPut("cxtime", hours));
        return answer(true, "保存成功");
    }

    /** A day (nowdate; else the latest with activities): its sum (sterArr), its activities (sportsArr), the days around it. */
    static Object sportDayPage(Call c) throws Call.Refused {
        int member = member(c);
        List<JSONObject> days = sportDays(c, member, "");
        String day = text(c, "nowdate");
        day = day.length() >= 10 ? day.substring(0, 10) : days.isEmpty() ? "" : days.get(0).getString("uploadtime");
        String prev = "";
        String next = "";
        JSONArray sum = new JSONArray();
        for (JSONObject d : days) {
            String u = d.getString("uploadtime");
            if (u.equals(day)) {
                sum.add(d);
            } else if (u.compareTo(day) < 0 && u.compareTo(prev) > 0) {
                prev = u;
            } else if (u.compareTo(day) > 0 && (next.isEmpty() || u.compareTo(next) < 0)) {
                next = u;
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject r : records(c, SPORT, member)) {
            if (r.getString("uploadtime").equals(day)) {
                items.add(new JSONObject().fluentPut("uploadtime", r.getString("time")).fluentPut("xiangmu", r.get("xiangmu"))
                        .fluentPut("xiangmu_steps", r.get("steps")).fluentPut("xiangmu_kcal", r.get("kcal"))
                        .fluentPut("cxtime", r.get("cxtime")));
            }
        }
        return answer(true, "").fluentPut("nowdate", day).fluentPut("prvdate", prev).fluentPut("nextdate", next)
                .fluentPut("sterArr", sum).fluentPut("sportsArr", items);
    }

    /** The kind of reading that signtype names: spo2 (blood oxygen) or temp (temperature). */
    static String sign(Call c) {
        return "temp".equals(c.param("signtype")) ? HEAT : SPO2;
    }

    /** Readings as the oxygen and temperature pages read them: time, value, status and its grade (0 normal to 5). */
    static JSONArray signs(Call c, List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject r : list) {
            JSONObject o = new JSONObject().fluentPut("uploadtime", r.getString("time"));
            if (HEAT.equals(sign(c))) {
                double t = r.getDoubleValue("temperature");
                o.fluentPut("temperature", r.getString("temperature")).fluentPut("status", t < 36 ? "体温偏低" : t <= 37.3 ? "正常"
                        : t <= 38 ? "低热" : t <= 39 ? "中度发热" : "高热").fluentPut("level", t < 36 ? 1 : t <= 37.3 ? 0 : t <= 38 ? 2 : t <= 39 ? 3 : 4);
            } else {
                double v = r.getDoubleValue("oximetry");
                o.fluentPut("oximetry", r.get("oximetry")).fluentPut("status", v >= 95 ? "正常" : v >= 90 ? "血氧偏低" : "血氧过低")
                        .fluentPut("level", v >= 95 ? 0 : v >= 90 ? 2 : 4);
            }
            a.add(o);
        }
        return a;
    }

    /** A day of readings (nowdate; else the latest with readings): its latest (an object), all of them, the days around it. */
    static Object signDay(Call c) throws Call.Refused {
        List<JSONObject> all = records(c, sign(c), member(c));
        String day = text(c, "nowdate");
        day = day.length() >= 10 ? day.substring(0, 10) : all.isEmpty() ? "" : all.get(0).getString("time").substring(0, 10);
        List<JSONObject> found = new ArrayList<>();
        String prev = "";
        String next = "";
        for (JSONObject r : all) {
            String d = r.getString("time").substring(0, 10);
            if (d.equals(day)) {
                found.add(r);
            } else if (d.compareTo(day) < 0 && d.compareTo(prev) > 0) {
                prev = d;
            } else if (d.compareTo(day) > 0 && (next.isEmpty() || d.compareTo(next) < 0)) {
                next = d;
            }
        }
        JSONArray shown = signs(c, found);
        return answer(true, "").fluentPut("prvdate", prev).fluentPut("nextdate", next)
                .fluentPut("jsonarray", shown.isEmpty() ? null : shown.getJSONObject(0)).fluentPut("listarry", shown);
    }

    /** The member's health reports: one for each kind of record the member has, from the latest of that kind. */
    static Object reports(Call c) throws Call.Refused {
        int member = member(c);
        JSONArray a = new JSONArray();
        String[][] kinds = {{BP, "血压报告", "xueyaRport", "1"}, {BG, "血糖报告", "xuetangRport", "2"},
                {SLEEP, "睡眠报告", "sleepRport", "3"}, {SPORT, "运动报告", "sportRport", "4"}};
        for (String[] k : kinds) {
            List<JSONObject> list = records(c, k[0], member);
            if (list.isEmpty()) {
                continue;
            }
            JSONObject last = shown(k[0], list.get(0));
            String data = BP.equals(k[0]) ? last.get("bp_sbp") + "/" + last.get("bp_dbp") + " mmHg"
                    : BG.equals(k[0]) ? last.get("bloodglucose") + " mmol/L"
                    : SLEEP.equals(k[0]) ? "有效睡眠 " + last.get("sleep_youxiao") + " 小时" : last.get("steps") + " 步";
            a.add(new JSONObject().fluentPut("title", k[1]).fluentPut("report_type", Integer.parseInt(k[3]))
                    .fluentPut("report_url", "http://report.example:8866/html/report/" + k[2] + ".html?userid=" + member)
                    .fluentPut("addtime", list.get(0).getString("time")).fluentPut("laiyuan", list.size() + " 次记录")
                    .fluentPut("data", data).fluentPut("status", last.getString("status") == null ? "" : last.getString("status")));
        }
        return answer(true, "").fluentPut("jsonarray", a);
    }

    static JSONArray ecgs(Call c) throws Call.Refused {
        JSONArray a = new JSONArray();
        for (JSONObject r : records(c, ECG, member(c))) {
            a.add(new JSONObject().fluentPut("id", r.get("id")).fluentPut("measuretime", r.getString("time"))
                    .fluentPut("fileurl", r.getString("fileurl")).fluentPut("heartrate", r.getString("heartrate"))
                    .fluentPut("desc", r.getString("desc")));
        }
        return a;
    }

    /** The wearer that a device's report names by userid (as userdata.jsp reportLocation does). */
    static int wearer(Call c) throws Call.Refused {
        Store.Account a = c.store.account(c.intParam("userid"));
        if (a == null) {
            throw no("用户不存在");
        }
        return a.userid;
    }

    /** A blood oxygen reading (oximetry, %) that the member's oximeter reports. */
    static Object reportSpo2(Call c) throws Call.Refused {
        int member = wearer(c);
        add(c, SPO2, member, now(), new JSONObject().fluentPut("oximetry", (int) number(c, "oximetry", "血氧", 0, 100)));
        return answer(true, "已上报");
    }

    /** An ECG recording (the part "file": 16-bit samples) that the member's ECG device uploads; the app works out its rate. */
    static Object reportEcg(Call c) throws Call.Refused {
        int member = wearer(c);
        Call.Part file = c.part("file");
        if (file == null || file.data.length == 0) {
            throw no("没有心电数据");
        }
        add(c, ECG, member, now(), new JSONObject().fluentPut("fileurl", "http://health.example:8866/upload/"
                + c.store.saveFile(file.filename, file.data)).fluentPut("heartrate", "").fluentPut("desc", ""));
        return answer(true, "已上报");
    }

    /** The heart rate and rhythm that the app worked out from a recording of a member that the viewer sees. */
    static Object ecgHeartRate(Call c) throws Call.Refused {
        viewer(c);
        synchronized (c.store.records(ECG)) {
            for (JSONObject r : c.store.records(ECG)) {
                if (r.getIntValue("id") == c.intParam("id")) {
                    c.json().put("foruserid", r.getString("userid"));
                    member(c);
                    r.put("heartrate", (int) number(c, "heartrate", "心率", -1, 400));
                    r.put("desc", text(c, "desc"));
                    return answer(true, "已保存");
                }
            }
        }
        throw no("没有这条心电记录");
    }

    /** A month's days, oldest first, and the months that hold records, newest first. */
    static Object sportMonth(Call c) throws Call.Refused {
        String month = text(c, "month");
        List<JSONObject> found = new ArrayList<>();
        TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
        for (JSONObject d : sportDays(c, member(c), "")) {
            months.add(d.getString("uploadtime").substring(0, 7));
            if (d.getString("uploadtime").startsWith(month)) {
                found.add(0, d);
            }
        }
        return answer(true, "").fluentPut("jsonarray", found).fluentPut("months", new ArrayList<>(months));
    }

    /** The grade of a reading: 1 normal, 2 a little high, 3 high, 4 very high; low readings are graded 2. */
    static void bpStatus(JSONObject o) {
        int sbp = o.getIntValue("bp_sbp");
        int dbp = o.getIntValue("bp_dbp");
        int pulse = o.getIntValue("bp_pulse");
        int color = sbp >= 180 || dbp >= 110 ? 4 : sbp >= 160 || dbp >= 100 ? 3 : sbp >= 140 || dbp >= 90 ? 2
                : sbp < 90 || dbp < 60 ? 2 : 1;
        String status = color == 4 ? "重度高血压" : color == 3 ? "中度高血压" : color == 2 ? (sbp < 90 || dbp < 60 ? "血压偏低" : "轻度高血压")
                : "正常";
        String heart = pulse > 100 ? "心率过快" : pulse < 60 ? "心率过缓" : "心率正常";
        o.put("zhuangtai", status);
        o.put("status", status);
        o.put("color", color);
        o.put("xinlv_zhuangtai", heart);
        JSONArray tips = new JSONArray();
        tips.add(new JSONObject().fluentPut("tipstype", "xueya").fluentPut("sms_tips",
                new JSONObject().fluentPut("tips", "您的血压" + sbp + "/" + dbp + " mmHg，" + status + "。")));
        tips.add(new JSONObject().fluentPut("tipstype", "xinlv").fluentPut("sms_tips",
                new JSONObject().fluentPut("tips", "您的心率" + pulse + " 次/分，" + heart + "。")));
        o.put("sms_tips", tips);
        o.put("recommend_content", new JSONArray());
    }

    /** Fasting (timetype 0, or 1 before breakfast) and other readings have their own normal range. */
    static void bgStatus(JSONObject o) {
        double v = o.getDoubleValue("bloodglucose");
        double high = o.getIntValue("timetype") <= 1 ? 6.1 : 7.8;
        int color = v < 3.9 ? 2 : v <= high ? 1 : v <= 11.1 ? 3 : 4;
        String status = v < 3.9 ? "血糖偏低" : v <= high ? "正常" : "血糖偏高";
        o.put("status", status);
        o.put("color", color);
    }
}
