/*
 * Drives the family screens that need the circle part's index screen (SOS check, circle list,
 * location map and location history), then checks both their views and the records the server
 * stores. Each test seeds data through OldFamilyTest's helpers: signIn, family and createCircle
 * act on the signed-in account, and oldCall sends a request as a given account. The test then
 * builds a screen and polls with waitFor until the background replies have reached the views. The
 * map and location screens are built without extras. Tests that use them first assign
 * IndexActivity's static familyMember and familyList, which decide the member shown.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.github.mikephil.charting.charts.LineChart;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.tortavia.app.ui.bean.MyFamilyInfo;

import server.Store;

import static net.tortavia.app.ui.OldFamilyTest.createCircle;
import static net.tortavia.app.ui.OldFamilyTest.family;
import static net.tortavia.app.ui.OldFamilyTest.oldCall;
import static net.tortavia.app.ui.OldFamilyTest.records;
import static net.tortavia.app.ui.OldFamilyTest.signIn;
import static net.tortavia.app.ui.OldFamilyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The earlier version's SOS screens (they need the index screen of the circle part), against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OldFamilyIndexTest {

    /**
     * The seeding helpers and records() reach the server through ApiServer.running(), so the
     * server must be up for every test.
     */
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void everyScreenOfThePartThatNeedsTheIndexOpens() throws Exception {
        Store.Account me = signIn("13900000020", "钱进");
        OldHealthHost.show(me.userid);
        // Each index-dependent screen gets only key_userid and is run from setup to destroy.
        // Unlike the collecting loops in the other screen tests, the first exception here fails
        // the test at once.
        for (String name : OldFamilyTest.INDEX_SCREENS) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "net.tortavia.app.ui." + name)
                    .putExtra("key_userid", "" + me.userid);
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class),
                    intent).setup().pause().stop().destroy();
        }
    }

    @Test
    public void anSosReportedByAMemberIsShownHandledAndListed() throws Exception {
        Store.Account mother = signIn("13900000021", "何母");
        Store.Account son = family(mother, "13900000022", "何子", "儿子");
        // The son reports the SOS, and the check screen opened next for him, while the mother is
        // signed in, is expected to mark it handled by her.
        oldCall("sos.jsp", "reportSOS", son, "lat", "30.25", "lng", "120.15");
        SosManageCheckActivity sos = Robolectric.buildActivity(SosManageCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SosManageCheckActivity.class)
                        .putExtra("key_userid", "" + son.userid).putExtra("key_username", "儿子")).setup().get();
        // Opening the screen is what changes the stored SOS, so the test polls the record rather
        // than a view.
        waitFor(() -> records("oldfamily.sos").get(0).getIntValue("status") == 3);
        JSONObject handled = records("oldfamily.sos").get(0);
        assertEquals(mother.userid, handled.getIntValue("handler"));
        // The address is built from the reported coordinates with four decimals: lat 30.25 becomes
        // 30.2500 and lng 120.15 becomes 120.1500.
        assertEquals("北纬30.2500 东经120.1500", handled.getString("sos_address"));
        assertEquals("13900000022", ((TextView) sos.findViewById(R.id.txt_sosmobile)).getText().toString());

        // The second tab fills the history list only once selected, so the wait covers both the
        // view being found and its adapter being set.
        sos.findViewById(R.id.sos_radio_tab2).performClick();
        waitFor(() -> sos.findViewById(R.id.distory_listview) != null
                && ((ListView) sos.findViewById(R.id.distory_listview)).getAdapter() != null);
        ListView history = sos.findViewById(R.id.distory_listview);
        // getView with a null convertView inflates a fresh row for position 0, which is the SOS
        // just handled.
        assertEquals("已处理", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.item_summary))
                .getText().toString());
    }

    @Test
    public void aMembersReportedPositionsShowOnTheMapAndInTheDaysHistory() throws Exception {
        Store.Account mother = signIn("13900000023", "许母");
        Store.Account son = family(mother, "13900000024", "许子", "儿子");
        // Two reports, 30.25 then 30.26. The assertion below expects marker 0 to be the later one,
        // so the map lists markers newest first.
        oldCall("userdata.jsp", "reportLocation", son, "lat", "30.25", "lng", "120.15");
        oldCall("userdata.jsp", "reportLocation", son, "lat", "30.26", "lng", "120.16");
        HashMap<String, String> member = new HashMap<>();
        member.put("key_userid", "" + son.userid);
        member.put("key_name", "儿子");
        // The map screen is built without an intent, so the member whose positions it shows comes
        // from these static fields.
        IndexActivity.familyMember = member;
        IndexActivity.familyList = new ArrayList<>(Collections.singletonList(member));

        CircleLocationView map = Robolectric.buildActivity(CircleLocationView.class).setup().get();
        AMap aMap = ((MapView) map.findViewById(R.id.location_map)).getMap();
        waitFor(() -> aMap.getMapScreenMarkers().size() == 2);
        assertEquals(30.26, aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(2, ((LinearLayout) map.findViewById(R.id.ll_family_headpic)).getChildCount());

        LocationView history = Robolectric.buildActivity(LocationView.class).setup().get();
        ListView days = history.findViewById(R.id.location_history);
        // The history adapter holds one Marker per reported position for the day. Item 1 is the
        // earlier report, hence longitude 120.15.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        assertEquals(120.15, ((Marker) days.getAdapter().getItem(1)).getPosition().longitude, 1e-9);
    }

    @Test
    public void theMapRefreshedShowsEachPositionOnceAndAMembersHeadStillAnswers() throws Exception {
        Store.Account mother = signIn("13900000033", "严母");
        Store.Account son = family(mother, "13900000034", "严子", "儿子");
        oldCall("userdata.jsp", "reportLocation", son, "lat", "30.25", "lng", "120.15");
        HashMap<String, String> member = new HashMap<>();
        member.put("key_userid", "" + son.userid);
        IndexActivity.familyMember = member;
        CircleLocationView map = Robolectric.buildActivity(CircleLocationView.class).setup().get();
        AMap aMap = ((MapView) map.findViewById(R.id.location_map)).getMap();
        waitFor(() -> aMap.getMapScreenMarkers().size() == 1);
        // Refresh reloads the markers; the search button turning visible marks the end of the
        // reload. The count must still be 1, so a refresh must replace the markers rather than add
        // to them.
        map.findViewById(R.id.location_ib_refresh).performClick();
        waitFor(() -> map.findViewById(R.id.location_ib_search).getVisibility() == View.VISIBLE);
        assertEquals(1, aMap.getMapScreenMarkers().size());
        // Child 1 of the head row is the member; child 0 is the signed-in user's own avatar, as
        // the refresh test below relies on.
        View head = ((LinearLayout) map.findViewById(R.id.ll_family_headpic)).getChildAt(1);
        head.performClick();
        assertEquals(true, head.findViewById(R.id.tv_background).isSelected());
    }

    @Test
    public void aCategoryIsSearchedBeforeTheMapHasMoved() throws Exception {
        Store.Account me = signIn("13900000076", "葛明");
        HashMap<String, String> member = new HashMap<>();
        member.put("key_userid", "" + me.userid);
        // Only familyList is set here. The category is tapped before any camera move, and the
        // screen must answer with its no-result toast instead of failing.
        IndexActivity.familyList = new ArrayList<>(Collections.singletonList(member));
        LocationView map = Robolectric.buildActivity(LocationView.class).setup().get();
        map.findViewById(R.id.location_rb_hospital).performClick();
        waitFor(() -> "没有结果".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFeedShowsAJoinedMembersLatestReadingAndAnSosThatOpensItsPosition() throws Exception {
        Store.Account mother = signIn("13900000026", "孔母");
        Store.Account son = family(mother, "13900000027", "孔子", "儿子");
        // The mother records a reading for the son through foruserid. The sign value is built by
        // Store.sign from her id and the password that signIn uses.
        oldCall("bloodpressure.jsp", "addbpdata", mother, "sign", Store.sign(mother.userid, "pass11"), "foruserid", son.userid,
                "bp_sbp", 150, "bp_dbp", 95, "bp_pulse", 80);
        oldCall("sos.jsp", "reportSOS", son, "lat", "30.25", "lng", "120.15");
        IndexActivity feed = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Two feed items are expected: the son's reading and his SOS.
        waitFor(() -> feed.articleList != null && feed.articleList.size() == 2);
        // Index 0 of familyList is the signed-in user, so the son, as the first member, is at
        // index 1.
        assertEquals("" + son.userid, IndexActivity.familyList.get(1).get("key_userid"));
        ((LinearLayout) feed.findViewById(R.id.ll_family_headpic)).getChildAt(1).performClick();
        assertEquals("150", ((TextView) feed.findViewById(R.id.tv_xueyahistory_sbp)).getText().toString());

        ListView list = feed.refreshListView.getRefreshableView();
        // Row 2 holds the reading. Its tv_get starts GetGuanaiTaskActivity with the reading's
        // type, and row 1 holds the SOS with its visible ll_sos block.
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_get).performClick();
        Intent toCare = shadowOf(feed).getNextStartedActivity();
        assertEquals(GetGuanaiTaskActivity.class.getName(), toCare.getComponent().getClassName());
        assertEquals("血压", toCare.getStringExtra("extra_type"));
        View sos = list.getAdapter().getView(1, null, list).findViewById(R.id.ll_sos);
        assertEquals(View.VISIBLE, sos.getVisibility());
        sos.performClick();
        Intent toSos = shadowOf(feed).getNextStartedActivity();
        assertEquals("" + son.userid, toSos.getStringExtra("key_userid"));
        // Building the SOS screen from the feed's own intent must handle the SOS just as opening
        // it directly does.
        Robolectric.buildActivity(SosManageCheckActivity.class, toSos).setup();
        waitFor(() -> records("oldfamily.sos").get(0).getIntValue("status") == 3);
    }

    @Test
    public void theBloodPressureBlockChartsTheMembersReadings() throws Exception {
        Store.Account me = signIn("13900000031", "韩梅");
        // Two readings, 150/95 and 118/76, both with pulse 70. The chart's first data set carries
        // the systolic values.
        for (int[] bp : new int[][] {{150, 95}, {118, 76}}) {
            oldCall("bloodpressure.jsp", "addbpdata", me, "sign", Store.sign(me.userid, "pass11"), "foruserid", me.userid,
                    "bp_sbp", bp[0], "bp_dbp", bp[1], "bp_pulse", 70);
        }
        IndexActivity feed = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> feed.articleList != null);
        feed.findViewById(R.id.ll_xueya).performClick();
        HistoryXueyaActivity history = Robolectric.buildActivity(HistoryXueyaActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        LineChart chart = history.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null && chart.getData().getDataSets().get(0).getEntries().size() == 2);
        ArrayList<Float> sbp = new ArrayList<>();
        chart.getData().getDataSets().get(0).getEntries().forEach(e -> sbp.add(e.getVal()));
        // Sorting makes the check independent of the order in which the chart stores its entries.
        Collections.sort(sbp);
        assertEquals("[118.0, 150.0]", sbp.toString());
    }

    @Test
    public void aFamilyPickedInThePopupShowsItsMembers() throws Exception {
        Store.Account mother = signIn("13900000028", "曹母");
        family(mother, "13900000029", "曹子", "儿子");
        family(mother, "13900000030", "曹女", "女儿");
        // Cleared so the wait below passes only after the feed has loaded a fresh list, here four
        // entries for the mother's two circles.
        IndexActivity.familyList = null;
        IndexActivity feed = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> IndexActivity.familyList != null && IndexActivity.familyList.size() == 4);
        feed.findViewById(R.id.choiceUser).performClick();
        // The popup lives in its own window outside the activity's view tree, so it is searched
        // through inPopup.
        waitFor(() -> inPopup(feed, "曹女的家") != null);
        inPopup(feed, "曹女的家").performClick();
        // Picking a circle reloads the list for that circle alone: three entries, with the
        // daughter's name at index 1.
        waitFor(() -> IndexActivity.familyList.size() == 3);
        assertEquals("曹女", IndexActivity.familyList.get(1).get("key_name"));
    }

    @Test
    public void myAvatarStaysMarkedWhenTheFeedIsRefreshed() throws Exception {
        signIn("13900000075", "魏明");
        IndexActivity feed = Robolectric.buildActivity(IndexActivity.class).setup().get();
        LinearLayout heads = feed.findViewById(R.id.ll_family_headpic);
        waitFor(() -> heads.getChildCount() == 2);
        View before = heads.getChildAt(0);
        // A pull refresh rebuilds the head row. Waiting until child 0 is a different view proves
        // the rebuild happened before the selected mark is checked.
        feed.refreshListView.doPullRefreshing(true, 0);
        waitFor(() -> heads.getChildAt(0) != before);
        assertTrue(heads.getChildAt(0).findViewById(R.id.tv_background).isSelected());
    }

    /** A view that shows text in a popup window of the screen. */
    static View inPopup(android.app.Activity screen, String text) {
        // Robolectric's window manager shadow lists the root view of every window added, including
        // the activity's own decor.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // A root counts only when its class is named PopupDecorView, so matching text in the
            // activity itself is ignored. The first match in the first such root is returned, or
            // null when none matches.
            if (!found.isEmpty() && root.getClass().getSimpleName().equals("PopupDecorView")) {
                return found.get(0);
            }
        }
        return null;
    }

    @Test
    public void theFamilyCircleListShowsMyCircles() throws Exception {
        signIn("13900000025", "吕华");
        // createCircle works through the build screen, so the circle belongs to the account just
        // signed in.
        createCircle("吕家");
        MyFamilyManagerActivity circles = Robolectric.buildActivity(MyFamilyManagerActivity.class).setup().get();
        ListView list = circles.findViewById(R.id.familymanage_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("吕家", ((MyFamilyInfo) list.getAdapter().getItem(0)).getFamily_fsName());
        // Clicking row 0 starts MyFamilyInfoSearchActivity for that circle; building it from the
        // captured intent follows the same path a user takes.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MyFamilyInfoSearchActivity info = Robolectric.buildActivity(MyFamilyInfoSearchActivity.class,
                shadowOf(circles).getNextStartedActivity()).setup().get();
        // Passes once OldCircleHost.pictureShown reports that the familyinfo_erwei view shows a
        // picture, which may arrive after setup.
        waitFor(() -> OldCircleHost.pictureShown(info.findViewById(R.id.familyinfo_erwei)));
    }
}
