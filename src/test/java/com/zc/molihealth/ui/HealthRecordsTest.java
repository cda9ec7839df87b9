package com.zc.molihealth.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.HealthHistoryAdapter;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.widget.wheelviewset.NumberPickerDialog;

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

    @Rule
    public final ExternalResource server = AppHost.server();

    private Application app;
    private Store store;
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
        NumberPickerDialog picker = (NumberPickerDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.setDefaultValues(Arrays.asList(values));
        picker.getContentView().findViewById(R.id.submit).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Saves an input screen and opens the screen it starts. */
    Activity save(Activity input) throws Exception {
        input.findViewById(R.id.titlebar_tv_menu).performClick();
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    List<JSONObject> records(String kind) {
        return HealthApi.records(store, kind, user.getUserid());
    }

    @Test
    public void weightEnteredShowsOnItsDynamicPageAndIsGoneAfterDeleting() throws Exception {
        Activity input = Robolectric.buildActivity(MoliInputWeightData.class).setup().get();
        pick(input, R.id.ll_xueya_data, "72", ".", "5");
        Activity dynamic = save(input);
        assertEquals(MoliWeightDynamic.class, dynamic.getClass());
        AppHost.await(() -> text(dynamic, R.id.tv_weight_data).startsWith("72.5"));

        Activity history = Robolectric.buildActivity(MoliHealthHistoryData.class,
                new Intent().putExtra("data_type", "2")).setup().get();
        SuperRecyclerView list = history.findViewById(R.id.recyclerView);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        RecyclerView rows = list.getRecyclerView();
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        assertEquals("72.5", ((TextView) row.findViewById(R.id.tv_weight)).getText().toString());
        ((HealthHistoryAdapter) list.getAdapter()).setSwipeEnabled(true);
        row.findViewById(R.id.tv_delete).performClick();
        AppHost.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(records("weight").isEmpty());
    }
}
