package net.tortavia.app.ui;

import net.tortavia.app.AppContext;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.Store;

/**
 * Signs an account of the earlier version in, as its sign-in screen leaves it: the user and the request sign stored.
 */
final class OldHealthHost {

    private OldHealthHost() {
    }

    static int signIn(String mobile, String password) {
        Store store = ApiServer.running().store;
        Store.Account a = store.accountFor(mobile);
        a.password = password;
        store.signIn(a, password);
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUid(a.userid);
        user.setMobile(mobile);
        ToastUtils.saveConfig(app, "config", "data_token", Store.sign(a.userid, password));
        app.saveUser(user);
        return a.userid;
    }


    /** Puts member into owner's family, as the family screens leave it. */
    static void family(int owner, int member) throws Exception {
        Store store = ApiServer.running().store;
        java.lang.reflect.Constructor<Store.Member> make =
                Store.Member.class.getDeclaredConstructor(int.class, int.class, int.class);
        make.setAccessible(true);
        store.family.add(make.newInstance(store.nextId(), owner, member));
    }
}
