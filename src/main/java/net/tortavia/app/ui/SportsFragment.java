package net.tortavia.app.ui;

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

    Context context;
    AppContext appContext;

    Handler handler;

    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    PullToRefreshScrollView refreshView;
    long timestamp;
    int dailySteps;
    DrawChart chart;
    private ImageView setAimButton;

    TextView targetText;
    RadioGroup radioGroup;
    JSONObject sportsData;
    JSONObject pendingData;

    double kcal;
    double distance;
    int target;

    /**
     * Reads the first object of the JSON array passed as "sports_data". Steps, target, kcal and
     * distance default to 0 when a key is absent. On a JSON error they stay 0 and sportsData stays
     * null.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new SportsFragmentHandler(this);
        final Bundle bundle = getArguments();
        try {
            final JSONArray jsonArray = new JSONArray(
                    bundle.getString("sports_data"));
            sportsData = jsonArray.getJSONObject(0);
            // Daily steps are am_data plus pm_data.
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

        final View view = inflater.inflate(R.layout.sports_item,
                refreshView.getRefreshableView());

        targetText = (TextView) view.findViewById(R.id.sports_tv_aim);
        targetText.setText(target + "");

        // One timestamp serves both the today check and the last-updated label, so both refer to
        // the same instant.
        final long time = new Date().getTime();
        // the target can only be changed for today's record
        if (dayFormat.format(time).equals(
                sportsData.optString("uploadtime"))) {
            // setAimButton is only assigned for today's record. On other days it stays null and
            // the button gets no click listener.
            setAimButton = (ImageView) view.findViewById(R.id.sports_iv_setaim);
            setAimButton.setOnClickListener(new AimClickListener(this));
        }

        refreshView.setLastUpdatedLabel(timeFormat.format(new Date(time)));

        chart = (DrawChart) view.findViewById(R.id.sports_dc);

        final Resources resources = context.getResources();
        chart.setBkgndArcColor(resources.getColor(R.color.dark10));
        chart.setProgressColor(resources.getColor(R.color.base));
        chart.setTextColor(resources.getColor(R.color.text_primary));
        chart.setTextTColor(resources.getColor(R.color.silver));
        chart.setTextBColor(resources.getColor(R.color.silver));

        // With zero steps the division is skipped, so a zero target shows 0% instead of NaN.
        if (dailySteps <= 0) {
            chart.setTopText("已完成0%", false);
        } else {
            // Example: 4500 steps with a 6000 target gives "已完成75.0%". The percent sign goes in
            // through %s.
            chart.setTopText(
                    String.format("已完成%1.1f%s", (((double) dailySteps * 100) / (double) target), "%"), false);
        }

        radioGroup = (RadioGroup) view.findViewById(R.id.sports_rg);
        // The listener is set before check() so that the steps selection made next can reach it.
        radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
        radioGroup.check(R.id.sports_rb_steps);

        root.addView(refreshView);

        return root;
    }

    /**
     * Fourteen entries, indices 0 to 13, matching the picker's min and max values.
     */
    String[] targetValues = {"1000", "2000", "3000", "4000", "5000", "6000",
            "7000", "8000", "9000", "10000", "12000", "15000", "18000", "20000"};

    /**
     * Shows a picker over targetValues for the given date. The chosen value is saved through
     * SaveTargetListener.
     */
    public void showTargetDialog(final String date) {
        final NumberPicker numberPicker = new NumberPicker(context);
        NumberPicker.Formatter f = new TargetFormatter(this);
        numberPicker.setFormatter(f);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setMinValue(0);
        // Must stay equal to targetValues.length - 1.
        numberPicker.setMaxValue(13);
        numberPicker.setDisplayedValues(targetValues);
        numberPicker.setFocusable(false);
        // map the current target onto an index of targetValues
        if (target == 0) {
            // No target yet preselects index 7, "8000".
            numberPicker.setValue(7);
        } else if (target <= 10000) {
            // Rounds down to a thousand: 6500 gives 6500 / 1000 - 1 = 5, "6000".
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
        // A target above 20000 matches none of the branches above and leaves the picker at its
        // initial value.
        numberPicker
                .setOnValueChangedListener(new TargetValueChangeListener(this));

        // Saving is wired to the negative button, labelled "确定". The dialog has no other button.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("运动目标").setView(numberPicker)
                .setNegativeButton("确定", new SaveTargetListener(this, date))
                .create();
        dialog.show();
    }

    /**
     * Each call starts a new thread. isRefresh is passed through to LoadSportsThread.
     */
    public void loadSportList(final boolean isRefresh) {
        new Thread(new LoadSportsThread(this, isRefresh)).start();
    }

    /**
     * Runs on its own thread. targetTime is sent as target_time.
     */
    final void saveTarget(final int target, final String targetTime) {
        new SaveTargetThread(this, target, targetTime).start();
    }
}
