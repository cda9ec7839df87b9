/*
 * Drives the health-record screens under Robolectric and checks both what they show and what the
 * server's Store holds. Most tests build an input activity, set its wheels with pick or pickTime,
 * then call save, which clicks the title-bar menu and builds the activity the app starts next.
 * setUp keeps the application, the running server's store and a signed-in user. records() queries
 * the store by that user's id, and tests that sign in again reassign user. Waits go through
 * AppHost.await conditions. weightHistory lays out the history list so its rows exist as children.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.HealthHistoryAdapter;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.fragment.HealthDataFragment;
import com.zc.molihealth.ui.widget.wheelviewset.NumberPickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;
import com.zc.molihealth.utils.UserUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.ApiServer;
import server.HealthApi;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health records through the app's input, dynamic and history screens against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest {

    /**
     * JUnit applies this rule's before and after around each test, and the before runs ahead of
     * setUp.
     */
    @Rule
    public final ExternalResource server = AppHost.server();

    private Application app;
    /**
     * Lets tests read the stored records directly through records(), so an assertion covers what
     * was saved, not only what a screen shows.
     */
    private Store store;
    /**
     * Its id scopes every records() call; tests that switch accounts must reassign it.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = ApiServer.running().store;
        user = AppHost.signIn("13700000001");
    }

    /** Opens a row's number picker, turns its wheels to values and confirms. */
    static void pick(Activity screen, int row, String... values) {
        screen.findViewById(row).performClick();
        // The click is expected to open the picker as the latest popup window; the cast fails if
        // some other popup was the last one opened.
        NumberPickerDialog picker = (NumberPickerDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // One string per wheel: the weight tests pass "72", ".", "5" to get 72.5.
        picker.setDefaultValues(Arrays.asList(values));
        picker.getContentView().findViewById(R.id.submit).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Saves an input screen and opens the screen it starts. */
    Activity save(Activity input) throws Exception {
        // The title-bar menu item is the save action.
        input.findViewById(R.id.titlebar_tv_menu).performClick();
        // Saving finishes asynchronously, so this polls until an activity start is queued; peek
        // leaves the intent in the queue for the next line.
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so later checks of started activities see
        // only newer starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Builds the started class from the intent's component name and passes the intent, so the
        // new screen gets the same extras; setup runs it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    List<JSONObject> records(String kind) {
        // Kinds used in these tests are "weight", "sport", "sleep", "bp" and "heat".
        return HealthApi.records(store, kind, user.getUserid());
    }

    @Test
    public void weightEnteredShowsOnItsDynamicPageAndIsGoneAfterDeleting() throws Exception {
        Activity input = Robolectric.buildActivity(MoliInputWeightData.class).setup().get();
        // The weight picker has three wheels: whole kilos, the point and the tenth.
        pick(input, R.id.ll_xueya_data, "72", ".", "5");
        Activity dynamic = save(input);
        assertEquals(MoliWeightDynamic.class, dynamic.getClass());
        // Only the prefix is checked, so anything shown after the number does not matter.
        AppHost.await(() -> text(dynamic, R.id.tv_weight_data).startsWith("72.5"));

        // Opens a new history screen and expects exactly one row.
        SuperRecyclerView list = weightHistory(1);
        RecyclerView rows = list.getRecyclerView();
        View row = rows.getChildAt(0);
        assertEquals("72.5", ((TextView) row.findViewById(R.id.tv_weight)).getText().toString());
        ((HealthHistoryAdapter) list.getAdapter()).setSwipeEnabled(true);
        row.findViewById(R.id.tv_delete).performClick();
        // The delete counts as done once its success toast text appears.
        AppHost.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        // The row has to leave both the adapter and the store.
        assertTrue(records("weight").isEmpty());
    }

    @Test
    public void historyRowLeftAfterASwipedDeleteIsClosedAndOpensOnATap() throws Exception {
        // Saves two weights, 60.0 and 61.0, so one row remains after a delete.
        for (String kg : new String[]{"60", "61"}) {
            Activity input = Robolectric.buildActivity(MoliInputWeightData.class).setup().get();
            pick(input, R.id.ll_xueya_data, kg, ".", "0");
            save(input);
        }
        RecyclerView rows = weightHistory(2).getRecyclerView();
        // Before any swipe, the row's rl_xueya view is GONE.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.rl_xueya).getVisibility());
        // a finger swipes the first row to the left, opening its delete
        for (int i = 0; i <= 10; i++) {
            // There are eleven events: DOWN at i=0, MOVE for i=1..9 and UP at i=10.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x falls by 90 px per step, from 1000 to 100, at y=20, and event time rises by 10 ms
            // per step up to 100 ms, so this is a 900 px leftward drag.
            rows.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 1000 - 90 * i, 20, 0));
        }
        rows.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        AppHost.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Measure and layout run again on each poll so the RecyclerView rebinds its children;
        // getChildCount reflects the removal only after that.
        AppHost.await(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            return rows.getChildCount() == 1;
        });
        // The remaining row's content is tapped, not its delete, and it has to open the weight
        // dynamic screen. This shows the row is closed after the other row's swipe.
        rows.getChildAt(0).findViewById(R.id.rl_recyclerview).performClick();
        assertEquals(MoliWeightDynamic.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Exactly one weight record is left in the store.
        assertEquals(1, records("weight").size());
    }

    /** The weight history once it lists n records, its rows laid out. */
    private static SuperRecyclerView weightHistory(int n) throws Exception {
        Activity history = Robolectric.buildActivity(MoliHealthHistoryData.class,
                new Intent().putExtra("data_type", "2")).setup().get();
        SuperRecyclerView list = history.findViewById(R.id.recyclerView);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        list.getRecyclerView().measure(0, 0);
        list.getRecyclerView().layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void sportIsSavedAtTheIntensityChosenWithItsEnergy() throws Exception {
        Activity input = Robolectric.buildActivity(MoliInputSportData.class).setup().get();
        // Confirms the first row's picker without turning it; the stored record is expected to
        // hold 5 minutes from this default.
        input.findViewById(R.id.ll_xueya_data).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.submit).performClick();
        // The intensity wheel is set by its full option label, but the stored sport_type keeps
        // only the text before the bracket.
        pick(input, R.id.ll_bp_pulse, "中强度运动(如:爬楼梯、慢跑等)");
        Activity dynamic = save(input);
        // shown() lays out the whole page so the energy text is found wherever it sits; 5 minutes
        // at this intensity must read 25.0kcal.
        AppHost.await(() -> shown(dynamic).contains("25.0kcal"));
        assertEquals(5, records("sport").get(0).getIntValue("minutes"));
        assertEquals("中强度运动", records("sport").get(0).getString("sport_type"));
    }

    @Test
    public void sleepStatisticsOfTheWeekAndMonthShowTheirLabels() throws Exception {
        Activity stats = Robolectric.buildActivity(MoliSleepHistory.class).setup().get();
        stats.findViewById(R.id.tv_sleep_week).performClick();
        // Each period button changes tv_tips_info to its label; the await tolerates an
        // asynchronous update.
        AppHost.await(() -> "本周".equals(text(stats, R.id.tv_tips_info)));
        stats.findViewById(R.id.tv_sleep_month).performClick();
        AppHost.await(() -> "本月".equals(text(stats, R.id.tv_tips_info)));
        // This test saves no sleep, so the month view is expected to show zero deep sleep.
        assertEquals("0 小时 0 分钟", text(stats, R.id.tv_sleep_deep));
    }

    @Test
    public void sleepEnteredWithItsTimesIsKept() throws Exception {
        Activity input = Robolectric.buildActivity(MoliInputSleepData.class).setup().get();
        // The first row is set to last year at 00:00 and the second to last year at 23:00.
        pickTime(input, R.id.ll_xueya_data, 0);
        pickTime(input, R.id.ll_bp_pulse, 23);
        assertEquals(MoliSleepDynamic.class, save(input).getClass());
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        JSONObject sleep = records("sleep").get(0);
        // The regex needs last year, any two-digit month and day, and exactly 00:00, which is the
        // first row's time.
        assertTrue(sleep.getString("s_sleeptime").matches(lastYear + "-\\d\\d-\\d\\d 00:00"));
        // The stored hour field is expected to be "23".
        assertEquals("23", sleep.getString("hour"));
    }

    /** Opens a row's time picker, turns it to last year at the hour (:00) and confirms. */
    static void pickTime(Activity screen, int row, int hour) {
        screen.findViewById(row).performClick();
        // The popup must be the time picker with year (wv_higtpress), hour and minute wheels. The
        // hour wheel's index is the hour itself, so index 0 gives 00.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wv_higtpress)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.wv_time_hour)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.wv_time_minute)).setCurrentItem(0);
        picker.findViewById(R.id.submit).performClick();
    }

    @Test
    public void bloodPressureOutOfRangeIsRefusedByTheScreen() throws Exception {
        Activity input = Robolectric.buildActivity(MoliInputXueYaData.class).setup().get();
        // An equal pair, 90 over 90, is refused when picked, with the add_press_false toast.
        pick(input, R.id.ll_xueya_data, "90", "90");
        assertEquals(input.getString(R.string.add_press_false), ShadowToast.getTextOfLatestToast());
        input.findViewById(R.id.titlebar_tv_menu).performClick();
        // Saving with no accepted pair shows add_xueTang_check instead of saving.
        assertEquals(input.getString(R.string.add_xueTang_check), ShadowToast.getTextOfLatestToast());
        // Calls await once with a condition that already holds, before the store is checked for a
        // bp record.
        AppHost.await(() -> true);
        assertTrue(records("bp").isEmpty());
    }

    @Test
    public void bloodPressureSavedIsThePairShownAndTheConfirmedHighPulse() throws Exception {
        Activity input = Robolectric.buildActivity(MoliInputXueYaData.class).setup().get();
        pick(input, R.id.ll_xueya_data, "130", "85");
        // A valid 130/85 comes first, then the refused 90/90; the refusal must leave 130/85 on
        // screen.
        pick(input, R.id.ll_xueya_data, "90", "90");
        pick(input, R.id.ll_bp_pulse, "170");
        // After a pulse of 170 is picked, the latest dialog is confirmed with its positive button
        // so the high pulse is kept.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("130/85", text(input, R.id.tv_xueya_data));
        save(input);
        JSONObject bp = records("bp").get(0);
        // Builds "sbp/dbp pulse" into one string, here "130/85 170", so one assertion checks all
        // three fields.
        assertEquals("130/85 170", bp.getString("bp_sbp") + "/" + bp.getString("bp_dbp") + " " + bp.getString("bp_pulse"));
    }

    @Test
    public void aWholeDegreeTemperatureIsSaved() throws Exception {
        Activity input = Robolectric.buildActivity(MoliInputTiWenData.class).setup().get();
        pick(input, R.id.ll_xueya_data, "37", ".", "0");
        save(input);
        // A whole degree is stored with one decimal, as "37.0".
        assertEquals("37.0", records("heat").get(0).getString("temperature"));
    }

    /** Every text shown under a view. */
    static String texts(View view) {
        // A TextView returns its own text plus a newline and is not searched further; a group of
        // two TextViews yields "a\nb\n".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        // The ViewGroup check is part of the loop condition, so a view that is neither text nor
        // group adds nothing; children are visited depth-first in index order.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /** Every text of a screen laid out tall enough to hold all its rows. */
    static String shown(Activity screen) {
        View page = screen.getWindow().getDecorView();
        // The exact 1080x6000 size is taller than the 1920 px used elsewhere, so rows further down
        // are laid out and their texts collected; anything below 6000 px would still be missed.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 6000);
        return texts(page);
    }

    @Test
    public void healthDataTabShowsTheLatestValueOfEachMeasurement() throws Exception {
        Activity bp = Robolectric.buildActivity(MoliInputXueYaData.class).setup().get();
        pick(bp, R.id.ll_xueya_data, "150", "95");
        pick(bp, R.id.ll_bp_pulse, "72");
        Activity bpDynamic = save(bp);
        // The blood pressure dynamic page must show the 轻度高血压 label for 150/95 before the next
        // input starts.
        AppHost.await(() -> texts(bpDynamic.getWindow().getDecorView()).contains("轻度高血压"));
        Activity temperature = Robolectric.buildActivity(MoliInputTiWenData.class).setup().get();
        pick(temperature, R.id.ll_xueya_data, "38", ".", "5");
        save(temperature);
        // Height 180 is written straight into the stored profile before the weight is saved; the
        // tab is then expected to label 72.5 kg with 体重正常.
        store.account(user.getUserid()).profile.put("men_shengao", "180");
        Activity weight = Robolectric.buildActivity(MoliInputWeightData.class).setup().get();
        pick(weight, R.id.ll_xueya_data, "72", ".", "5");
        save(weight);

        Activity main = AppHost.openMain();
        main.findViewById(R.id.bottombar_content2).performClick();
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager();
        AppHost.await(() -> fragments.findFragmentById(R.id.main_content) instanceof HealthDataFragment);
        View tab = fragments.findFragmentById(R.id.main_content).getView().findViewById(R.id.recyclerView);
        // The recyclerView id may resolve to a SuperRecyclerView wrapper or to a plain
        // RecyclerView, and either way the inner RecyclerView is used.
        RecyclerView rows = tab instanceof SuperRecyclerView ? ((SuperRecyclerView) tab).getRecyclerView() : (RecyclerView) tab;
        // The tab must list exactly 10 items before layout.
        AppHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        // Laying out at 20000 px tall lets all 10 rows become children so texts sees every one.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        String shown = texts(rows);
        // The collected text is the failure message, so a failing run shows everything listed;
        // note the two spaces on each side of the numbers.
        assertTrue(shown, shown.contains("高压  150  mmHg") && shown.contains("体温  38.5  °c"));
        assertTrue(shown, shown.contains("轻度高血压") && shown.contains("中度发热") && shown.contains("体重正常"));
    }

    @Test
    public void detailPagesStepToTheNeighbouringRecordsAndHistoryListsNewestFirst() throws Exception {
        for (String kg : new String[]{"60", "61", "62"}) {
            Activity input = Robolectric.buildActivity(MoliInputWeightData.class).setup().get();
            pick(input, R.id.ll_xueya_data, kg, ".", "0");
            save(input);
            // The one-second pause gives each save a later time; the detail page is found by
            // key_time, and the history is expected newest first.
            Thread.sleep(1000);
        }
        // get(1) is the middle record, 61.0, in either order; task is put explicitly as null.
        Activity dynamic = Robolectric.buildActivity(MoliWeightDynamic.class, new Intent().putExtra("task", (String) null)
                .putExtra("key_time", records("weight").get(1).getString("time"))).setup().get();
        AppHost.await(() -> text(dynamic, R.id.tv_weight_data).startsWith("61.0"));
        // From the middle record both neighbours exist. Stepping left reaches 60.0, the oldest,
        // where the left arrow turns INVISIBLE.
        assertEquals(View.VISIBLE, dynamic.findViewById(R.id.iv_arrow_right).getVisibility());
        dynamic.findViewById(R.id.iv_arrow_left).performClick();
        AppHost.await(() -> text(dynamic, R.id.tv_weight_data).startsWith("60.0"));
        assertEquals(View.INVISIBLE, dynamic.findViewById(R.id.iv_arrow_left).getVisibility());

        RecyclerView rows = weightHistory(3).getRecyclerView();
        // The history is newest first: 62.0 is the top row and 60.0 the third.
        assertEquals("62.0", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_weight)).getText().toString());
        assertEquals("60.0", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_weight)).getText().toString());
    }

    @Test
    public void weightStandardsAreListedOnceAfterADayChange() throws Exception {
        store.account(user.getUserid()).profile.put("men_shengao", "170");
        for (String kg : new String[]{"60", "61"}) {
            Activity input = Robolectric.buildActivity(MoliInputWeightData.class).setup().get();
            pick(input, R.id.ll_xueya_data, kg, ".", "0");
            save(input);
            Thread.sleep(1000);
        }
        Activity dynamic = Robolectric.buildActivity(MoliWeightDynamic.class, new Intent().putExtra("task", (String) null)
                .putExtra("key_time", records("weight").get(0).getString("time"))).setup().get();
        AppHost.await(() -> text(dynamic, R.id.tv_weight_data).startsWith("61.0"));
        ListView standards = dynamic.findViewById(R.id.lv_weight_standard);
        // The standards are counted on the first record, then again after stepping to the older
        // one; an equal count means the step did not append a second copy.
        int rows = standards.getAdapter().getCount();
        assertTrue(rows > 0);
        dynamic.findViewById(R.id.iv_arrow_left).performClick();
        AppHost.await(() -> text(dynamic, R.id.tv_weight_data).startsWith("60.0"));
        assertEquals(rows, standards.getAdapter().getCount());
    }

    @Test
    public void switchingToAFamilyMemberShowsTheMembersOwnRecords() throws Exception {
        // Signs in the member first and saves 55.0 as that account.
        User member = AppHost.signIn("13700000002");
        Activity memberInput = Robolectric.buildActivity(MoliInputWeightData.class).setup().get();
        pick(memberInput, R.id.ll_xueya_data, "55", ".", "0");
        save(memberInput);
        // Signs back in and reassigns user, so records() and the family link below use the main
        // account's id.
        user = AppHost.signIn("13700000001");
        Activity input = Robolectric.buildActivity(MoliInputWeightData.class).setup().get();
        pick(input, R.id.ll_xueya_data, "80", ".", "0");
        save(input);
        // Store.Member is built by reflection with setAccessible. The arguments, in order, are a
        // fresh id from store.nextId(), the main user's id and the member's id.
        java.lang.reflect.Constructor<Store.Member> family =
                Store.Member.class.getDeclaredConstructor(int.class, int.class, int.class);
        family.setAccessible(true);
        store.family.add(family.newInstance(store.nextId(), user.getUserid(), member.getUserid()));

        Activity accounts = Robolectric.buildActivity(MoliAccounts.class).setup().get();
        RecyclerView others = accounts.findViewById(R.id.lv_other_account);
        // Exactly one other account must be listed.
        AppHost.await(() -> others.getAdapter() != null && others.getAdapter().getItemCount() == 1);
        // Layout is needed so getChildAt(0) returns a row to click.
        others.measure(0, 0);
        others.layout(0, 0, 1080, 1920);
        others.getChildAt(0).performClick();
        // The switch dialog is answered with its negative button, and the test then expects the
        // signed-in user to become the member.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        AppHost.await(() -> UserUtils.getUser(app).getUserid() == member.getUserid());

        // After the switch, the weight history must list only the member's 55.0, not the main
        // account's 80.0.
        RecyclerView rows = weightHistory(1).getRecyclerView();
        assertEquals("55.0", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_weight)).getText().toString());
    }
}
