package net.tortavia.app.ui;

import com.alibaba.fastjson.JSONObject;
import com.zc.molihealth.R;

import net.tortavia.app.AppContext;

import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.Store;

/**
 * Accounts of the earlier version for the health tests: signed in on its sign-in screen, and family members.
 */
final class OldHealthHost {

    private OldHealthHost() {
    }

    /** An account with this phone and password, signed in on the sign-in screen (the user and the request sign stored). */
    static int signIn(String mobile, String password) throws Exception {
        Store.Account a = ApiServer.running().store.accountFor(mobile);
        a.password = password;
        UserLogin login = OldHealthScreensTest.open(UserLogin.class);
        OldHealthScreensTest.type(login, R.id.login_username, mobile);
        OldHealthScreensTest.type(login, R.id.login_password, password);
        OldHealthScreensTest.click(login, R.id.user_login_button);
        OldHealthScreensTest.await(login::isFinishing);
        return ((AppContext) RuntimeEnvironment.getApplication()).getUserId();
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
