package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static net.tortavia.app.ui.OldCircleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldCircleJobsTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    /** The row of a list at a position (headers counted), as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aCircleIsJoinedFromTheSearchAndItsNoteAndLabelsSet() throws Exception {
        signIn("13900002011", "圈主甲");
        SearchCircle search = open(SearchCircle.class, new Intent());
        await(() -> search.listView.getAdapter().getCount() == 4);
        assertEquals("加入", text(row(search.listView, 1), R.id.item_tv_action));
        clickRow(search.listView, 1);
        confirm();
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent toSettings = started(search);
        JSONObject ster = new JSONObject(toSettings.getStringExtra("ster"));
        assertEquals(1, ster.getInt("is_guanliyuan"));

        SterSettings settings = open(SterSettings.class, toSettings);
        settings.findViewById(R.id.setting_ll_note).performClick();
        SterNote note = open(SterNote.class, started(settings));
        ((TextView) note.findViewById(R.id.ster_et_note)).setText("周末一起走");
        note.findViewById(R.id.ster_tv_submit).performClick();
        await(note::isFinishing);
        assertEquals("周末一起走", shadowOf(note).getResultIntent().getStringExtra("note"));

        settings.findViewById(R.id.setting_ll_label).performClick();
        SterLabel label = open(SterLabel.class, started(settings));
        ((TextView) label.findViewById(R.id.ster_et_label)).setText("健身");
        label.findViewById(R.id.ster_btn_add).performClick();
        label.findViewById(R.id.ster_tv_submit).performClick();
        await(label::isFinishing);

        JSONObject saved = call("searchster", "fs_name", "健步走").getJSONArray("list").getJSONObject(0);
        assertEquals("周末一起走", saved.getString("fs_note"));
        assertEquals("健身", saved.getJSONArray("fs_tag").getJSONObject(2).getString("tag_name"));
    }

    @Test
    public void aMemberSeesTheMembersAndLeavesTheCircle() throws Exception {
        signIn("13900002021", "圈主乙");
        int fsId = call("getRecomSter").getJSONArray("list").getJSONObject(0).getInt("fs_id");
        call("joinster", "fs_id", fsId);
        signIn("13900002022", "成员丙");
        JSONObject ster = call("joinster", "fs_id", fsId).getJSONObject("ster");

        SterMember members = open(SterMember.class, new Intent().putExtra("fsID", fsId));
        await(() -> members.listView.getAdapter() != null && members.listView.getAdapter().getCount() == 2);
        assertEquals("圈主", text(row(members.listView, 0), R.id.item_tv_action));
        assertEquals("成员丙", text(row(members.listView, 1), R.id.item_tv_title));

        SterSettings settings = open(SterSettings.class, new Intent().putExtra("ster", ster.toString()));
        settings.findViewById(R.id.setting_btn_exit).performClick();
        confirm();
        awaitToast("已退出圈子");
        assertTrue(settings.isFinishing());
        assertEquals(-1, call("getRecomSter").getJSONArray("list").getJSONObject(0).getInt("is_guanliyuan"));
    }
}
