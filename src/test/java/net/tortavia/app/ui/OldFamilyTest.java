/*
 * Tests the family, care and device screens by acting as a user does (typing into fields, clicking
 * views, handing back results of started activities), then checks the views and the records the
 * server stores. The static helpers at the end are shared with OldFamilyIndexTest. signIn prepares
 * and signs in an account; createCircle builds a circle through the real build screen; family adds
 * a second account to a new circle by sending and accepting an invite with oldCall. records
 * exposes the store's lists, and waitFor and idle run the main looper while requests answer on
 * other threads. Screens load data for whoever is signed in, so each test signs in before building
 * screens and signs in again to switch accounts.
 */
package net.tortavia.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.camera.CameraScanner;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import net.tortavia.custom.dialog.PromptDialog;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The earlier version's family, care and device screens, driven as a user drives them, against the API server
 * stand-in (8866).
 */
@RunWith(RobolectricTestRunner.class)
public class OldFamilyTest {

    /**
     * Simple names under net.tortavia.app.ui, opened one by one in everyScreenOfThePartOpens.
     */
    static final List<String> SCREENS = Arrays.asList("MyFamilyActivity", "MyFamilyInfoSearchActivity",
            "MyFamilyScanningActivity", "MyFamilySettingActivity", "Myfamily_BuildActivity", "AddFamilyMember",
            "ModifyMyFamilyInfoActivity", "AddMyFamilySettng", "BindDevice", "DeviceHideSetting", "AddService",
            "AddServiceDetailActivity", "CareList", "CarePiety", "CareRemind", "TasksList", "GetGuanaiTaskActivity",
            "GuanaiTaskDetail");
    /** The part's screens that need the circle part's index screen (OldFamilyIndexTest). */
    static final List<String> INDEX_SCREENS = Arrays.asList("SosManageCheckActivity", "MyFamilyManagerActivity",
            "CircleLocationView", "LocationView");

    @Rule
    public final ExternalResource server = AppHost.server();

    /**
     * The Robolectric application, used as the context for intents. Its shadow grants permissions
     * and reports the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyScreenOfThePartOpens() throws Exception {
        Store.Account me = signIn("13900000001", "王小明");
        StringBuilder failed = new StringBuilder();
        for (String name : SCREENS) {
            try {
                // One intent carries every extra any of these screens reads: circle name, creator
                // id as a string, task id 101, and the user id as an int.
                Intent intent = new Intent().setClassName(app, "net.tortavia.app.ui." + name).putExtra("fs_name", "王家")
                        .putExtra("fs_addid", "" + me.userid).putExtra("taskId", "101").putExtra("userid", me.userid);
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                // The 300 ms idle lets requests started while opening answer and their callbacks
                // run before teardown, so errors in them are caught and recorded for this screen.
                idle(300);
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                failed.append(name).append(": ").append(e).append('\n');
            }
        }
        // Empty text means every screen opened; otherwise each failing name is listed with its
        // error.
        assertEquals("", failed.toString());
    }

    @Test
    public void buildAFamilyCircleThenInviteFamily() throws Exception {
        signIn("13900000002", "李华");
        Myfamily_BuildActivity build = Robolectric.buildActivity(Myfamily_BuildActivity.class).setup().get();
        type(build, R.id.build_editinput, "李家");
        build.findViewById(R.id.bulid_family).performClick();
        // Building the circle shows a PromptDialog. Confirming it starts AddFamilyMember with the
        // new circle's fs_id as the fsid extra, as the asserts below check.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        Intent invite = shadowOf(build).getNextStartedActivity();
        JSONObject circle = records("oldfamily.circle").get(0);
        assertEquals("李家", circle.getString("fs_name"));
        assertEquals(AddFamilyMember.class.getName(), invite.getComponent().getClassName());
        assertEquals(circle.getIntValue("fs_id"), invite.getIntExtra("fsid", 0));
    }

    @Test
    public void aMemberInvitedByOneAccountAndAcceptedByAnotherShowsInBothFamilies() throws Exception {
        Store.Account wang = signIn("13900000003", "王建国");
        int fsId = createCircle("王家");
        AddFamilyMember invite = Robolectric.buildActivity(AddFamilyMember.class,
                new Intent(app, AddFamilyMember.class).putExtra("fsid", fsId)).setup().get();
        type(invite, R.id.edit_addmember_name, "王芳");
        type(invite, R.id.edit_member_relation, "女儿");
        // The first submit has name and relation but no phone, so the format-error toast must
        // appear and nothing is sent.
        invite.onClick(invite.findViewById(R.id.edit_addmember_submit));
        assertEquals("手机号码格式不正确,请合理输入!", ShadowToast.getTextOfLatestToast());
        // the phone number picked from the phone's contacts
        invite.findViewById(R.id.image_addmobile).performClick();
        Intent pick = shadowOf(invite).getNextStartedActivityForResult().intent;
        // Stands in for the contact picker returning with result code 100. The screen takes the
        // phone from the hospitalPhone extra and the name from hositalName, keys used exactly as
        // the screen reads them.
        shadowOf(invite).receiveResult(pick, 100, new Intent().putExtra("hositalName", "王芳").putExtra("hospitalPhone", "13900000004"));
        assertEquals("13900000004", ((TextView) invite.findViewById(R.id.edit_addmember_phone)).getText().toString());
        invite.onClick(invite.findViewById(R.id.edit_addmember_submit));
        waitFor(invite::isFinishing);
        JSONObject sent = records("oldfamily.invite").get(0);

        Store.Account fang = signIn("13900000004", "王芳");
        // The invitee accepts, passing the stored invite's id as mid; a true type field means the
        // server accepted.
        assertTrue(oldCall("friendster.jsp", "membercon", fang, "fs_id", fsId, "mid", sent.getIntValue("id")).getBooleanValue("type"));
        // From the invitee's side the only other member is shown by the creator's name; from the
        // creator's side, after switching back, by the relation entered.
        assertEquals("王建国", familyShown());
        signIn("13900000003", "王建国");
        assertEquals("女儿", familyShown());
        // Accepting must not change the circle's creator, which stays the first account.
        assertEquals(wang.userid, records("oldfamily.circle").get(0).getIntValue("fs_addid"));
    }

    @Test
    public void theFamilySettingsCancelAnInvitation() throws Exception {
        Store.Account zhao = signIn("13900000005", "赵敏");
        int fsId = createCircle("赵家");
        // The invite is sent straight to the server as the creator, so the settings screen finds
        // one pending invite on loading.
        oldCall("friendster.jsp", "familyMemberInvite", zhao, "fs_id", fsId, "name", "赵强", "relationship", "儿子",
                "mobile", "13900000006");
        MyFamilySettingActivity settings = Robolectric.buildActivity(MyFamilySettingActivity.class,
                new Intent(app, MyFamilySettingActivity.class).putExtra("fs_id", fsId).putExtra("fs_addid", "" + zhao.userid)
                        .putExtra("mem_statu", 1).putExtra("fs_name", "赵家")).setup().get();
        ListView invited = settings.findViewById(R.id.ivitedmember_listview);
        waitFor(() -> invited.getAdapter() != null);
        View row = invited.getAdapter().getView(0, null, invited);
        assertEquals("赵强", ((TextView) row.findViewById(R.id.tv_invite_name)).getText().toString());
        // The row's right-hand action cancels the invite; the screen finishes once the server
        // answers, after which the stored invite's status must read 4.
        row.findViewById(R.id.tv_invite_right).performClick();
        waitFor(settings::isFinishing);
        assertEquals(4, records("oldfamily.invite").get(0).getIntValue("status"));
    }

    @Test
    public void aMemberIsEditedThenRemoved() throws Exception {
        Store.Account sun = signIn("13900000007", "孙丽");
        Store.Account son = family(sun, "13900000008", "孙明", "儿子");
        ModifyMyFamilyInfoActivity info = Robolectric.buildActivity(ModifyMyFamilyInfoActivity.class,
                new Intent(app, ModifyMyFamilyInfoActivity.class).putExtra("userid", son.userid)).setup().get();
        TextView relation = info.findViewById(R.id.tv_relation);
        waitFor(() -> "儿子".contentEquals(relation.getText()));
        assertEquals("13900000008", ((TextView) info.findViewById(R.id.tv_tel)).getText().toString());
        // setting() opens an AlertDialog whose content view has the remark field as its first
        // child. Pressing the positive button changes the relation on screen, and save then sends
        // it.
        info.setting(info.findViewById(R.id.ll_relation));
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) shadowOf(remark).getView()).getChildAt(0)).setText("大儿子");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the dialog's click handler run before save reads the new relation.
        idle(50);
        info.findViewById(R.id.tv_save_family).performClick();
        waitFor(() -> "大儿子".equals(records("oldfamily.remark").get(0).getString("guanxi")));

        // doMore on the delete button asks for confirmation. Confirming removes the member,
        // finishes with result code 100, and leaves one member record in the store.
        info.doMore(info.findViewById(R.id.btn_del_family));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(info::isFinishing);
        assertEquals(100, shadowOf(info).getResultCode());
        assertEquals(1, records("oldfamily.member").size());
    }

    @Test
    public void aMemberTappedInTheCirclesGridOpensTheirPage() throws Exception {
        Store.Account han = signIn("13900000017", "韩雪");
        Store.Account bing = family(han, "13900000018", "韩冰", "妹妹");
        MyFamilyManagerActivity circles = Robolectric.buildActivity(MyFamilyManagerActivity.class).setup().get();
        // waitForView returns the list only once its adapter is set, so clicking row 0 acts on
        // loaded data.
        AdapterView<?> list = waitForView(circles, R.id.familymanage_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MyFamilyInfoSearchActivity circle = Robolectric.buildActivity(MyFamilyInfoSearchActivity.class,
                shadowOf(circles).getNextStartedActivity()).setup().get();
        AdapterView<?> grid = waitForView(circle, R.id.familyinfo_gridview);
        // Grid position 1 is the added member. Clicking it starts the info screen for that member,
        // checked by phone and relation.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ModifyMyFamilyInfoActivity info = Robolectric.buildActivity(ModifyMyFamilyInfoActivity.class,
                shadowOf(circle).getNextStartedActivity()).setup().get();
        waitFor(() -> "13900000018".contentEquals(((TextView) info.findViewById(R.id.tv_tel)).getText()));
        assertEquals("妹妹", ((TextView) info.findViewById(R.id.tv_relation)).getText().toString());

        // a family that han is only a member of, picked from the popup: the creator's tools go
        int other = ApiServer.running().store.nextId();
        records("oldfamily.circle").add(new JSONObject().fluentPut("fs_id", other).fluentPut("fs_name", "冰的家")
                .fluentPut("fs_addid", bing.userid).fluentPut("addtime", "2026-12-01").fluentPut("fs_headpic", ""));
        records("oldfamily.member").add(new JSONObject().fluentPut("fs_id", other).fluentPut("userid", han.userid)
                .fluentPut("manage_status", 0));
        // Before the switch, the screen shows the creator's tools for the user's own circle.
        assertEquals(View.VISIBLE, circle.findViewById(R.id.familyinfo_manager).getVisibility());
        circle.findViewById(R.id.familyinto_tab).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's last row is the circle just added. After picking it, the manage button must
        // be gone and the delete button shown.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertEquals(View.GONE, circle.findViewById(R.id.familyinfo_manager).getVisibility());
        assertEquals(View.VISIBLE, circle.findViewById(R.id.familyinfo_delete).getVisibility());
    }

    @Test
    public void emergencyContactsAreSavedAndShownToTheFamily() throws Exception {
        Store.Account zhou = signIn("13900000009", "周杰");
        // The contact is saved for the signed-in account; the info screen opened below for the
        // same user id must then list it.
        EmergencyContactActivity contact = Robolectric.buildActivity(EmergencyContactActivity.class).setup().get();
        type(contact, R.id.emergency_relation, "妻子");
        type(contact, R.id.emergency_name, "周婷");
        type(contact, R.id.emergency_phone, "13900000010");
        contact.findViewById(R.id.emergency_save).performClick();
        waitFor(contact::isFinishing);
        ModifyMyFamilyInfoActivity info = Robolectric.buildActivity(ModifyMyFamilyInfoActivity.class,
                new Intent(app, ModifyMyFamilyInfoActivity.class).putExtra("userid", zhou.userid)).setup().get();
        ListView contacts = info.findViewById(R.id.modify_listview);
        waitFor(() -> contacts.getAdapter() != null);
        View row = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("周婷", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("13900000010", ((TextView) row.findViewById(R.id.contact_phone)).getText().toString());
    }

    @Test
    public void aCareTaskIsFoundItsDetailShownAndTaken() throws Exception {
        signIn("13900000011", "吴刚");
        // extra_health is the reading the task is about, here 150/95 with data_type 1; extra_type
        // and extra_name label it.
        GetGuanaiTaskActivity tasks = Robolectric.buildActivity(GetGuanaiTaskActivity.class,
                new Intent(app, GetGuanaiTaskActivity.class).putExtra("extra_name", "妈妈").putExtra("extra_type", "血压")
                        .putExtra("extra_health", "{\"data_type\":1,\"data_bp_sbp\":150,\"data_bp_dbp\":95}")).setup().get();
        // Tasks are added as children of taskLayout once loaded; clicking the first starts
        // GuanaiTaskDetail.
        waitFor(() -> tasks.taskLayout.getChildCount() > 0);
        tasks.taskLayout.getChildAt(0).performClick();
        Intent open = shadowOf(tasks).getNextStartedActivity();
        GuanaiTaskDetail detail = Robolectric.buildActivity(GuanaiTaskDetail.class, open).setup().get();
        TextView action = detail.findViewById(R.id.tv_guanai_lingqu);
        // The action reads as the take label until clicked and as in progress after the server
        // accepts. TasksList must then hold one task with id 101.
        waitFor(() -> "领取".contentEquals(action.getText()));
        assertEquals("陪家人测一次血压", ((TextView) detail.findViewById(R.id.taskTitle)).getText().toString());
        action.performClick();
        waitFor(() -> "进行中".contentEquals(action.getText()));

        TasksList mine = Robolectric.buildActivity(TasksList.class).setup().get();
        waitFor(() -> mine.docs.size() == 1);
        assertEquals("101", mine.docs.get(0).get("taskId"));
    }

    @Test
    public void theCareNewsListsShowEachTab() throws Exception {
        signIn("13900000012", "郑和");
        CareList news = Robolectric.buildActivity(CareList.class).setup().get();
        // docLists has one list per tab. The second tab's list, index 1, fills only after that tab
        // is clicked.
        waitFor(() -> news.docLists[0].size() == 2);
        assertEquals("老人冬季保暖要点", news.docLists[0].get(0).get("title"));
        news.findViewById(R.id.radio_tab2).performClick();
        waitFor(() -> news.docLists[1].size() == 1);
        assertEquals("女性补铁的食物", news.docLists[1].get(0).get("title"));
    }

    @Test
    public void careRemindersAndThePietyValue() throws Exception {
        signIn("13900000013", "冯雪");
        CareRemind remind = Robolectric.buildActivity(CareRemind.class).setup().get();
        ListView list = remind.refreshView.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提醒家人按时测血压", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        CarePiety piety = Robolectric.buildActivity(CarePiety.class).setup().get();
        // The piety value starts at 0. Signing in raises it to 5 and changes the sign-in label,
        // and tv_know opens ValueFromActivity listing one source.
        waitFor(() -> "0".contentEquals(piety.valueView.getText()));
        piety.onClick(piety.signInView);
        waitFor(() -> "5".contentEquals(piety.valueView.getText()));
        assertEquals("今日已签到", piety.signInView.getText().toString());
        piety.onClick(piety.findViewById(R.id.tv_know));
        ValueFromActivity sources = Robolectric.buildActivity(ValueFromActivity.class, shadowOf(piety).getNextStartedActivity())
                .setup().get();
        waitFor(() -> sources.detailLayout.getChildCount() == 1);
        // AppHost.texts gathers the row's text; whitespace is removed so the layout's spacing does
        // not affect the match.
        assertEquals("每日签到+5", AppHost.texts(sources.detailLayout.getChildAt(0)).replaceAll("\\s", ""));
    }

    @Test
    public void aDeviceIsBoundByItsCodeSetAndUnbound() throws Exception {
        Store.Account chen = signIn("13900000014", "陈晨");
        AddServiceDetailActivity add = Robolectric.buildActivity(AddServiceDetailActivity.class,
                new Intent(app, AddServiceDetailActivity.class).putExtra("mem_userid", "" + chen.userid)).setup().get();
        add.findViewById(R.id.myfamily_binddevice).performClick();
        // With the code box empty, the click only shows the toast and no request is sent.
        assertEquals("设备编号不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.myfamily_editinput, "m801a0000001");
        add.findViewById(R.id.myfamily_binddevice).performClick();
        // The first bind click looks the code up: the confirm button and the device picture
        // appear, and only the confirm click binds.
        waitFor(() -> add.confirmButton.getVisibility() == View.VISIBLE);
        waitFor(() -> OldCircleHost.pictureShown(add.findViewById(R.id.myfamily_bigimager)));
        add.confirmButton.performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        BindDevice devices = Robolectric.buildActivity(BindDevice.class).setup().get();
        ListView list = devices.refreshListView.getRefreshableView();
        // Two rows are expected after binding; row 1 is the device just bound, shown by its name.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("魔力手环", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        row.findViewById(R.id.tv_device_setting).performClick();
        DeviceHideSetting setting = Robolectric.buildActivity(DeviceHideSetting.class,
                shadowOf(devices).getNextStartedActivity()).setup().get();
        waitFor(() -> setting.saveText.getVisibility() == View.VISIBLE);
        assertEquals("10000步", setting.targetText.getText().toString());
        // The target is changed through setting.user, then saved; the stored device settings must
        // then hold 8000.
        setting.user.setTarget(8000);
        setting.saveText.performClick();
        waitFor(() -> "设置已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8000, records("oldfamily.device").get(0).getJSONObject("settings").getIntValue("target"));

        // The row inflated earlier still carries its handlers. Unbinding after confirmation must
        // empty both the store and the list's adapter.
        row.findViewById(R.id.tv_device_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> records("oldfamily.device").isEmpty() && list.getAdapter().getCount() == 0);
    }

    @Test
    public void theCodeInTheBoxWhenConfirmedIsTheOneBound() throws Exception {
        Store.Account chen = signIn("13900000014", "陈晨");
        AddServiceDetailActivity add = Robolectric.buildActivity(AddServiceDetailActivity.class,
                new Intent(app, AddServiceDetailActivity.class).putExtra("mem_userid", "" + chen.userid)).setup().get();
        type(add, R.id.myfamily_editinput, "m801a0000001");
        add.findViewById(R.id.myfamily_binddevice).performClick();
        waitFor(() -> add.confirmButton.getVisibility() == View.VISIBLE);
        // The code is changed after the lookup. Confirm must bind the code now in the box, stored
        // in upper case: m801a0000002 becomes M801A0000002.
        type(add, R.id.myfamily_editinput, "m801a0000002");
        add.confirmButton.performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("M801A0000002", records("oldfamily.device").get(0).getString("deve_id"));
    }

    @Test
    public void aDeviceIsBoundToAFamilyMemberFromTheQrScanner() throws Exception {
        Store.Account lin = signIn("13900000015", "林涛");
        Store.Account dad = family(lin, "13900000016", "林父", "爸爸");
        // The camera permission is granted up front so the scanner screen starts instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddMyFamilySettng bind = Robolectric.buildActivity(AddMyFamilySettng.class).setup().get();
        AdapterView<?> grid = waitForView(bind, R.id.service_menu);
        // Grid item 1 chooses whom to bind for; the device is then expected under the father's
        // user id.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        bind.findViewById(R.id.iv_headpic).performClick();
        Intent scan = shadowOf(bind).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner will read this text. It is reset to null at the end so later tests do not
        // see it.
        CameraScanner.setVisibleText("hem7081it0001");
        ActivityController<CaptureActivity> camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        idle(500);
        // The scanner's result intent is handed to the bind screen as its activity result, as the
        // framework would after the scan.
        shadowOf(bind).receiveResult(scan, Activity.RESULT_OK, shadowOf(camera.get()).getResultIntent());
        waitFor(() -> !records("oldfamily.device").isEmpty());
        assertEquals(dad.userid, records("oldfamily.device").get(0).getIntValue("userid"));
        // The scanned code is stored in upper case: hem7081it0001 becomes HEM7081IT0001.
        assertEquals("HEM7081IT0001", records("oldfamily.device").get(0).getString("deve_id"));
        CameraScanner.setVisibleText(null);
    }

    @Test
    public void anUnknownDeviceNumberIsRefusedAndTheDialogCloses() throws Exception {
        signIn("13900000019", "柳青");
        AddMyFamilySettng bind = Robolectric.buildActivity(AddMyFamilySettng.class).setup().get();
        AdapterView<?> grid = waitForView(bind, R.id.service_menu);
        // Grid item 0 is picked, then the code XX1 is sent. The server refuses it, and the
        // progress dialog must close with nothing stored.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        type(bind, R.id.myfamily_editinput, "XX1");
        bind.findViewById(R.id.myfamily_binddevice).performClick();
        waitFor(() -> "设备编号非法".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!bind.progressDialog.isShowing() && records("oldfamily.device").isEmpty());
    }

    // ---- helpers

    /** An account of the earlier version with this phone, signed in on the sign-in screen. */
    static Store.Account signIn(String phone, String name) {
        // The store's account for this phone gets mem_name so screens show the name. All accounts
        // sign in with the same password, which Store.sign also uses in tests.
        Store.Account account = ApiServer.running().store.accountFor(phone);
        account.profile.put("mem_name", name);
        try {
            OldHealthHost.signIn(phone, "pass11");
        } catch (Exception e) {
            // Checked exceptions from signing in are wrapped in AssertionError, so callers need
            // not declare them and a failed sign-in fails the test.
            throw new AssertionError(e);
        }
        return account;
    }

    /** A circle made on the build screen; its id. */
    static int createCircle(String name) {
        Myfamily_BuildActivity build = Robolectric.buildActivity(Myfamily_BuildActivity.class).setup().get();
        type(build, R.id.build_editinput, name);
        // The count is taken before the click, and the wait passes once a record is added. The new
        // circle is taken as the last record, so this relies on the store appending.
        int before = records("oldfamily.circle").size();
        build.findViewById(R.id.bulid_family).performClick();
        waitFor(() -> records("oldfamily.circle").size() > before);
        List<JSONObject> circles = records("oldfamily.circle");
        return circles.get(circles.size() - 1).getIntValue("fs_id");
    }

    /** who's circle with one more account in it, who calls it relation; the new account. */
    static Store.Account family(Store.Account who, String phone, String name, String relation) throws Exception {
        // The circle is created by whoever is signed in, named after the member. The invite is
        // sent as who and accepted as the new account, using the last invite's id.
        int fsId = createCircle(name + "的家");
        oldCall("friendster.jsp", "familyMemberInvite", who, "fs_id", fsId, "name", name, "relationship", relation, "mobile", phone);
        Store.Account member = ApiServer.running().store.accountFor(phone);
        member.profile.put("mem_name", name);
        List<JSONObject> invites = records("oldfamily.invite");
        oldCall("friendster.jsp", "membercon", member, "fs_id", fsId, "mid", invites.get(invites.size() - 1).getIntValue("id"));
        return member;
    }

    /** The relation shown for the only other member on the family screen. */
    private String familyShown() {
        // Built for the signed-in account; exactly one row, the other member, is expected before
        // its text is read.
        MyFamilyActivity family = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        ListView list = family.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_family_name)).getText().toString();
    }

    /** A request of the earlier version's server actions, as the app sends them (names URL-encoded). */
    static JSONObject oldCall(String file, String action, Store.Account who, Object... fields) throws Exception {
        // fields holds name and value pairs, so an odd count throws on fields[i + 1]. Values are
        // encoded twice and names not at all: for example, value a b becomes a+b and then a%2Bb,
        // sent as &name=a%2Bb.
        StringBuilder q = new StringBuilder("action=" + action + "&userid=" + who.userid);
        for (int i = 0; i < fields.length; i += 2) {
            String v = URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8");
            q.append('&').append(fields[i]).append('=').append(URLEncoder.encode(v, "UTF-8"));
        }
        // NO_PROXY makes the request skip any configured proxy. The reply body is read as UTF-8
        // and parsed by fastjson as one JSON object.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example:8866/act/json/" + file + "?" + q)
                .openConnection(Proxy.NO_PROXY);
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static List<JSONObject> records(String kind) {
        // The server store's records of one kind, such as oldfamily.circle or oldfamily.device,
        // looked up on the running server each call.
        return ApiServer.running().store.records(kind);
    }

    /**
     * The view is cast to EditText, so the id must name one; setText fires the field's text
     * listeners as typing would.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static AdapterView<?> waitForView(Activity activity, int id) {
        // Both checks are needed: the view may not be found yet, and a found list may still have
        // no adapter until its data arrives.
        waitFor(() -> activity.findViewById(id) != null && ((AdapterView<?>) activity.findViewById(id)).getAdapter() != null);
        return activity.findViewById(id);
    }

    /**
     * Runs the main looper repeatedly for ms of wall-clock time, sleeping 20 ms between passes so
     * threads answering requests can post results. For example, idle(300) gives about fifteen
     * passes.
     */
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads), 10 s at most. */
    static void waitFor(BooleanSupplier condition) {
        try {
            // Delegates the polling to AppHost.await; an interruption becomes an AssertionError so
            // the calling test fails.
            com.zc.molihealth.AppHost.await(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than cleared, so callers can still see it;
            // idle's loop itself keeps running until its time is up.
            Thread.currentThread().interrupt();
        }
    }
}
