/*
 * Drives plan, task, step, ranking, prize, help-page and device-binding screens and presenters
 * against the server rule from AppHost.server(), and waits for results with AppHost.await. Answers
 * queues every presenter result and error in arrival order, and next takes them out one at a time.
 * steps signs a phone number in and uploads one step total through StepDataPresenter, blocking
 * until the upload is answered. Many tests build server-side state first, such as step totals
 * before a ranking or prize request, so the calls inside each test must keep their order.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.StepRankingBean;
import com.zc.molihealth.ui.presenter.ActivityDataPresenter;
import com.zc.molihealth.ui.presenter.PrizePresenter;
import com.zc.molihealth.ui.presenter.StepDataPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.view.ProgressCallback;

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

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static com.zc.molihealth.ui.HealthRecordsTest.shown;
import static com.zc.molihealth.ui.HealthRecordsTest.text;
import static com.zc.molihealth.ui.HealthRecordsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Plans and tasks, steps, devices and reports through the app's screens and presenters against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlansStepsDevicesTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** What a presenter hands back to its screen. */
    static class Answers implements BaseCallback, ProgressCallback {
        /**
         * Errors are stored as "code:message" strings next to plain result objects. A test tells
         * them apart by comparing with such a string, for example "-1:今日已领取".
         */
        final List<Object> got = new ArrayList<>();

        public void showProcess(boolean show) {
        }

        public void showErrorInfo(int code, String message, String info) {
            got.add(code + ":" + message);
        }

        public void onSuccess(Object o) {
            got.add(o);
        }

        public void onCountChanged(int count) {
        }

        public void onCountError(int code, String title, String error) {
            got.add(code + ":" + title);
        }

        public void onDataLoaded(Object o, int state) {
            got.add(o);
        }

        /**
         * Waits through AppHost.await until at least one answer has arrived, then removes the
         * oldest. Each call therefore consumes exactly one answer, in arrival order.
         */
        Object next() throws Exception {
            AppHost.await(() -> !got.isEmpty());
            return got.remove(0);
        }
    }

    /**
     * The given phone number stays signed in afterwards, and callers rely on this when they open
     * screens or presenters right after.
     */
    static void steps(String phone, int steps) throws Exception {
        AppHost.signIn(phone);
        Answers answers = new Answers();
        // The answer to the upload is awaited so the total is stored before the caller continues,
        // but its content is not checked.
        new StepDataPresenter(RuntimeEnvironment.getApplication(), answers).uploadSport(steps, "android", 0, null);
        answers.next();
    }

    @Test
    public void planExecutedItsTaskFinishedAndTheGoldRaised() throws Exception {
        AppHost.signIn("13600000001");
        // Plan "1" is opened twice. The first instance must offer "我要执行", and clicking it joins
        // the plan. A fresh second instance then loads the joined state and must show the cancel
        // button.
        Activity details = Robolectric.buildActivity(MoliPlanDetails.class, new Intent().putExtra("plan_Id", "1")).setup().get();
        AppHost.await(() -> "我要执行".equals(text(details, R.id.bt_plan_daytask)));
        details.findViewById(R.id.bt_plan_daytask).performClick();
        Activity joined = Robolectric.buildActivity(MoliPlanDetails.class, new Intent().putExtra("plan_Id", "1")).setup().get();
        AppHost.await(() -> joined.findViewById(R.id.bt_plan_canceltask).getVisibility() == View.VISIBLE);

        // On the task screen one click must move the day task from "执行中" to "已完成". After that, the
        // gold screen must read 10 and the personal task list must show the plan-execution row as
        // done.
        Activity task = Robolectric.buildActivity(MoliPlanTask.class, new Intent().putExtra("plan_Id", "1")).setup().get();
        AppHost.await(() -> "执行中".equals(text(task, R.id.bt_plan_daytask)));
        task.findViewById(R.id.bt_plan_daytask).performClick();
        AppHost.await(() -> "已完成".equals(text(task, R.id.bt_plan_daytask)));

        Activity gold = Robolectric.buildActivity(MoliPersonGoldCoin.class).setup().get();
        AppHost.await(() -> "10".equals(text(gold, R.id.tv_gold_num)));
        Activity tasks = Robolectric.buildActivity(MoliPersonTask.class).setup().get();
        AppHost.await(() -> shown(tasks).contains("执行健康计划\n5\n已完成"));
    }

    @Test
    public void customPlanButtonOpensTheFormAgainAfterComingBack() throws Exception {
        AppHost.signIn("13600000012");
        Activity index = Robolectric.buildActivity(MoliPlanIndex.class).setup().get();
        // Each tap must leave exactly one started MoliPlanCustomized intent on the application
        // shadow. getNextStartedActivity consumes that intent, so the second tap is checked on its
        // own.
        for (int tap = 1; tap <= 2; tap++) {
            // the second tap comes after the form was shown and left again
            Thread.sleep(tap == 1 ? 0 : 1500);
            index.findViewById(R.id.bt_custom_plan).performClick();
            Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            assertTrue("tap " + tap + " opens no form", next != null);
            assertEquals(MoliPlanCustomized.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void customPlanRecommendsThePlansThatFitTheAnswers() throws Exception {
        AppHost.signIn("13600000007");
        com.zc.molihealth.ui.bean.UserBasicInfo info = new com.zc.molihealth.ui.bean.UserBasicInfo();
        info.setMem_sex(1);
        info.setMem_birth("1970-01-01");
        info.setMen_shengao(170);
        info.setMen_tizhong(80);
        // The answers given are sex code 1, born 1970-01-01, 170 for height and 80 for weight,
        // with bp_index 3 and diabetes 0. The resulting list must include "控压计划" and "每日健步走" and
        // must leave out "控糖计划".
        Activity recommend = Robolectric.buildActivity(MoliPlanRecommend.class, new Intent().putExtra("basinfo", info)
                .putExtra("bp_index", 3).putExtra("diabetes", 0)).setup().get();
        AppHost.await(() -> shown(recommend).contains("减重计划"));
        String shown = shown(recommend);
        assertTrue(shown, shown.contains("控压计划") && shown.contains("每日健步走") && !shown.contains("控糖计划"));
    }

    @Test
    public void stepTotalsUploadedAreRankedMostFirstPageByPage() throws Exception {
        steps("13600000002", 8000);
        steps("13600000003", 12000);
        Activity ranking = Robolectric.buildActivity(MoliStepRankingDetail.class).setup().get();
        // Both totals are awaited first, so that comparing their positions in the shown text is
        // meaningful. The larger one must appear earlier.
        AppHost.await(() -> shown(ranking).contains("12000步") && shown(ranking).contains("8000步"));
        String shown = shown(ranking);
        assertTrue(shown, shown.indexOf("12000步") < shown.indexOf("8000步"));

        // Ten more users upload 110 to 119 steps, so the ranking spans more than one page of the
        // size requested below.
        for (int i = 10; i < 20; i++) {
            steps("136000000" + i, 100 + i);
        }
        Answers answers = new Answers();
        // The page returned must report a page size of 2 and carry two rows. Its second row must
        // be the 110-step entry.
        new ActivityDataPresenter(answers, app).requestDataWithPages(1, "", 2);
        StepRankingBean page2 = (StepRankingBean) answers.next();
        assertEquals(2, page2.getPagesize());
        assertEquals(2, page2.getRanking().size());
        assertEquals("110", page2.getRanking().get(1).getStep());
    }

    @Test
    public void stepDayShowsItsTotalItsMonthAndRankingAndItsReachedTaskPaysGoldOnce() throws Exception {
        // Today's date is passed as key_time so the screen shows the 6000 just uploaded. The month
        // line uses today's day of the month as its number of days.
        steps("13600000006", 6000);
        Activity day = Robolectric.buildActivity(MoliStepDynamic.class,
                new Intent().putExtra("key_time", java.time.LocalDate.now().toString())).setup().get();
        android.widget.ListView tasks = day.findViewById(R.id.lv_sport_task);
        AppHost.await(() -> tasks.getAdapter() != null && shown(day).contains("6000"));
        assertTrue(shown(day).contains("近" + java.time.LocalDate.now().getDayOfMonth() + "天共步行6000步"));
        AppHost.draw(day);
        day.findViewById(R.id.tv_ranking_info).performClick();
        AppHost.await(() -> org.robolectric.Shadows.shadowOf(day).peekNextStartedActivity() != null);
        // The intent started by the ranking link is fed into a new ranking screen, which must list
        // this user's 6000 steps.
        Activity ranking = Robolectric.buildActivity(MoliStepRankingDetail.class,
                org.robolectric.Shadows.shadowOf(day).getNextStartedActivity()).setup().get();
        AppHost.await(() -> shown(ranking).contains("6000步"));
        // Row 0 of the task list is inflated straight from the adapter. It must be the 5000-step
        // task, which 6000 steps has reached, and tapping its gold button raises the balance to 5.
        View reached = tasks.getAdapter().getView(0, null, tasks);
        assertTrue(texts(reached).contains("5000步"));
        reached.findViewById(R.id.tv_get_gold).performClick();
        Activity gold = Robolectric.buildActivity(MoliPersonGoldCoin.class).setup().get();
        AppHost.await(() -> "5".equals(text(gold, R.id.tv_gold_num)));
        Answers answers = new Answers();
        // Claiming type 3 for today a second time through TaskSyncPresenter must come back as
        // error -1, so the gold is paid only once.
        new com.zc.molihealth.ui.presenter.TaskSyncPresenter(answers, app).requestData(3, java.time.LocalDate.now().toString());
        assertEquals("-1:今日已领取", answers.next());
    }

    @Test
    public void todaysStepPageShowsTheStepsTheBandSyncsWhileItIsOpen() throws Exception {
        steps("13600000010", 6000);
        Activity day = Robolectric.buildActivity(MoliStepDynamic.class,
                new Intent().putExtra("key_time", java.time.LocalDate.now().toString())).setup().get();
        AppHost.await(() -> shown(day).contains("6000步"));
        // as MoliHealthMain hands on each count that the band syncs
        com.zc.molihealth.BandDataForwarder.getInstance().sendData("6500", 1);
        // This check runs at once, with no await. The forwarder must therefore update the open
        // screen synchronously on this thread.
        assertTrue(shown(day), shown(day).contains("6500步"));
    }

    @Test
    public void stepPlanHelpShowsTheExplanationTheServerSent() throws Exception {
        AppHost.signIn("13600000009");
        Activity help = Robolectric.buildActivity(MoliStepPlanHelp.class).setup().get();
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) help.findViewById(R.id.wv_newsinfo));
        // Waits until the WebView has received HTML. Jsoup strips the markup, and the remaining
        // text must equal the explain field the server holds under stepflow.
        AppHost.await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(ApiServer.running().store.data.getJSONObject("stepflow").getString("explain"),
                org.jsoup.Jsoup.parse(web.getLastLoadDataWithBaseURL().data).text());
    }

    @Test
    public void monthPrizeNeedsItsStepsThenOffersTheFreeOneOnce() throws Exception {
        steps("13600000004", 50000);
        Answers answers = new Answers();
        // One Answers object is reused across several presenters, so each next() takes the answer
        // to the request just sent.
        new PrizePresenter(answers, app).requestData(1, "1");
        assertTrue(String.valueOf(answers.next()).startsWith("1:本月步数未达到10万步"));
        // After 50000 steps, request "1" fails with code 1. Once the second upload of 120000 is
        // in, the same request answers with code 1001 instead.
        steps("13600000004", 120000);
        new PrizePresenter(answers, app).requestData(1, "1");
        assertTrue(String.valueOf(answers.next()).startsWith("1001:"));
        // Request "2" grants the data prize once, and repeating it must fail with code 1002.
        new PrizePresenter(answers, app).requestData(1, "2");
        assertEquals("已领取30M流量", answers.next());
        new PrizePresenter(answers, app).requestData(1, "2");
        assertTrue(String.valueOf(answers.next()).startsWith("1002:"));
    }

    @Test
    public void deviceBoundByItsNumberIsListedAndUnbound() throws Exception {
        AppHost.signIn("13600000005");
        Activity bind = Robolectric.buildActivity(MoliBindEquipment.class).setup().get();
        ((TextView) bind.findViewById(R.id.myfamily_editinput)).setText("bp20170001");
        // The device is bound by the number typed into the input field. Success is read from the
        // text of the latest dialog's decor view.
        bind.findViewById(R.id.myfamily_binddevice).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("绑定成功"));

        Activity devices = Robolectric.buildActivity(MoliDeviceDetails.class).setup().get();
        SuperRecyclerView list = devices.findViewById(R.id.recyclerView);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView rows = list.getRecyclerView();
        // The inner RecyclerView is measured and laid out by hand at 1080 by 20000 px, so its rows
        // are created as children and can be searched.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        View bound = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            String row = texts(rows.getChildAt(i));
            // Keeps the last row whose text mentions "远程血压计". If no row matches, bound stays null.
            bound = row.contains("远程血压计") ? rows.getChildAt(i) : bound;
        }
        assertTrue(texts(bound).contains("已绑定"));
        // Tapping the row starts the detail screen. Its intent is fed into MoliBlueBindDetails,
        // whose unbind button must show "解绑成功" as a toast and close the screen.
        bound.findViewById(R.id.rl_recyclerview).performClick();
        Intent detail = org.robolectric.Shadows.shadowOf(devices).getNextStartedActivity();
        Activity unbind = Robolectric.buildActivity(MoliBlueBindDetails.class, detail).setup().get();
        unbind.findViewById(R.id.ibt_blue_unbind).performClick();
        AppHost.await(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unbind.isFinishing());
    }
}
