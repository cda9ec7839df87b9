/*
 * Shows one day's steps against a target on a DrawChart ring, with a pull-to-refresh wrapper and a
 * picker for setting today's target. onCreate parses the "sports_data" argument into steps,
 * target, kcal and distance, and onCreateView builds the views from those fields. Reloads and
 * target saves run off the UI thread and report back as Messages to SportsFragmentHandler. That
 * handler updates the same fields and redraws through showChart. A picked target is held in
 * pendingData and copied into target only when a save reply with what 1 succeeds.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.content.DialogInterface;
import android.widget.ScrollView;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.velsaro.app.util.ToastUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 至今今日步数
 */
public class SportsFragment extends Fragment {

    /**
     * Set in onCreateView from the inflater, so the dialog and the handler's toasts rely on the
     * view having been created.
     */
    Context context;
    AppContext appContext;

    /**
     * Created in onCreate, before any load or save thread can be started from the view.
     */
    Handler handler;

    /**
     * Gives today as yyyy-MM-dd, the form compared against the record's "uploadtime".
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Used both for the initial last-updated label and by the handler after a reload.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    PullToRefreshScrollView refreshView;
    long timestamp;
    /**
     * Sum of the record's "am_data" and "pm_data" values, each defaulting to 0 when missing.
     */
    int dailySteps;
    DrawChart chart;
    private ImageView setAimButton;

    TextView targetText;
    RadioGroup radioGroup;
    /**
     * The first object of the day array, or null when the argument could not be parsed;
     * onCreateView checks for null before reading it.
     */
    JSONObject sportsData;
    /**
     * Holds a one-key object {"target": n} for the value currently shown in the picker. It is
     * written by TargetValueChangeListener and read on save and on a successful save reply.
     */
    JSONObject pendingData;

    double kcal;
    double distance;
    /**
     * A value of 0 or less means no target; the percentage and ring code both treat it as nothing
     * done.
     */
    int target;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new SportsFragmentHandler(this);
        // The "sports_data" argument must be a JSON array string. If parsing fails, or the array
        // is empty, getJSONObject throws, the exception is printed, and every number stays 0 while
        // sportsData stays null.
        final Bundle bundle = getArguments();
        try {
            final JSONArray jsonArray = new JSONArray(
                    bundle.getString("sports_data"));
            // Only the first day in the array is used.
            sportsData = jsonArray.getJSONObject(0);
            dailySteps = sportsData.optInt("am_data", 0);
            dailySteps += sportsData.optInt("pm_data", 0);
            target = sportsData.optInt("target", 0);
            kcal = sportsData.optDouble("kcal", 0);
            distance = sportsData.optDouble("distance", 0);
        } catch (final JSONException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // The application context is cast to AppContext, so the app must be running with that
        // Application class.
        context = inflater.getContext();
        appContext = (AppContext) context.getApplicationContext();

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        final ViewGroup root = new FrameLayout(getActivity());
        root.setLayoutParams(layoutParams);

        refreshView = new PullToRefreshScrollView(context);
        refreshView.setLayoutParams(layoutParams);
        refreshView.setOnRefreshListener(new SportsFragmentRefreshListener(
                this));

        // Inflating with the scroll view as parent attaches sports_item inside the refreshable
        // area.
        final View view = inflater.inflate(R.layout.sports_item,
                refreshView.getRefreshableView());

        targetText = (TextView) view.findViewById(R.id.sports_tv_aim);
        targetText.setText(target + "");

        final long time = new Date().getTime();
        // the target can only be changed for today's record
        if (sportsData != null && dayFormat.format(time).equals(
                sportsData.optString("uploadtime"))) {
            // The button gets a listener only in this branch, so on a past day tapping it opens no
            // dialog.
            setAimButton = (ImageView) view.findViewById(R.id.sports_iv_setaim);
            setAimButton.setOnClickListener(new AimClickListener(this));
        }

        // Uses the same instant as the today check above, so both agree on the date.
        refreshView.setLastUpdatedLabel(timeFormat.format(new Date(time)));

        chart = (DrawChart) view.findViewById(R.id.sports_dc);

        final Resources resources = context.getResources();
        chart.setBkgndArcColor(resources.getColor(R.color.dark10));
        chart.setProgressColor(resources.getColor(R.color.base));
        chart.setTextColor(resources.getColor(R.color.text_primary));
        chart.setTextTColor(resources.getColor(R.color.silver));
        chart.setTextBColor(resources.getColor(R.color.silver));

        // With zero steps or no target the division is skipped, so the top text shows 0% instead of NaN or Infinity.
        if (dailySteps <= 0 || target <= 0) {
            chart.setTopText("已完成0%", false);
        } else {
            // Example: 4500 steps against a 6000 target gives 4500*100/6000 = 75.0, shown with one
            // decimal and a percent sign.
            chart.setTopText(
                    String.format("已完成%1.1f%s", (((double) dailySteps * 100) / (double) target), "%"), false);
        }

        radioGroup = (RadioGroup) view.findViewById(R.id.sports_rg);
        // The listener is attached before check(), so if check() changes the selection, showChart
        // runs at once and fills the centre text and ring.
        radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
        radioGroup.check(R.id.sports_rb_steps);

        root.addView(refreshView);

        return root;
    }

    /**
     * Has fourteen entries for picker indexes 0 to 13. The entries rise by 1000 up to 10000 and
     * then step to 12000, 15000, 18000 and 20000.
     */
    String[] targetValues = {"1000", "2000", "3000", "4000", "5000", "6000",
            "7000", "8000", "9000", "10000", "12000", "15000", "18000", "20000"};

    /**
     * The date is passed through to saveTarget as the target time of the saved value.
     */
    public void showTargetDialog(final String date) {
        final NumberPicker numberPicker = new NumberPicker(context);
        NumberPicker.Formatter f = new TargetFormatter(this);
        numberPicker.setFormatter(f);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(13);
        numberPicker.setDisplayedValues(targetValues);
        numberPicker.setFocusable(false);
        // map the current target onto an index of targetValues
        if (target == 0) {
            numberPicker.setValue(7);
        } else if (target <= 10000) {
            // Integer division floors the value. For example, 10000 maps to 10000/1000-1 = 9
            // ("10000"), and 6500 maps to 6-1 = 5 ("6000"). A target of 0 opens at index 7
            // ("8000"), and a target above 20000 matches no branch, so no value is set.
            numberPicker.setValue(target / 1000 - 1);
        } else if (target <= 12000) {
            numberPicker.setValue(10);
        } else if (target <= 15000) {
            numberPicker.setValue(11);
        } else if (target <= 18000) {
            numberPicker.setValue(12);
        } else if (target <= 20000) {
            numberPicker.setValue(13);
        }
        final TargetValueChangeListener valueChangeListener = new TargetValueChangeListener(this);
        // Calling the listener once by hand fills pendingData with the initial value. Pressing the
        // button without scrolling then still saves what is shown.
        valueChangeListener.onValueChange(numberPicker, numberPicker.getValue(), numberPicker.getValue());
        numberPicker
                .setOnValueChangedListener(valueChangeListener);

        // The dialog's only button hands pendingData's target and the date to SaveTargetListener.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("运动目标").setView(numberPicker)
                .setNegativeButton("确定", new SaveTargetListener(this, date))
                .create();
        dialog.show();
    }

    public void loadSportList(final boolean isRefresh) {
        // isRefresh is handed to LoadSportsThread, which runs on a new thread so the request stays
        // off the UI thread.
        new Thread(new LoadSportsThread(this, isRefresh)).start();
    }

    final void saveTarget(final int target, final String targetTime) {
        // SaveTargetThread is a Thread itself, so it is started directly. The shown target is left
        // unchanged until the handler sees a successful reply.
        new SaveTargetThread(this, target, targetTime).start();
    }

    /** 完成比例 (步数 / 目标) 与所选的一项 (步数, 热量, 距离) 画在圆环上 */
    final void showChart(final int checkedId) {
        // The top text is rewritten only when both values are positive. Otherwise the text set in
        // onCreateView, or by an earlier call, stays on screen.
        if (target > 0 && dailySteps > 0) {
            chart.setTopText(String.format("已完成%1.1f%s", (((double) dailySteps * 100) / (double) target), "%"), false);
        }
        if (checkedId == R.id.sports_rb_kcal) {
            // Calories show one decimal, and distance is rounded to a whole number.
            chart.setCenterText(String.format("%1.1f", kcal), false);
            chart.setBottomText("千卡", false);
        } else if (checkedId == R.id.sports_rb_distance) {
            chart.setCenterText(String.format("%1.0f", distance), false);
            chart.setBottomText("米", false);
        } else {
            chart.setCenterText(String.valueOf(dailySteps), false);
            chart.setBottomText("步", false);
        }
        // The ratio is capped at 1.0 and scaled to 359. For example, 4500/6000 = 0.75 gives
        // (int)(0.75*359) = 269, 12000 steps over a 6000 target gives 359, and no target gives 0.
        chart.setPos(target <= 0 ? 0 : (int) (Math.min(1.0, (double) dailySteps / target) * 359));
        chart.invalidate();
    }

    /** what 0: 重新载入的那天; what 1: 目标已保存 */
    static class SportsFragmentHandler extends Handler {
        private final SportsFragment fragment;

        SportsFragmentHandler(final SportsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(final Message msg) {
            final SportsFragment f = fragment;
            // A reply that arrives before onCreateView has run is dropped without ending a refresh
            // or redrawing.
            if (f.refreshView == null) {
                return;
            }
            // The pull indicator is stopped before the result is checked, so it also stops on
            // failure.
            f.refreshView.onPullDownRefreshComplete();
            // An obj that is not a JSONObject is treated like a failed reply. The toast then uses
            // the reply's "msg" if there is one, or the default text.
            final JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
            // A reply counts as successful only when its "type" is true.
            if (json == null || !json.optBoolean("type", false)) {
                ToastUtils.showToast(f.context, json != null ? json.optString("msg", "加载失败") : "加载失败");
                return;
            }
            if (msg.what == 1) {
                // The target from pendingData replaces the shown one, and the old value is kept if
                // that key is missing.
                f.target = f.pendingData.optInt("target", f.target);
                ToastUtils.showToast(f.context, json.optString("msg", "保存成功"));
            } else {
                // A missing or empty array leaves the previous day's values in place, but the
                // last-updated label still moves.
                final JSONArray day = json.optJSONArray("jsonarray");
                if (day != null && day.length() > 0) {
                    f.sportsData = day.optJSONObject(0);
                    f.dailySteps = f.sportsData.optInt("am_data", 0) + f.sportsData.optInt("pm_data", 0);
                    f.target = f.sportsData.optInt("target", 0);
                    f.kcal = f.sportsData.optDouble("kcal", 0);
                    f.distance = f.sportsData.optDouble("distance", 0);
                }
                f.refreshView.setLastUpdatedLabel(f.timeFormat.format(new Date()));
            }
            // Both success paths refresh the target text and redraw for whichever option is
            // checked.
            f.targetText.setText(f.target + "");
            f.showChart(f.radioGroup.getCheckedRadioButtonId());
        }
    }

    static class SportsFragmentRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private final SportsFragment fragment;

        SportsFragmentRefreshListener(final SportsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
            // Pull-down reloads with isRefresh true, and pull-up does nothing.
            fragment.loadSportList(true);
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
        }
    }

    /** 设今天的目标 */
    static class AimClickListener implements View.OnClickListener {
        private final SportsFragment fragment;

        AimClickListener(final SportsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(final View v) {
            // Passes the shown record's date, which matched today when this listener was attached.
            fragment.showTargetDialog(fragment.sportsData.optString("uploadtime"));
        }
    }

    static class TargetFormatter implements NumberPicker.Formatter {
        private final SportsFragment fragment;

        TargetFormatter(final SportsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public String format(final int value) {
            // The value is a picker index from 0 to 13 and is returned as the matching entry of
            // targetValues.
            return fragment.targetValues[value];
        }
    }

    /** 选中的目标先记在 pendingData, 按确定时才保存 */
    static class TargetValueChangeListener implements NumberPicker.OnValueChangeListener {
        private final SportsFragment fragment;

        TargetValueChangeListener(final SportsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            try {
                // A new object replaces pendingData on each change. If the put fails, the previous
                // pendingData is kept.
                fragment.pendingData = new JSONObject().put("target", Integer.parseInt(fragment.targetValues[newVal]));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    static class SaveTargetListener implements DialogInterface.OnClickListener {
        private final SportsFragment fragment;
        private final String date;

        SaveTargetListener(final SportsFragment fragment, final String date) {
            this.fragment = fragment;
            this.date = date;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Nothing is saved when pendingData is null. optInt then falls back to 0 if "target"
            // is missing.
            if (fragment.pendingData != null) {
                fragment.saveTarget(fragment.pendingData.optInt("target"), date);
            }
        }
    }

    static class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
        private final SportsFragment fragment;

        RadioCheckListener(final SportsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            // Each selection change redraws the centre text, unit and ring.
            fragment.showChart(checkedId);
        }
    }
}
