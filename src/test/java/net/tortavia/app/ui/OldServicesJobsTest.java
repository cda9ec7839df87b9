package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.List;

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

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static List<JSONObject> records(String kind) {
        return ApiServer.running().store.records(kind);
    }

    @Test
    public void aCheckUpIsBookedWithItsInvoiceListedAndCancelled() throws Exception {
        signIn("13900005001", "体检人甲");
        Tijianyuyuexinxi form = open(Tijianyuyuexinxi.class, new Intent().putExtra("id", "2").putExtra("taocan", "2"));
        form.findViewById(R.id.ll_fapiaoxinxi).performClick();
        Tijianfapiaoxinxi invoice = open(Tijianfapiaoxinxi.class, started(form));
        type(invoice, R.id.et_fapiao_leixing, "个人");
        type(invoice, R.id.et_fapiao_taitou, "张三");
        invoice.findViewById(R.id.btn_sure).performClick();
        Intent withInvoice = started(invoice);
        assertEquals("张三", withInvoice.getStringExtra("taitou"));

        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("体检人名称不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_yuyuexinxi_name, "张三");
        type(form, R.id.et_yuyuexinxi_age, "35");
        type(form, R.id.tv_yuyuexinxi_phone, "13900005001");
        form.sexView.setText("男");
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("name", "朝阳体检中心").putExtra("yiyuan_id", 1));
        form.findViewById(R.id.btn_submit).performClick();
        await(() -> records("old_yuyue").size() == 1);
        assertEquals("2", records("old_yuyue").get(0).getString("pro_id"));

        MyAppointment list = open(MyAppointment.class, new Intent());
        await(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals("中老年体检套餐", text(row, R.id.tv_tijian_newstitle));
        assertEquals("已预约", text(row, R.id.tv_tijian_zhuangtai));
        list.listView.performItemClick(row, 0, 0);
        TijianIntro intro = open(TijianIntro.class, started(list));
        await(() -> intro.docs.size() == 3);
        assertEquals("朝阳体检中心", intro.docs.get(1).get("jigou"));
        intro.findViewById(R.id.btn_cancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> records("old_yuyue").get(0).getIntValue("yuyue_state") == 1);
    }
}
