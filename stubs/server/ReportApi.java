package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the API server stand-in: health reports and assessments (health/ routes): the report kinds (data.json's
 * "reports"), a report of a period made from the account's records, its history, the assessments (each a live
 * report of the last 30 days), the pages the app's web views open (8899), and the checklists uploaded with their
 * pictures (multipart on 9811).
 */
public class ReportApi {

    static final String PAGE = "/health-app/health/";

    static void register(ApiServer s) {
        s.route("health/getreportlist", ReportApi::kinds);
        s.route("health/healthreport", ReportApi::report);
        s.route("health/healthreporthistory", ReportApi::history);
        s.route("health/healthpinggu", ReportApi::assessments);
        s.route("health/report/page", ReportApi::page);
        s.route("health/page", c -> html(c.store.data.getJSONObject("pages").getString(c.param("name"))));
        s.route("health/upload", ReportApi::upload);
        s.route("health/gethealthcard", ReportApi::checklists);
    }

    static JSONObject reports(Call c) {
        return c.store.data.getJSONObject("reports");
    }

    static String html(String body) {
        return body == null ? null : "<html><body>" + body + "</body></html>";
    }

    static Object kinds(Call c) throws Exception {
        Store.Account account = c.session();
        int made = 0;
        for (JSONObject r : c.store.records("report")) {
            made += r.getIntValue("userid") == account.userid ? 1 : 0;
        }
        return Call.ok("").fluentPut("datalist", reports(c).getJSONArray("kinds")).fluentPut("reportnum", made)
                .fluentPut("background", "").fluentPut("report_ex", PAGE + "page?name=report_ex");
    }

    static String name(Call c, int flag) throws Call.Refused {
        for (Object o : reports(c).getJSONArray("kinds")) {
            if (((JSONObject) o).getIntValue("report_flag") == flag) {
                return ((JSONObject) o).getString("report_name");
            }
        }
        throw Call.refuse(1, "您选择的报告待开发");
    }

    /** Makes a report of the last week (timetype 1), month (2), quarter (3) or from starttime to endtime (0). */
    static Object report(Call c) throws Exception {
        Store.Account account = c.session();
        int flag = c.intParam("flag");
        String title = name(c, flag);
        LocalDate end = LocalDate.now();
        LocalDate start = end.minusDays(new int[]{0, 7, 30, 90}[Math.min(3, Math.max(0, c.intParam("timetype")))]);
        if (c.intParam("timetype") == 0) {
            String from = HealthApi.time(c.param("starttime"));
            String to = HealthApi.time(c.param("endtime"));
            if (from == null || to == null || from.compareTo(to) > 0) {
                throw Call.refuse(1, "请选择自定义时间");
            }
            start = LocalDate.parse(from.substring(0, 10));
            end = LocalDate.parse(to.substring(0, 10));
        }
        int id = c.store.nextId();
        c.store.records("report").add(new JSONObject().fluentPut("id", id).fluentPut("userid", account.userid)
                .fluentPut("report_flag", flag).fluentPut("tittle", title).fluentPut("bp_starttime", start.toString())
                .fluentPut("bp_endtime", end.toString()).fluentPut("report_url", url("id=" + id)));
        return Call.ok("报告已生成").fluentPut("report_url", url("id=" + id));
    }

    static String url(String query) {
        return "https://api.healthapp.example:8899" + PAGE + "report/page?" + query;
    }

    static Object history(Call c) throws Exception {
        Store.Account account = c.session();
        JSONArray list = new JSONArray();
        List<JSONObject> all = c.store.records("report");
        synchronized (all) {
            for (JSONObject r : all) {
                if (r.getIntValue("userid") == account.userid) {
                    list.add(0, r);
                }
            }
        }
        return Call.ok("").fluentPut("data", list);
    }

    /** The assessments: each opens the account's live report of its kind over the last 30 days. */
    static Object assessments(Call c) throws Exception {
        Store.Account account = c.session();
        JSONArray list = new JSONArray();
        for (Object o : reports(c).getJSONArray("assessments")) {
            JSONObject a = (JSONObject) o;
            list.add(new JSONObject().fluentPut("title", a.getString("title")).fluentPut("effect", a.getString("effect"))
                    .fluentPut("url", url("userid=" + account.userid + "&flag=" + a.getIntValue("flag") + "&days=30")));
        }
        return Call.ok("").fluentPut("datalist", list);
    }

    /** A report page: a stored report (id), or an account's live one (userid, flag, days). */
    static Object page(Call c) throws Exception {
        JSONObject r = null;
        for (JSONObject o : c.store.records("report")) {
            r = o.getIntValue("id") == c.intParam("id") ? o : r;
        }
        if (r == null) {
            LocalDate end = LocalDate.now();
            r = new JSONObject().fluentPut("userid", c.intParam("userid")).fluentPut("report_flag", c.intParam("flag"))
                    .fluentPut("tittle", name(c, c.intParam("flag"))).fluentPut("bp_endtime", end.toString())
                    .fluentPut("bp_starttime", end.minusDays(c.intParam("days")).toString());
        }
        int flag = r.getIntValue("report_flag");
        StringBuilder b = new StringBuilder("<h2>" + r.getString("tittle") + "</h2><p>" + r.getString("bp_starttime")
                + " 至 " + r.getString("bp_endtime") + "</p>");
        for (String kind : new String[]{"bp", "bg", "weight", "heat", "sleep", "sport", "step"}) {
            if (flag == 3 || (flag == 1 && kind.equals("bp")) || (flag == 2 && kind.equals("bg"))) {
                section(c, b, kind, r);
            }
        }
        return html(b.toString());
    }

    /** One kind's part of a report: how many records in the period, the average and range of its value, and how many of each evaluation. */
    static void section(Call c, StringBuilder b, String kind, JSONObject report) {
        JSONObject s = reports(c).getJSONObject("sections").getJSONObject(kind);
        String from = report.getString("bp_starttime");
        String to = report.getString("bp_endtime") + " 23:59:59";
        int n = 0;
        double sum = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        Map<String, Integer> states = new TreeMap<>();
        for (JSONObject r : HealthApi.records(c.store, kind, report.getIntValue("userid"))) {
            String t = r.getString("time");
            if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
                double v = r.getDoubleValue(s.getString("value"));
                n++;
                sum += v;
                min = Math.min(min, v);
                max = Math.max(max, v);
                if (s.getString("state") != null) {
                    states.merge(r.getString(s.getString("state")), 1, Integer::sum);
                }
            }
        }
        b.append("<h3>").append(s.getString("name")).append("</h3>");
        if (n == 0) {
            b.append("<p>本期没有记录</p>");
            return;
        }
        b.append(String.format("<p>共%d次记录，平均%.1f%s，最低%.1f，最高%.1f</p>", n, sum / n, s.getString("unit"), min, max));
        for (Map.Entry<String, Integer> e : states.entrySet()) {
            b.append("<p>").append(e.getKey()).append("：").append(e.getValue()).append("次</p>");
        }
    }

    /** A checklist uploaded with its pictures (img0, img1 ...), kept with the account. */
    static Object upload(Call c) throws Exception {
        Store.Account account = c.session();
        JSONArray pics = new JSONArray();
        for (int i = 0; c.part("img" + i) != null || i < 9; i++) {
            if (c.part("img" + i) != null) {
                pics.add(c.saveFile(c.part("img" + i)));
            }
        }
        String content = c.param("content") == null ? "" : c.param("content");
        if (pics.isEmpty() && content.trim().isEmpty()) {
            throw Call.refuse(1, "请上传化验单图片");
        }
        c.store.records("checklist").add(new JSONObject().fluentPut("userid", account.userid).fluentPut("content", content)
                .fluentPut("create_time", HealthApi.now()).fluentPut("pic_path", pics));
        return Call.ok("上传成功");
    }

    /** The account's checklists, newest first, page by page; with the page that explains them. */
    static Object checklists(Call c) throws Exception {
        Store.Account account = c.session();
        List<JSONObject> mine = new java.util.ArrayList<>();
        for (JSONObject r : c.store.records("checklist")) {
            if (r.getIntValue("userid") == account.userid) {
                mine.add(0, r);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : c.page(mine)) {
            list.add(new JSONObject().fluentPut("content", r.get("content")).fluentPut("create_time", r.get("create_time"))
                    .fluentPut("pic_path", r.get("pic_path")));
        }
        return Call.ok("").fluentPut("datalist", list).fluentPut("pagesize", Call.pageCount(mine))
                .fluentPut("check_card", PAGE + "page?name=check_card");
    }
}
