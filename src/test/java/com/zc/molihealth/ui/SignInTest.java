/*
 * Drives the sign-in, password-change and password-reset screens under Robolectric against the
 * server that the AppHost rule runs, and checks two things: what the app stored through UserUtils
 * and what the server's Store holds. The helpers build the common starting points. codeAsked types
 * a phone number and asks for an SMS code. passwordLogin fills and submits the password screen.
 * accountWithPassword signs in through AppHost and then writes a password straight into the Store.
 * Replies do not arrive within a click, so each test waits with AppHost.await for a toast, a
 * started activity or a finishing screen before it asserts.
 */
package com.zc.molihealth.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and passwords through the app's screens against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    private Application app;
    private Store store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same Store object is read by the assertions, so the tests check the server's own
        // account records rather than what the app reports.
        store = ApiServer.running().store;
    }

    /**
     * Casting to TextView also covers EditText fields, since EditText is a subclass of TextView.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** MoliUserLogin with the phone typed and the code asked for; the server's code then sits in its outbox. */
    private Activity codeAsked(String phone, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its click listeners are
        // in place before the fields are typed.
        Activity login = Robolectric.buildActivity(MoliUserLogin.class, intent).setup().get();
        type(login, R.id.et_login_input, phone);
        click(login, R.id.start_login_button);
        // The helper returns only after the code-sent toast appears, so a caller that then reads
        // AppHost.lastSms gets this request's code.
        AppHost.await(() -> "验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
        return login;
    }

    private Activity passwordLogin(String phone, String password) throws Exception {
        Activity login = Robolectric.buildActivity(MoliPasswordLogin.class).setup().get();
        click(login, R.id.tv_password_login);
        type(login, R.id.et_login_phone_input, phone);
        type(login, R.id.et_login_psyzm_input, password);
        // The helper does not wait, so each caller awaits the outcome it expects: a started
        // activity on success, or the refusal toast.
        click(login, R.id.password_start_login_button);
        return login;
    }

    private User accountWithPassword(String phone, String password) throws Exception {
        // A code sign-in through AppHost creates the account, and the password is then set
        // directly on the server's record, so the password screens have something to match without
        // a registration flow.
        User user = AppHost.signIn(phone);
        store.account(user.getUserid()).password = password;
        return user;
    }

    @Test
    public void codeSignInMakesTheAccountStoresTheSessionAndOpensMain() throws Exception {
        Activity login = codeAsked("13900000001", new Intent());
        type(login, R.id.et_login_input, AppHost.lastSms());
        click(login, R.id.start_login_button);
        // The wait uses peekNextStartedActivity so that it does not consume the intent, and
        // getNextStartedActivity on the next line then takes it.
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MoliHealthMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        User user = UserUtils.getUser(app);
        assertTrue(user.isLogin());
        assertEquals("13900000001", user.getMem_mobile());
        // The stored user id must be the one the server gave this mobile, and the stored sign must
        // be one the server accepts for that id.
        assertEquals(store.accountByMobile("13900000001").userid, user.getUserid());
        assertTrue(store.signed(user.getUserid(), user.getSign()));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity login = codeAsked("13900000002", new Intent());
        String code = AppHost.lastSms();
        // The typed code is chosen so that it always differs from the real one: if the real code
        // is 111111 the test types 222222, otherwise it types 111111.
        type(login, R.id.et_login_input, code.equals("111111") ? "222222" : "111111");
        click(login, R.id.start_login_button);
        AppHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(UserUtils.getUser(app).isLogin());
    }

    @Test
    public void passwordSignInSignsWithThePassword() throws Exception {
        User account = accountWithPassword("13900000003", "secret1");
        // Saving null drops the signed-in state left by accountWithPassword, so the sign checked
        // below can only come from the password login.
        UserUtils.saveUser(app, null);
        passwordLogin("13900000003", "secret1");
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MoliHealthMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        User user = UserUtils.getUser(app);
        // The sign is buildSignature(userid, password), which MoliUtilsTest shows is the MD5 of
        // the id digits followed by the password.
        assertEquals(MoliUtils.buildSignature(account.getUserid(), "secret1"), user.getSign());
        assertTrue(store.signed(user.getUserid(), user.getSign()));
    }

    @Test
    public void changedPasswordSignsAnewAndTheOldOneIsRefused() throws Exception {
        User account = accountWithPassword("13900000004", "secret1");
        Activity edit = Robolectric.buildActivity(MoliEditPasswordByPw.class).setup().get();
        // On this screen setting_password takes the current password and verify_password takes the
        // new one.
        type(edit, R.id.setting_password, "secret1");
        type(edit, R.id.verify_password, "secret2");
        click(edit, R.id.titlebar_tv_menu);
        // A finishing screen is the test's signal that the change went through.
        AppHost.await(edit::isFinishing);
        String sign = UserUtils.getUser(app).getSign();
        // After the change the stored sign is recomputed from the new password, and the server
        // accepts it.
        assertEquals(MoliUtils.buildSignature(account.getUserid(), "secret2"), sign);
        assertTrue(store.signed(account.getUserid(), sign));

        // The old password must now fail: the refusal toast appears and no activity starts.
        passwordLogin("13900000004", "secret1");
        AppHost.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewPasswordUnderFourCharactersIsRefusedOnceBothAreTyped() throws Exception {
        User account = accountWithPassword("13900000071", "secret1");
        Activity edit = Robolectric.buildActivity(MoliEditPasswordByPw.class).setup().get();
        type(edit, R.id.setting_password, "secret1");
        type(edit, R.id.verify_password, "abc");
        // Once both fields hold text the menu is clickable, so the length rule is enforced on
        // submit rather than by disabling the button.
        assertTrue(edit.findViewById(R.id.titlebar_tv_menu).isClickable());
        click(edit, R.id.titlebar_tv_menu);
        // The toast is asserted straight after the click with no await, so the length check runs
        // before any request; "abc" has 3 characters, one below the minimum of 4.
        assertEquals("密码必须为4~30个字符之间", ShadowToast.getTextOfLatestToast());
        // Idling the main looper lets any posted work run, so the unchanged password in the Store
        // shows that no request reached it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("secret1", store.account(account.getUserid()).password);
    }

    @Test
    public void forgottenPasswordIsSetWithACodeAndSignsIn() throws Exception {
        User account = accountWithPassword("13900000005", "secret1");
        UserUtils.saveUser(app, null);
        Activity reset = Robolectric.buildActivity(MoliGetPassword.class,
                new Intent().putExtra("phone", "13900000005")).setup().get();
        // The phone number comes in the "phone" extra, so the code is requested without typing a
        // number.
        click(reset, R.id.tv_getpassword_yzm_time);
        AppHost.await(() -> "验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_getpassword_input, AppHost.lastSms());
        click(reset, R.id.start_getpassword_button);
        // The same field and button serve both steps: the code is typed and submitted first, then
        // the new password.
        type(reset, R.id.et_getpassword_input, "secret3");
        click(reset, R.id.start_getpassword_button);
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("secret3", store.account(account.getUserid()).password);
        assertTrue(store.signed(account.getUserid(), UserUtils.getUser(app).getSign()));
    }

    @Test
    public void signedOutTheSignInScreensTermsOpenAsOnAFirstLaunch() throws Exception {
        // These are the permissions that MoliStart is given before launch in this test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MoliStart.class).setup();
        // MoliStart stores a user with a sign on first launch; the test waits for that before
        // signing in.
        AppHost.await(() -> UserUtils.getUser(app).getSign() != null);
        AppHost.signIn("13900000006");
        AppHost.bindServices();
        Activity more = Robolectric.buildActivity(MoliMore.class).setup().get();
        click(more, R.id.btn_exit);
        // On the exit dialog it is negativeButton that leads on to MoliStartLogin.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MoliStartLogin.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(MoliStartLogin.class, next).setup().get();
        click(login, R.id.terms_of_service);
        next = shadowOf(app).getNextStartedActivity();
        Activity terms = Robolectric.buildActivity(MoliTermsOfService.class, next).setup().get();
        // Opening the terms from the signed-out login screen leaves both screens open.
        assertFalse(terms.isFinishing());
        assertFalse(login.isFinishing());
        // After sign-out the stored user is Store.VISITOR and is not logged in.
        assertEquals(Store.VISITOR, UserUtils.getUser(app).getUserid());
        assertFalse(UserUtils.getUser(app).isLogin());
    }
}
