/*
 * Covers blood-pressure entry, report generation, report history, assessment listing and checklist
 * upload through Robolectric-built screens, with one user signed in before each test. The report
 * text is read by downloading the URL that MoliHealthReportResult was started with, not from a
 * rendered screen. The checklist test first writes a real PNG into the cache directory, because
 * the release screen is given file paths through picpathlists.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import android.support.v7.widget.RecyclerView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static com.zc.molihealth.ui.HealthRecordsTest.pick;
import static com.zc.molihealth.ui.HealthRecordsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports, assessments and checklists through the app's screens against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13500000001");
    }

    /**
     * Reads the whole response body as UTF-8. Try-with-resources closes the stream even when
     * reading fails.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bloodPressureReportCountsTheRecordsOfItsPeriodAndIsKeptInTheHistory() throws Exception {
        // Two readings, 150/95 and 118/76, each with pulse 70, are entered. The systolic average
        // is (150 + 118) / 2 = 134.0, and the report must put one reading under "轻度高血压" and one
        // under "正常血压".
        for (String[] bp : new String[][]{{"150", "95"}, {"118", "76"}}) {
            Activity input = Robolectric.buildActivity(MoliInputXueYaData.class).setup().get();
            pick(input, R.id.ll_xueya_data, bp);
            pick(input, R.id.ll_bp_pulse, "70");
            input.findViewById(R.id.titlebar_tv_menu).performClick();
            // Saving finishes the input screen, so this waits for the record to be stored before
            // the next one is entered.
            AppHost.await(input::isFinishing);
        }
        Activity select = Robolectric.buildActivity(MoliReportSelect.class).setup().get();
        AppHost.await(() -> shown(select).contains("血压报告"));
        // Earlier started intents are cleared, so the next one seen is the one started by the
        // produce button.
        shadowOf(app).clearNextStartedActivities();
        select.findViewById(R.id.tv_produce_report).performClick();
        AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(MoliHealthReportResult.class.getName(), result.getComponent().getClassName());
        String report = fetch(result.getStringExtra("url"));
        assertTrue(report, report.contains("共2次记录，平均134.0mmHg") && report.contains("轻度高血压：1次")
                && report.contains("正常血压：1次"));

        Activity history = Robolectric.buildActivity(MoliHealthHistoryReport.class).setup().get();
        AppHost.await(() -> shown(history).contains("血压报告"));
        Activity assessments = Robolectric.buildActivity(MoliAssessmentSelect.class).setup().get();
        AppHost.await(() -> shown(assessments).contains("血糖评估"));
    }

    @Test
    public void checklistUploadedWithItsPictureIsListed() throws Exception {
        // A 40 by 40 PNG is written so that the path passed in picpathlists points at an image
        // that can be decoded.
        File picture = new File(app.getCacheDir(), "checklist.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture.getPath());
        Activity release = Robolectric.buildActivity(MoliReleaseDynamic.class, new Intent().putExtra("data_type", 1)
                .putExtra("enterState", 1).putStringArrayListExtra("picpathlists", pictures)).setup().get();
        Thread.sleep(500);
        ((android.widget.TextView) release.findViewById(R.id.et_content)).setText("血常规化验单");
        release.findViewById(R.id.titlebar_tv_menu).performClick();
        AppHost.await(release::isFinishing);

        Activity list = Robolectric.buildActivity(MoliUploadingChecklist.class).setup().get();
        // The adapter is taken once, before its data arrives, and the wait polls its count until
        // the one uploaded checklist appears.
        RecyclerView.Adapter rows = ((SuperRecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        AppHost.await(() -> rows.getItemCount() == 1);
        // The row is created and bound by hand with a throwaway FrameLayout as parent, so its
        // content text can be read without a layout pass.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(new android.widget.FrameLayout(list), rows.getItemViewType(0));
        rows.onBindViewHolder(row, 0);
        assertEquals("血常规化验单", ((android.widget.TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString());
    }
}
