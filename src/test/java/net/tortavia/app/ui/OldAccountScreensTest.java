/*
 * Drives the net.tortavia account screens through Robolectric against the running API server:
 * sign-in, registration and profile completion, password recovery, profile editing, phone binding,
 * feedback, message and alarm settings, about, and version update. It checks the outcome in the
 * server's Store and in the AppContext login state. setUp grants permissions and mounts external
 * storage so that these screens can open and write. The helpers share one pattern: open builds and
 * resumes a screen, click idles the main looper after each tap, account sets a password on the
 * Store's record for a mobile, and login signs in on UserLogin and returns the AppContext's user.
 * The last test opens each remaining net.* activity with one broad intent and collects every
 * failure.
 */
package net.tortavia.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.tortavia.app.AppAdPic;
import net.tortavia.app.AppContext;
import net.tortavia.app.service.UpdateAppService;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The earlier version's sign-in, account and settings screens against the API server stand-in (8866).
 */
@RunWith(RobolectricTestRunner.class)
public class OldAccountScreensTest {

    /**
     * The rule runs around each test, so the Store read in setUp belongs to the server that is
     * live for this test.
     */
    @Rule
    public final ExternalResource server = AppHost.server();

    private Application app;
    private Store store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A mounted external store whose root directory exists lets the screens and
        // UpdateAppService write files; the update test reads the downloaded file back from there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        store = ApiServer.running().store;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after each tap runs the work the screen posted to the main thread before the next
        // step reads the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The password is written straight onto the server's record for this mobile, so login can
     * match it without registering.
     */
    private Store.Account account(String mobile, String password) {
        Store.Account a = store.accountFor(mobile);
        a.password = password;
        return a;
    }

    /** An account with this phone and password, signed in on the sign-in screen. */
    private User signIn(String mobile, String password) throws Exception {
        account(mobile, password);
        return login(mobile, password);
    }

    /** Signs in on the sign-in screen; the user and the request sign are stored. */
    private User login(String mobile, String password) throws Exception {
        UserLogin login = open(UserLogin.class, new Intent());
        type(login, R.id.login_username, mobile);
        type(login, R.id.login_password, password);
        click(login, R.id.user_login_button);
        // Finishing is the signal that the sign-in succeeded; the user returned is whatever
        // AppContext now holds.
        AppHost.await(login::isFinishing);
        return ((AppContext) app).getLoginUser();
    }

    private String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInOpensTheMainScreenWithASignedSession() throws Exception {
        Store.Account a = account("13900000001", "secret1");
        UserLogin login = open(UserLogin.class, new Intent());
        type(login, R.id.login_username, "13900000001");
        // A wrong password is tried first on the same screen; it must show the refusal toast and
        // leave the app signed out before the right password is tried.
        type(login, R.id.login_password, "wrong1");
        click(login, R.id.user_login_button);
        AppHost.await(() -> "帐号或密码错误".equals(lastToast()));
        assertFalse(((AppContext) app).isLoggedIn());

        type(login, R.id.login_password, "secret1");
        click(login, R.id.user_login_button);
        AppHost.await(login::isFinishing);
        assertEquals("net.tortavia.app.ui.MainActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a.userid, ((AppContext) app).getUserId());
        // The request sign is kept in the "config" preference under "data_token", and the server
        // must accept it for this account.
        assertTrue(store.signed(a.userid, ToastUtils.getPreference(app, "config", "data_token")));
        // The stored user info must not contain the plain password.
        assertFalse(((AppContext) app).getProperty("userinfo").contains("secret1"));
    }

    @Test
    public void signInWithoutThePhoneStatePermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Both the app permission and TelephonyManager's own flag are turned off, so sign-in has
        // to work without reading phone state.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals(account("13900000031", "secret31").userid, signIn("13900000031", "secret31").getUid());
    }

    @Test
    public void registerWithAnSmsCodeThenCompleteTheProfile() throws Exception {
        UserRegister register = open(UserRegister.class, new Intent());
        type(register, R.id.et_register_username_mobile, "13900000002");
        click(register, R.id.user_getmsg_button);
        // The code button stops being clickable once the code is requested, and that is the cue
        // that the Store already holds the SMS.
        AppHost.await(() -> !register.findViewById(R.id.user_getmsg_button).isClickable());
        type(register, R.id.et_register_yzm, store.lastSms());
        type(register, R.id.et_register_password_mobile, "pass22");
        type(register, R.id.et_register_repassword_mobile, "pass22");
        ((CheckBox) register.findViewById(R.id.cb_register_tiaokuan_mobile)).setChecked(true);
        click(register, R.id.user_register_button_mobile);
        AppHost.await(register::isFinishing);
        Store.Account a = store.accountByMobile("13900000002");
        assertEquals("pass22", a.password);

        // A finished registration starts PerfectUserInfo, and that intent is passed on to open it.
        Intent perfect = shadowOf(register).getNextStartedActivity();
        assertEquals(PerfectUserInfo.class.getName(), perfect.getComponent().getClassName());
        PerfectUserInfo info = open(PerfectUserInfo.class, perfect);
        ((TextView) info.findViewById(R.id.et_perfect_nick)).setText("小王");
        ((TextView) info.findViewById(R.id.tv_perfect_sex)).setText("女");
        ((TextView) info.findViewById(R.id.tv_perfect_date)).setText("1990-05-06");
        ((TextView) info.findViewById(R.id.tv_perfect_height)).setText("165cm");
        ((TextView) info.findViewById(R.id.tv_perfect_weight)).setText("52kg");
        ((TextView) info.findViewById(R.id.tv_perfect_contact)).setText("王先生");
        ((TextView) info.findViewById(R.id.tv_perfect_phone)).setText("13900000099");
        click(info, R.id.perfect_save_btn);
        AppHost.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals("小王", a.profile.getString("mem_name"));
        // The text values are stored in converted form: the sex label typed here is saved as "2",
        // and "165cm" is saved as "165" without the unit.
        assertEquals("2", a.profile.getString("mem_sex"));
        assertEquals("165", a.profile.getString("men_shengao"));
        assertEquals(UserLogin.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeightConfirmedWithoutScrollingIsThePickersValue() throws Exception {
        PerfectUserInfo info = open(PerfectUserInfo.class, new Intent());
        click(info, R.id.linearperfectweight);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's current value is read before confirming, so the check does not depend on
        // which value the picker opens with.
        int shown = ((NumberPicker) shadowOf(dialog).getView()).getValue();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + "kg", ((TextView) info.findViewById(R.id.tv_perfect_weight)).getText().toString());
    }

    @Test
    public void aProfileWeightConfirmedAsThePickerOpenedIsTheOneShown() throws Exception {
        signIn("13900000036", "pw3636");
        EditMyProfile edit = open(EditMyProfile.class, new Intent());
        click(edit, R.id.edit_myprofile_save);
        // The test waits until the save button's text returns to the label checked here before it
        // taps the weight item.
        AppHost.await(() -> "保存".contentEquals(((TextView) edit.findViewById(R.id.edit_myprofile_save)).getText()));
        click(edit, R.id.edit_myprofile_item_weight);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog's negative button the weight reads 60.
        assertEquals("60", ((TextView) edit.findViewById(R.id.edit_myprofile_txt_weight)).getText().toString());
    }

    @Test
    public void recoverThePasswordWithAnSmsCode() throws Exception {
        account("13900000003", "old333");
        ForgotPassword forgot = open(ForgotPassword.class, new Intent());
        type(forgot, R.id.et_forgot_id, "13900000003");
        click(forgot, R.id.btn_forgot_getyzm);
        AppHost.await(() -> !forgot.findViewById(R.id.btn_forgot_getyzm).isClickable());
        type(forgot, R.id.et_forgot_yzm, store.lastSms());
        type(forgot, R.id.et_newpwd, "new333");
        type(forgot, R.id.et_renewpwd, "new333");
        click(forgot, R.id.forgot_password_btn);
        AppHost.await(forgot::isFinishing);
        // Signing in with the new password must give back the same user id.
        assertEquals(a("13900000003").userid, login("13900000003", "new333").getUid());
    }

    private Store.Account a(String mobile) {
        return store.accountByMobile(mobile);
    }

    @Test
    public void editTheProfileChangeThePasswordAndUploadAPicture() throws Exception {
        signIn("13900000004", "pw4444");
        // The profile values are set on the server record before the screen opens, so the screen
        // must load them; the weight of 70 is awaited below.
        a("13900000004").profile.fluentPut("mem_birth", "1980-02-03").fluentPut("men_shengao", 172).fluentPut("men_tizhong", 70);
        EditMyProfile edit = open(EditMyProfile.class, new Intent());
        AppHost.await(() -> "70".contentEquals(((TextView) edit.findViewById(R.id.edit_myprofile_txt_weight)).getText()));
        click(edit, R.id.edit_myprofile_save);
        AppHost.await(() -> "保存".contentEquals(((TextView) edit.findViewById(R.id.edit_myprofile_save)).getText()));
        // After the first save the city shows the text checked here; the final save sends the city
        // code asserted at the end of the test.
        assertEquals("北京 北京", ((TextView) edit.findViewById(R.id.edit_myprofile_txt_city)).getText().toString());

        click(edit, R.id.edit_myprofile_item_psw);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_psw_old)).setText("pw4444");
        ((EditText) dialog.findViewById(R.id.edit_psw_new)).setText("pw5555");
        ((EditText) dialog.findViewById(R.id.edit_psw_confirm)).setText("pw5555");
        // The dialog's positive button submits old, new and confirm together, and the Store then
        // holds the new password.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> "修改成功!".equals(lastToast()));
        assertEquals("pw5555", a("13900000004").password);

        click(edit, R.id.edit_myprofile_img_icon);
        // Item 1 of the picture chooser starts a camera capture for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Returning the capture result makes the screen ask for a crop.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // A 200 by 200 bitmap returned under "data" as the crop result is what the screen uploads;
        // the upload shows up as mem_headpic on the account.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, cropped);
        AppHost.await(() -> a("13900000004").profile.getString("mem_headpic") != null);

        click(edit, R.id.edit_myprofile_item_nick);
        AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
        // The nickname field is reached through the screen's nickEdit member rather than through a
        // view lookup.
        edit.nickEdit.setText("老李");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.edit_myprofile_save);
        AppHost.await(edit::isFinishing);
        assertEquals("老李", a("13900000004").profile.getString("mem_name"));
        // The new nickname must reach both the server and the login user that AppContext keeps.
        assertEquals("老李", ((AppContext) app).getLoginUser().getName());
        assertEquals("110100", a("13900000004").profile.getString("mem_city"));
    }

    @Test
    public void theGuideFromSettingsClosesBackToSettings() throws Exception {
        // While signed out, Settings hides its exit button.
        assertEquals(View.GONE, open(Settings.class, new Intent()).findViewById(R.id.btn_exit).getVisibility());
        signIn("13900000011", "pw11");
        Settings settings = open(Settings.class, new Intent());
        click(settings, R.id.engine);
        AppAdPic guide = open(AppAdPic.class, shadowOf(settings).getNextStartedActivity());
        // Clearing the started activities first means the null check below sees only what the
        // guide starts.
        shadowOf(app).clearNextStartedActivities();
        click(guide, R.id.startBtn);
        assertTrue(guide.isFinishing());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void bindAnAccountToAPhone() throws Exception {
        User user = signIn("13900000005", "pw5");
        // The binding screen receives the "isjump" flag and an empty "mobile", the same extras the
        // loop at the end of the file sends.
        Intent intent = new Intent().putExtra("isjump", "isjump").putExtra("mobile", "");
        BindingAccount binding = open(BindingAccount.class, intent);
        type(binding, R.id.et_binding_id, "13900000055");
        click(binding, R.id.btn_binding_getyzm);
        AppHost.await(() -> !binding.findViewById(R.id.btn_binding_getyzm).isClickable());
        type(binding, R.id.et_binding_yzm, store.lastSms());
        click(binding, R.id.btn_binging_success);
        AppHost.await(binding::isFinishing);
        assertEquals("13900000055", store.account(user.getUid()).mobile);
        // The new phone must reach both the Store account and the login user kept by AppContext.
        assertEquals("13900000055", ((AppContext) app).getLoginUser().getMobile());
    }

    @Test
    public void bindAPhoneOnTheBindPhoneScreen() throws Exception {
        User user = signIn("13900000006", "pw6");
        MoliBindPhone bind = open(MoliBindPhone.class, new Intent());
        type(bind, R.id.et_user_mobile, "13900000066");
        click(bind, R.id.user_getmsg_button);
        AppHost.await(() -> "验证码已发送".equals(lastToast()));
        type(bind, R.id.et_bind_yzm, store.lastSms());
        click(bind, R.id.bt_bind_mobile);
        AppHost.await(bind::isFinishing);
        assertEquals("13900000066", store.account(user.getUid()).mobile);
    }

    @Test
    public void feedbackIsKept() throws Exception {
        User user = signIn("13900000007", "pw7");
        FeedBack feedback = open(FeedBack.class, new Intent());
        type(feedback, R.id.feedback_content, "很好用");
        click(feedback, R.id.feedback_publish);
        AppHost.await(() -> "发送成功".equals(lastToast()));
        // The server keeps feedback as records, and the first record belongs to this user.
        JSONObject kept = store.records("feedback").get(0);
        assertEquals(user.getUid(), kept.getIntValue("userid"));
        assertEquals("很好用", kept.getString("content"));
        // Once sent, the feedback screen starts Settings.
        assertEquals(Settings.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFeedbackRefusedIsNotReportedSent() throws Exception {
        signIn("13900000035", "pw35");
        FeedBack feedback = open(FeedBack.class, new Intent());
        // Submitting with nothing typed must not show the sent toast.
        feedback.submitFeedback();
        assertFalse("发送成功".equals(lastToast()));
    }

    @Test
    public void messageSettingsAreSavedAndSignOutReturnsToSignIn() throws Exception {
        User user = signIn("13900000008", "pw8");
        SettingsMsg msg = open(SettingsMsg.class, new Intent());
        ((CompoundButton) msg.findViewById(R.id.health_toogle)).setChecked(false);
        // Tapping the title view is what saves these settings and closes the screen.
        click(msg, R.id.settingmsg_tv_title);
        AppHost.await(msg::isFinishing);
        assertEquals(1, store.account(user.getUid()).profile.getIntValue("health_issend"));
        assertEquals(0, store.account(user.getUid()).profile.getIntValue("sos_issend"));

        Settings settings = open(Settings.class, new Intent());
        click(settings, R.id.btn_exit);
        // dialog_sure on the exit dialog confirms the sign-out, which clears the login and starts
        // UserLogin.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertFalse(((AppContext) app).isLoggedIn());
        assertEquals(UserLogin.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmSettingsComeBackChanged() {
        // An 11-value array in which index 0 is the switch, 1 and 2 are the hour and minute, and 3
        // is carried back unchanged. The expected result traces the steps below: the switch tap
        // turns index 0 from 0 to 1, the picker sets 6 and 45, and the weekday1 checkbox sets
        // index 5 to 1.
        int[] settings = {0, 7, 30, 5, 0, 0, 0, 0, 0, 0, 0};
        ActivityController<AlarmSetting> c = Robolectric.buildActivity(AlarmSetting.class,
                new Intent().putExtra("settings", settings)).setup();
        AlarmSetting alarm = c.get();
        assertEquals("07:30", ((TextView) alarm.findViewById(R.id.alarm_tv_time)).getText().toString());
        alarm.findViewById(R.id.alarm_sb_switch).performClick();
        ((CheckBox) alarm.findViewById(R.id.alarm_cb_weekday1)).setChecked(true);
        // pickTime from OldHealthScreensTest sets the time through the time row's picker.
        OldHealthScreensTest.pickTime(alarm, R.id.alarm_ll_time, 6, 45);
        assertEquals("06:45", ((TextView) alarm.findViewById(R.id.alarm_tv_time)).getText().toString());
        // Tapping the title view sets the result intent, which returns the edited array under
        // "settings".
        click(alarm, R.id.alarm_tv_title);
        assertEquals("打开", ((TextView) alarm.findViewById(R.id.alarm_tv_status)).getText().toString());
        int[] back = shadowOf(alarm).getResultIntent().getIntArrayExtra("settings");
        assertArrayEquals(new int[]{1, 6, 45, 5, 0, 1, 0, 0, 0, 0, 0}, back);
    }

    @Test
    public void aboutShowsTheVersionAndTheClauseShowsItsPage() {
        About about = open(About.class, new Intent());
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        String page = "http://www.health-app.example/download/service_agreement.html";
        // Clause loads the page named in its "http_url" extra into its WebView.
        Clause clause = open(Clause.class, new Intent().putExtra("http_url", page));
        assertEquals(page, shadowOf((android.webkit.WebView) clause.findViewById(R.id.himoliwebview)).getLastLoadedUrl());
    }

    @Test
    public void aNewerVersionOnTheServerIsDownloaded() throws Exception {
        signIn("13900000009", "pw9");
        byte[] apk = "apk-bytes".getBytes();
        // saveFile returns the stored name, which then becomes part of the version URL; the
        // server's version entry is raised to 2 with the name "2.0".
        String name = store.saveFile("molihealth.apk", apk);
        store.data.getJSONObject("version").fluentPut("version", 2).fluentPut("name", "2.0")
                .fluentPut("url", "http://images.example:8866/upload/" + name);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Settings settings = open(Settings.class, new Intent());
        click(settings, R.id.version_update);
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update dialog names the new version.
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("2.0"));
        dialog.findViewById(R.id.dialog_sure).performClick();
        // Confirming starts UpdateAppService. Robolectric does not run started services on its
        // own, so the test builds the service with that intent and calls startCommand itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateAppService.class, service).create().startCommand(0, 1);
        // The file name includes the version name, and the test waits until the file has reached
        // the full length before comparing its bytes.
        File file = new File(Environment.getExternalStorageDirectory(), "Careeach/Update/CareeachApp_2.0.apk");
        AppHost.await(() -> file.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theUpdateServiceRestartedByTheSystemWithoutItsIntentStopsQuietly() {
        UpdateAppService update = Robolectric.buildService(UpdateAppService.class).create().get();
        // A null intent is what the system passes when it restarts a sticky service; the service
        // must then stop itself.
        update.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(update).isStoppedBySelf());
    }

    @Test
    public void everyScreenOfThisPartOpens() throws Exception {
        signIn("13900000010", "pw10");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picture URL points at a small PNG kept on the server, so any screen given img_url or
        // images can load a real file.
        String picture = "http://images.example:8866/upload/" + store.saveFile("p.png", png.toByteArray());
        // ScanBleActivity is opened from the blood pressure page, which has made the cuff's pairing manager by then
        net.tortavia.app.fragment.XueYaDynamicFragment.omronManager =
                com.zc.molihealth.omron.HEM7011T.BluetoothPairManager.getInstance(app);
        // each screen gets its answers before it closes, as it would while a user looks at it
        java.lang.reflect.Field queueField = net.tortavia.app.AppContext.class.getDeclaredField("requestQueue");
        // requestQueue is a private field of AppContext, so it is reached by reflection.
        queueField.setAccessible(true);
        java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();
        ((com.android.volley.RequestQueue) queueField.get(app)).addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
            } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        });
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            String simpleName = a.name.substring(a.name.lastIndexOf('.') + 1);
            // The loop skips activities outside net.*, the screens listed by the circle, health
            // and family test classes, and MyFamilyHealthActivity.
            if (!a.name.startsWith("net.") || OldCircleScreensTest.SCREENS.contains(simpleName)
                    || OldHealthScreensTest.screens().contains(a.name) || OldFamilyTest.SCREENS.contains(simpleName)
                    || OldFamilyTest.INDEX_SCREENS.contains(simpleName) || simpleName.equals("MyFamilyHealthActivity")) {
                continue; // the circle, health and family parts' screens open in their own tests, the main screen's health tab in its host
            }
            // Every screen gets this same intent, so each one finds these keys set whether or not
            // it reads them.
            Intent intent = new Intent().setClassName(app, a.name).putExtra("isjump", "jump").putExtra("mobile", "")
                    .putExtra("settings", new int[11]).putExtra("pageId", 0).putExtra("http_url", "http://www.health-app.example/")
                    .putExtra("http", "http://www.health-app.example/").putExtra("title", "t").putExtra("notify", "n")
                    .putExtra("img_url", picture).putExtra("privateCustom", new net.velsaro.app.bean.PrivateCustom())
                    .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(picture)));
            // Each failure is recorded rather than thrown, so one run reports every screen that
            // fails instead of stopping at the first.
            try {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(a.name).asSubclass(Activity.class), intent).setup();
                // One second of main-looper time lets delayed posts run, and then the test waits
                // until the open-request count falls back to 0.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                com.zc.molihealth.AppHost.await(() -> open.get() == 0);
                // A screen passes if it has not finished itself and has a content view; the
                // activity name labels each assertion.
                assertFalse(a.name, screen.get().isFinishing());
                View content = screen.get().findViewById(android.R.id.content);
                assertNotNull(a.name, content);
                // Taking each screen through pause, stop and destroy closes it before the next one
                // opens.
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                failed.append(a.name).append(": ").append(e).append('\n');
            }
        }
        // An empty string means that every screen opened; otherwise the message lists each failing
        // activity with its error.
        assertEquals("", failed.toString());
    }
}
