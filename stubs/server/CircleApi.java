package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the API server stand-in: the circle (circle/ routes and index/hot/posts). Posts with their pictures,
 * comments and likes, follows and blocks, search with hot words, reports, and the messages that a comment or like
 * by another account leaves for the post's author. Records: "post" {id, userid, content, show_flag, pic_path,
 * loves, create_time}, "comment", "follow" {userid, focus_userid}, "black" {userid, black_userid: userid blocks
 * black_userid}, "message", "tip", "search". A post's show_flag: 0 public, 1 the people its author follows, 2 its
 * author alone.
 */
public class CircleApi {

    static void register(ApiServer server) {
        server.route("circle/getcircle", c -> feed(c, 0));
        server.route("circle/getcirclefocus", c -> feed(c, 1));
        server.route("circle/mainpage", c -> feed(c, 2));
        server.route("index/hot/posts", c -> feed(c, 3));
        server.route("circle/addarticle", CircleApi::addArticle);
        server.route("circle/delarticle", CircleApi::delArticle);
        server.route("circle/getcommentdetail", CircleApi::comments);
        server.route("circle/addcomment", CircleApi::addComment);
        server.route("circle/addlove", CircleApi::addLove);
        server.route("circle/focusanddefriend", CircleApi::focus);
        server.route("circle/myfocus", c -> people(c, true));
        server.route("circle/myfans", c -> people(c, false));
        server.route("circle/searcharticle", CircleApi::search);
        server.route("circle/searchkey", CircleApi::searchKeys);
        server.route("circle/tiparticle", CircleApi::tip);
        server.route("circle/mymessage", CircleApi::messages);
        server.route("circle/delmessage", CircleApi::delMessage);
        server.route("circle/news", CircleApi::news);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A snapshot of an area's records, oldest first. */
    static List<JSONObject> all(Store store, String kind) {
        List<JSONObject> list = store.records(kind);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    static JSONObject find(Store store, String kind, String field, Object value) {
        for (JSONObject r : all(store, kind)) {
            if (String.valueOf(value).equals(r.getString(field))) {
                return r;
            }
        }
        return null;
    }

    static boolean follows(Store store, int userid, int focus) {
        for (JSONObject f : all(store, "follow")) {
            if (f.getIntValue("userid") == userid && f.getIntValue("focus_userid") == focus) {
                return true;
            }
        }
        return false;
    }

    static boolean blocks(Store store, int userid, int other) {
        for (JSONObject b : all(store, "black")) {
            if (b.getIntValue("userid") == userid && b.getIntValue("black_userid") == other) {
                return true;
            }
        }
        return false;
    }

    /** An account as the circle shows it (UserBasicInfo). */
    static JSONObject person(Store store, int userid) {
        Store.Account a = store.account(userid);
        JSONObject p = new JSONObject().fluentPut("mem_userid", String.valueOf(userid)).fluentPut("userid", userid);
        return p.fluentPut("mem_name", a == null ? "" : a.profile.getString("mem_name"))
                .fluentPut("mem_headpic", a == null ? "" : a.profile.getString("mem_headpic"));
    }

    static boolean visible(Store store, JSONObject post, int viewer) {
        int author = post.getIntValue("userid");
        int flag = post.getIntValue("show_flag");
        return author == viewer || flag == 0 || flag == 1 && follows(store, author, viewer);
    }

    static int count(Store store, String kind, String field, Object value) {
        int n = 0;
        for (JSONObject r : all(store, kind)) {
            n += String.valueOf(value).equals(r.getString(field)) ? 1 : 0;
        }
        return n;
    }

    /** A post as the viewer sees it (CircleDynamicBean). */
    static JSONObject post(Store store, JSONObject post, int viewer) {
        int author = post.getIntValue("userid");
        JSONArray loves = new JSONArray();
        for (Object u : post.getJSONArray("loves")) {
            loves.add(person(store, (Integer) u));
        }
        JSONArray pics = post.getJSONArray("pic_path");
        return person(store, author).fluentPut("id", post.getString("id"))
                .fluentPut("content", post.getString("content"))
                .fluentPut("msg_content", "").fluentPut("type_data", pics.isEmpty() ? 1 : 2).fluentPut("pic_path", pics)
                .fluentPut("create_time", post.getString("create_time"))
                .fluentPut("upload_time", post.getString("create_time"))
                .fluentPut("comment_num", count(store, "comment", "article_id", post.getString("id")))
                .fluentPut("love_num", loves.size()).fluentPut("love_array", loves)
                .fluentPut("isfocus", follows(store, viewer, author) ? 1 : 0)
                .fluentPut("isblack", blocks(store, author, viewer) ? 1 : 0).fluentPut("is_gov", 0);
    }

    /** The feeds: 0 every post, 1 the followed accounts' posts, 2 one account's page (fans_id), 3 hot posts. */
    static Object feed(Call c, int kind) throws Call.Refused {
        int viewer = c.session().userid;
        int owner = kind == 2 ? c.intParam("fans_id") : viewer;
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject p : all(c.store, "post")) {
            int author = p.getIntValue("userid");
            if (visible(c.store, p, viewer) && (kind == 0 || kind == 3 || kind == 1 && follows(c.store, viewer, author)
                    || kind == 2 && author == owner)) {
                posts.add(0, post(c.store, p, viewer));
            }
        }
        if (kind == 3) {
            posts.sort((a, b) -> b.getIntValue("love_num") + b.getIntValue("comment_num")
                    - a.getIntValue("love_num") - a.getIntValue("comment_num"));
        }
        JSONObject answer = Call.ok("").fluentPut("datalist", c.page(posts))
                .fluentPut("pagesize", Call.pageCount(posts));
        if (kind == 2) {
            Store.Account a = c.store.account(owner);
            if (a == null) {
                throw Call.refuse(1, "用户不存在");
            }
            JSONObject info = person(c.store, owner);
            for (String f : new String[]{"mem_province", "mem_city", "mem_area"}) {
                info.put(f, a.profile.getString(f));
            }
            String birth = a.profile.getString("mem_birth");
            int age = birth == null || birth.length() < 4 ? 0
                    : Integer.parseInt(now().substring(0, 4)) - Integer.parseInt(birth.substring(0, 4));
            answer.put("userinfo", info.fluentPut("mem_sex", a.profile.getIntValue("mem_sex"))
                    .fluentPut("age", String.valueOf(age))
                    .fluentPut("shengao", a.profile.getString("men_shengao"))
                    .fluentPut("tizhong", a.profile.getString("men_tizhong"))
                    .fluentPut("fans", count(c.store, "follow", "focus_userid", owner))
                    .fluentPut("guanzhu", count(c.store, "follow", "userid", owner))
                    .fluentPut("is_fans", blocks(c.store, viewer, owner) ? 2
                            : follows(c.store, viewer, owner) ? 0 : 1));
        }
        return answer;
    }

    /** A post with its text and pictures (img0, img1 ...), a multipart upload on 9811. */
    static Object addArticle(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONArray pics = new JSONArray();
        for (int i = 0; i < 9; i++) {
            Call.Part part = c.part("img" + i);
            if (part != null && part.data.length > 0) {
                pics.add(c.saveFile(part));
            }
        }
        String content = c.param("content") == null ? "" : c.param("content").trim();
        if (content.isEmpty() && pics.isEmpty()) {
            throw Call.refuse(1, "请输入内容或选择图片");
        }
        c.store.records("post").add(new JSONObject().fluentPut("id", String.valueOf(c.store.nextId()))
                .fluentPut("userid", a.userid)
                .fluentPut("content", content).fluentPut("show_flag", c.intParam("show_flag"))
                .fluentPut("pic_path", pics)
                .fluentPut("loves", new JSONArray()).fluentPut("create_time", now()));
        return Call.ok("发布成功");
    }

    static JSONObject article(Call c, int viewer) throws Call.Refused {
        JSONObject post = find(c.store, "post", "id", c.param("article_id"));
        if (post == null || !visible(c.store, post, viewer)) {
            throw Call.refuse(1, "该动态已删除");
        }
        return post;
    }

    static Object delArticle(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject post = article(c, a.userid);
        if (post.getIntValue("userid") != a.userid) {
            throw Call.refuse(1, "只能删除自己的动态");
        }
        c.store.records("post").remove(post);
        c.store.records("comment").removeIf(r -> post.getString("id").equals(r.getString("article_id")));
        return Call.ok("删除成功");
    }

    static Object comments(Call c) throws Call.Refused {
        Store.Account a = c.session();
        String id = article(c, a.userid).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : all(c.store, "comment")) {
            if (id.equals(r.getString("article_id"))) {
                JSONObject reply = find(c.store, "comment", "id", r.getString("reply_id"));
                list.add(person(c.store, r.getIntValue("userid")).fluentPut("mem_userid", r.getIntValue("userid"))
                        .fluentPut("id", r.getIntValue("id")).fluentPut("content", r.getString("content"))
                        .fluentPut("time", r.getString("time")).fluentPut("replay_name",
                                reply == null ? "" : person(c.store, reply.getIntValue("userid"))
                                        .getString("mem_name")));
            }
        }
        return Call.ok("").fluentPut("datalist", c.page(list)).fluentPut("pagesize", Call.pageCount(list));
    }

    /** Leaves a message for the post's author when another account comments on or likes it. */
    static void notify(Store store, JSONObject post, int from, String text) {
        if (post.getIntValue("userid") != from) {
            store.records("message").add(new JSONObject().fluentPut("id", store.nextId())
                    .fluentPut("userid", post.getIntValue("userid"))
                    .fluentPut("article_id", post.getString("id"))
                    .fluentPut("msg_content", person(store, from).getString("mem_name") + text)
                    .fluentPut("is_look", 0).fluentPut("create_time", now()));
        }
    }

    static Object addComment(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject post = article(c, a.userid);
        String content = c.param("content") == null ? "" : c.param("content").trim();
        if (content.isEmpty()) {
            throw Call.refuse(1, "评论内容不能为空");
        }
        if (blocks(c.store, post.getIntValue("userid"), a.userid)) {
            throw Call.refuse(1, "对方已将你拉黑");
        }
        c.store.records("comment").add(new JSONObject().fluentPut("id", c.store.nextId())
                .fluentPut("article_id", post.getString("id"))
                .fluentPut("userid", a.userid).fluentPut("content", content).fluentPut("time", now())
                .fluentPut("reply_id", c.param("reply_id")));
        notify(c.store, post, a.userid, " 评论了你的动态：" + content);
        return Call.ok("评论成功");
    }

    /** Likes a post, or takes the like back when the account has liked it already. */
    static Object addLove(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject post = article(c, a.userid);
        if (blocks(c.store, post.getIntValue("userid"), a.userid)) {
            throw Call.refuse(1, "对方已将你拉黑");
        }
        synchronized (post) {
            JSONArray loves = post.getJSONArray("loves");
            if (loves.remove((Integer) a.userid)) {
                return Call.ok("已取消");
            }
            loves.add(a.userid);
        }
        notify(c.store, post, a.userid, " 赞了你的动态");
        return Call.ok("点赞成功");
    }

    /** is_fans 0: fans_id follows focus_userid; 1: unfollows (or the signed-in side unblocks); 2: blocks fans_id. */
    static Object focus(Call c) throws Call.Refused {
        Store.Account a = c.session();
        int fans = c.intParam("fans_id");
        int focus = c.intParam("focus_userid");
        int other = fans == a.userid ? focus : fans;
        if (fans != a.userid && focus != a.userid || other == a.userid || c.store.account(other) == null) {
            throw Call.refuse(1, "操作失败");
        }
        int state = c.intParam("is_fans");
        if (state == 0) {
            if (blocks(c.store, other, a.userid)) {
                throw Call.refuse(1, "对方已将你拉黑");
            }
            if (!follows(c.store, a.userid, other)) {
                c.store.records("follow").add(new JSONObject().fluentPut("userid", a.userid)
                        .fluentPut("focus_userid", other));
            }
            return Call.ok("关注成功");
        }
        c.store.records("follow").removeIf(f -> f.getIntValue("userid") == fans
                && f.getIntValue("focus_userid") == focus);
        c.store.records("black").removeIf(b -> b.getIntValue("userid") == a.userid
                && b.getIntValue("black_userid") == other);
        if (state == 2) {
            c.store.records("follow").removeIf(f -> f.getIntValue("userid") == other
                    && f.getIntValue("focus_userid") == a.userid);
            c.store.records("black").add(new JSONObject().fluentPut("userid", a.userid)
                    .fluentPut("black_userid", other));
            return Call.ok("已拉黑");
        }
        return Call.ok("已取消");
    }

    /** The accounts one follows, or one's fans (status 0 when followed back, 1 when not). */
    static Object people(Call c, boolean focus) throws Call.Refused {
        int me = c.session().userid;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : all(c.store, "follow")) {
            int other = focus ? f.getIntValue("focus_userid") : f.getIntValue("userid");
            if ((focus ? f.getIntValue("userid") : f.getIntValue("focus_userid")) == me) {
                list.add(person(c.store, other).fluentPut("status", follows(c.store, me, other) ? 0 : 1));
            }
        }
        return Call.ok("").fluentPut("datalist", list);
    }

    /** Posts whose text holds the key (search_flag 0), or accounts whose name holds it (1, as type_data 6 rows). */
    static Object search(Call c) throws Call.Refused {
        int viewer = c.session().userid;
        String key = c.param("content") == null ? "" : c.param("content").trim();
        if (key.isEmpty()) {
            throw Call.refuse(1, "请输入搜索内容");
        }
        List<JSONObject> list = new ArrayList<>();
        if (c.intParam("search_flag") == 1) {
            for (Store.Account a : c.store.accounts.values()) {
                String name = a.profile.getString("mem_name");
                if (a.userid != Store.VISITOR && name != null && name.contains(key)) {
                    list.add(person(c.store, a.userid).fluentPut("id", String.valueOf(a.userid))
                            .fluentPut("type_data", 6)
                            .fluentPut("isfocus", follows(c.store, viewer, a.userid) ? 1 : 0)
                            .fluentPut("love_array", new JSONArray()));
                }
            }
        } else {
            for (JSONObject p : all(c.store, "post")) {
                if (p.getString("content").contains(key) && visible(c.store, p, viewer)) {
                    list.add(0, post(c.store, p, viewer));
                }
            }
        }
        if (c.intParam("pages") <= 1) {
            c.store.records("search").add(new JSONObject().fluentPut("userid", viewer).fluentPut("key", key));
        }
        return Call.ok("").fluentPut("datalist", c.page(list)).fluentPut("pagesize", Call.pageCount(list));
    }

    /** Hot words: the keys searched most, then the catalogue's hot words; ten at most. */
    static Object searchKeys(Call c) throws Call.Refused {
        c.session();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject s : all(c.store, "search")) {
            counts.merge(s.getString("key"), 1, Integer::sum);
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((x, y) -> counts.get(y) - counts.get(x));
        for (Object w : c.store.data.getJSONArray("hotwords")) {
            if (!keys.contains(w)) {
                keys.add((String) w);
            }
        }
        return Call.ok("").fluentPut("keydata", keys.subList(0, Math.min(10, keys.size())));
    }

    static Object tip(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject post = article(c, a.userid);
        int flag = c.intParam("tip_flag");
        if (flag < 1 || flag > 6) {
            throw Call.refuse(1, "请选择举报原因");
        }
        c.store.records("tip").add(new JSONObject().fluentPut("article_id", post.getString("id"))
                .fluentPut("userid", a.userid)
                .fluentPut("tip_flag", flag).fluentPut("tip_content", c.param("tip_content")));
        return Call.ok("举报成功，我们会尽快处理");
    }

    /** One's messages, newest first, each with the post it is about (MoliPersonMessageBean). */
    static Object messages(Call c) throws Call.Refused {
        int me = c.session().userid;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : all(c.store, "message")) {
            JSONObject post = find(c.store, "post", "id", m.getString("article_id"));
            if (m.getIntValue("userid") == me && post != null) {
                JSONObject p = post(c.store, post, me);
                list.add(p.fluentPut("id", m.getIntValue("id")).fluentPut("article_id", post.getIntValue("id"))
                        .fluentPut("add_userid", me).fluentPut("article_time", p.getString("create_time"))
                        .fluentPut("msg_content", m.getString("msg_content"))
                        .fluentPut("is_look", m.getIntValue("is_look"))
                        .fluentPut("create_time", m.getString("create_time")));
            }
        }
        Collections.reverse(list);
        return Call.ok("").fluentPut("datalist", c.page(list)).fluentPut("pagesize", Call.pageCount(list));
    }

    /** Marks a message read (is_look) or deletes it (isdel 1). */
    static Object delMessage(Call c) throws Call.Refused {
        int me = c.session().userid;
        JSONObject m = find(c.store, "message", "id", c.param("id"));
        if (m == null || m.getIntValue("userid") != me) {
            throw Call.refuse(1, "消息不存在");
        }
        if (c.intParam("isdel") == 1) {
            c.store.records("message").remove(m);
            return Call.ok("删除成功");
        }
        m.put("is_look", Math.max(m.getIntValue("is_look"), c.intParam("is_look")));
        return Call.ok("");
    }

    /** The health news page for the account, and how many of its messages are unread. */
    static Object news(Call c) throws Call.Refused {
        int me = c.session().userid;
        int unread = 0;
        for (JSONObject m : all(c.store, "message")) {
            unread += m.getIntValue("userid") == me && m.getIntValue("is_look") == 0 ? 1 : 0;
        }
        String mobile = c.param("mem_mobile") == null ? "" : c.param("mem_mobile");
        String url = c.store.data.getString("news") + "?mem_mobile=" + mobile;
        return Call.ok(unread + "条新消息").fluentPut("url", url);
    }
}
