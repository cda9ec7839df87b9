package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the API server stand-in: the earlier version's circles (8866: friendster.jsp, guanai_quanzi.jsp, and the
 * feed and messages of apppush.jsp and userdata.jsp). Circles come from data.json ("old_circles"); the first to join
 * one founds it (level 1), later members are level 0. Posts go to a circle (fs_id) or, with fs_id 0, to the author's
 * family; a post is seen by its circle's members, or by its author's family. Likes and comments by others leave
 * messages for the author; joining or leaving a circle leaves a system notice (Type 100). The family is OldFamilyApi's
 * (its circles); the family's health readings (OldHealthApi's) and SOS reports come into its feed as posts. Records:
 * "old_ster", "old_ster_member", "old_article", "old_love", "old_comment", "old_message", "old_invite".
 */
public class OldCircleApi {

    static final String FILES = "http://images.example:8866/upload/";

    static void register(ApiServer server) {
        server.oldRoute("friendster.jsp?action=getRecomSter", c -> circles(c, false));
        server.oldRoute("friendster.jsp?action=searchster", c -> circles(c, true));
        server.oldRoute("friendster.jsp?action=getmysterlist", OldCircleApi::myCircles);
        server.oldRoute("friendster.jsp?action=joinster", OldCircleApi::join);
        server.oldRoute("friendster.jsp?action=exitster", OldCircleApi::exit);
        server.oldRoute("friendster.jsp?action=setFriendsterTag", c -> manage(c, "fs_tag", "标签已保存"));
        server.oldRoute("friendster.jsp?action=setFriendsterNote", c -> manage(c, "fs_note", "备注已保存"));
        server.oldRoute("friendster.jsp?action=uploadSterLogo", OldCircleApi::logo);
        server.oldRoute("friendster.jsp?action=getMemberList", OldCircleApi::members);
        server.oldRoute("friendster.jsp?action=getFriendsterFamous", OldCircleApi::famous);
        server.oldRoute("friendster.jsp?action=searchuserlist", OldCircleApi::searchUsers);
        server.oldRoute("friendster.jsp?action=inviteFriend", OldCircleApi::invite);
        server.oldRoute("friendster.jsp?action=getUserDetail", OldCircleApi::userDetail);
        server.oldRoute("friendster.jsp?action=getFriendSterArticleSearch", OldCircleApi::searchArticles);
        server.oldRoute("friendster.jsp?action=mobileOrder", OldCircleApi::friendRank);
        server.oldRoute("friendster.jsp?action=locationOrder", OldCircleApi::nearbyRank);
        server.oldRoute("friendster.jsp?action=addarticle", c -> post(c, c.intParam("fs_id")));
        server.oldRoute("friendster.jsp?action=getartdetail", OldCircleApi::detail);
        server.oldRoute("friendster.jsp?action=addarticleclove", OldCircleApi::love);
        server.oldRoute("guanai_quanzi.jsp?action=setArticleLoveAdd", OldCircleApi::love);
        server.oldRoute("friendster.jsp?action=addarticlecomment", OldCircleApi::comment);
        server.oldRoute("guanai_quanzi.jsp?action=setArticleCommentAdd", OldCircleApi::comment);
        server.oldRoute("friendster.jsp?action=delarticle", OldCircleApi::delete);
        server.oldRoute("guanai_quanzi.jsp?action=setArticleAdd", c -> post(c, 0).fluentPut("hd", true));
        server.oldRoute("apppush.jsp?action=getFamilyIndex", OldCircleApi::familyIndex);
        server.oldRoute("apppush.jsp?action=getFamilyCircleIndexMemberList", OldCircleApi::circleMembers);
        server.oldRoute("userdata.jsp?action=getMessageList", c -> messages(c, false));
        server.oldRoute("userdata.jsp?action=getxiaoxi", c -> messages(c, true));
        server.oldRoute("userdata.jsp?action=updatexiaoxistatus", OldCircleApi::readMessage);
        server.oldRoute("apppush.jsp?action=updatexiaoxistatus", OldCircleApi::readMessage);
        server.oldRoute("userdata.jsp?action=updateAllMsgStatus", OldCircleApi::readAll);
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject ok(String msg) {
        return new JSONObject().fluentPut("type", true).fluentPut("msg", msg).fluentPut("errcode", 0);
    }

    static Call.Refused no(String msg) {
        return new Call.Refused(new JSONObject().fluentPut("type", false).fluentPut("msg", msg).fluentPut("errcode", 1));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The account that userid names; a sign, when the request carries one, must be its session's. */
    static Store.Account viewer(Call c) throws Call.Refused {
        Store.Account a = c.store.account(c.intParam("userid"));
        String sign = c.param("sign");
        if (a == null || (sign != null && !sign.isEmpty() && !c.store.signed(a.userid, sign))) {
            throw no("登录已失效，请重新登录");
        }
        return a;
    }

    /** A text that the screen URL-encoded before sending it (so it arrives encoded once more than the form). */
    static String encoded(Call c, String key) {
        String value = c.param(key);
        try {
            return value == null ? "" : URLDecoder.decode(value, "UTF-8").trim();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value.trim();
        }
    }

    static List<JSONObject> all(Store store, String kind) {
        List<JSONObject> list = store.records(kind);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    static String name(Store.Account a) {
        String name = a.profile.getString("mem_name");
        return name == null || name.isEmpty() ? a.mobile : name;
    }

    static JSONObject person(Store.Account a) {
        return new JSONObject().fluentPut("mem_userid", a.userid).fluentPut("mem_name", name(a))
                .fluentPut("mem_headpic", a.profile.getString("mem_headpic") == null ? "" : a.profile.getString("mem_headpic"));
    }

    static <T> JSONObject page(Call c, JSONObject answer, List<T> all) {
        return answer.fluentPut("list", c.page(all)).fluentPut("pagesize", Call.pageCount(all));
    }

    // ---------------------------------------------------------------- circles

    /** The catalogue's circles, made from data.json on first use. */
    static List<JSONObject> sters(Store store) {
        List<JSONObject> list = store.records("old_ster");
        synchronized (list) {
            if (list.isEmpty()) {
                JSONArray seed = store.data.getJSONArray("old_circles");
                for (int i = 0; seed != null && i < seed.size(); i++) {
                    list.add(((JSONObject) seed.getJSONObject(i).clone()).fluentPut("fs_id", store.nextId())
                            .fluentPut("fs_headpic", "").fluentPut("create_time", now()));
                }
            }
            return new ArrayList<>(list);
        }
    }

    static JSONObject ster(Store store, int fsId) throws Call.Refused {
        for (JSONObject s : sters(store)) {
            if (s.getIntValue("fs_id") == fsId) {
                return s;
            }
        }
        throw no("圈子不存在");
    }

    static JSONObject membership(Store store, int fsId, int userid) {
        for (JSONObject m : all(store, "old_ster_member")) {
            if (m.getIntValue("fs_id") == fsId && m.getIntValue("userid") == userid) {
                return m;
            }
        }
        return null;
    }

    static List<JSONObject> membersOf(Store store, int fsId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : all(store, "old_ster_member")) {
            if (m.getIntValue("fs_id") == fsId) {
                list.add(m);
            }
        }
        return list;
    }

    /** A circle as the viewer sees it: its fields, its tags as [{tag_name}], the owner and the viewer's level. */
    static JSONObject sterView(Store store, JSONObject s, Store.Account viewer) {
        int fsId = s.getIntValue("fs_id");
        JSONArray tags = new JSONArray();
        for (String tag : s.getString("fs_tag").split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(new JSONObject().fluentPut("tag_name", tag.trim()));
            }
        }
        JSONObject mine = membership(store, fsId, viewer.userid);
        JSONObject view = ((JSONObject) s.clone()).fluentPut("fs_tag", tags).fluentPut("fs_num", membersOf(store, fsId).size())
                .fluentPut("is_guanliyuan", mine == null ? -1 : mine.getIntValue("is_guanliyuan"))
                .fluentPut("mem_name", name(viewer)).fluentPut("mem_headpic", person(viewer).getString("mem_headpic"))
                .fluentPut("mem_userid", 0);
        for (JSONObject m : membersOf(store, fsId)) {
            if (m.getIntValue("is_guanliyuan") == 1) {
                view.put("mem_userid", m.getIntValue("userid"));
            }
        }
        return view;
    }

    static Object circles(Call c, boolean search) throws Call.Refused {
        Store.Account viewer = viewer(c);
        String key = search ? encoded(c, "fs_name") : "";
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject s : sters(c.store)) {
            if (key.isEmpty() || s.getString("fs_name").contains(key) || s.getString("fs_tag").contains(key)) {
                found.add(sterView(c.store, s, viewer));
            }
        }
        found.sort(Comparator.comparingInt((JSONObject s) -> -s.getIntValue("fs_num")));
        return page(c, ok(found.isEmpty() ? "没有找到圈子" : ""), found);
    }

    static Object myCircles(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject s : sters(c.store)) {
            if (membership(c.store, s.getIntValue("fs_id"), viewer.userid) != null) {
                mine.add(new JSONObject().fluentPut("fs_id", s.get("fs_id")).fluentPut("fs_name", s.get("fs_name")));
            }
        }
        return ok("").fluentPut("list", mine);
    }

    static void notice(Store store, int to, int type, String title, String content, Object productId) {
        store.records("old_message").add(new JSONObject().fluentPut("ID", store.nextId()).fluentPut("userid", to)
                .fluentPut("Type", type).fluentPut("Title", title).fluentPut("Content", content)
                .fluentPut("CreateTime", now()).fluentPut("Url", "").fluentPut("productID", String.valueOf(productId))
                .fluentPut("is_look", 0));
    }

    static Object join(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        JSONObject s = ster(c.store, c.intParam("fs_id"));
        int fsId = s.getIntValue("fs_id");
        synchronized (c.store.records("old_ster_member")) {
            if (membership(c.store, fsId, viewer.userid) != null) {
                throw no("你已在这个圈子中");
            }
            c.store.records("old_ster_member").add(new JSONObject().fluentPut("fs_id", fsId)
                    .fluentPut("userid", viewer.userid).fluentPut("join_time", now())
                    .fluentPut("is_guanliyuan", membersOf(c.store, fsId).isEmpty() ? 1 : 0));
        }
        notice(c.store, viewer.userid, 100, "加入圈子", "你已加入圈子「" + s.getString("fs_name") + "」", fsId);
        return ok("已加入圈子").fluentPut("ster", sterView(c.store, s, viewer));
    }

    static Object exit(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        JSONObject s = ster(c.store, c.intParam("fs_id"));
        JSONObject mine = membership(c.store, s.getIntValue("fs_id"), viewer.userid);
        if (mine == null) {
            throw no("你不在这个圈子中");
        }
        if (mine.getIntValue("is_guanliyuan") == 1) {
            throw no("圈主不能退出圈子");
        }
        c.store.records("old_ster_member").remove(mine);
        notice(c.store, viewer.userid, 100, "退出圈子", "你已退出圈子「" + s.getString("fs_name") + "」", s.get("fs_id"));
        return ok("已退出圈子");
    }

    /** The circle of the request, which the viewer must own or administer. */
    static JSONObject managed(Call c, Store.Account viewer) throws Call.Refused {
        JSONObject s = ster(c.store, c.intParam("fs_id"));
        JSONObject mine = membership(c.store, s.getIntValue("fs_id"), viewer.userid);
        if (mine == null || mine.getIntValue("is_guanliyuan") == 0) {
            throw no("只有圈主和管理员可以修改");
        }
        return s;
    }

    static Object manage(Call c, String field, String done) throws Call.Refused {
        JSONObject s = managed(c, viewer(c));
        s.put(field, "fs_note".equals(field) ? encoded(c, field) : c.param(field) == null ? "" : c.param(field));
        return ok(done);
    }

    static Object logo(Call c) throws Call.Refused {
        JSONObject s = managed(c, viewer(c));
        Call.Part part = c.part("logo");
        if (part == null || part.data.length == 0) {
            throw no("请选择图片");
        }
        s.put("fs_headpic", FILES + c.store.saveFile(part.filename, part.data));
        return ok("圈子标志已更换").fluentPut("fs_headpic", s.get("fs_headpic"));
    }

    static Object members(Call c) throws Call.Refused {
        ster(c.store, c.intParam("fs_id"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : membersOf(c.store, c.intParam("fs_id"))) {
            Store.Account a = c.store.account(m.getIntValue("userid"));
            list.add(person(a).fluentPut("is_guanliyuan", m.get("is_guanliyuan")).fluentPut("join_time", m.get("join_time")));
        }
        return page(c, ok(""), list);
    }

    // ---------------------------------------------------------------- people

    /** The accounts that share the viewer's family (OldFamilyApi's circles), the viewer first. */
    static Set<Integer> family(Store store, int userid) {
        return OldFamilyApi.family(store, userid);
    }

    static int lovesOf(Store store, int userid) {
        int n = 0;
        for (JSONObject art : all(store, "old_article")) {
            n += art.getIntValue("userid") == userid ? loves(store, art.getIntValue("art_id")).size() : 0;
        }
        return n;
    }

    static int articlesOf(Store store, int userid) {
        int n = 0;
        for (JSONObject art : all(store, "old_article")) {
            n += art.getIntValue("userid") == userid && !art.containsKey("record") ? 1 : 0;
        }
        return n;
    }

    static Object searchUsers(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        String key = encoded(c, "keyword");
        if (key.isEmpty()) {
            throw no("请输入手机号码或昵称");
        }
        int fsId = c.intParam("fs_id");
        List<JSONObject> found = new ArrayList<>();
        for (Store.Account a : c.store.accounts.values()) {
            if (a != viewer && a.userid != Store.VISITOR && (name(a).contains(key) || key.equals(a.mobile))) {
                boolean invited = false;
                for (JSONObject i : all(c.store, "old_invite")) {
                    invited |= i.getIntValue("fs_id") == fsId && i.getIntValue("foruserid") == a.userid;
                }
                found.add(person(a).fluentPut("mem_mobile", a.mobile == null ? "" : a.mobile.substring(0, 3) + "****"
                        + a.mobile.substring(7)).fluentPut("is_join", membership(c.store, fsId, a.userid) != null ? 1 : 0)
                        .fluentPut("is_invited", invited ? 1 : 0));
            }
        }
        return page(c, ok(""), found);
    }

    static Object invite(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        JSONObject s = ster(c.store, c.intParam("fs_id"));
        int fsId = s.getIntValue("fs_id");
        Store.Account friend = c.store.account(c.intParam("foruserid"));
        if (membership(c.store, fsId, viewer.userid) == null) {
            throw no("加入圈子后才能邀请好友");
        }
        if (friend == null || membership(c.store, fsId, friend.userid) != null) {
            throw no("对方已在圈子中");
        }
        c.store.records("old_invite").add(new JSONObject().fluentPut("fs_id", fsId).fluentPut("userid", viewer.userid)
                .fluentPut("foruserid", friend.userid));
        notice(c.store, friend.userid, 3, "邀请您加入圈子", name(viewer) + " 邀请您加入圈子「" + s.getString("fs_name") + "」", fsId);
        return ok("邀请已发送");
    }

    static Object userDetail(Call c) throws Call.Refused {
        Store.Account a = c.store.account(c.intParam("userid"));
        if (a == null) {
            throw no("用户不存在");
        }
        List<JSONObject> arts = new ArrayList<>();
        int comments = 0;
        for (JSONObject art : newestFirst(c.store)) {
            if (art.getIntValue("userid") == a.userid && art.getIntValue("fs_id") != 0) {
                arts.add(article(c.store, art));
            }
        }
        for (JSONObject com : all(c.store, "old_comment")) {
            comments += com.getIntValue("userid") == a.userid ? 1 : 0;
        }
        int circles = 0;
        for (JSONObject m : all(c.store, "old_ster_member")) {
            circles += m.getIntValue("userid") == a.userid ? 1 : 0;
        }
        return ok("").fluentPutAll(person(a)).fluentPut("mem_sex", a.profile.getIntValue("mem_sex"))
                .fluentPut("user_fs_num", circles).fluentPut("user_comment_num", comments)
                .fluentPut("user_favorites_num", 0).fluentPut("user_article_num", arts.size())
                .fluentPut("refresh_time", System.currentTimeMillis() / 1000).fluentPut("artArr", c.page(arts))
                .fluentPut("pagesize", Call.pageCount(arts));
    }

    static Object famous(Call c) throws Call.Refused {
        int fsId = c.intParam("fs_id");
        Set<Integer> ids = new LinkedHashSet<>();
        if (fsId == 0) {
            for (JSONObject art : all(c.store, "old_article")) {
                if (!art.containsKey("record")) {
                    ids.add(art.getIntValue("userid"));
                }
            }
        } else {
            ster(c.store, fsId);
            for (JSONObject m : membersOf(c.store, fsId)) {
                ids.add(m.getIntValue("userid"));
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (int id : ids) {
            list.add(person(c.store.account(id)).fluentPut("article_num", articlesOf(c.store, id))
                    .fluentPut("love_num", lovesOf(c.store, id)));
        }
        list.sort(Comparator.comparingInt((JSONObject p) -> -p.getIntValue("love_num"))
                .thenComparingInt(p -> -p.getIntValue("article_num")));
        return ok("").fluentPut("list", list).fluentPut("refresh_time", System.currentTimeMillis() / 1000);
    }

    /** Friend rank: the viewer, its family and the members of its circles, by the likes their posts got. */
    static Object friendRank(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        Set<Integer> ids = family(c.store, viewer.userid);
        for (JSONObject mine : all(c.store, "old_ster_member")) {
            if (mine.getIntValue("userid") == viewer.userid) {
                for (JSONObject m : membersOf(c.store, mine.getIntValue("fs_id"))) {
                    ids.add(m.getIntValue("userid"));
                }
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (int id : ids) {
            Store.Account a = c.store.account(id);
            list.add(person(a).fluentPut("mem_mobile", a.mobile).fluentPut("score", lovesOf(c.store, id)));
        }
        list.sort(Comparator.comparingInt((JSONObject p) -> -p.getIntValue("score")));
        return page(c, ok(""), list);
    }

    /** Nearby rank: accounts whose profile holds a position (mem_lng, mem_lat) within 50 km, nearest first. */
    static Object nearbyRank(Call c) {
        double lng = Double.parseDouble(c.param("mobile_lng"));
        double lat = Double.parseDouble(c.param("mobile_lat"));
        List<JSONObject> list = new ArrayList<>();
        for (Store.Account a : c.store.accounts.values()) {
            if (a.profile.containsKey("mem_lng") && a.profile.containsKey("mem_lat")) {
                double dx = (a.profile.getDoubleValue("mem_lng") - lng) * 111.32 * Math.cos(Math.toRadians(lat));
                double dy = (a.profile.getDoubleValue("mem_lat") - lat) * 110.57;
                double km = Math.sqrt(dx * dx + dy * dy);
                if (km <= 50) {
                    list.add(person(a).fluentPut("score", lovesOf(c.store, a.userid))
                            .fluentPut("distance", String.format("%.1f", km)));
                }
            }
        }
        list.sort(Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("distance")));
        return page(c, ok(""), list);
    }

    // ---------------------------------------------------------------- posts

    static List<JSONObject> loves(Store store, int artId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : all(store, "old_love")) {
            if (l.getIntValue("art_id") == artId) {
                list.add(l);
            }
        }
        return list;
    }

    static List<JSONObject> newestFirst(Store store) {
        List<JSONObject> list = all(store, "old_article");
        list.sort(Comparator.comparing((JSONObject a) -> a.getString("create_time"))
                .thenComparingInt(a -> a.getIntValue("art_id")).reversed());
        return list;
    }

    /** A post in the shape both the feed (fs_art_id, comArr...) and the detail screen (art_id, love_num...) read. */
    static JSONObject article(Store store, JSONObject art) {
        int artId = art.getIntValue("art_id");
        Store.Account author = store.account(art.getIntValue("userid"));
        JSONArray loveArr = new JSONArray();
        for (JSONObject l : loves(store, artId)) {
            loveArr.add(person(store.account(l.getIntValue("userid"))).fluentPut("id", l.get("id")));
        }
        JSONArray comArr = new JSONArray();
        for (JSONObject com : all(store, "old_comment")) {
            if (com.getIntValue("art_id") == artId) {
                comArr.add(person(store.account(com.getIntValue("userid"))).fluentPut("id", com.get("id"))
                        .fluentPut("content", com.get("content")).fluentPut("create_time", com.get("create_time")));
            }
        }
        String fsName = "家人圈";
        for (JSONObject s : sters(store)) {
            fsName = s.getIntValue("fs_id") == art.getIntValue("fs_id") ? s.getString("fs_name") : fsName;
        }
        return person(author).fluentPut("art_id", artId).fluentPut("fs_art_id", artId).fluentPut("fs_id", art.get("fs_id"))
                .fluentPut("fs_name", fsName).fluentPut("fs_type", art.get("fs_type")).fluentPut("content", art.get("content"))
                .fluentPut("create_time", art.get("create_time")).fluentPut("time_str", art.get("create_time"))
                .fluentPut("audio_path", "").fluentPut("mobile", author.mobile).fluentPut("picArr", art.get("picArr"))
                .fluentPut("loveArr", loveArr).fluentPut("comArr", comArr).fluentPut("love_num", loveArr.size())
                .fluentPut("comment_num", comArr.size()).fluentPut("share_num", art.getIntValue("share_num"));
    }

    /** Whether the viewer may see a post: its circle's members, or its author's family for a family post. */
    static boolean sees(Store store, Store.Account viewer, JSONObject art) {
        int fsId = art.getIntValue("fs_id");
        return fsId == 0 ? family(store, viewer.userid).contains(art.getIntValue("userid"))
                : membership(store, fsId, viewer.userid) != null;
    }

    static JSONObject visibleArticle(Call c, Store.Account viewer) throws Call.Refused {
        for (JSONObject art : all(c.store, "old_article")) {
            if (art.getIntValue("art_id") == c.intParam("fs_art_id")) {
                if (!sees(c.store, viewer, art)) {
                    throw no("加入圈子后才能查看");
                }
                return art;
            }
        }
        throw no("文章不存在或已删除");
    }

    static JSONObject post(Call c, int fsId) throws Call.Refused {
        Store.Account viewer = viewer(c);
        if (fsId != 0 && membership(c.store, ster(c.store, fsId).getIntValue("fs_id"), viewer.userid) == null) {
            throw no("加入圈子才能发表");
        }
        JSONArray pics = new JSONArray();
        for (int i = 0; c.part("pic" + i) != null; i++) {
            String url = FILES + c.store.saveFile(c.part("pic" + i).filename, c.part("pic" + i).data);
            pics.add(new JSONObject().fluentPut("file_path", url).fluentPut("file_readme", url));
        }
        String shared = c.param("share_pics");
        for (String url : shared == null || shared.isEmpty() ? new String[0] : shared.split(",")) {
            pics.add(new JSONObject().fluentPut("file_path", url).fluentPut("file_readme", url));
        }
        String content = c.param("content") == null ? "" : c.param("content").trim();
        if (content.isEmpty() && pics.isEmpty()) {
            throw no("请输入内容或添加图片");
        }
        int artId = c.store.nextId();
        c.store.records("old_article").add(new JSONObject().fluentPut("art_id", artId).fluentPut("fs_id", fsId)
                .fluentPut("userid", viewer.userid).fluentPut("content", content).fluentPut("picArr", pics)
                .fluentPut("fs_type", c.intParam("fs_type")).fluentPut("create_time", now()));
        for (JSONObject art : all(c.store, "old_article")) {
            if (art.getIntValue("art_id") == c.intParam("share_art_id") && c.intParam("share_art_id") != 0) {
                art.put("share_num", art.getIntValue("share_num") + 1);
            }
        }
        return ok("发布成功").fluentPut("art_id", artId).fluentPut("fs_art_id", artId);
    }

    static Object detail(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        return ok("").fluentPut("art", article(c.store, visibleArticle(c, viewer)))
                .fluentPut("refresh_time", System.currentTimeMillis() / 1000);
    }

    static Object love(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        JSONObject art = visibleArticle(c, viewer);
        int artId = art.getIntValue("art_id");
        int id;
        synchronized (c.store.records("old_love")) {
            for (JSONObject l : loves(c.store, artId)) {
                if (l.getIntValue("userid") == viewer.userid) {
                    throw no("已经赞过了");
                }
            }
            id = c.store.nextId();
            c.store.records("old_love").add(new JSONObject().fluentPut("id", id).fluentPut("art_id", artId)
                    .fluentPut("userid", viewer.userid).fluentPut("create_time", now()));
        }
        if (art.getIntValue("userid") != viewer.userid) {
            notice(c.store, art.getIntValue("userid"), 1, "您发表的帖子被点赞", name(viewer) + " 赞了你的帖子", artId);
        }
        return ok("点赞成功").fluentPut("id", id).fluentPut("fs_art_id", String.valueOf(artId));
    }

    static Object comment(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        JSONObject art = visibleArticle(c, viewer);
        String content = encoded(c, "content");
        if (content.isEmpty()) {
            throw no("请输入评论内容");
        }
        int artId = art.getIntValue("art_id");
        int id = c.store.nextId();
        c.store.records("old_comment").add(new JSONObject().fluentPut("id", id).fluentPut("art_id", artId)
                .fluentPut("userid", viewer.userid).fluentPut("content", content).fluentPut("create_time", now()));
        if (art.getIntValue("userid") != viewer.userid) {
            notice(c.store, art.getIntValue("userid"), 0, "您发表的帖子被评论了", name(viewer) + "：" + content, artId);
        }
        return ok("评论成功").fluentPut("id", id).fluentPut("fs_art_id", String.valueOf(artId));
    }

    static Object delete(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        JSONObject art = visibleArticle(c, viewer);
        if (art.getIntValue("userid") != viewer.userid) {
            throw no("只能删除自己的文章");
        }
        c.store.records("old_article").remove(art);
        return ok("已删除");
    }

    static Object searchArticles(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        String key = encoded(c, "search_key");
        if (key.isEmpty()) {
            throw no("请输入搜索内容");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject art : newestFirst(c.store)) {
            int fsId = art.getIntValue("fs_id");
            if ((fsId != 0 || sees(c.store, viewer, art)) && (c.intParam("fs_id") == 0 || c.intParam("fs_id") == fsId)
                    && art.getString("content").contains(key)) {
                found.add(article(c.store, art));
            }
        }
        return page(c, ok(""), found);
    }

    /** The kinds of readings that come into the family feed and its header (data_type 1, 2 and 3), and the SOS reports. */
    static final String[] READINGS = {OldHealthApi.BP, OldHealthApi.BG, OldHealthApi.SPORT};
    static final String SOS = "oldfamily.sos";

    /** A reading, or an SOS (data_type 7), as the feed's items (contentjson) and its header (mem_healthjson) read it. */
    static JSONObject reading(Call c, String kind, JSONObject r) {
        JSONObject o = SOS.equals(kind) ? r : OldHealthApi.shown(kind, r);
        JSONObject h = new JSONObject().fluentPut("data_id", r.get("id")).fluentPut("data_addtime", r.getString("time"));
        if (OldHealthApi.BP.equals(kind)) {
            String status = o.getString("status");
            return h.fluentPut("data_type", 1).fluentPut("data_bp_sbp", r.get("bp_sbp")).fluentPut("data_bp_dbp", r.get("bp_dbp"))
                    .fluentPut("data_bp_pulse", r.get("bp_pulse")).fluentPut("data_xl_zhuangtai", o.get("xinlv_zhuangtai"))
                    .fluentPut("data_bp_zhuangtai", "正常".equals(status) ? "血压正常" : status)
                    .fluentPut("data_xueya_status", o.getIntValue("color") == 1 ? 1 : 2);
        } else if (OldHealthApi.BG.equals(kind)) {
            String status = o.getString("status");
            return h.fluentPut("data_type", 2).fluentPut("data_bloodglucose", r.get("bloodglucose"))
                    .fluentPut("data_timetype", OldServiceApi.period(r))
                    .fluentPut("data_bloodglucose_zhuangtai", "正常".equals(status) ? "血糖正常" : status)
                    .fluentPut("data_xuetang_status", o.getIntValue("color") == 1 ? 1 : 2);
        } else if (OldHealthApi.SPORT.equals(kind)) {
            JSONObject day = OldHealthApi.sportDays(c, r.getIntValue("userid"), r.getString("uploadtime")).get(0);
            String eva = day.getIntValue("steps") >= day.getIntValue("target") ? "已达标" : "未达标";
            return h.fluentPut("data_type", 3).fluentPut("data_sport_item", 0).fluentPut("data_bushu", r.get("steps"))
                    .fluentPut("data_juli", r.get("distance")).fluentPut("data_kcal", r.get("kcal")).fluentPut("data_eva", eva)
                    .fluentPut("data_yd_zhuangtai", eva).fluentPut("data_status", eva)
                    .fluentPut("data_yundong_status", "未达标".equals(eva) ? 2 : 1);
        }
        List<JSONObject> contacts = new ArrayList<>();
        for (JSONObject e : all(c.store, "emergency")) {
            if (e.getIntValue("userid") == r.getIntValue("userid")) {
                contacts.add(e);
            }
        }
        String address = r.getString("sos_address");
        return h.fluentPut("data_type", 7).fluentPut("data_addtime", r.getString("addtime"))
                .fluentPut("data_SosAddress", address.isEmpty() ? String.format("北纬%.4f 东经%.4f", r.getDoubleValue("lat"),
                        r.getDoubleValue("lng")) : address)
                .fluentPut("data_sosman", contacts.isEmpty() ? "" : contacts.get(0).getString("name"))
                .fluentPut("data_sostel", contacts.isEmpty() ? "" : contacts.get(0).getString("mobile"));
    }

    /** A member's latest reading (of the kinds the feed shows), or data_type -1 when the member has none. */
    static JSONObject latestReading(Call c, int member) {
        JSONObject latest = new JSONObject().fluentPut("data_type", -1).fluentPut("data_addtime", "");
        for (String kind : READINGS) {
            List<JSONObject> list = OldHealthApi.records(c, kind, member);
            if (!list.isEmpty() && list.get(0).getString("time").compareTo(latest.getString("data_addtime")) > 0) {
                latest = reading(c, kind, list.get(0));
            }
        }
        return latest;
    }

    /**
     * The readings and SOS reports of every member come into the feed as family posts of that member (the viewer's
     * family sees them), made once, when a feed is first read after them; each keeps its record as "record".
     */
    static void readingsToFeed(Call c) {
        List<JSONObject> arts = c.store.records("old_article");
        synchronized (arts) {
            Set<String> posted = new LinkedHashSet<>();
            for (JSONObject art : arts) {
                posted.add(art.getString("record"));
            }
            for (String kind : new String[]{READINGS[0], READINGS[1], READINGS[2], SOS}) {
                for (JSONObject r : all(c.store, kind)) {
                    if (posted.add(kind + ":" + r.get("id"))) {
                        arts.add(new JSONObject().fluentPut("art_id", c.store.nextId()).fluentPut("fs_id", 0)
                                .fluentPut("userid", r.get("userid")).fluentPut("content", "").fluentPut("picArr", new JSONArray())
                                .fluentPut("fs_type", 0).fluentPut("record", kind + ":" + r.get("id"))
                                .fluentPut("create_time", r.getString(SOS.equals(kind) ? "addtime" : "time")));
                    }
                }
            }
        }
    }

    /** A feed post as the feed reads it: with its reading (contentjson) when it is one; null when that is gone. */
    static JSONObject feedItem(Call c, JSONObject art) {
        JSONObject item = article(c.store, art);
        String record = art.getString("record");
        if (record == null) {
            return item;
        }
        String kind = record.substring(0, record.lastIndexOf(':'));
        for (JSONObject r : all(c.store, kind)) {
            if (record.equals(kind + ":" + r.get("id"))) {
                return item.fluentPut("contentjson", reading(c, kind, r));
            }
        }
        return null;
    }

    /** The member row: each member with its latest reading (mem_healthjson) and that reading's time. */
    static JSONArray memberRow(Call c, Iterable<Integer> ids) {
        JSONArray members = new JSONArray();
        for (int id : ids) {
            JSONObject latest = latestReading(c, id);
            members.add(new JSONObject().fluentPut("mem_userid", id).fluentPut("fs_name", name(c.store.account(id)))
                    .fluentPut("mem_headpic", person(c.store.account(id)).get("mem_headpic")).fluentPut("jiankangshu", "0")
                    .fluentPut("data_addtime", latest.getString("data_addtime")).fluentPut("mem_healthjson", latest));
        }
        return members;
    }

    static int unread(Store store, Store.Account viewer) {
        int unread = 0;
        for (JSONObject m : all(store, "old_message")) {
            unread += m.getIntValue("userid") == viewer.userid && m.getIntValue("is_look") == 0 ? 1 : 0;
        }
        return unread;
    }

    /** The viewer's first family circle, 0 when it is in none. */
    static int firstCircle(Store store, Store.Account viewer) {
        for (JSONObject m : all(store, "oldfamily.member")) {
            if (m.getIntValue("userid") == viewer.userid) {
                return m.getIntValue("fs_id");
            }
        }
        return 0;
    }

    /** The family feed: the family's members with their latest readings, and a page of posts, readings and SOS reports. */
    static Object familyIndex(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        readingsToFeed(c);
        String before = "1".equals(c.param("read_type")) ? c.param("last_read_time") : null;
        List<JSONObject> arts = new ArrayList<>();
        for (JSONObject art : newestFirst(c.store)) {
            JSONObject item = sees(c.store, viewer, art) && (before == null || art.getString("create_time").compareTo(before) < 0)
                    ? feedItem(c, art) : null;
            if (item != null) {
                arts.add(item);
            }
        }
        return ok("").fluentPut("fs_id", firstCircle(c.store, viewer)).fluentPut("smscounts", unread(c.store, viewer))
                .fluentPut("memArray", memberRow(c, family(c.store, viewer.userid)))
                .fluentPut("artArr", arts.subList(0, Math.min(Call.PAGE_SIZE, arts.size())));
    }

    /** The members of one of the viewer's family circles (fs_id), the viewer first, as the feed's member row. */
    static Object circleMembers(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(viewer.userid);
        boolean mine = false;
        for (JSONObject m : all(c.store, "oldfamily.member")) {
            if (m.getIntValue("fs_id") == c.intParam("fs_id")) {
                ids.add(m.getIntValue("userid"));
                mine |= m.getIntValue("userid") == viewer.userid;
            }
        }
        if (!mine) {
            throw no("您不在这个家人圈中");
        }
        return ok("").fluentPut("fs_id", c.intParam("fs_id")).fluentPut("smscounts", unread(c.store, viewer))
                .fluentPut("memArray", memberRow(c, ids));
    }

    // ---------------------------------------------------------------- messages

    static Object messages(Call c, boolean notices) throws Call.Refused {
        Store.Account viewer = viewer(c);
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> stored = all(c.store, "old_message");
        for (int i = stored.size() - 1; i >= 0; i--) {
            JSONObject m = stored.get(i);
            if (m.getIntValue("userid") == viewer.userid && (!notices || m.getIntValue("Type") == 100)) {
                list.add(m);
            }
        }
        return ok("").fluentPut("pages", Call.pageCount(list)).fluentPut("msglist", notices ? list : c.page(list));
    }

    static Object readMessage(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        for (JSONObject m : all(c.store, "old_message")) {
            if (m.getIntValue("ID") == c.intParam("mid") && m.getIntValue("userid") == viewer.userid) {
                m.put("is_look", Math.max(1, c.intParam("is_look")));
                return ok("已读");
            }
        }
        throw no("消息不存在");
    }

    static Object readAll(Call c) throws Call.Refused {
        Store.Account viewer = viewer(c);
        for (JSONObject m : all(c.store, "old_message")) {
            if (m.getIntValue("userid") == viewer.userid) {
                m.put("is_look", Math.max(1, m.getIntValue("is_look")));
            }
        }
        return ok("全部已读");
    }
}
