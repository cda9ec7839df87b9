/*
 * Form for entering one night's sleep by hand and saving it to the server. Clicks on the form's
 * text views open a number picker for effective hours, time pickers for going to bed and getting
 * up, and a date picker for the record date, and each picked value is written straight into its
 * view. Confirming the hours dialog also derives a quality label with getSleepQuality. The save
 * button posts the view texts, the effective hours and the encoded quality label, and a successful
 * response builds a SleepRecord from the same screen values and passes it to the host's
 * DataCallback.
 */
package net.tortavia.app.fragment;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.ui.bean.SleepRecord;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepRecordFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    Activity activity;

    TextView typeText, durationText;
    private TextView startTimeText; // 开始时间
    private TextView endTimeText; // 结束时间
    private TextView recordDateText; // 记录时间
    /**
     * Committed effective hours as text, "8" until the hours dialog is confirmed; sent as
     * sleep_youxiao.
     */
    String effectiveHours = "8";
    String pickedHours; // 对话框里选中、尚未确定的时长

    private Button saveButton;
    private NumberPicker hoursPicker;
    private AlertDialog pickerDialog;

    private AppContext appContext;
    private DataCallback callback = null;
    private String userId = "";

    // Entry point for the listener classes to reach the private handler
    static void onSaveResult(SleepRecordFragment fragment, JSONObject data) {
        // Bridge used by SaveSuccessListener; SaveErrorListener shows its own toast instead.
        fragment.handleSaveResponse(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.my_family_sleep_record, null);
        activity = getActivity();
        appContext = (AppContext) activity.getApplication();
        // Target user from the host intent, sent as foruserid.
        userId = activity.getIntent().getStringExtra("key_userid");
        initViews();
        return rootView;
    }

    private void initViews() {
        typeText = (TextView) rootView
                .findViewById(R.id.sport_input_tv_xm);
        durationText = (TextView) rootView
                .findViewById(R.id.sport_input_tv_cxtime);
        startTimeText = (TextView) rootView
                .findViewById(R.id.sports_input_tv_date);
        endTimeText = (TextView) rootView
                .findViewById(R.id.sport_input_tv_time);
        recordDateText = (TextView) rootView
                .findViewById(R.id.TextView01);
        // The record date defaults to today in year-month-day form; this same text is later sent
        // as sleepdate.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        recordDateText.setText(sf.format(new Date()));
        saveButton = (Button) rootView
                .findViewById(R.id.btn_save_data);
        saveButton.setOnClickListener(this);
        typeText.setOnClickListener(this);
        durationText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        recordDateText.setOnClickListener(this);
    }

    private void showHoursPicker() {
        // 161 labels in steps of a tenth: index i*10+j holds "i.j" for i 0 to 15 and j 0 to 9, so
        // 73 is "7.3", and the last index, 160, is "16.0".
        final String[] hours = new String[161];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 10; j++) {
                hours[i * 10 + j] = i + "." + j;
            }
        }
        hours[160] = "16.0";
        hoursPicker = new NumberPicker(activity);
        hoursPicker.setFormatter(new HoursFormatter(this, hours));
        hoursPicker.setWrapSelectorWheel(false);
        hoursPicker.setMinValue(0);
        // The wheel's range matches the label array, indices 0 to 160.
        hoursPicker.setMaxValue(hours.length - 1);
        hoursPicker.setDisplayedValues(hours);
        hoursPicker.setFocusable(false);
        // Opens the wheel at index 80, which shows "8.0".
        hoursPicker.setValue(80);
        // The pending value is reset to the committed one, so confirming without moving the wheel
        // keeps effectiveHours as it was.
        pickedHours = effectiveHours;
        hoursPicker
                .setOnValueChangedListener(new HoursChangeListener(this,
                        hours));

        // The dialog's only button commits the pending value; cancelling it leaves effectiveHours
        // unchanged.
        pickerDialog = new AlertDialog.Builder(activity)
                .setTitle("有效睡眠(小时)").setView(hoursPicker)
                .setCancelable(true)
                .setNegativeButton("确定", new PickerConfirmListener(this))
                .create();
        pickerDialog.show();
    }

    private void showTimePicker(final TextView view) {
        Date d = new Date();
        // The picker opens at the current hour and minute in 24-hour mode.
        int hour = d.getHours();
        int min = d.getMinutes();
        TimePickerDialog picker = new TimePickerDialog(getActivity(),
                new TimeSetListener(this, view), hour, min, true);
        picker.setCancelable(true);
        picker.setCanceledOnTouchOutside(true);
        picker.show();
    }

    private void showDatePicker(final TextView view) {
        Calendar date = Calendar.getInstance();
        // The date picker opens on today.
        DatePickerDialog picker = new DatePickerDialog(activity,
                new DateSetListener(this, view), date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    /**
     * 获取睡眠质量信息
     */
    String getSleepQuality(String duration) {
        String zhiLiang = "睡眠质量良好";

        // Double.valueOf throws NumberFormatException on text that is not a number; values from
        // the hours dialog are always numeric labels.
        double sleepDuration = Double.valueOf(duration);

        // Bands: above 6.5 is high, above 5.0 up to 6.5 medium, above 3.0 up to 5.0 poor, 0.0 to
        // 3.0 very poor; a boundary belongs to the lower band, so "6.5" is medium and "5.0" is
        // poor.
        if (sleepDuration > 6.5)
            zhiLiang = "睡眠质量高";
        else if (sleepDuration > 5.0 && sleepDuration <= 6.5)
            zhiLiang = "睡眠质量中等";
        else if (sleepDuration > 3.0 && sleepDuration <= 5.0)
            zhiLiang = "睡眠质量差";
        else if (sleepDuration >= 0.0 && sleepDuration <= 3.0)
            zhiLiang = "睡眠质量极差";
        return zhiLiang;
    }

    private void handleSaveResponse(JSONObject data) {
        if (data != null) {
            // The server's msg is shown for success and failure alike, or a default text when it
            // is missing.
            ToastUtils.showToast(appContext, data.optString("msg", "发生未知错误"));
            try {
                // getBoolean throws JSONException when type is missing or not a boolean; it is
                // caught below and the record is then not passed on.
                boolean type = data.getBoolean("type");
                if (type) {
                    if (callback != null) {
                        // The saved record is rebuilt from the screen values rather than from the
                        // response; the sleep-phase fields are "0" because the form does not
                        // collect them.
                        SleepRecord record = new SleepRecord();
                        record.setSleepDate(recordDateText.getText().toString());
                        record.setEffectiveHours(effectiveHours);
                        record.setDepthSleep("0");
                        record.setModerateSleep("0");
                        record.setDisparitySleep("0");
                        record.setShallowSleep("0");
                        record.setGoToBedTime(startTimeText.getText().toString());
                        record.setGetUpTime(endTimeText.getText().toString());
                        // durationText holds the quality label that PickerConfirmListener set.
                        record.setQuality(durationText.getText().toString());
                        callback.onSleepRecordSaved(record);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(appContext, "发生未知错误");
        }
    }

    private void saveSleepData() {
        String zhiliang = null;
        try {
            // The quality label is URL-encoded as UTF-8 before it goes into the parameters; the
            // other values are sent as displayed.
            zhiliang = URLEncoder.encode(durationText.getText().toString(),
                    "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "addsleepdata");
        params.put("userid", "" + appContext.getUserId());
        params.put("sleepdate", recordDateText.getText().toString());
        params.put("s_sleeptime", startTimeText.getText().toString());
        params.put("e_sleeptime", endTimeText.getText().toString());
        params.put("sleep_youxiao", effectiveHours);
        params.put("foruserid", userId);
        params.put("sleep_zhiliang", zhiliang);
        // No cache is consulted; the request is always sent.
        appContext.enqueueRequest(
                "http://health.example:8866/act/json_201411/sleep.jsp",
                params, new SaveSuccessListener(this),
                new SaveErrorListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sport_input_tv_xm:
            showHoursPicker();
            break;
        case R.id.sports_input_tv_date:
            showTimePicker(startTimeText);
            break;
        case R.id.sport_input_tv_time:
            showTimePicker(endTimeText);
            break;
        case R.id.TextView01:
            showDatePicker(recordDateText);
            break;
        case R.id.btn_save_data:
            saveSleepData();
            break;
        default:
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws at attach time for a host that does not implement DataCallback, which the save
        // path relies on.
        if (!(activity instanceof DataCallback)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        callback = (DataCallback) activity;
    }

    static class HoursFormatter implements NumberPicker.Formatter {
        private final String[] hours;

        /**
         * Only the label array is kept; the fragment argument is not stored.
         */
        HoursFormatter(SleepRecordFragment fragment, String[] hours) {
            this.hours = hours;
        }

        @Override
        public String format(int value) {
            // value is the wheel index, always within 0 to 160 given the picker's minimum and
            // maximum.
            return hours[value];
        }
    }

    /** 按确定时才把选中的时长记到 effectiveHours 并填到界面上 */
    static class HoursChangeListener implements NumberPicker.OnValueChangeListener {
        private final SleepRecordFragment fragment;
        private final String[] hours;

        HoursChangeListener(SleepRecordFragment fragment, String[] hours) {
            this.fragment = fragment;
            this.hours = hours;
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Records only the pending label; PickerConfirmListener copies it into effectiveHours.
            fragment.pickedHours = hours[newVal];
        }
    }

    /** 有效睡眠与由它得出的睡眠质量 */
    static class PickerConfirmListener implements DialogInterface.OnClickListener {
        private final SleepRecordFragment fragment;

        PickerConfirmListener(SleepRecordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.effectiveHours = fragment.pickedHours;
            fragment.typeText.setText(fragment.effectiveHours);
            // The quality is recomputed from the committed hours, e.g. "7.3" puts 7.3 into
            // typeText and the high-quality label into durationText.
            fragment.durationText.setText(fragment.getSleepQuality(fragment.effectiveHours));
        }
    }

    static class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private final TextView view;

        TimeSetListener(SleepRecordFragment fragment, TextView view) {
            this.view = view;
        }

        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            // The dialog's 24-hour values are formatted by ToastUtils.formatTime.
            view.setText(ToastUtils.formatTime(hourOfDay, minute));
        }
    }

    static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private final TextView view;

        DateSetListener(SleepRecordFragment fragment, TextView view) {
            this.view = view;
        }

        @Override
        public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months count from zero, hence the +1 before formatting.
            view.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
        }
    }

    static class SaveSuccessListener implements Response.Listener<JSONObject> {
        private final SleepRecordFragment fragment;

        SaveSuccessListener(SleepRecordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject response) {
            onSaveResult(fragment, response);
        }
    }

    static class SaveErrorListener implements Response.ErrorListener {
        private final SleepRecordFragment fragment;

        SaveErrorListener(SleepRecordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed request leaves the form as it is and does not call the host callback.
            ToastUtils.showToast(fragment.activity, "网络暂时搞不定");
        }
    }
}
