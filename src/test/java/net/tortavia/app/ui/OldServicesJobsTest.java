/*
 * Robolectric tests that drive the old screens end to end against an in-process API server: each
 * test signs a user in, opens screens with intents, clicks their views and checks both what the
 * screens show and what the server's record store holds afterwards. The rule below wraps every
 * test with the server, and records(kind) reads the store of ApiServer.running(), so a booking,
 * question or order written through one screen can be checked in the same test. Small static
 * helpers read and set text, find views in popup windows and name the current tab's screen. Tests
 * share static app state; one of them empties AppManager's activity stack by reflection.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;

import server.ApiServer;

import static net.tortavia.app.ui.OldCircleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldServicesJobsTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    /**
     * Casts to TextView, so the id must name a TextView or a subclass; an id missing from the
     * parent gives a NullPointerException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text in one call instead of sending key events; EditText ids work because EditText
     * extends TextView.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * The tests call this again inside each await condition, so every check reads the store anew
     * instead of holding one earlier result.
     */
    static List<JSONObject> records(String kind) {
        return ApiServer.running().store.records(kind);
    }

    @Test
    public void aCheckUpIsBookedWithItsInvoiceListedAndCancelled() throws Exception {
        signIn("13900005001", "体检人甲");
        // Both extras are "2"; the later check expects pro_id "2" in the stored booking.
        Tijianyuyuexinxi form = open(Tijianyuyuexinxi.class, new Intent().putExtra("id", "2").putExtra("taocan", "2"));
        form.findViewById(R.id.ll_fapiaoxinxi).performClick();
        // started(form) is the intent the form launched when its invoice row was clicked; the
        // invoice screen is opened with it.
        Tijianfapiaoxinxi invoice = open(Tijianfapiaoxinxi.class, started(form));
        type(invoice, R.id.et_fapiao_leixing, "个人");
        type(invoice, R.id.et_fapiao_taitou, "张三");
        invoice.findViewById(R.id.btn_sure).performClick();
        // Confirming the invoice yields an intent whose taitou extra carries the typed title back.
        Intent withInvoice = started(invoice);
        assertEquals("张三", withInvoice.getStringExtra("taitou"));

        // The first submit has no name filled in, so it must stop at the toast check and store
        // nothing.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("体检人名称不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_yuyuexinxi_name, "张三");
        type(form, R.id.et_yuyuexinxi_age, "35");
        type(form, R.id.tv_yuyuexinxi_phone, "13900005001");
        form.sexView.setText("男");
        // Request code 1 with a name and yiyuan_id stands for choosing a check-up centre on
        // another screen.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("name", "朝阳体检中心").putExtra("yiyuan_id", 1));
        form.findViewById(R.id.btn_submit).performClick();
        await(() -> records("old_yuyue").size() == 1);
        assertEquals("2", records("old_yuyue").get(0).getString("pro_id"));

        MyAppointment list = open(MyAppointment.class, new Intent());
        await(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals("中老年体检套餐", text(row, R.id.tv_tijian_newstitle));
        assertEquals("已预约", text(row, R.id.tv_tijian_zhuangtai));
        // The row from getView(0, null, ...) is not attached to the list, so the picture is
        // checked on the list's first laid-out child instead.
        await(() -> list.listView.getChildCount() > 0 && pictureShown(list.listView.getChildAt(0).findViewById(R.id.iv_tijian_pic)));
        list.listView.performItemClick(row, 0, 0);
        TijianIntro intro = open(TijianIntro.class, started(list));
        // The intro loads three entries; index 1 holds the centre chosen above under the key
        // jigou.
        await(() -> intro.docs.size() == 3);
        assertEquals("朝阳体检中心", intro.docs.get(1).get("jigou"));
        // Cancelling asks for confirmation; only the dialog's positive button sets yuyue_state to
        // 1 in the store.
        intro.findViewById(R.id.btn_cancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> records("old_yuyue").get(0).getIntValue("yuyue_state") == 1);
    }

    @Test
    public void aDoctorIsAskedWithAPictureAndTheAnswerRated() throws Exception {
        signIn("13900005002", "提问人乙");
        DoctorChatContentStart ask = open(DoctorChatContentStart.class, new Intent().putExtra("datestr", "2015-06-01"));
        // The toast confirms that the screen allows a question for the given date before anything
        // is posted.
        awaitToast("可以向医生提问了");
        // Three bytes are enough: the file only has to exist so its Uri can be picked, and the
        // check counts images, not their content.
        File photo = new File(app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Request code 0 with a file Uri stands for a picked photo.
        ask.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // One character is below the sixteen-character minimum named in the toast, so posting is
        // refused.
        type(ask, R.id.edit_content, "短");
        ask.findViewById(R.id.tv_post).performClick();
        assertEquals("请详细描述您的问题（至少16个字）", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.edit_content, "最近一周总是头晕，早上起床时更明显，需要做什么检查？");
        ask.findViewById(R.id.tv_post).performClick();
        await(() -> records("old_problem").size() == 1);
        JSONObject problem = records("old_problem").get(0);
        assertEquals(1, problem.getJSONArray("images").size());
        // Nothing in this test sets a sex; the check expects "男" in the stored question.
        assertEquals("男", problem.getString("sex"));

        DoctorChatContentEnd rate = open(DoctorChatContentEnd.class,
                new Intent().putExtra("problem_id", problem.getIntValue("problem_id")));
        // The fifth star gives star 5 in the store.
        rate.findViewById(R.id.iv_xing5).performClick();
        type(rate, R.id.edit_content, "解答很详细");
        rate.findViewById(R.id.btn_ok).performClick();
        await(rate::isFinishing);
        // problem was read before rating, so these checks pass only if the store changes that same
        // JSONObject in place.
        assertEquals(5, problem.getIntValue("star"));
        assertEquals("提问者评论：解答很详细", problem.getString("assess"));
    }

    @Test
    public void aCareTipsTextIsShown() throws Exception {
        signIn("13900005003", "读者丙");
        // A bean built in the test is passed as an extra, so the detail screen gets its id 12 and
        // name without a list screen.
        net.velsaro.app.bean.PrivateCustom tip = new net.velsaro.app.bean.PrivateCustom();
        tip.setId(12);
        tip.setShopname("提醒家人多喝水");
        PrivatecustomDetail detail = open(PrivatecustomDetail.class, new Intent().putExtra("privateCustom", tip));
        // The name comes from the extra at once; the gys text arrives later, hence the await.
        assertEquals("提醒家人多喝水", text(detail.getWindow().getDecorView(), R.id.tv_pcservice_shop_name));
        await(() -> detail.privateCustom.getGys() != null);
        assertTrue(detail.privateCustom.getGys().contains("早起先喝一杯温水"));
    }

    @Test
    public void theHealthNewsAreListedAndOneIsRead() throws Exception {
        signIn("13900005004", "读者丁");
        HealthInformationActivity news = open(HealthInformationActivity.class, new Intent());
        // The pull-to-refresh wrapper holds the real ListView, which carries the adapter and item
        // clicks.
        ListView list = ((net.tortavia.pullrefresh.ui.PullToRefreshListView) news.findViewById(R.id.refreshListView))
                .getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("高血压患者的饮食", text(row, R.id.tv_newstitle));
        await(() -> list.getChildCount() > 1 && pictureShown(list.getChildAt(1).findViewById(R.id.iv_newspic)));
        // Position 1 opens news id "2"; the next test shows that position 0 opens nothing.
        list.performItemClick(row, 1, 1);
        Intent toItem = started(news);
        assertEquals("2", toItem.getStringExtra("newsid"));
        BrowseNewsInfo item = open(BrowseNewsInfo.class, toItem);
        // The item screen fills its title only after its own request, so the check waits for it.
        await(() -> "高血压患者的饮食".equals(text(item.getWindow().getDecorView(), R.id.tv_newstitle)));
        assertEquals("来源：健康时报", text(item.getWindow().getDecorView(), R.id.tv_newssource));
        assertTrue(text(item.getWindow().getDecorView(), R.id.tv_newsinfo).startsWith("每天食盐不超过6克"));
    }

    /**
     * Clicking position 0 must start no activity, which getNextStartedActivity reports as null.
     */
    @Test
    public void theNewsHeaderRowOpensNoNews() throws Exception {
        signIn("13900005010", "读者癸");
        HealthInformationActivity news = open(HealthInformationActivity.class, new Intent());
        ListView list = ((net.tortavia.pullrefresh.ui.PullToRefreshListView) news.findViewById(R.id.refreshListView))
                .getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(null, shadowOf(news).getNextStartedActivity());
    }

    /** A view of a popup window that a screen shows (popups are added to the window manager). */
    static View popupView(Activity screen, int id) throws InterruptedException {
        // Waits until some popup holds the id, then searches again to return that view.
        await(() -> findInPopups(screen, id) != null);
        return findInPopups(screen, id);
    }

    /**
     * Goes through every window view the shadow window manager knows, the screen's own included;
     * the first one that holds the id wins, and null means none does.
     */
    static View findInPopups(Activity screen, int id) {
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(screen.getWindowManager())).getViews()) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void aPlanIsOrderedLeftUnpaidByThePayersAndUnsubscribed() throws Exception {
        signIn("13900005005", "用户戊");
        MoliPlayBusiness business = open(MoliPlayBusiness.class, new Intent());
        ListView plans = (ListView) business.findViewById(R.id.lv_setmeal_list);
        // One plan in the list, with its introduction text on the same screen.
        await(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 1);
        assertEquals("沃健康套餐：电话医生与健康档案", text(business.getWindow().getDecorView(), R.id.tv_introductioninfo));
        business.findViewById(R.id.btn_order).performClick();
        await(() -> records("old_order").size() == 1);
        // Kept for opening the details screen by orderNo later.
        String orderNo = records("old_order").get(0).getString("orderid");
        ((TextView) popupView(business, R.id.et_pay_code)).setText("246810");
        // Paying by phone bill fails here: a toast says so and the order stays unpaid.
        popupView(business, R.id.btn_pay_phone).performClick();
        awaitToast("话费支付未完成，订单未支付");

        MyOrderInfo orders = open(MyOrderInfo.class, new Intent());
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未支付", text(row, R.id.tv_order_status));
        // The row's pay button opens a popup on the order list screen, looked up the same way as
        // before.
        row.findViewById(R.id.btn_order_pay).performClick();
        popupView(orders, R.id.btn_pay_weixin).performClick();
        await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        // After the WeChat attempt the dialog shows, and the stored status is 1.
        assertEquals(1, records("old_order").get(0).getIntValue("status"));

        MyOrderDetails details = open(MyOrderDetails.class, new Intent().putExtra("orderNo", orderNo));
        View screen = details.getWindow().getDecorView();
        await(() -> orderNo.equals(text(screen, R.id.tv_orderno)));
        // The details screen shows this order as "支付失败".
        assertEquals("支付失败", text(screen, R.id.tv_orderstate));
        details.findViewById(R.id.btn_unsubscribe).performClick();
        // Unsubscribing asks through the screen's own dialog; its sure button sets the state to
        // "已退订".
        details.dialog.findViewById(R.id.dialog_sure).performClick();
        await(() -> "已退订".equals(text(screen, R.id.tv_orderstate)));
    }

    /** The screen that the main screen's current tab hosts (Robolectric's TabHost keeps the tabs' intents). */
    static String tabScreen(android.widget.TabHost tabs) {
        // The tab spec's content intent names the hosted screen; the tests compare the returned
        // names with full class names.
        return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getShortClassName();
    }

    @Test
    public void theMainScreenSwitchesItsFourTabsAndLeavesOnASecondBack() throws Exception {
        signIn("13900005006", "用户己");
        MainActivity main = open(MainActivity.class, new Intent());
        android.widget.TabHost tabs = main.getTabHost();
        assertEquals("net.tortavia.app.ui.MyFamilyHealthActivity", tabScreen(tabs));
        main.findViewById(R.id.mainhost_rb_family).performClick();
        assertEquals("net.tortavia.app.ui.IndexActivity", tabScreen(tabs));
        main.findViewById(R.id.mainhost_rb_information).performClick();
        assertEquals("net.tortavia.app.ui.HealthInformationActivity", tabScreen(tabs));
        main.findViewById(R.id.mainhost_rb_service).performClick();
        assertEquals("net.tortavia.app.ui.HealthManagerActivity", tabScreen(tabs));
        // the host runs no tab screens inside the TabHost: the service tab's screen stands open beside it; the
        // screens that earlier tests left open (the host never destroys them) leave the app's screen stack first
        java.lang.reflect.Field screens = net.tortavia.app.AppManager.class.getDeclaredField("activityStack");
        screens.setAccessible(true);
        ((java.util.List<?>) screens.get(null)).clear();
        // After the clear this screen is the one left on the stack, so the second back's effect
        // can be seen on it.
        HealthManagerActivity serviceTab = open(HealthManagerActivity.class, new Intent());
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // The first back only shows the toast and keeps main open; the second one finishes the
        // screens on the stack.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次 退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(serviceTab.isFinishing());
    }

    @Test
    public void theHealthTabShowsTheLatestBloodPressureAndGlucoseWithItsMealPeriod() throws Exception {
        signIn("13900005007", "用户庚");
        // Readings are posted straight to the API before the main screen opens, so the health tab
        // finds them on its first load.
        HashMap<String, Object> bp = new HashMap<String, Object>();
        bp.put("action", "addbpdata");
        bp.put("userid", app().getUserId());
        // The sign is the data_token kept in the "config" preferences after sign-in.
        bp.put("sign", ToastUtils.getPreference(app(), "config", "data_token"));
        bp.put("bp_sbp", 128);
        bp.put("bp_dbp", 82);
        bp.put("bp_pulse", 70);
        ApiClient.postForJSON(app(), "http://health.example:8866/act/json_201411/bloodpressure.jsp", bp, null);
        // Copies userid, sign and the pressure fields, then replaces the action and adds the
        // glucose values.
        HashMap<String, Object> bg = new HashMap<String, Object>(bp);
        bg.put("action", "addbgdata");
        bg.put("bloodglucosevalue", 6.5);
        // Time type 3 is expected to show as "午餐前" in the second row.
        bg.put("timetype", 3);
        ApiClient.postForJSON(app(), "http://health.example:8866/act/json_201411/bloodglucose.jsp", bg, null);
        MainActivity main = open(MainActivity.class, new Intent());
        org.robolectric.android.controller.ActivityController<MyFamilyHealthActivity> tab =
                org.robolectric.Robolectric.buildActivity(MyFamilyHealthActivity.class, new Intent());
        // Setting main as parent lets the tab run as a child of the main screen, as it does inside
        // the tab host.
        shadowOf(tab.get()).setParent(main);
        MyFamilyHealthActivity health = tab.setup().get();
        ListView steward = (ListView) health.findViewById(R.id.lv_steward);
        // Row 0 joins systolic and diastolic as "128/82 mmHg"; row 1 puts the meal period before
        // the glucose value.
        await(() -> "128/82 mmHg".equals(text(steward.getAdapter().getView(0, null, steward), R.id.tv_steward_data)));
        assertEquals("午餐前 6.5 mmol/L", text(steward.getAdapter().getView(1, null, steward), R.id.tv_steward_data));
    }

    @Test
    public void aServiceIsOpenedFromTheServiceTabAndTheVisitKept() throws Exception {
        signIn("13900005008", "用户辛");
        HealthManagerActivity tab = open(HealthManagerActivity.class, new Intent());
        ListView services = (ListView) tab.findViewById(R.id.lv_server_manager);
        await(() -> services.getAdapter() != null);
        // The first tab starts empty; only checking radio_tab2 loads services.
        assertEquals(0, services.getAdapter().getCount());
        ((android.widget.RadioButton) tab.findViewById(R.id.radio_tab2)).setChecked(true);
        await(() -> services.getAdapter().getCount() > 0);
        View row = services.getAdapter().getView(0, null, services);
        assertEquals("健康测评", text(row, R.id.tv_manager_title));
        services.performItemClick(row, 0, 0);
        Intent toService = started(tab);
        // The row passes its page address in the http extra; the 20 in it matches the serviceid
        // stored by the visit record.
        assertEquals("http://health.app.example:8866/html/service/20.html", toService.getStringExtra("http"));
        PhoneCareService page = open(PhoneCareService.class, toService);
        await(() -> records("old_track").size() == 1);
        assertEquals(20, records("old_track").get(0).getIntValue("serviceid"));
        assertEquals("健康测评", text(page.getWindow().getDecorView(), R.id.web_tv_title));
        assertEquals("http://health.app.example:8866/html/service/20.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theCareScreenOpensFromTheHealthServicesMenuWithItsArticlesAndTasks() throws Exception {
        signIn("13900005009", "用户壬");
        HealthService menu = open(HealthService.class, new Intent());
        android.widget.GridView grid = (android.widget.GridView) menu.findViewById(R.id.service_menu);
        // The menu has eight cells; cell 6 opens the care screen.
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
        Guanai care = open(Guanai.class, started(menu));
        ListView list = ((net.tortavia.pullrefresh.ui.PullToRefreshListView) care.findViewById(R.id.guanaiListView))
                .getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The article rows use item_title, while the task rows on the second tab use
        // tv_cell_title.
        assertEquals("老人冬季保暖要点", text(list.getAdapter().getView(0, null, list), R.id.item_title));
        care.findViewById(R.id.radio_tab2).performClick();
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("陪家人测一次血压", text(list.getAdapter().getView(0, null, list), R.id.tv_cell_title));

        // the care value tab's page tabs: a thin indicator under the current one, not a filled tab
        care.findViewById(R.id.radio_tab3).performClick();
        // Idling the main looper runs the pending tab switch and layout, so the strip is drawn in
        // its new state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View strip = care.findViewById(R.id.private_tabs);
        int indicator = care.getResources().getColor(R.color.record_tab_indicator_color);
        List<Integer> heights = new ArrayList<>();
        // The canvas keeps the height of each rectangle drawn in the indicator colour and ignores
        // all other drawing.
        strip.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == indicator) {
                    heights.add((int) (bottom - top));
                }
            }

            @Override
            public void drawRect(Rect r, Paint paint) {
                // The Rect overload passes to the float one, so rectangles drawn either way are
                // counted.
                drawRect(r.left, r.top, r.right, r.bottom, paint);
            }
        });
        // At least one indicator rectangle has to be drawn, and each must be under half the
        // strip's height, e.g. below 24 px for a 48 px strip.
        assertFalse(heights.isEmpty());
        for (int height : heights) {
            assertTrue(height < strip.getHeight() / 2);
        }
    }
}
