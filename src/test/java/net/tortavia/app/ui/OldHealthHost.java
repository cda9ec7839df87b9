package net.tortavia.app.ui;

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

    /** Puts member into owner's family, as the family screens leave it. */
    static void family(int owner, int member) throws Exception {
        Store store = ApiServer.running().store;
        java.lang.reflect.Constructor<Store.Member> make =
                Store.Member.class.getDeclaredConstructor(int.class, int.class, int.class);
        make.setAccessible(true);
        store.family.add(make.newInstance(store.nextId(), owner, member));
    }
}
