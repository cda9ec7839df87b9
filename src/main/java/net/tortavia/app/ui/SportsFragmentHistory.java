/*
 * Shows one month's daily steps, calories and distance as three Draw_Line graphs, with the day of
 * the month on the x axis. The month string arrives in the "sports_data" argument set by
 * newInstance. If records from an earlier successful reply are still on the instance, onCreateView
 * redraws from the cached arrays; otherwise it calls loadData. LoadHistoryThread runs on a new
 * thread, and SportsHistoryHandler turns the reply into four parallel float arrays and hands them
 * to the graphs. A pull-down refresh requests the same month again.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.widget.ScrollView;
import java.util.Date;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.velsaro.app.util.ToastUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.widget.Draw_Line;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日期运动历史
 */
public class SportsFragmentHistory extends Fragment {

    Context context;
    AppContext appContext;

    Handler handler;

    PullToRefreshScrollView refreshView;
    long timestamp;
    /**
     * stepValues, calorieValues, distanceValues and xValues are parallel. Index i in each belongs
     * to the i-th object in records, and xValues holds its day of the month.
     */
    float[] stepValues;
    float[] calorieValues;
    float[] distanceValues;
    float[] xValues;

    Draw_Line stepsGraph;
    Draw_Line calorieGraph;
    Draw_Line distanceGraph;
    /**
     * Here this holds the month string passed to newInstance, which is sent with every load.
     */
    String sportsData;

    /**
     * Stays null until a successful reply arrives. onCreateView uses it to choose between
     * redrawing and loading.
     */
    JSONArray records;
    /**
     * The whole last successful reply.
     */
    JSONObject summary;

    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * The month is stored in the argument Bundle, which Android keeps for the fragment when it is
     * recreated.
     */
    public static SportsFragmentHistory newInstance(final String sportsData) {
        final SportsFragmentHistory sportsFragmentHistory = new SportsFragmentHistory();
        final Bundle bundle = new Bundle();
        bundle.putString("sports_data", sportsData);
        sportsFragmentHistory.setArguments(bundle);
        return sportsFragmentHistory;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new SportsHistoryHandler(this);
        final Bundle bundle = getArguments();
        // Read here, before onCreateView, which may need it for the first load.
        sportsData = bundle.getString("sports_data");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        context = inflater.getContext();
        appContext = (AppContext) context.getApplicationContext();

        getResources();

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        final ViewGroup root = new FrameLayout(getActivity());
        root.setLayoutParams(layoutParams);

        refreshView = new PullToRefreshScrollView(context);
        refreshView.setLayoutParams(layoutParams);
        refreshView
                .setOnRefreshListener(new SportsHistoryRefreshListener(this));

        // Inflating with the scroll view as parent places sports_history inside the refreshable
        // area.
        final View view = inflater.inflate(R.layout.sports_history,
                refreshView.getRefreshableView());

        stepsGraph = (Draw_Line) view.findViewById(R.id.sports_steps_line_graph);
        calorieGraph = (Draw_Line) view
                .findViewById(R.id.sports_calorie_line_graph);
        distanceGraph = (Draw_Line) view
                .findViewById(R.id.sports_distance_line_graph);

        // Arrays built by an earlier reply are drawn again with the same configuration the handler
        // uses, so no new request is made.
        if (records != null && records.length() > 0) {
            stepsGraph.setConfig(5, 6, 5, 0, 1, 1);
            stepsGraph.setValues(stepValues, xValues);
            stepsGraph.invalidate();

            calorieGraph.setConfig(5, 6, 5, 0, 1, 1);
            calorieGraph.setValues(calorieValues, xValues);
            calorieGraph.invalidate();

            distanceGraph.setConfig(5, 6, 5, 0, 1, 1);
            distanceGraph.setValues(distanceValues, xValues);
            distanceGraph.invalidate();
        } else {
            // The first display of a month loads it without the refresh flag.
            loadData(false, sportsData);
        }

        root.addView(refreshView);

        return root;
    }

    /**
     * Only ends a pending pull-down refresh while IndexActivity.familyMember is null. Otherwise the request runs on a new
     * thread.
     */
    public void loadData(final boolean isRefresh, final String month) {
        if (IndexActivity.familyMember != null) {
            // The month and refresh flag go to LoadHistoryThread, which runs off the UI thread.
            new Thread(new LoadHistoryThread(this, month, isRefresh)).start();
        } else if (isRefresh && refreshView != null) {
            refreshView.onPullDownRefreshComplete();
        }
    }

    /** 一个月每天的步数, 热量与距离曲线, 横轴是日 */
    static class SportsHistoryHandler extends Handler {
        private final SportsFragmentHistory fragment;

        SportsHistoryHandler(final SportsFragmentHistory fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(final Message msg) {
            final SportsFragmentHistory f = fragment;
            // If the view does not exist yet, the reply is dropped and records stays null. The
            // next onCreateView will then load the month again.
            if (f.refreshView == null) {
                return;
            }
            f.refreshView.onPullDownRefreshComplete();
            // The label is updated before the result is checked, so it also moves on a failed
            // load.
            f.refreshView.setLastUpdatedLabel(f.timeFormat.format(new Date()));
            final JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
            // Success requires a JSONObject with "type" true. Otherwise a toast shows the reply's
            // "msg" or the default text.
            if (json == null || !json.optBoolean("type", false)) {
                ToastUtils.showToast(f.context, json != null ? json.optString("msg", "加载失败") : "加载失败");
                return;
            }
            f.summary = json;
            f.records = json.optJSONArray("jsonarray");
            // A missing array gives n = 0 and empty arrays. The graphs are then left untouched and
            // keep their previous drawing.
            final int n = f.records == null ? 0 : f.records.length();
            f.stepValues = new float[n];
            f.calorieValues = new float[n];
            f.distanceValues = new float[n];
            f.xValues = new float[n];
            for (int i = 0; i < n; i++) {
                final JSONObject day = f.records.optJSONObject(i);
                // A day's steps are "am_data" plus "pm_data", each 0 when missing.
                f.stepValues[i] = day.optInt("am_data", 0) + day.optInt("pm_data", 0);
                f.calorieValues[i] = (float) day.optDouble("kcal", 0);
                f.distanceValues[i] = (float) day.optDouble("distance", 0);
                // Characters 8 to 9 of "uploadtime" are parsed as the day. A yyyy-MM-dd value
                // ending in "07" gives 7, so the value must be at least ten characters long with
                // digits there.
                f.xValues[i] = Integer.parseInt(day.optString("uploadtime").substring(8, 10));
            }
            if (n > 0) {
                f.stepsGraph.setConfig(5, 6, 5, 0, 1, 1);
                f.stepsGraph.setValues(f.stepValues, f.xValues);
                f.stepsGraph.invalidate();
                f.calorieGraph.setConfig(5, 6, 5, 0, 1, 1);
                f.calorieGraph.setValues(f.calorieValues, f.xValues);
                f.calorieGraph.invalidate();
                f.distanceGraph.setConfig(5, 6, 5, 0, 1, 1);
                f.distanceGraph.setValues(f.distanceValues, f.xValues);
                f.distanceGraph.invalidate();
            }
        }
    }

    static class SportsHistoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private final SportsFragmentHistory fragment;

        SportsHistoryRefreshListener(final SportsFragmentHistory fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
            // Reloads the same month with isRefresh true. loadData still ends the indicator when
            // there is no family member.
            fragment.loadData(true, fragment.sportsData);
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
        }
    }
}
