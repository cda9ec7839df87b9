/*
 * Runs the health report selection screen: it loads the user's report types, lets the user pick
 * one plus a time range, and requests a generated report. initData copies the user's sign and id
 * into two request beans and reads the optional flag_report extra. initWidget then starts the list
 * load, whose reply reaches onSuccess, which filters the entries, fills the list and shows the
 * report count and background. Taps go through widgetClick, which sets timeType (0 custom, 1 week,
 * 2 month, 3 quarter). Before sending the report request it checks show_flag through
 * reportFlagMap; the result bean also arrives in onSuccess and opens the result screen.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.ReportSelectAdapter;
import com.zc.molihealth.ui.callback.OnItemActionListener;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliHealthReportResultBean;
import com.zc.molihealth.ui.bean.MoliHeathReportListBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataPresenter;
import com.zc.molihealth.ui.presenter.BaseUserSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.widget.wheelviewset.DatePickerDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:健康报告查询
 */

public class MoliReportSelect extends TitleBarActivity implements
        OnItemActionListener, BaseCallback {
    /**
     * Fields bound with click = true get click handling, and widgetClick dispatches on their ids.
     */
    @BindView(id = R.id.iv_background)
    private ImageView iv_background;
    @BindView(id = R.id.rl_report_exam, click = true)
    private RelativeLayout rl_report_exam;
    @BindView(id = R.id.tv_user_defined, click = true)
    private RadioButton rb_userdefined;
    @BindView(id = R.id.ll_user_defined)
    private LinearLayout ll_user_defined;
    @BindView(id = R.id.tv_week, click = true)
    private RadioButton rb_week;
    @BindView(id = R.id.tv_month, click = true)
    private RadioButton rb_month;
    @BindView(id = R.id.tv_quarter, click = true)
    private RadioButton rb_quarter;
    @BindView(id = R.id.rl_start_time, click = true)
    private TextView rl_start_time;
    @BindView(id = R.id.rl_end_time, click = true)
    private TextView rl_end_time;
    @BindView(id = R.id.tv_starttime)
    private TextView tv_starttime;
    @BindView(id = R.id.tv_endtime)
    private TextView tv_endtime;
    @BindView(id = R.id.tv_produce_report, click = true)
    private TextView tv_produce_report;
    @BindView(id = R.id.lv_report_list)
    private ListView lv_report_list;
    @BindView(id = R.id.scrollView)
    private ScrollView scrollView;
    private ReportSelectAdapter reportAdapter;

    /**
     * Whether the custom date panel is open; the custom button toggles it and the week, month and
     * quarter buttons reset it to false.
     */
    private boolean isVisible;
    private KJHttp http;
    private User user;
    private BaseUser baseUser;
    private DataHttp dataHttp;
    /**
     * 30 * 24 * 60 * 60 is 2,592,000 as an int; the 1000l makes the last step long, giving
     * 2,592,000,000 ms, which is above the int maximum.
     */
    private static final long REPORT_VALID_MILLIS = 30 * 24 * 60 * 60 * 1000l;
    private String userId = "";
    /**
     * Time range sent with the report request: 0 custom, 1 week, 2 month, 3 quarter (the default).
     */
    private int timeType = 3;
    private static final String TAG = "MoliHealthReportSelect";

    /**
     * Static, so it is shared by every instance of the screen, but initData resets it each time
     * the screen is created.
     */
    private static int reportFlag = 1;
    /**
     * Raw flag_report extra; 0 means no specific report was asked for and the whole list is shown.
     */
    private int requestedFlag = -1;
    private MoliHeathReportListBean reportListBean;
    /**
     * Entries actually shown in the list; onItemAction positions index into this list, not into
     * allReports.
     */
    private List<MoliHeathReportListBean.DatalistBean> filteredReports;
    private List<MoliHeathReportListBean.DatalistBean> allReports;
    /**
     * Maps report_flag to show_flag for the shown entries; with duplicate flags the later entry
     * wins.
     */
    private Map<String, String> reportFlagMap;
    @BindView(id = R.id.tv_report_num)
    private TextView tv_report_num;
    @BindView(id = R.id.titlebar_img_back, click = true)
    private ImageView backImg;
    @BindView(id = R.id.titlebar_img_menu)
    private ImageView menuImg;
    @BindView(id = R.id.titlebar_tv_menu, click = true)
    private TextView menuTv;
    /**
     * Title passed to the result screen, defaulting to the first entry's name until the user picks
     * a row.
     */
    private String selectedReportName = "";
    @BindView(id = R.id.titlebar_text_title)
    private TextView title;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_report_select);
    }

    @Override
    public void initData() {
        super.initData();
        isVisible = false;
        user = UserUtils.getUser(aty);
        baseUser = new BaseUser();
        dataHttp = new DataHttp();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());
        // When the extra is absent the default 0 is used, so reportFlag and the user's report flag
        // fall back to 1 while requestedFlag stays 0 for filtering.
        requestedFlag = getIntent().getIntExtra("flag_report", 0);
        reportFlag = requestedFlag == 0 ? 1 : requestedFlag;
        user.setReport_flag(requestedFlag == 0 ? 1 : requestedFlag);
    }

    private void loadReportList() {
        BaseUserSyncPresenter presenter = new BaseUserSyncPresenter(
                aty, this);
        // The reply is delivered to this activity as a BaseCallback, and onSuccess recognises it
        // as a MoliHeathReportListBean.
        presenter.saveUserWithType(baseUser, 2);
    }

    /**
     * Creates the adapter on the first non-empty list and only refreshes it afterwards; it then
     * always rebuilds reportFlagMap from the given entries.
     */
    private void updateReportList(List<MoliHeathReportListBean.DatalistBean> datalists) {
        if (datalists != null && datalists.size() > 0) {
            if (reportAdapter == null) {
                reportAdapter = new ReportSelectAdapter(aty,
                        lv_report_list, datalists);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = lv_report_list.getLayoutParams();
                // Sets a fixed height of 60dp per row plus 1dp per gap between rows, so every row
                // shows inside the ScrollView. For 3 rows at density 2.0 this gives 120 * 3 + 4 =
                // 364 px.
                layoutParams.height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 60, dm)
                        * datalists.size()
                        + (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, datalists.size() - 1,
                        dm);
                lv_report_list.setAdapter(reportAdapter);
                // Resets the outer scroll to the top after the list height changes.
                scrollView.smoothScrollTo(0, 0);
            } else {
                reportAdapter.refresh(datalists);
            }
        }
        reportFlagMap = new HashMap<>();
        for (int i = 0; i < datalists.size(); i++) {
            reportFlagMap.put(datalists.get(i).getReport_flag(), datalists
                    .get(i).getShow_flag());
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        tv_produce_report.setEnabled(true);
        // Enabling the button first lets it be tapped even before the list reply arrives;
        // isReportEnabled then returns false and the user gets the not-ready toast.
        loadReportList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart so the title bar icon and text are reapplied every time the screen
        // becomes visible.
        menuImage.setImageResource(R.mipmap.icon_record_historywhite);
        titleText.setText("健康报告");
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        showActivity(aty, MoliHealthHistoryReport.class);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.titlebar_tv_menu:
                showActivity(aty, MoliHealthHistoryReport.class);
                break;
            case R.id.rl_report_exam:
                // Opens the example page only when the loaded list carries non-empty example
                // content.
                if (reportListBean != null && reportListBean.getReport_ex().length() > 0) {
                    Intent intent = new Intent(aty,
                            MoliDemoPage.class);
                    intent.putExtra("title", "健康报告示例");
                    intent.putExtra("str_info", reportListBean.getReport_ex());
                    showActivity(aty, intent);
                }
                break;
            case R.id.tv_user_defined:
                // Hiding the panel through this toggle does not reset timeType, so it stays 0
                // until week, month or quarter is tapped.
                isVisible = !isVisible;
                setUserDefinedVisible(isVisible);
                break;
            case R.id.rl_start_time:
                showTimePicker("选择起始时间", 1);
                break;
            case R.id.rl_end_time:
                showTimePicker("选择结束时间", 2);
                break;
            case R.id.tv_week:
                isVisible = false;
                setUserDefinedVisible(isVisible);
                timeType = 1;
                break;
            case R.id.tv_month:
                isVisible = false;
                setUserDefinedVisible(isVisible);
                timeType = 2;
                break;
            case R.id.tv_quarter:
                isVisible = false;
                setUserDefinedVisible(isVisible);
                timeType = 3;
                break;
            case R.id.tv_produce_report:
                // A custom range needs both dates chosen; the layout's placeholder text
                // "----/--/--" marks a date not yet picked.
                if (timeType == 0) {
                    if (tv_starttime.getText().toString().equals("----/--/--")
                            || tv_endtime.getText().toString().equals("----/--/--")) {
                        ViewInject.toast(aty, "请选择自定义时间");
                    } else {
                        produceReportOrWarn();
                    }
                } else {
                    produceReportOrWarn();
                }

                break;
            default:
                break;
        }
    }

    private void produceReportOrWarn() {
        if (isReportEnabled(reportFlag)) {
            requestReport();
        } else {
            ViewInject.toast(aty, "您选择的报告待开发..");
        }
    }

    /**
     * Walks reportFlagMap, parsing each key as an int and comparing it with the selected
     * reportFlag. The first match decides: show_flag 1 means enabled, anything else disabled. No
     * match, or no map yet, gives false, and a non-numeric key or value throws
     * NumberFormatException.
     */
    private Boolean isReportEnabled(int flag) {
        Boolean isEnabled = false;
        // the report list may not have been loaded yet
        if (reportFlagMap == null) {
            return isEnabled;
        }
        for (Map.Entry<String, String> entry : reportFlagMap.entrySet()) {
            if (Integer.parseInt(entry.getKey()) == reportFlag) {
                isEnabled = Integer.parseInt(entry.getValue()) == 1 ? true
                        : false;
                break;
            }
        }
        return isEnabled;
    }

    private void requestReport() {
        // Start and end dates are copied only for a custom range; for week, month or quarter only
        // flag and timetype are updated on the shared request bean.
        if (timeType == 0) {
            dataHttp.setStarttime(tv_starttime.getText().toString());
            dataHttp.setEndtime(tv_endtime.getText().toString());
        }
        dataHttp.setFlag(reportFlag);
        dataHttp.setTimetype(timeType);
        DataPresenter presenter = new DataPresenter(aty, this);
        // The generated report comes back through onSuccess as a MoliHealthReportResultBean.
        presenter.sendDataHttp(dataHttp, 1);
    }

    private void showTimePicker(String title, final int type) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);

        // Dims the window to half opacity while the picker is shown.
        MoliUtils.setWindowAlpha(aty, 0.5f);
        final DatePickerDialog datePickerView = new DatePickerDialog(aty, title);
        datePickerView.showAtLocation(tv_starttime, Gravity.BOTTOM, 0, 0);
        // Calendar.MONTH counts from 0, so 1 is added to preset the picker to today's date in
        // 1-based months.
        datePickerView.setDate(year, month + 1, date);
        datePickerView
                .setOnDateSelectListener(new DatePickerDialog.OnDateSelectListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        // Each picked value goes through MoliUtils.extractDigits before being
                        // parsed as an int; type 1 routes to the start date and anything else to
                        // the end date.
                        int y = Integer.parseInt(MoliUtils.extractDigits(year));
                        int m = Integer.parseInt(MoliUtils.extractDigits(month));
                        int d = Integer.parseInt(MoliUtils.extractDigits(day));
                        if (type == 1) {
                            setStartTime(y, m, d);
                        } else {
                            setEndTime(y, m, d);
                        }
                    }
                });
    }

    /**
     * The field text changes only when every check passes; otherwise a toast explains the
     * rejection and the old text stays.
     */
    private void setStartTime(int year, int month, int day) {
        // Pads month and day to two digits, so month 5 and day 7 become "05" and "07" in
        // yyyy-MM-dd form.
        String starTime = String.format("%4d-%02d-%02d", year, month, day);
        String endTime = tv_endtime.getText().toString();
        // Dates are compared at midnight, so picking today passes the future check, since midnight
        // is not later than the current time.
        long startDate = DateUtils.parseDateMillis(starTime + " 00:00:00");
        long currentTime = System.currentTimeMillis();
        if (!endTime.equals("----/--/--")) {
            long endDate = DateUtils.parseDateMillis(endTime + " 00:00:00");
            // Checks run in order, so a start after the end is reported even if it is also in the
            // future.
            if (startDate > endDate) {
                ViewInject.toast(aty, "起始时间不能大于结束时间");
            } else if (startDate > currentTime) {
                ViewInject.toast(aty, "不能选择未来的时间");
            } else if (endDate - startDate > 7776000000l) {
                ViewInject.toast(aty, "时间间隔不能超过90天");
            } else {
                startTimeChosen = true;
                tv_starttime.setText(starTime);
            }
        } else if (endTime.equals("----/--/--")) {
            if (startDate > currentTime) {
                ViewInject.toast(aty, "不能选择未来的时间");
            } else {
                startTimeChosen = true;
                tv_starttime.setText(starTime);
            }


        }
    }

    private boolean startTimeChosen = false;
    private boolean endTimeChosen = false;

    /**
     * Mirrors setStartTime with the roles swapped: the new end date is checked against an already
     * chosen start, the current time and the 90-day limit.
     */
    private void setEndTime(int year, int month, int day) {
        String startTime = tv_starttime.getText().toString();
        String endTime = String.format("%4d-%02d-%02d", year, month, day);
        long endDate = DateUtils.parseDateMillis(endTime + " 00:00:00");
        long currentTime = System.currentTimeMillis();
        if (!startTime.equals("----/--/--")) {
            long startDate = DateUtils.parseDateMillis(startTime + " 00:00:00");
            if (startDate > endDate) {
                ViewInject.toast(aty, "结束时间不能小于开始时间");
            } else if (endDate > currentTime) {
                ViewInject.toast(aty, "不能选择未来的时间");
            } else if (endDate - startDate > 7776000000l) {
                ViewInject.toast(aty, "时间间隔不能超过90天");
            } else {
                startTimeChosen = true;
                tv_endtime.setText(endTime);
            }
        } else if (startTime.equals("----/--/--")) {
            if (endDate > currentTime) {
                ViewInject.toast(aty, "不能选择未来的时间");
            } else {
                startTimeChosen = true;
                tv_endtime.setText(endTime);
            }
        }
    }

    private void setUserDefinedVisible(boolean visible) {
        // Opening the panel switches to a custom range (timeType 0); closing it only hides the
        // panel.
        if (visible) {
            ll_user_defined.setVisibility(View.VISIBLE);
            timeType = 0;
        } else {
            ll_user_defined.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void onItemAction(View view, int position, int action) {
        // Only acts once a list has loaded; the tapped row's flag becomes the report to generate,
        // and the adapter is told to redraw.
        if (allReports != null && allReports.size() > 0) {
            MoliHeathReportListBean.DatalistBean bean = filteredReports.get(position);
            selectedReportName = bean.getReport_name();
            reportFlag = Integer.parseInt(bean
                    .getReport_flag());
            user.setReport_flag(reportFlag);
            reportAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page tracking: onPageEnd here pairs with onPageStart in onResume under the same
        // page name.
        MobclickAgent.onPageEnd("健康报告");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("健康报告");
        MobclickAgent.onResume(this);

    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int code, String msg, String url) {

    }

    @Override
    public void onSuccess(Object obj) {
        // Both presenters report through this one callback, so the reply is told apart by its
        // runtime type.
        if (obj instanceof MoliHeathReportListBean) {
            reportListBean = (MoliHeathReportListBean) obj;
            if (reportListBean != null) {
                allReports = reportListBean.getDatalist();
                // When datalist holds an entry, the first entry's name is the default title
                // for a generated report.
                if (allReports.size() > 0) {
                    selectedReportName = allReports.get(0).getReport_name();
                    allReports.get(0).getShow_flag();
                }
                showReportCount(reportListBean);
                filteredReports = new ArrayList<MoliHeathReportListBean.DatalistBean>();
                // With no requested flag every entry is listed; otherwise only entries whose
                // parsed report_flag equals it. For example, requested flag 2 with entries "1",
                // "2", "3" keeps only the "2" entry.
                if (requestedFlag == 0) {
                    filteredReports.addAll(allReports);
                } else {
                    for (int i = 0; i < allReports.size(); i++) {
                        if (requestedFlag == Integer.parseInt(allReports.get(i).getReport_flag())) {
                            filteredReports.add(allReports.get(i));
                        }
                    }
                }
                updateReportList(filteredReports);
            }
        } else if (obj instanceof MoliHealthReportResultBean) {
            MoliHealthReportResultBean bean = (MoliHealthReportResultBean) obj;
            String url = bean.getReport_url();
            // Hands the report URL and the chosen report name to the result screen, then records a
            // report-generation event in Umeng analytics.
            Intent intent = new Intent(aty,
                    MoliHealthReportResult.class);
            intent.putExtra("key_userid", userId);
            intent.putExtra("url", url);
            intent.putExtra("title", selectedReportName);
            showActivity(aty, intent);
            MobclickAgent.onEvent(aty, "生成报告次数");
        } else {
            ViewInject.toast(aty, "对象转换错误");
        }
    }

    /**
     * Builds text of the form "已生成  N  份" and styles only the number. The prefix is 5 characters,
     * so start is 5; a count of 12 styles characters 5 to 7 with the highlight colour and the
     * report-number text style.
     */
    private void showReportCount(MoliHeathReportListBean reportListBean) {
        String x = "已生成  "
                + reportListBean.getReportnum()
                + "  份";
        SpannableStringBuilder builder = new SpannableStringBuilder(x);
        int start = x.indexOf("已生成  ") + "已生成  ".length();
        String numberStr = "" + reportListBean.getReportnum();
        int length = numberStr.length();
        builder.setSpan(
                new ForegroundColorSpan(aty.getResources().getColor(
                        R.color.praise_item_default)), start, start + length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(aty,
                R.style.style_str_report_num), start, start + length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_report_num.setText(builder);
        // Loads the list's background image, caching all versions on disk and showing a
        // placeholder until it arrives.
        Glide.with(aty).load(reportListBean.getBackground()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.pic).into(iv_background);
    }

}
