/*
 * Exercises the account features against the server reached through ApiServer.running(). These
 * cover adding, switching to and deleting a family member, profile and head picture updates, the
 * gold balance, push settings, feedback, phone binding, the splash visitor sign-in and the version
 * download. Each test signs in with its own number, then drives either an activity built by
 * Robolectric or a presenter called directly. Each then checks both what the app shows or keeps
 * locally and what the server's Store now holds. Presenter answers land in Answer, whose value the
 * tests poll with AppHost.await and reset between calls.
 */
package com.zc.molihealth.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.utils.FileUtils;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.service.CommonService;
import com.zc.molihealth.ui.adapter.SwipeAccountListAdapter;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.HeadPicPresenter;
import com.zc.molihealth.ui.presenter.PushSettingsPresenter;
import com.zc.molihealth.ui.presenter.UserDataPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account's own jobs (family, profile, gold, settings, feedback, start) against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    private Application app;
    /**
     * The running server's store, used to seed accounts before a screen opens and to read back
     * what the app's requests left there.
     */
    private Store store;

    /** What a presenter hands its view. */
    static class Answer implements BaseCallback {
        /**
         * Only the latest answer is kept: a success object or an "error " string; tests set it
         * back to null before another request so that each wait sees a new answer.
         */
        Object value;

        @Override
        public void onSuccess(Object object) {
            value = object;
        }

        @Override
        public void showErrorInfo(int code, String title, String error) {
            // A failed request also sets value, so a wait on value != null ends on failure too,
            // and the string then fails the assertion that follows.
            value = "error " + title;
        }

        /**
         * Progress changes are ignored; only the final answer is checked.
         */
        @Override
        public void showProcess(boolean isShow) {
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = ApiServer.running().store;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** MoliAccounts with its other accounts shown, the first one's row clicked. */
    private Activity clickFirstOtherAccount(boolean deleteButton) throws Exception {
        Activity accounts = Robolectric.buildActivity(MoliAccounts.class).setup().get();
        RecyclerView others = accounts.findViewById(R.id.lv_other_account);
        // The wait for exactly one row relies on the test having added one family member. The test
        // passes false to reach the switch dialog and true to delete the row, so the swipe flag
        // decides what the row click does.
        AppHost.await(() -> others.getAdapter() != null && others.getAdapter().getItemCount() == 1);
        ((SwipeAccountListAdapter) others.getAdapter()).setSwipeEnabled(deleteButton);
        // Measuring and laying out the list at an exact 1080 by 1920 makes it create its rows;
        // without this getChildAt(0) has no row to return.
        others.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        others.layout(0, 0, 1080, 1920);
        others.getChildAt(0).performClick();
        return accounts;
    }

    @Test
    public void familyMemberIsAddedWithItsCodeSwitchedToAndDeleted() throws Exception {
        AppHost.signIn("13900000011");
        // With the addAccount extra, the same input and button are used twice. The first time they
        // carry the member's number and ask for a code. The second time they carry the code read
        // from AppHost.lastSms().
        Activity add = Robolectric.buildActivity(MoliUserLogin.class, new Intent().putExtra("addAccount", 1)).setup().get();
        type(add, R.id.et_login_input, "13900000012");
        add.findViewById(R.id.start_login_button).performClick();
        AppHost.await(() -> "验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.et_login_input, AppHost.lastSms());
        add.findViewById(R.id.start_login_button).performClick();
        AppHost.await(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        clickFirstOtherAccount(false);
        // The dialog's negative button is the one that leads to the switch. After it,
        // MoliHealthMain must be started, the local user must become the member, and the store
        // must accept the member's sign.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MoliHealthMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        User member = UserUtils.getUser(app);
        assertEquals("13900000012", member.getMem_mobile());
        assertTrue(store.signed(member.getUserid(), member.getSign()));

        clickFirstOtherAccount(true);
        // The delete is checked on the server side only: the wait ends when the store's family
        // list is empty.
        AppHost.await(store.family::isEmpty);
    }

    @Test
    public void profileIsUpdatedAndReadBackOnItsScreen() throws Exception {
        User user = AppHost.signIn("13900000021");
        user.setMem_name("小明");
        user.setMen_shengao(172);
        user.setMem_birth("1988-08-08");
        Answer saved = new Answer();
        // The user returned by signIn is edited in place, so the presenter sends the new name,
        // height and birth date with the account's own id and sign.
        new UserDataPresenter(app, saved).updatePersonalData(user);
        AppHost.await(() -> saved.value != null);
        assertEquals("保存成功", ((HttpRequestMessage) saved.value).getMessage());
        // The edit screen is opened with the id and sign as extras. It must show the saved name,
        // the height as "172cm", and the number the account signed in with.
        Activity info = Robolectric.buildActivity(MoliEditPersonInformation.class, new Intent()
                .putExtra("key_userid", user.getUserid()).putExtra("key_sign", user.getSign())).setup().get();
        AppHost.await(() -> text(info, R.id.tv_nicker_name).equals("小明"));
        assertEquals("172cm", text(info, R.id.tv_height));
        assertEquals("13900000021", text(info, R.id.tv_phone));
    }

    @Test
    public void headPictureIsUploadedAndServed() throws Exception {
        User user = AppHost.signIn("13900000022");
        File picture = File.createTempFile("head", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 13, 10, 45, 45, (byte) 0xff, (byte) 0xd9};
        Files.write(picture.toPath(), bytes);
        Answer uploaded = new Answer();
        // The presenter's answer only ends the wait. The real check fetches the mem_headpic URL
        // stored on the account over HTTP and compares it byte for byte with the file uploaded.
        new HeadPicPresenter(uploaded).uploadHeadPic(user.getUserid(), user.getSign(), picture, app);
        AppHost.await(() -> uploaded.value != null);
        String url = store.account(user.getUserid()).profile.getString("mem_headpic");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void staleSignIsAnsweredAsSignedOutAndTheAppSignsOut() throws Exception {
        User user = AppHost.signIn("13900000031");
        // Signing the same account in again on the store under "elsewhere" leaves the app with an
        // outdated sign. The gold screen's request is then expected to bring the is_defeated
        // toast, a signed-out local user and an empty balance.
        store.signIn(store.account(user.getUserid()), "elsewhere");
        Activity gold = Robolectric.buildActivity(MoliPersonGoldCoin.class).setup().get();
        AppHost.await(() -> app.getString(R.string.is_defeated).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserUtils.getUser(app).isLogin());
        assertEquals("", text(gold, R.id.tv_gold_num));
    }

    @Test
    public void goldShowsTheAccountsBalance() throws Exception {
        User user = AppHost.signIn("13900000032");
        // The balance is set on the store before the screen opens, so the screen's first load
        // should show 30.
        store.account(user.getUserid()).gold = 30;
        Activity gold = Robolectric.buildActivity(MoliPersonGoldCoin.class).setup().get();
        AppHost.await(() -> text(gold, R.id.tv_gold_num).equals("30"));
        // The info line must show the server's gold_value text exactly as stored.
        assertEquals(store.data.getJSONObject("gold").getString("gold_value"), text(gold, R.id.tv_gold_info));
    }

    @Test
    public void pushSwitchIsOnUntilSetAndReadBack() throws Exception {
        AppHost.signIn("13900000041");
        Answer answer = new Answer();
        // The third constructor argument selects the setting. A 1 saved through a presenter built
        // with 2 reads back as 1 from another presenter built with 2. A presenter built with 1,
        // whose setting was never saved here, reads 0.
        new PushSettingsPresenter(app, answer, 2).savePushFlag(1);
        AppHost.await(() -> answer.value != null);
        // Reset so the next wait ends on the load's answer and not on the save's.
        answer.value = null;
        new PushSettingsPresenter(app, answer, 2).loadPushSettings();
        AppHost.await(() -> answer.value != null);
        assertEquals(1, answer.value);
        answer.value = null;
        new PushSettingsPresenter(app, answer, 1).loadPushSettings();
        AppHost.await(() -> answer.value != null);
        assertEquals(0, answer.value);
    }

    @Test
    public void feedbackIsKept() throws Exception {
        User user = AppHost.signIn("13900000051");
        Activity feedback = Robolectric.buildActivity(MoliFeedBack.class).setup().get();
        type(feedback, R.id.feedback_content, "步数不准");
        feedback.findViewById(R.id.feedback_publish).performClick();
        AppHost.await(feedback::isFinishing);
        // The stored feedback record holds the typed text and the author's numeric userid.
        assertEquals("步数不准", store.records("feedback").get(0).getString("content"));
        assertEquals(user.getUserid(), store.records("feedback").get(0).getIntValue("userid"));
    }

    @Test
    public void phoneIsBoundWithItsCode() throws Exception {
        User user = AppHost.signIn("13900000061");
        Activity bind = Robolectric.buildActivity(MoliBindPhone.class).setup().get();
        type(bind, R.id.et_user_mobile, "13900000062");
        bind.findViewById(R.id.user_getmsg_button).performClick();
        // Once the code-sent toast appears, the code sent to the new number is read through
        // AppHost.lastSms().
        AppHost.await(() -> "验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.et_bind_yzm, AppHost.lastSms());
        bind.findViewById(R.id.bt_bind_mobile).performClick();
        AppHost.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The bind has to reach both the server account and the locally kept user.
        assertEquals("13900000062", store.account(user.getUserid()).mobile);
        assertEquals("13900000062", UserUtils.getUser(app).getMem_mobile());
    }

    @Test
    public void phoneBoundIsTheOneInTheFieldWhenTheBindIsSent() throws Exception {
        User user = AppHost.signIn("13900000072");
        Activity bind = Robolectric.buildActivity(MoliBindPhone.class).setup().get();
        type(bind, R.id.et_user_mobile, "13900000073");
        assertTrue(bind.findViewById(R.id.user_getmsg_button).isClickable());
        bind.findViewById(R.id.user_getmsg_button).performClick();
        AppHost.await(() -> "验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
        // The field is changed after the code was requested: the code was sent for 13900000073,
        // but the bind request goes out with 13900000074.
        type(bind, R.id.et_user_mobile, "13900000074");
        type(bind, R.id.et_bind_yzm, AppHost.lastSms());
        bind.findViewById(R.id.bt_bind_mobile).performClick();
        // The wait ends on any toast other than the code-sent one, whether the bind was accepted
        // or refused.
        AppHost.await(() -> !"验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
        // Whichever number ends up bound, or none, the local user and the server account must
        // agree on it.
        assertEquals(store.account(user.getUserid()).mobile, UserUtils.getUser(app).getMem_mobile());
    }

    @Test
    public void splashStartsAsTheServersVisitor() throws Exception {
        // The storage and phone state permissions are granted beforehand, so the start screen's
        // permission checks find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MoliStart.class).setup();
        // The first wait ends once a sign is stored. Six more seconds of looper time then run any
        // steps posted up to that far ahead, before the visitor is checked.
        AppHost.await(() -> UserUtils.getUser(app).getSign() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        User visitor = UserUtils.getUser(app);
        // The start screen is expected to sign in as the store's VISITOR account, stay signed out,
        // hold a sign the store accepts, and log exactly one launch record.
        assertEquals(Store.VISITOR, visitor.getUserid());
        assertFalse(visitor.isLogin());
        assertTrue(store.signed(visitor.getUserid(), visitor.getSign()));
        assertEquals(1, store.records("launch").size());
    }

    @Test
    public void aNewerVersionIsDownloadedOnWifi() throws Exception {
        byte[] apk = "apk-bytes".getBytes();
        // The store's version entry is set to 2, with a download URL pointing at the apk bytes
        // saved on the server, so the service's version check finds a file to fetch.
        store.data.getJSONObject("version").fluentPut("version", 2)
                .fluentPut("url", "https://api.healthapp.example:8899/upload/" + store.saveFile("molihealth.apk", apk));
        // A connected Wi-Fi network is made the active one before the service starts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // startCommand(0, 1) runs the service's start with no flags and start id 1.
        Robolectric.buildService(CommonService.class).create().startCommand(0, 1);
        AppHost.await(() -> "正在为你下载新版本".equals(ShadowToast.getTextOfLatestToast()));
        // read before the main looper runs again: the download's end removes a file not signed as this app
        File file = new File(FileUtils.getSaveFolder("MoliHealth"), "molihealth.apk");
        // Polls the file itself, up to 500 times with a 20 ms sleep each (about ten seconds),
        // until it holds at least as many bytes as the apk.
        for (int i = 0; i < 500 && file.length() < apk.length; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
