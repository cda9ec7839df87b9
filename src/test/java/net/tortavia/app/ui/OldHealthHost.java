package net.tortavia.app.ui;

import com.alibaba.fastjson.JSONObject;
import com.zc.molihealth.R;

import net.tortavia.app.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.ApiServer;
import server.Store;

/**
 * Accounts of the earlier version for the health tests: signed in on its sign-in screen, family members, the member
 * picked on the family page, and what their devices report.
 */
public final class OldHealthHost {

    private OldHealthHost() {
    }

    /** An account with this phone and password, signed in on the sign-in screen (the user and the request sign stored). */
    public static int signIn(String mobile, String password) throws Exception {
        Store.Account a = ApiServer.running().store.accountFor(mobile);
        a.password = password;
        UserLogin login = OldHealthScreensTest.open(UserLogin.class);
        OldHealthScreensTest.type(login, R.id.login_username, mobile);
        OldHealthScreensTest.type(login, R.id.login_password, password);
        OldHealthScreensTest.click(login, R.id.user_login_button);
        OldHealthScreensTest.await(login::isFinishing);
        return ((AppContext) RuntimeEnvironment.getApplication()).getUserId();
    }

    /** Picks the member whose records the screens show, as a user does: the member's picture on the family page. */
    static void show(int userid) throws Exception {
        IndexActivity family = OldHealthScreensTest.open(IndexActivity.class);
        OldHealthScreensTest.await(() -> family.articleList != null);
        android.view.ViewGroup pictures = (android.view.ViewGroup) family.refreshListView.getRefreshableView().getAdapter()
                .getView(0, null, null).findViewById(R.id.ll_family_headpic);
        for (int i = 0; i < IndexActivity.familyList.size(); i++) {
            if (String.valueOf(userid).equals(IndexActivity.familyList.get(i).get("key_userid"))) {
                pictures.getChildAt(i).performClick();
            }
        }
        org.junit.Assert.assertEquals(String.valueOf(userid), IndexActivity.familyMember.get("key_userid"));
    }

    /** What a member's device reports to the server (8866, multipart): the fields, and a recording when given. */
    static com.alibaba.fastjson.JSONObject deviceReport(String path, byte[] recording, Object... fields) throws Exception {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--part\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (recording != null) {
            body.write("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"trace.ecg\"\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            body.write(recording);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write("--part--\r\n".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection conn = (HttpURLConnection) new URL("http://health.example:8866/act/json_201411/" + path)
                .openConnection(Proxy.NO_PROXY);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toByteArray());
        }
        try (InputStream in = conn.getInputStream()) {
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Puts member into a family circle of owner's, as the family screens leave it. */
    static void family(int owner, int member) throws Exception {
        Store store = ApiServer.running().store;
        int fsId = store.nextId();
        store.records("oldfamily.circle").add(new JSONObject().fluentPut("fs_id", fsId).fluentPut("fs_name", "家")
                .fluentPut("fs_addid", owner).fluentPut("addtime", "").fluentPut("fs_headpic", ""));
        store.records("oldfamily.member").add(new JSONObject().fluentPut("fs_id", fsId).fluentPut("userid", owner)
                .fluentPut("manage_status", 2));
        store.records("oldfamily.member").add(new JSONObject().fluentPut("fs_id", fsId).fluentPut("userid", member)
                .fluentPut("manage_status", 1));
    }
}
