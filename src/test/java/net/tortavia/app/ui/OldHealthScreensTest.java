/*
 * Drives the earlier version's health screens under Robolectric: each test signs in through
 * OldHealthHost, enters readings on an input screen, then checks that the day, month, history or
 * report screens show them. Small static helpers act as the user: open builds an activity, type
 * and click work on views, the pick and enter helpers operate the latest dialog, and await pumps
 * the main looper while real time passes for requests. Results are read from the screens' fields
 * and views and, where ownership matters, from the records held in ApiServer.running().store.
 * Screens that follow the family page's choice need OldHealthHost.show to run before they open.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortavia.app.ui.bean.BloodPressureBean;
import net.tortavia.app.ui.bean.BloodSugarBean;
import net.tortavia.app.ui.bean.SportBean;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;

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
import org.robolectric.util.ReflectionHelpers;

import com.zc.molihealth.AppHost;

import bluetooth.Meter;
import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The earlier version's health records through its screens against the API server stand-in (8866).
 */
@RunWith(RobolectricTestRunner.class)
public class OldHealthScreensTest {

    /**
     * Wraps every test in this class; setUp and the OldHealthHost helpers read the running server
     * through ApiServer.running().
     */
    @Rule
    public final ExternalResource server = AppHost.server();

    private Application app;
    private Store store;
    /**
     * Uses the same yyyy-MM-dd form the day pages print, so tests can compare a shown date with it
     * directly.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() {
        // Reassigned before each test so the store field refers to the server's store for that
        // run.
        app = RuntimeEnvironment.getApplication();
        store = ApiServer.running().store;
    }

    /** Runs the main looper (and real time for requests) until done holds. */
    static void await(BooleanSupplier done) throws Exception {
        // Gives up after 300 rounds; each round sleeps 20 ms of real time and advances the looper
        // by 100 ms, so the wait lasts about 6 s of real time and about 30 s of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // The real sleep lets request threads run; idling the looper alone would not give them
            // time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks the condition one last time, so a wait that never succeeds fails the test here
        // rather than letting later assertions fail with a less clear message.
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist when the activity is returned.
        return Robolectric.buildActivity(cls, new Intent()).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the tasks the click posted to the main looper, so toasts and dialogs it raises can
        // be read right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the views with this id under root (the pages a ViewPager has made). */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // Checks the root itself first, so the list is in depth-first pre-order and includes views
        // on pages that are off screen.
        if (root.getId() == id && root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        // Views that are not groups end the recursion; a non-TextView with a matching id adds
        // nothing.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    @Test
    public void aBloodPressureEnteredShowsOnItsDayAndInItsMonth() throws Exception {
        // signIn returns the id AppContext holds after the sign-in screen closes, and show makes
        // that id the family page's chosen member.
        int me = OldHealthHost.signIn("13900001801", "pw1801");
        OldHealthHost.show(me);
        BloodPressureRecord record = open(BloodPressureRecord.class);
        // 80 over 90 is used because the diastolic value is not below the systolic one, so the
        // submit is refused with a toast and the screen stays open.
        type(record, R.id.pressure_input_et_sbp, "80");
        type(record, R.id.pressure_input_et_dbp, "90");
        type(record, R.id.pressure_input_et_hr, "70");
        click(record, R.id.pressure_input_tv_submit);
        assertEquals("舒张压应该小于收缩压", ShadowToast.getTextOfLatestToast());
        // Only sbp and dbp are typed again; the heart rate of 70 from the first attempt is still
        // in its field.
        type(record, R.id.pressure_input_et_sbp, "128");
        type(record, R.id.pressure_input_et_dbp, "82");
        click(record, R.id.pressure_input_tv_submit);
        await(record::isFinishing);

        BloodPressure day = open(BloodPressure.class);
        // The day page fills its rows after a request returns, so the test waits for "128" to
        // appear rather than reading it at once.
        await(() -> texts(day.getWindow().getDecorView(), R.id.pressure_item_tv_sbp).contains("128"));
        assertEquals(today, ((TextView) day.findViewById(R.id.pressure_tv_time)).getText().toString());
        assertEquals("82", texts(day.getWindow().getDecorView(), R.id.pressure_item_tv_dbp).get(0));

        BloodPressureHistory month = open(BloodPressureHistory.class);
        // Each history page sets its sbpValues only after its data loads, so the wait checks every
        // link from the array down to that field.
        await(() -> month.fragments != null && month.fragments[month.fragments.length - 1] != null
                && month.fragments[month.fragments.length - 1].sbpValues != null);
        // months[0] is compared with the yyyy-MM prefix of today, for example 2024-05 for
        // 2024-05-17, while the values come from the last fragment.
        assertEquals(today.substring(0, 7), month.months[0]);
        assertEquals(128f, month.fragments[month.fragments.length - 1].sbpValues[0], 0f);
        assertEquals(82f, month.fragments[month.fragments.length - 1].dbpValues[0], 0f);
    }

    /** Picks a time on the dialog that a row opens, as a user does. */
    static void pickTime(Activity a, int row, int hour, int minute) {
        click(a, row);
        // The row click has just shown this dialog, so the latest dialog is the time picker the
        // row opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // Pressing the positive button is what delivers the picked time to the screen; updateTime
        // alone only changes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void pickDate(Activity a, int row, Calendar day) {
        click(a, row);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, which is also what DatePickerDialog.updateDate expects, so
        // the month can be passed unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNightEnteredShowsOnItsDayAndInItsMonth() throws Exception {
        OldHealthHost.signIn("13900001802", "pw1802");
        Calendar yesterday = Calendar.getInstance();
        // A night is recorded for the previous day, and the pages below are expected to list it
        // under that date.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String night = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        SleepRecord record = open(SleepRecord.class);
        pickDate(record, R.id.sleep_input_ll_date, yesterday);
        // From 23:00 to 06:30 the total is 7.5 hours, so an effective time of 8 is refused with a
        // toast and 6.5 is accepted.
        pickTime(record, R.id.sleep_input_ll_sleep, 23, 0);
        pickTime(record, R.id.sleep_input_ll_wakeup, 6, 30);
        type(record, R.id.sleep_input_et_effective, "8");
        click(record, R.id.sleep_input_tv_submit);
        assertEquals("有效睡眠时间不能大于总睡眠", ShadowToast.getTextOfLatestToast());
        type(record, R.id.sleep_input_et_effective, "6.5");
        click(record, R.id.sleep_input_tv_submit);
        await(record::isFinishing);

        Sleep day = open(Sleep.class);
        // "7.5" is the total the day page computes from bedtime and wake-up, not the effective 6.5
        // that was typed.
        await(() -> texts(day.getWindow().getDecorView(), R.id.sleep_tv_total).contains("7.5"));
        assertEquals(night, ((TextView) day.findViewById(R.id.sleep_tv_time)).getText().toString());

        SleepHistory month = open(SleepHistory.class);
        await(() -> month.fragments != null && month.fragments[month.fragments.length - 1] != null
                && month.fragments[month.fragments.length - 1].sleepValues != null);
        SleepFragmentHistory page = month.fragments[month.fragments.length - 1];
        // pressureData is where the history page keeps the month it shows, in yyyy-MM form.
        assertEquals(night.substring(0, 7), page.pressureData);
        assertEquals(6.5f, page.sleepValues[0], 0f);
        assertEquals(7.5f, page.totalValues[0], 0f);
    }

    @Test
    public void sportEnteredShowsOnItsDayWithTheTargetSetThereAndInItsMonth() throws Exception {
        int me = OldHealthHost.signIn("13900001803", "pw1803");
        OldHealthHost.show(me);
        SportsRecord record = open(SportsRecord.class);
        type(record, R.id.sports_input_et_steps, "6000");
        type(record, R.id.sports_input_et_distance, "4200");
        type(record, R.id.sports_input_et_calorie, "2500");
        click(record, R.id.sports_input_tv_submit);
        // A calorie value of 2500 is refused with a toast; the retry changes only that field to
        // 250 and keeps steps and distance.
        assertEquals("热量不在正常范围", ShadowToast.getTextOfLatestToast());
        type(record, R.id.sports_input_et_calorie, "250");
        click(record, R.id.sports_input_tv_submit);
        await(record::isFinishing);

        Sports day = open(Sports.class);
        // The day's last fragment is ready once its chart is built, and only then is dailySteps
        // read.
        await(() -> day.fragments != null && day.fragments[day.fragments.length - 1] != null
                && day.fragments[day.fragments.length - 1].chart != null);
        SportsFragment page = day.fragments[day.fragments.length - 1];
        assertEquals(6000, page.dailySteps);
        page.getView().findViewById(R.id.sports_iv_setaim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog target = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find(target.getWindow().getDecorView(), NumberPicker.class);
        // NumberPicker.setValue does not call the value-change listener, so the listener is called
        // by hand with old value 7 and new value 9 as a scroll would.
        picker.setValue(9);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 7, 9);
        // This dialog saves the target through its negative button, as the label expected next
        // shows.
        target.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The test expects the value picked at position 9 to be shown as a target of 10000.
        await(() -> "10000".equals(((TextView) page.getView().findViewById(R.id.sports_tv_aim)).getText().toString()));

        Sports again = open(Sports.class);
        await(() -> again.fragments != null && again.fragments[again.fragments.length - 1] != null
                && again.fragments[again.fragments.length - 1].chart != null);
        SportsFragment cached = again.fragments[again.fragments.length - 1];
        // Pulling to refresh makes the new Sports page load again, so target can only reach 10000
        // if the earlier choice was saved.
        cached.refreshView.doPullRefreshing(true, 0);
        await(() -> cached.target == 10000);

        SportsHistory month = open(SportsHistory.class);
        await(() -> month.fragments != null && month.fragments[month.fragments.length - 1] != null
                && month.fragments[month.fragments.length - 1].stepValues != null);
        // The month page holds the 6000 steps and 250 calories accepted above as the first entry
        // of its arrays.
        assertEquals(6000f, month.fragments[month.fragments.length - 1].stepValues[0], 0f);
        assertEquals(250f, month.fragments[month.fragments.length - 1].calorieValues[0], 0f);
    }

    @Test
    public void aTargetConfirmedWithoutTurningThePickerSavesTheValueShown() throws Exception {
        // show is passed the id signIn returns, so the picked member is the account just signed
        // in.
        OldHealthHost.show(OldHealthHost.signIn("13900001817", "pw1817"));
        SportsRecord record = open(SportsRecord.class);
        type(record, R.id.sports_input_et_steps, "6000");
        type(record, R.id.sports_input_et_distance, "4200");
        type(record, R.id.sports_input_et_calorie, "250");
        click(record, R.id.sports_input_tv_submit);
        await(record::isFinishing);
        Sports day = open(Sports.class);
        await(() -> day.fragments != null && day.fragments[day.fragments.length - 1] != null
                && day.fragments[day.fragments.length - 1].chart != null);
        SportsFragment page = day.fragments[day.fragments.length - 1];
        page.getView().findViewById(R.id.sports_iv_setaim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // 8000 is the target the picker shows when the dialog opens, as this test expects.
        await(() -> "8000".equals(((TextView) page.getView().findViewById(R.id.sports_tv_aim)).getText().toString()));
    }

    static <V extends View> V find(View root, Class<V> type) {
        // Returns the first match in depth-first order, which can be the root itself.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view under root is of the type; callers cast or dereference the
        // result directly.
        return null;
    }

    static <T extends Activity> T openFor(Class<T> cls, int userid, String name) {
        // The info pages read the member from key_userid as a string, plus a display name and a
        // yyyy-MM-dd HH:mm time for now.
        Intent intent = new Intent().putExtra("key_userid", String.valueOf(userid)).putExtra("key_username", name)
                .putExtra("key_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void theBloodPressureInfoPageTakesAReadingAndShowsItsDayAndHistory() throws Exception {
        int me = OldHealthHost.signIn("13900001804", "pw1804");
        MyHealthXueYaInfoActivity info = openFor(MyHealthXueYaInfoActivity.class, me, "我");
        // The page builds its title from the name extra "我".
        assertEquals("我的血压", ((TextView) info.findViewById(R.id.tv_head_name)).getText().toString());
        ((RadioButton) info.findViewById(R.id.radio_tab2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        type(info, R.id.et_xueya_cout_sbp, "145");
        type(info, R.id.et_xueya_cout_dbp, "92");
        type(info, R.id.et_xueya_cout_pulse, "66");
        click(info, R.id.btn_save_data);
        ListView dayList = (ListView) info.dynamicFragment.getView().findViewById(R.id.lv_data);
        // The day list is inside dynamicFragment and fills after the save request returns; one
        // item means just this reading.
        await(() -> dayList.getAdapter() != null && dayList.getAdapter().getCount() == 1);
        assertEquals("145/92", ((BloodPressureBean) dayList.getAdapter().getItem(0)).getBloodPressure());
        // After saving, the page is expected to show the day tab again with the new reading.
        assertTrue(info.dynamicFragment.isVisible());

        ((RadioButton) info.findViewById(R.id.radio_tab3)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The history tab's list sits inside a pull-to-refresh wrapper, so the inner ListView is
        // taken with getRefreshableView.
        ListView history = ((PullToRefreshListView) info.historyFragment.getView().findViewById(R.id.tab4listviewRefresh))
                .getRefreshableView();
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        // 145/92 is expected to be graded with the status string checked here.
        assertEquals("轻度高血压", ((BloodPressureBean) history.getAdapter().getItem(0)).getStatus());
    }

    @Test
    public void aGlucoseReadingStaysOnTheMemberItWasTakenFor() throws Exception {
        int mom = OldHealthHost.signIn("13900001805", "pw1805");
        MyHealthXueTangInfoActivity hers = openFor(MyHealthXueTangInfoActivity.class, mom, "妈妈");
        ((RadioButton) hers.findViewById(R.id.radio_tab2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        type(hers, R.id.et_xuetang_cout_bg, "7.2");
        // The time row opens a list dialog; performItemClick at position 0 picks its first entry.
        click(hers, R.id.et_glucose_input_time);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        click(hers, R.id.btn_save_data);
        await(hers::isFinishing);

        // Signing in a second account replaces the session, so the pages opened next act for me,
        // not for mom.
        int me = OldHealthHost.signIn("13900001806", "pw1806");
        // Links mom into a circle that me owns, so me may view her records.
        OldHealthHost.family(me, mom);
        MyHealthXueTangInfoActivity mine = openFor(MyHealthXueTangInfoActivity.class, me, "我");
        // My own page has no glucose data, so it either shows the no-data toast or builds its
        // fragment; both mean it has finished loading.
        await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()) || mine.dynamicFragment.getView() != null);
        MyHealthXueTangInfoActivity momsAsSeenByMe = openFor(MyHealthXueTangInfoActivity.class, mom, "妈妈");
        ListView list = (ListView) momsAsSeenByMe.dynamicFragment.getView().findViewById(R.id.lv_data);
        // Mom's page, opened by me, must list her single 7.2 reading.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("7.2", ((BloodSugarBean) list.getAdapter().getItem(0)).getValue());
        assertEquals("血糖偏高", ((BloodSugarBean) list.getAdapter().getItem(0)).getState());
        ListView own = (ListView) mine.dynamicFragment.getView().findViewById(R.id.lv_data);
        // Her reading must not appear on my page, and the store holds no glucose row with my user
        // id.
        assertTrue(own.getAdapter() == null || own.getAdapter().getCount() == 0);
        assertEquals(0, store.records("oldhealth_bg").stream().filter(r -> r.getIntValue("userid") == me).count());
    }

    @Test
    public void theSportInfoPageTakesAnActivityPickedFromTheListAndShowsItsDay() throws Exception {
        int me = OldHealthHost.signIn("13900001807", "pw1807");
        MyHealthSportInfoActivity info = openFor(MyHealthSportInfoActivity.class, me, "我");
        ((RadioButton) info.findViewById(R.id.radio_tab2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        click(info, R.id.sport_input_ll_xm);
        // Robolectric records the started intent without launching it, so the selection screen is
        // built from that intent by hand.
        SelectSportActivity select = Robolectric.buildActivity(SelectSportActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        click(select, R.id.ll_selectsport_run);
        // After the run row is clicked, the info page's activity label shows the chosen activity.
        assertEquals("跑步", ((TextView) info.findViewById(R.id.sport_input_tv_xm)).getText().toString());
        // Hour 0 and minute 30 give a 30-minute duration.
        pickTime(info, R.id.sport_input_ll_cxtime, 0, 30);
        click(info, R.id.btn_save_data);
        await(info::isFinishing);

        MyHealthSportInfoActivity again = openFor(MyHealthSportInfoActivity.class, me, "我");
        ListView list = (ListView) again.findViewById(R.id.lv_data);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        SportBean run = (SportBean) list.getAdapter().getItem(0);
        // Steps and calories are the values the page derives from a 30-minute run; calories are
        // compared as numbers within 0.01.
        assertEquals("9349", run.getSteps());
        assertEquals(201.0, Double.parseDouble(run.getCalories()), 0.01);
    }

    @Test
    public void aNightSavedOnTheSleepInfoPageShowsThereAndInItsHistory() throws Exception {
        int me = OldHealthHost.signIn("13900001808", "pw1808");
        MyFamilySleepActivity info = openFor(MyFamilySleepActivity.class, me, "我");
        ((RadioButton) info.findViewById(R.id.radio_tab2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The rows named date and time both open time pickers: bedtime 22:30 and wake-up 06:00, a
        // 7.5-hour span.
        pickTime(info, R.id.sports_input_tv_date, 22, 30);
        pickTime(info, R.id.sport_input_tv_time, 6, 0);
        // 70 tenths gives 7.0 effective hours, which the quality label below is expected to rate.
        pickSleepHours(info, 70).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("睡眠质量高", ((TextView) info.findViewById(R.id.sport_input_tv_cxtime)).getText().toString());
        click(info, R.id.btn_save_data);
        // Saving is expected to switch the page back to tab 1 and show 7.0 as its current value.
        await(() -> ((RadioButton) info.findViewById(R.id.radio_tab1)).isChecked()
                && "7.0".equals(((TextView) info.behaviourFragment.getView().findViewById(R.id.tvCurSteps)).getText().toString()));

        ((RadioButton) info.findViewById(R.id.radio_tab3)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = ((PullToRefreshListView) info.historyFragment.getView().findViewById(R.id.tab4listviewRefresh))
                .getRefreshableView();
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        net.tortavia.app.ui.bean.SleepRecord night = (net.tortavia.app.ui.bean.SleepRecord) history.getAdapter().getItem(0);
        // The history entry sums up the night as bedtime to wake-up, with quality level 1 for
        // these values.
        assertEquals("22:30 - 06:00", night.getSummaryText());
        assertEquals(1, night.getQualityLevel());
    }

    @Test
    public void aNightWithNoEffectiveSleepIsRatedWorstAndAPickCancelledIsNotSaved() throws Exception {
        int me = OldHealthHost.signIn("13900001809", "pw1809");
        MyFamilySleepActivity info = openFor(MyFamilySleepActivity.class, me, "我");
        ((RadioButton) info.findViewById(R.id.radio_tab2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(info, R.id.sports_input_tv_date, 23, 0);
        pickTime(info, R.id.sport_input_tv_time, 6, 0);
        // 0 tenths means no effective sleep, which gets the worst quality label.
        pickSleepHours(info, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("睡眠质量极差", ((TextView) info.findViewById(R.id.sport_input_tv_cxtime)).getText().toString());

        // The dialog is cancelled after the picker is scrolled to 70, so the value must not be
        // kept; the save below shows 0.0.
        pickSleepHours(info, 70).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        click(info, R.id.btn_save_data);
        await(() -> ((RadioButton) info.findViewById(R.id.radio_tab1)).isChecked()
                && "0.0".equals(((TextView) info.behaviourFragment.getView().findViewById(R.id.tvCurSteps)).getText().toString()));
    }

    @Test
    public void theSleepInfoPageShowsOnlyTheTabChosen() throws Exception {
        int me = OldHealthHost.signIn("13900001817", "pw1817");
        MyFamilySleepActivity info = openFor(MyFamilySleepActivity.class, me, "我");
        ((RadioButton) info.findViewById(R.id.radio_tab2)).setChecked(true);
        ((RadioButton) info.findViewById(R.id.radio_tab3)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the history tab's fragment should be visible; the input tab's recordFragment must
        // end up hidden.
        assertTrue(info.recordFragment.isHidden());
    }

    /** Opens the effective-hours picker and scrolls it to value (tenths of an hour); the dialog stays open. */
    private static AlertDialog pickSleepHours(MyFamilySleepActivity info, int value) {
        // This row opens a dialog with a NumberPicker whose values are tenths of an hour.
        click(info, R.id.sport_input_tv_xm);
        AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find(hours.getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(value);
        // As in the sport test, setValue does not notify the listener, so it is called with old
        // value 80 and the new value.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 80, value);
        return hours;
    }

    /** A request to the current app's API (8822), signed as the earlier version's sign-in left the account. */
    static com.alibaba.fastjson.JSONObject currentApp(String path, com.alibaba.fastjson.JSONObject body) throws Exception {
        // Proxy.NO_PROXY keeps the request off any system proxy; the URL uses the current app's
        // API path.
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
                "https://api.vendor.example:8822/service-app/" + path).openConnection(java.net.Proxy.NO_PROXY);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Puts the sign that the sign-in stored in the "config" preferences under data_token into
        // the caller's body before sending it.
        body.put("sign", net.velsaro.app.util.ToastUtils.getPreference(RuntimeEnvironment.getApplication(), "config", "data_token"));
        try (java.io.OutputStream out = conn.getOutputStream()) {
            out.write(body.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // The response body is read in full and parsed as one JSON object; an error status makes
        // getInputStream throw, failing the test.
        try (java.io.InputStream in = conn.getInputStream()) {
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @Test
    public void oxygenFromTheOximeterAndATemperatureFromTheCurrentAppShowOnTheirPages() throws Exception {
        int me = OldHealthHost.signIn("13900001809", "pw1809");
        // A code of 0 from the current app means the 37.8 temperature was saved for this user.
        assertEquals(0, currentApp("health/heatadd", new com.alibaba.fastjson.JSONObject().fluentPut("userid", me)
                .fluentPut("heat", "37.8")).getIntValue("code"));
        // The oximeter report has fields only; passing null as the recording leaves out the file
        // part.
        assertTrue(OldHealthHost.deviceReport("appdata.jsp?action=reportSpo2", null, "userid", me, "oximetry", 93)
                .getBooleanValue("type"));

        MyFamilyOxygenActivity oxygen = openFor(MyFamilyOxygenActivity.class, me, "我");
        View page = oxygen.behaviourFragment.getView();
        await(() -> "93".equals(((TextView) page.findViewById(R.id.tv_oxygen_value)).getText().toString()));
        assertEquals("血氧偏低", ((TextView) page.findViewById(R.id.tv_oxygen_status)).getText().toString());
        // The record list shows the reading with a percent sign, "93 %".
        await(() -> texts(page, R.id.record_tv_value).contains("93 %"));

        Intent heat = new Intent().putExtra("key_userid", String.valueOf(me)).putExtra("key_username", "我")
                .putExtra("key_time", today).putExtra("enterFlag", 1);
        MyFamilyOxygenActivity temperature = Robolectric.buildActivity(MyFamilyOxygenActivity.class, heat).setup().get();
        View tpage = temperature.behaviourFragment.getView();
        await(() -> "37.8".equals(((TextView) tpage.findViewById(R.id.tv_oxygen_value)).getText().toString()));
        assertEquals("低热", ((TextView) tpage.findViewById(R.id.tv_oxygen_status)).getText().toString());
        ((RadioButton) temperature.findViewById(R.id.radio_tab2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // History is on tab 2 on this screen, where it held only the saved temperature.
        ListView history = ((PullToRefreshListView) temperature.historyFragment.getView()
                .findViewById(R.id.tab4listviewRefresh)).getRefreshableView();
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
    }

    /** Types a value on the dialog that a value row opens. */
    static void enter(Activity a, int row, String value) {
        click(a, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the first EditText in the dialog; each value row's dialog is expected to have one
        // input.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handling finish so the row shows the value before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBloodPressurePageRefusesAMissingValueAndShowsASavedReading() throws Exception {
        int me = OldHealthHost.signIn("13900001810", "pw1810");
        HealthXueyaActivity page = openFor(HealthXueyaActivity.class, me, "我");
        // Here tabs are radio clicks, so click also idles the looper after the switch.
        click(page, R.id.radio_tab2);
        enter(page, R.id.ll_xueya_cout_sbp, "118");
        enter(page, R.id.ll_xueya_cout_dbp, "76");
        click(page, R.id.btn_save_data);
        // With systolic and diastolic entered but no pulse, saving is refused with this toast.
        assertEquals("请输入心率", ShadowToast.getTextOfLatestToast());
        enter(page, R.id.ll_xueya_cout_pulse, "64");
        click(page, R.id.btn_save_data);
        await(() -> "118".equals(((TextView) page.findViewById(R.id.tv_xueya_gao_value)).getText().toString()));
        assertEquals("76", ((TextView) page.findViewById(R.id.tv_xueya_di_value)).getText().toString());
        // After a saved reading, the page is expected to return to tab 1 and show it there.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tab1).getVisibility());

        click(page, R.id.radio_tab3);
        ListView records = ((PullToRefreshListView) page.findViewById(R.id.tab4listviewRefresh_xueya)).getRefreshableView();
        await(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
    }

    @Test
    public void theMetersReadingsAreUploadedForTheMemberShown() throws Exception {
        int mom = OldHealthHost.signIn("13900001811", "pw1811");
        // me signs in last, so the session belongs to me while readings are taken for mom.
        int me = OldHealthHost.signIn("13900001812", "pw1812");
        OldHealthHost.family(me, mom);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The meters are only found when the shadow adapter reports Bluetooth as on.
        shadowOf(adapter).setEnabled(true);
        Meter pressure = new Meter("88:1B:99:00:00:01", false);
        pressure.systolic = 132;
        pressure.diastolic = 84;
        pressure.pulse = 71;
        // comeInRange makes the meter reachable through this adapter, ready for the screens' test
        // buttons.
        pressure.comeInRange(adapter);
        Meter glucose = new Meter("88:1B:99:00:00:02", true);
        glucose.glucose = 6.3;
        glucose.comeInRange(adapter);
        // The member is picked after the meters are set up and before the measuring screens open,
        // so uploads carry mom's id.
        OldHealthHost.show(mom);

        HealthBloodPressure bp = open(HealthBloodPressure.class);
        click(bp, R.id.btnTest);
        await(() -> "132".equals(((TextView) bp.findViewById(R.id.family_tv_bp_sbp_xx)).getText().toString())
                && store.records("oldhealth_bp").size() == 1);
        assertEquals(mom, store.records("oldhealth_bp").get(0).getIntValue("userid"));
        assertEquals(84, store.records("oldhealth_bp").get(0).getIntValue("bp_dbp"));

        HealthXuetang bg = open(HealthXuetang.class);
        click(bg, R.id.btnTest);
        // The glucose status text joins value and unit, for example 6.3 with mmol/L.
        await(() -> "6.3mmol/L".equals(((TextView) bg.findViewById(R.id.family_tv_xt_devicestatus)).getText().toString()));
        assertEquals(mom, store.records("oldhealth_bg").get(0).getIntValue("userid"));
        // the ring takes the loaded reading's grade colour (it opens transparent)
        assertTrue(0 != (int) ReflectionHelpers.getField(bg.findViewById(R.id.family_bp_drawchart), "progressColor"));
    }

    @Test
    public void anEcgRecordingShowsItsHeartRateAndRhythmAndIsListed() throws Exception {
        int me = OldHealthHost.signIn("13900001813", "pw1813");
        // Two bytes per sample for 2500 samples, stored high byte first.
        byte[] trace = new byte[2 * 2500];
        for (int i = 0; i < 2500; i++) {
            // Each beat lasts 200 samples; only its first 5 form a peak.
            int beat = i % 200;
            // Peak samples rise and fall as 1200, 1600, 2000, 1600, 1200; every other sample is
            // 100, so there are 12 full beats and a half one.
            int v = beat < 5 ? 2000 - 400 * Math.abs(beat - 2) : 100;
            // v >> 8 gives the high byte and the cast of v the low byte; for 2000 these are 7 and
            // 208.
            trace[2 * i] = (byte) (v >> 8);
            trace[2 * i + 1] = (byte) v;
        }
        assertTrue(OldHealthHost.deviceReport("ecg.jsp?action=reportEcg", trace, "userid", me).getBooleanValue("type"));

        CardiographManageCheck page = openFor(CardiographManageCheck.class, me, "我");
        View state = page.healthState.getView();
        // The stored recording's desc is filled after upload, so the test waits for it to show a
        // normal rhythm.
        await(() -> "节率正常".equals(store.records("oldhealth_ecg").get(0).getString("desc")));
        int rate = store.records("oldhealth_ecg").get(0).getIntValue("heartrate");
        // The computed rate is only bounded, above 70 and below 80, and the same number must
        // appear on the page.
        assertTrue(rate > 70 && rate < 80);
        assertEquals(String.valueOf(rate), ((TextView) state.findViewById(R.id.cardio_showxinlv)).getText().toString());
        assertEquals("节率正常", ((TextView) state.findViewById(R.id.cardio_textView5)).getText().toString());

        ((RadioButton) page.findViewById(R.id.cardio_rb_history)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The history tab shows recordings in a GridView, which must hold exactly this one.
        android.widget.GridView grid = (android.widget.GridView) page.cardioDistory.getView().findViewById(R.id.cardiodistory_listview);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(String.valueOf(rate), ((net.tortavia.app.ui.bean.EcgRecord) grid.getAdapter().getItem(0)).getHeartRate());
    }

    @Test
    public void theReportListHoldsAReportForWhatTheMemberShownRecorded() throws Exception {
        int dad = OldHealthHost.signIn("13900001816", "pw1816");
        // me signs in after dad, so the session is me's and the family link lets me record for
        // dad.
        int me = OldHealthHost.signIn("13900001814", "pw1814");
        OldHealthHost.family(me, dad);
        // With dad picked, the reading below is stored under dad's id, not me's.
        OldHealthHost.show(dad);
        BloodPressureRecord record = open(BloodPressureRecord.class);
        type(record, R.id.pressure_input_et_sbp, "150");
        type(record, R.id.pressure_input_et_dbp, "95");
        type(record, R.id.pressure_input_et_hr, "80");
        click(record, R.id.pressure_input_tv_submit);
        await(record::isFinishing);

        ReportListActivity reports = open(ReportListActivity.class);
        ListView list = ((PullToRefreshListView) reports.findViewById(R.id.refreshListView)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The report list takes title, data and status from reportItems for the single 150/95
        // reading.
        assertEquals("血压报告", reports.reportItems.get(0).get("title"));
        assertEquals("150/95 mmHg", reports.reportItems.get(0).get("data"));
        assertEquals("轻度高血压", reports.reportItems.get(0).get("status"));
        assertEquals(dad, store.records("oldhealth_bp").get(0).getIntValue("userid"));
    }

    /** The screens this part registers: the manifest's old_health block. */
    static List<String> screens() throws Exception {
        // Reads the manifest from a path relative to the working directory, so the test must run
        // from the module root.
        String manifest = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Starts at the old_health marker; if the manifest lacks it, indexOf gives -1 and
        // substring throws.
        String block = manifest.substring(manifest.indexOf("<!-- old_health"));
        // Ends at the next comment found after the first four characters, past the block's own
        // opening marker, or at the end of the file if none follows.
        block = block.substring(0, block.indexOf("<!--", 4) < 0 ? block.length() : block.indexOf("<!--", 4));
        List<String> names = new ArrayList<>();
        // Collects every android:name attribute value inside the block, in the order they appear.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("android:name=\"([^\"]+)\"").matcher(block);
        while (m.find()) {
            names.add(m.group(1));
        }
        return names;
    }

    @Test
    public void everyScreenOfThisPartOpens() throws Exception {
        int me = OldHealthHost.signIn("13900001815", "pw1815");
        OldHealthHost.show(me);
        StringBuilder failed = new StringBuilder();
        List<String> names = screens();
        // Requiring more than 20 names stops the test passing when the block was not found or was
        // cut short.
        assertTrue(names.size() > 20);
        for (String name : names) {
            // Each screen gets the extras the info pages read, with today as key_time.
            Intent intent = new Intent().setClassName(app, name).putExtra("key_userid", String.valueOf(me))
                    .putExtra("key_username", "我").putExtra("key_time", today);
            try {
                org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(name).asSubclass(Activity.class), intent).setup();
                // Runs one second of looper time so each screen's posted work and early requests
                // run before it is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(name, !screen.get().isFinishing() && screen.get().findViewById(android.R.id.content) != null);
                // Tearing each screen down keeps it from running while the next one is tested.
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                // Failures are gathered, so one run names every screen that failed to open rather
                // than stopping at the first.
                failed.append(name).append(": ").append(e).append('\n');
            }
        }
        // Comparing with an empty string makes the failure message list each failing screen and
        // its error.
        assertEquals("", failed.toString());
    }
}
