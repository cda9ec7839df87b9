/*
 * Lets the user enter one day's steps, distance and calories by hand. The date starts as today,
 * split from a yyyy-MM-dd string into year, 1-based month and day, and DateSetListener replaces
 * those from the picker. Submit runs validateInput, which stops at the first bad field with a
 * message. When every field passes, the submit button is disabled and SubmitSportThread starts on
 * a new thread using the parsed fields. SportsRecordHandler hands the progress bar and submit
 * button to SavedHandler.
 */
package net.tortavia.app.ui;

import android.widget.DatePicker;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

/**
 * 手动录入运动记录页面
 */
public class SportsRecord extends BaseActivity {

    AppContext appContext;
    TextView submitButton;
    TextView dateText;

    ProgressBar progressBar;
    private EditText calorieInput;
    /**
     * calorie, distance and steps are set only by validateInput. A field can keep a parsed value
     * even when a later check rejects the input.
     */
    int calorie;
    private EditText distanceInput;
    int distance;
    Handler handler;
    private EditText stepsInput;
    int steps;
    int day;
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Today's year, month and day as strings, captured once in onCreate. They are the upper bound
     * for the chosen date.
     */
    private String[] todayParts;
    int month;
    int year;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (AppContext) getApplication();

        setContentView(R.layout.sports_input);
        submitButton = (TextView) findViewById(R.id.sports_input_tv_submit);
        dateText = (TextView) findViewById(R.id.sports_input_tv_date);
        stepsInput = (EditText) findViewById(R.id.sports_input_et_steps);
        distanceInput = (EditText) findViewById(R.id.sports_input_et_distance);
        calorieInput = (EditText) findViewById(R.id.sports_input_et_calorie);
        progressBar = (ProgressBar) findViewById(R.id.sports_input_progress);

        todayParts = dayFormat.format(new Date(new Date().getTime())).split(
                "-");
        year = Integer.parseInt(todayParts[0]);
        // The month here is 1-based, as in the yyyy-MM-dd text.
        month = Integer.parseInt(todayParts[1]);
        day = Integer.parseInt(todayParts[2]);
        dateText.setText(ToastUtils
                .formatDate(year, month, day));

        // Created after the progress bar and submit button are found, because the handler's
        // constructor reads both.
        handler = new SportsRecordHandler(this);
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.sports_input_ll_date:
                // DatePickerDialog takes a 0-based month, so the stored 1-based month is reduced
                // by one.
                final DatePickerDialog dialog = new DatePickerDialog(this,
                        new DateSetListener(this), year, month - 1, day);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                dialog.show();
                break;
            case R.id.sports_input_tv_title:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.sports_input_tv_submit:
                if (validateInput()) {
                    // The button is disabled before the thread starts, so further taps cannot
                    // start a second submission.
                    submitButton.setClickable(false);
                    submit();
                }
                break;
        }
    }

    public void submit() {
        new Thread(new SubmitSportThread(this)).start();
        // The progress bar is shown right after the thread starts.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Checks steps, distance, calories and then the date, returning false at the first failure.
     * Text that is not a whole number, such as "12.5", fails parsing. Allowed ranges are 1 to
     * 99999 steps, 1 to 99999 distance and 1 to 1999 calories.
     */
    public boolean validateInput() {
        final String stepsText = stepsInput.getText().toString().trim();
        if (StringUtils.isEmpty(stepsText)) {
            ToastUtils.showMessage(SportsRecord.this, "请输入步数");
            return false;
        } else {
            try {
                steps = Integer.parseInt(stepsText);
            } catch (final NumberFormatException e) {
                e.printStackTrace();
                ToastUtils.showMessage(SportsRecord.this, "步数数据格式有误");
                return false;
            }
            if (steps <= 0 || steps > 99999) {
                ToastUtils.showMessage(SportsRecord.this, "步数不在正常范围");
                return false;
            }
        }

        final String distanceText = distanceInput.getText().toString().trim();
        if (StringUtils.isEmpty(distanceText)) {
            ToastUtils.showMessage(SportsRecord.this, "请输入距离");
            return false;
        } else {
            try {
                distance = Integer.parseInt(distanceText);
            } catch (final NumberFormatException e) {
                e.printStackTrace();
                ToastUtils.showMessage(SportsRecord.this, "距离数据格式有误");
                return false;
            }
            if (distance <= 0 || distance > 99999) {
                ToastUtils.showMessage(SportsRecord.this, "距离不在正常范围");
                return false;
            }
        }

        final String calorieText = calorieInput.getText().toString().trim();
        if (StringUtils.isEmpty(calorieText)) {
            ToastUtils.showMessage(SportsRecord.this, "请输入热量");
            return false;
        } else {
            try {
                calorie = Integer.parseInt(calorieText);
            } catch (final NumberFormatException e) {
                e.printStackTrace();
                ToastUtils.showMessage(SportsRecord.this, "热量数据格式有误");
                return false;
            }
            if (calorie <= 0 || calorie > 1999) {
                ToastUtils.showMessage(SportsRecord.this, "热量不在正常范围");
                return false;
            }
        }

        // The date is compared by year, then month, then day. An earlier year passes whatever its
        // month, while in today's month a day after today's day is rejected.
        if (year > Integer.parseInt(todayParts[0])) {
            ToastUtils.showMessage(this, "日期不能超过今天");
            return false;
        } else if (year == Integer.parseInt(todayParts[0])
                && month > Integer.parseInt(todayParts[1])) {
            ToastUtils.showMessage(this, "日期不能超过今天");
            return false;
        } else if (year == Integer.parseInt(todayParts[0])
                && month == Integer.parseInt(todayParts[1])
                && day > Integer.parseInt(todayParts[2])) {
            ToastUtils.showMessage(this, "日期不能超过今天");
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back reports RESULT_CANCELED; every other key goes on to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Returning true marks the back key as consumed once the screen is finishing.
        return true;
    }

    static class SportsRecordHandler extends SavedHandler {
        SportsRecordHandler(final SportsRecord activity) {
            // The progress bar and submit button must already be set, which onCreate ensures by
            // creating this handler last.
            super(activity, activity.progressBar, activity.submitButton);
        }
    }

    static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private final SportsRecord activity;

        DateSetListener(final SportsRecord activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            activity.year = year;
            // The picker's month is 0-based, so one is added to match the 1-based month used for
            // validation and upload.
            activity.month = monthOfYear + 1;
            activity.day = dayOfMonth;
            activity.dateText.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
        }
    }
}
