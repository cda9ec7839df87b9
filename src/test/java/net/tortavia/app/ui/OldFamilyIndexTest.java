package net.tortavia.app.ui;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

/**
 * The earlier version's SOS screens (they need the index screen of the circle part), against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OldFamilyIndexTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void everyScreenOfThePartThatNeedsTheIndexOpens() throws Exception {
        Store.Account me = signIn("13900000020", "钱进");
        OldHealthHost.show(me.userid);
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
        oldCall("sos.jsp", "reportSOS", son, "lat", "30.25", "lng", "120.15");
        SosManageCheckActivity sos = Robolectric.buildActivity(SosManageCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SosManageCheckActivity.class)
                        .putExtra("key_userid", "" + son.userid).putExtra("key_username", "儿子")).setup().get();
        waitFor(() -> records("oldfamily.sos").get(0).getIntValue("status") == 3);
        JSONObject handled = records("oldfamily.sos").get(0);
        assertEquals(mother.userid, handled.getIntValue("handler"));
        assertEquals("北纬30.2500 东经120.1500", handled.getString("sos_address"));
        assertEquals("13900000022", ((TextView) sos.findViewById(R.id.txt_sosmobile)).getText().toString());

        sos.findViewById(R.id.sos_radio_tab2).performClick();
        waitFor(() -> sos.findViewById(R.id.distory_listview) != null
                && ((ListView) sos.findViewById(R.id.distory_listview)).getAdapter() != null);
        ListView history = sos.findViewById(R.id.distory_listview);
        assertEquals("已处理", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.item_summary))
                .getText().toString());
    }

    @Test
    public void aMembersReportedPositionsShowOnTheMapAndInTheDaysHistory() throws Exception {
        Store.Account mother = signIn("13900000023", "许母");
        Store.Account son = family(mother, "13900000024", "许子", "儿子");
        oldCall("userdata.jsp", "reportLocation", son, "lat", "30.25", "lng", "120.15");
        oldCall("userdata.jsp", "reportLocation", son, "lat", "30.26", "lng", "120.16");
        HashMap<String, String> member = new HashMap<>();
        member.put("key_userid", "" + son.userid);
        member.put("key_name", "儿子");
        IndexActivity.familyMember = member;
        IndexActivity.familyList = new ArrayList<>(Collections.singletonList(member));

        CircleLocationView map = Robolectric.buildActivity(CircleLocationView.class).setup().get();
        AMap aMap = ((MapView) map.findViewById(R.id.location_map)).getMap();
        waitFor(() -> aMap.getMapScreenMarkers().size() == 2);
        assertEquals(30.26, aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(2, ((LinearLayout) map.findViewById(R.id.ll_family_headpic)).getChildCount());

        LocationView history = Robolectric.buildActivity(LocationView.class).setup().get();
        ListView days = history.findViewById(R.id.location_history);
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        assertEquals(120.15, ((Marker) days.getAdapter().getItem(1)).getPosition().longitude, 1e-9);
    }

    @Test
    public void theFamilyCircleListShowsMyCircles() throws Exception {
        signIn("13900000025", "吕华");
        createCircle("吕家");
        MyFamilyManagerActivity circles = Robolectric.buildActivity(MyFamilyManagerActivity.class).setup().get();
        ListView list = circles.findViewById(R.id.familymanage_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("吕家", ((MyFamilyInfo) list.getAdapter().getItem(0)).getFamily_fsName());
    }
}
