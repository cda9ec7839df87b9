/*
 * Lets the user record a mood on a shared data-entry layout: the blood-pressure rows are hidden,
 * and a grid of mood icons plus a measurement-time row are shown. initData creates the DataHttp
 * request bean with the user's sign and id and loads the mood name and icon arrays. initWidget
 * fills in defaults: current time, share flag "1" and the first mood. The grid, the date picker
 * and the share checkbox then update that same bean. Saving hands the bean to DataSyncPresenter,
 * and this activity receives the result through the BaseCallback methods.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.widget.wheelviewset.DatePickerDialog;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;

/**
 * 记录心情
 */

public class MoliInputMoodData extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener, BaseCallback {
    /**
     * The views are bound by id from a layout shared with other input screens, so several of them
     * are hidden in initWidget rather than absent.
     */
    @BindView(id = R.id.fl_blue_bind, click = false)
    private FrameLayout flBlueBind;
    @BindView(id = R.id.ll_measure_time, click = true)
    private RelativeLayout llMeasureTime;
    @BindView(id = R.id.ll_xueya_data, click = true)
    private RelativeLayout llXueyaData;
    @BindView(id = R.id.ll_bp_pulse, click = true)
    private RelativeLayout llBpPulse;
    @BindView(id = R.id.tv_measure_time, click = false)
    private TextView tvMeasureTime;
    @BindView(id = R.id.tv_xueya_data, click = false)
    private TextView tvXueyaData;
    @BindView(id = R.id.tv_bp_pulse, click = false)
    private TextView tvBpPulse;
    @BindView(id = R.id.tv_xueyadata_label, click = false)
    private TextView tvXueyadataLabel;
    @BindView(id = R.id.tv_xueya_unit, click = false)
    private TextView tvXueyaUnit;
    @BindView(id = R.id.tv_bp_pulse_label, click = false)
    private TextView tvBpPulseLabel;
    @BindView(id = R.id.tv_bp_pulse_unit, click = false)
    private TextView tvBpPulseUnit;
    @BindView(id = R.id.line, click = false)
    private TextView line;
    @BindView(id = R.id.gv_mood, click = false)
    private GridView  gvMood;
    @BindView(id = R.id.ll_input_data, click = false)
    private LinearLayout llInputData;
    @BindView(id = R.id.cb_share, click = false)
    private CheckBox cbShare;
    /**
     * The single request bean that every widget writes into and onMenuClick sends; it is created
     * in initData, so initWidget must run after initData.
     */
    private DataHttp  dataHttp;
    private User      user;
    /**
     * Zero-based grid position of the chosen mood. The value sent to the server is this plus one,
     * matching the offset used when indexing moodNames and moodIcons.
     */
    private int       selectedMood = 0;
    private MoodAdapter moodAdapter;
    /**
     * Obtained in initData and recycled in onDestroy; the adapter reads it in every getView, so it
     * must stay unrecycled while the grid is shown.
     */
    private TypedArray moodIcons;
    private String[]   moodNames;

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
        titleText.setText("记录心情");
    }

    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);
        dataHttp = new DataHttp();
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());
        moodNames = aty.getResources().getStringArray(R.array.moodState);
        moodIcons = aty.getResources().obtainTypedArray(R.array.inputMoodIcon);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_measure_time:
                // Element 0 feeds the first picker column, element 1 the second, and element 2 is
                // applied as the day options after the dialog is shown.
                ArrayList<ArrayList<String>> list = MoliUtils.getDatePickerData();
                // Dims the window behind the bottom popup.
                MoliUtils.setWindowAlpha(aty, 0.5f);
                DatePickerDialog dialog = new DatePickerDialog(aty, list.get(0), list.get(1), "测量时间");
                dialog.showAtLocation(llMeasureTime, Gravity.BOTTOM, 0, 0);
                dialog.setDayOptions(list.get(2));

                dialog.setOnDateTimeSelectListener(new DatePickerDialog.OnDateTimeSelectListener() {

                    @Override
                    public void onClick(String year, String month, String day, String hour, String minute) {
                        // Picker values are strings with non-digit decoration, so only their
                        // digits are kept before parsing.
                        int y = Integer.parseInt(MoliUtils.extractDigits(year));
                        int m = Integer.parseInt(MoliUtils.extractDigits(month));
                        int d = Integer.parseInt(MoliUtils.extractDigits(day));
                        String H = MoliUtils.extractDigits(hour);
                        String M = MoliUtils.extractDigits(minute);
                        // The visible text drops the year and does not zero-pad, so picking month
                        // 3, day 7, hour 09 and minute 05 shows "3-7  09:05".
                        tvMeasureTime.setText(m + "-" + d + "  " + H + ":" + M);
                        // The stored time keeps the year and uses two spaces between date and
                        // time, for example "2024-3-7  09:05" for the same pick.
                        dataHttp.setMeasuretime(y + "-" + m + "-" + d + "  " + H + ":" + M);
                    }
                });
                break;
        }

    }

    @Override
    public void initWidget() {
        super.initWidget();
        llBpPulse.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        llInputData.setVisibility(View.GONE);
        gvMood.setVisibility(View.VISIBLE);
        flBlueBind.setVisibility(View.GONE);
        // Substring(5, 16) keeps the eleven characters after the first five, which drops a leading
        // four-digit year and its separator; the full string goes into the bean.
        String time = DateUtils.getNowDateTime();
        tvMeasureTime.setText(time.substring(5, 16));
        dataHttp.setMeasuretime(time);
        // Defaults to shared, so the bean is correct even if the checkbox is never toggled.
        dataHttp.setShare_flag("1");
        // Sends mood 1 (grid position 0) unless the user taps another cell.
        dataHttp.setMood(selectedMood + 1);
        cbShare.setOnCheckedChangeListener(this);

        moodAdapter = new MoodAdapter();
        gvMood.setAdapter(moodAdapter);
        // A transparent selector means selection is shown only through the icon and colour swap in
        // getView.
        gvMood.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvMood.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the bean at once and redraws every cell, so exactly one cell appears
                // highlighted.
                selectedMood = position;
                dataHttp.setMood(selectedMood + 1);
                if (moodAdapter != null) {
                    moodAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void showProcess(boolean b) {

    }

    @Override
    public void showErrorInfo(int what, String err, String Msg) {
        ViewInject.toast(aty, err);
    }

    @Override
    public void onSuccess(Object jsonBean) {
        // Only an HttpRequestFlagMessage result triggers navigation; any other result type is
        // ignored.
        if (jsonBean instanceof HttpRequestFlagMessage) {
            MoliTaskBean task = ((HttpRequestFlagMessage) jsonBean).getTask();
            ViewInject.toast(aty, ((HttpRequestFlagMessage) jsonBean).getMessage());
            // Broadcasts that data was added, then opens the mood dynamic page with the returned
            // task and this record's time, and closes this screen.
            UserUtils.sendAction(aty, "ACTION_ADD_DATA");
            Intent intent = new Intent(aty, MoliMoodDynamic.class);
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
        // Reads the checkbox itself rather than the isChecked argument; both give the same state
        // here.
        if (cbShare.isChecked()) {
            dataHttp.setShare_flag("1");
        } else {
            dataHttp.setShare_flag("0");
        }
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // The time field is filled in initWidget, so this check fails only if its text is empty or
        // whitespace.
        if (isTimeSet()) {
            new DataSyncPresenter(aty, this).sendDataHttp(dataHttp, 8);
        } else {
            ViewInject.toast(aty, getString(R.string.add_xueTang_check));
        }
    }

    private boolean isTimeSet() {
        return !tvMeasureTime.getText().toString().trim().isEmpty();
    }

    class MoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Index 0 of moodNames is never displayed: with five names the grid has four cells,
            // which show names 1 to 4.
            return moodNames.length - 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a new cell is inflated only when no recycled view is given;
            // otherwise the cached child views come from its tag.
            MoodViewHolder holder = null;
            if (convertView == null) {
                holder = new MoodViewHolder();
                convertView = View.inflate(aty, R.layout.item_mood_gridview, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_mood);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_mood);
                convertView.setTag(holder);
            } else {
                holder = (MoodViewHolder) convertView.getTag();
            }
            // The selected cell gets the title-bar text colour and a light ring drawable; every
            // other cell gets grey text and a faint ring.
            if (position == selectedMood) {
                holder.textView.setTextColor(getResources().getColor(R.color.titlebar_clolor));
                holder.iconView.setImageResource(R.drawable.item_mood_light_cir);
            } else {
                holder.textView.setTextColor(getResources().getColor(R.color.black_9));
                holder.iconView.setImageResource(R.drawable.item_mood_vague_cir);
            }
            // The mood icon is set as the background, so the ring image set above draws over it;
            // position + 1 matches the name offset.
            holder.iconView.setBackgroundResource(moodIcons.getResourceId(position + 1, 1));
            holder.textView.setText(moodNames[position + 1]);
            return convertView;
        }

    }

    /**
     * Holds a cell's icon and label so getView skips findViewById on recycled views.
     */
    class MoodViewHolder {
        public ImageView iconView;
        public TextView  textView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page end and page start must use the same page name to pair up.
        MobclickAgent.onPageEnd("心情记录");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("心情记录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Recycled before super.onDestroy so the TypedArray is released once, after the grid can
        // no longer request views.
        if (moodIcons != null) {
            moodIcons.recycle();
        }
        super.onDestroy();
    }

}
