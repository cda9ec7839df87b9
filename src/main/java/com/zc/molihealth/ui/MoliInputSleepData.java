/*
 * Lets the user record a sleep interval on the shared data-entry layout: the two value rows become
 * start and end time pickers, and the measurement-time row is hidden but still filled with the
 * current time. Each pick is checked against the other end's displayed text and the current clock.
 * Only a valid pick is written both to its TextView and to the DataHttp bean. The "----/--/--"
 * placeholder marks an unset end, and setStartTime, setEndTime and isTimeRangeValid all compare
 * against it. Saving sends the bean through DataSyncPresenter. Success opens the sleep dynamic
 * page; a missing-birth-date error instead opens a dialog leading to the profile editor.
 */
package com.zc.molihealth.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceType;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.widget.wheelviewset.DatePickerDialog;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;

/**
 * 记录睡觉数据
 */
public class MoliInputSleepData extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener, BaseCallback {
    private static final long THIRTY_DAYS_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private DataHttp  dataHttp;
    private User      user;
    @BindView(id = R.id.ll_measure_time, click = true)
    private RelativeLayout        llMeasureTime;
    /**
     * Built once in initData and shared by both pickers: element 0 and element 1 feed the dialog's
     * first columns, and element 2 holds the day options.
     */
    private ArrayList<ArrayList<String>> sleepTimeOptions;
    /**
     * Kept in fields so the positive-button listener can dismiss the dialog it belongs to.
     */
    private CustomDialog.DialogBuilder dialogBuilder;
    private CustomDialog dialog;
    @BindView(id = R.id.ll_xueya_data, click = true)
    private RelativeLayout        llXueyaData;
    @BindView(id = R.id.ll_bp_pulse, click = true)
    private RelativeLayout        llBpPulse;
    @BindView(id = R.id.scan_device, click = true)
    private TextView tvScanDevice;
    @BindView(id = R.id.tv_measure_time, click = false)
    private TextView              tvMeasureTime;
    @BindView(id = R.id.tv_xueya_data, click = false)
    private TextView              tvStartTime;
    @BindView(id = R.id.tv_bp_pulse, click = false)
    private TextView              tvEndTime;
    @BindView(id = R.id.tv_xueyadata_label, click = false)
    private TextView              tvStartLabel;
    @BindView(id = R.id.tv_xueya_unit, click = false)
    private TextView              xueyaUnit;
    @BindView(id = R.id.tv_bp_pulse_label, click = false)
    private TextView              tvEndLabel;
    @BindView(id = R.id.tv_bp_pulse_unit, click = false)
    private TextView              tvBpPulseUnit;
    @BindView(id = R.id.line, click = false)
    private TextView              line;
    @BindView(id = R.id.cb_share, click = false)
    private CheckBox              cbShare;
    private boolean               isChange = false;
    private boolean               isFromResume = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_add_xueya_data);
    }

    @Override
    protected void onBack() {
        super.onBack();
        skipActivity(aty, MoliHealthMain.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.VISIBLE);
        menuText.setText("保存");
        titleText.setText("记录睡眠");
    }

    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);
        dataHttp = new DataHttp();
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());

        // Computed here so that repeated picker openings reuse the same lists.
        sleepTimeOptions = MoliUtils.getDatePickerData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Hidden, yet filled in below, because the current time is still sent as measuretime and
        // passed on as key_time after saving.
        llMeasureTime.setVisibility(View.GONE);
        tvStartLabel.setText("开始时间");
        tvEndLabel.setText("结束时间");
        // This placeholder is the "not set" sentinel; the setters and isTimeRangeValid compare
        // against the same literal, so changing it here means changing it everywhere.
        tvStartTime.setText("----/--/--");
        tvEndTime.setText("----/--/--");
        xueyaUnit.setVisibility(View.GONE);
        tvBpPulseUnit.setVisibility(View.GONE);
        dataHttp.setShare_flag("1");
        String time = DateUtils.getNowDateTime();
        tvMeasureTime.setText(time.substring(5, 16));
        dataHttp.setMeasuretime(time);
        cbShare.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // Blocks saving until both ends are set and differ.
        if (isTimeRangeValid()) {
            new DataSyncPresenter(aty, this).sendDataHttp(dataHttp, 6);
        } else {
            ViewInject.toast(aty, getString(R.string.add_xueTang_check));
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_xueya_data:
                // Type 1 routes the pick to setStartTime; any other type goes to setEndTime.
                showTimePicker("选择睡觉时间", 1);
                break;

            case R.id.ll_bp_pulse:
                showTimePicker("选择起床时间", 2);
                break;
            case R.id.scan_device:
                Intent intent = new Intent();
                // Passes the device type as its enum ordinal, so the receiving activity must
                // decode it by ordinal.
                intent.putExtra("device_type", DeviceType.PEDOMETER.ordinal());
                intent.setClass(aty, MoliSearchBlutooth.class);
                skipActivity(aty, intent);
                break;
        }

    }

    /**
     * Opens the bottom date-time popup with the given title; type chooses which end of the
     * interval the picked value is validated as.
     */
    private void showTimePicker(String title, final int type) {
        MoliUtils.setWindowAlpha(aty, 0.5f);
        DatePickerDialog dialog = new DatePickerDialog(aty, sleepTimeOptions.get(0), sleepTimeOptions.get(1), title);
        dialog.showAtLocation(llXueyaData, Gravity.BOTTOM, 0, 0);
        dialog.setDayOptions(sleepTimeOptions.get(2));

        dialog.setOnDateTimeSelectListener(new DatePickerDialog.OnDateTimeSelectListener() {

            @Override
            public void onClick(String year, String month, String day, String hour, String minute) {
                // All five fields are parsed to int so the setters can zero-pad them uniformly.
                int y = Integer.parseInt(MoliUtils.extractDigits(year));
                int m = Integer.parseInt(MoliUtils.extractDigits(month));
                int d = Integer.parseInt(MoliUtils.extractDigits(day));
                int H = Integer.parseInt(MoliUtils.extractDigits(hour));
                int M = Integer.parseInt(MoliUtils.extractDigits(minute));
                if (type == 1) {
                    setStartTime(y, m, d, H, M);
                } else {
                    setEndTime(y, m, d, H, M);
                }
            }
        });
    }

    /**
     * 设置开始时间。
     * 
     * @param y
     *            年份
     * @param m
     *            月份
     * @param d
     *            天数
     * @param h
     *            小时
     * @param M
     *            分钟
     */
    private void setStartTime(int y, int m, int d, int h, int M) {
        // Builds "yyyy-MM-dd HH:mm", for example 2024, 3, 7, 9, 5 becomes "2024-03-07 09:05"; the
        // ":00" added on the next line supplies seconds for DateUtils.toMillis.
        String time = String.format("%4d-%02d-%02d", y, m, d) + " " + String.format("%02d:%02d", h, M);
        long startMillis = DateUtils.toMillis(time + ":00");
        String end = tvEndTime.getText().toString();
        long curTime = System.currentTimeMillis();
        // The end's TextView text is the source of truth for the other bound: it holds either the
        // sentinel or a string this class formatted.
        if (!end.equals("----/--/--")) {
            long endMillis = DateUtils.toMillis(end + ":00");
            // Checks run in order, and the first failure shows a toast and leaves both the field
            // and the bean unchanged.
            if (startMillis > endMillis) {
                ViewInject.toast(aty, "起始时间不能大于结束时间");
            } else if (startMillis > curTime) {
                ViewInject.toast(aty, "不能选择未来的时间");
            } else if (endMillis - startMillis > 3 * 24 * 60 * 60 * 1000) {
                ViewInject.toast(aty, "时间间隔不能超过3天");
            } else {
                isChange = true;
                tvStartTime.setText(time);
                dataHttp.setS_sleeptime(time);
            }
        } else if (end.equals("----/--/--")) {
            if (startMillis > curTime) {
                ViewInject.toast(aty, "不能选择未来的时间");
            } else {
                isChange = true;
                tvStartTime.setText(time);
                dataHttp.setS_sleeptime(time);
            }
        }
    }

    /**
     * 设置结束时间。
     * 
     * @param y
     *            年份
     * @param m
     *            月份
     * @param d
     *            天数
     * @param h
     *            小时
     * @param M
     *            分钟
     */
    private void setEndTime(int y, int m, int d, int h, int M) {
        String start = tvStartTime.getText().toString();
        // Same formatting as setStartTime, so text written by either setter can be parsed back by
        // the other.
        String time = String.format("%4d-%02d-%02d", y, m, d) + " " + String.format("%02d:%02d", h, M);
        long endMillis = DateUtils.toMillis(time + ":00");

        long curTime = System.currentTimeMillis();
        if (!start.equals("----/--/--")) {
            long startMillis = DateUtils.toMillis(start + ":00");
            // An end equal to the start passes here; isTimeRangeValid then rejects that
            // zero-length range at save time.
            if (startMillis > endMillis) {
                ViewInject.toast(aty, "结束时间不能小于开始时间");
            } else if (endMillis > curTime) {
                ViewInject.toast(aty, "不能选择未来的时间");
            } else if (endMillis - startMillis > 3 * 24 * 60 * 60 * 1000) {
                ViewInject.toast(aty, "时间间隔不能超过3天");
            } else {
                isChange = true;
                tvEndTime.setText(time);
                dataHttp.setE_sleeptime(time);
            }
        } else if (start.equals("----/--/--")) {
            if (endMillis > curTime) {
                ViewInject.toast(aty, "不能选择未来的时间");
            } else {
                isChange = true;
                tvEndTime.setText(time);
                dataHttp.setE_sleeptime(time);
            }
        }

    }

    @Override
    public void showProcess(boolean b) {

    }

    /**
     * Returns false if either field still shows the sentinel or if start and end text are
     * identical, so a zero-length interval cannot be saved.
     */
    public boolean isTimeRangeValid() {
        if (tvEndTime.getText().toString().equals(tvStartTime.getText().toString())
                || tvEndTime.getText().toString().equals("----/--/--")
                || tvStartTime.getText().toString().equals("----/--/--")) {
            return false;
        }
        return true;
    }

    @Override
    public void showErrorInfo(int what, String err, String Msg) {
        // An error text saying the user has not filled in a birth year and month gets a dialog
        // leading to profile editing; every other error is shown as a toast.
        if (err.equals("用户没有填写出生年月")) {
            showCompleteInfoDialog(err);
        } else {
            ViewInject.toast(aty, err);
        }
    }

    @Override
    public void onSuccess(Object jsonBean) {
        if (jsonBean instanceof HttpRequestFlagMessage) {
            MoliTaskBean task = ((HttpRequestFlagMessage) jsonBean).getTask();
            ViewInject.toast(aty, ((HttpRequestFlagMessage) jsonBean).getMessage());
            UserUtils.sendAction(aty, "ACTION_ADD_DATA");
            // Mirrors the mood screen: toast the server message, broadcast ACTION_ADD_DATA, open
            // the sleep dynamic page with the task and measuretime, then finish.
            Intent intent = new Intent(aty, MoliSleepDynamic.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("task", task);
            intent.putExtras(bundle);
            intent.putExtra("key_time", dataHttp.getMeasuretime());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the checkbox state directly; "1" is the default set in initWidget before any
        // toggle.
        if (cbShare.isChecked()) {
            dataHttp.setShare_flag("1");
        } else {
            dataHttp.setShare_flag("0");
        }
    }

    private void showCompleteInfoDialog(final String message) {
        // Builds a new dialog on every call, replacing the previous builder and dialog fields.
        dialogBuilder = new CustomDialog.DialogBuilder(aty);
        dialogBuilder.setTitle("提示").setPositiveButton("前往完善资料", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the outer field, which create() has assigned before the dialog
                // can be shown and clicked.
                MoliInputSleepData.this.dialog.dismiss();
                Intent intent = new Intent(aty, MoliEditPersonInformation.class);
                // The profile editor receives the same user id and sign that this request carries.
                intent.putExtra("key_userid", dataHttp.getUserid());
                intent.putExtra("key_sign", dataHttp.getSign());
                showActivity(aty, intent);
            }
        }).setContentProvider(new CustomDialog.DialogContentProvider() {

            @Override
            public void provideContent(View customerView) {
                // The hint layout is inflated and added into the provider's view, which is cast to
                // LinearLayout, with the error text as its message.
                LinearLayout view = (LinearLayout) View.inflate(aty, R.layout.item_change_account_hint, null);
                TextView v = (TextView) view.findViewById(R.id.message1);
                v.setText(message);
                ((LinearLayout) customerView).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            }
        });
        // The dialog is created before the positive-button colour is set.
        dialog = dialogBuilder.create();
        dialogBuilder.setPositiveTextColor(aty.getResources().getColor(R.color.bp_pulse_state_color2));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page name here must match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd("睡眠记录");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("睡眠记录");
        MobclickAgent.onResume(this);
        
    }

    
  
 
}
