/*
 * Shows one family member's latest health reading and loads the care tasks offered for that kind
 * of reading. The launching Intent supplies a name, a type label and a JSON string; initViews
 * stores the JSON, and onStart parses it, reveals the panel that matches data_type, fills it and
 * then calls loadTaskList. loadTaskList sends a Volley GET that carries dataType. The two nested
 * listeners share the progress dialog: they dismiss it, then either rebuild taskLayout with one
 * clickable row per task or show a failure toast. onDestroy stops the request queue.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGuanaiTaskActivity extends BaseActivity {

    /**
     * Header texts; nameView and hintView are built from the Intent's extra_name and extra_type.
     */
    private TextView titleView,nameView,hintView;

    /**
     * taskLayout is cleared and refilled with one inflated task row on every successful load.
     */
    LinearLayout taskLayout, memberLayout;
    /**
     * One panel per kind of reading; for data_type 1 to 4, onStart shows the matching panel and
     * hides the other three.
     */
    private LinearLayout bpLayout,sugarLayout,sportLayout,sleepLayout;


    /**
     * Raw JSON from extra_health; while it is null or empty, onStart neither fills a panel nor
     * loads tasks.
     */
    private String healthJson;
    /**
     * Also sent as the dataType request parameter; it is -1 when the JSON has no data_type.
     */
    private int dataType;// 1：血压 2：血糖 3：运动 4：睡眠
    AppContext appContext;
    /**
     * Created by the first load and reused; both listeners dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Created on the first load, then stopped and set to null in onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_guanai_task);

        // Views can only be found after setContentView, and healthJson must be stored here because
        // onStart, which runs after onCreate, reads it.
        initViews();

    }

    private void initViews() {
        appContext = (AppContext) getApplicationContext();

        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        hintView = (TextView) findViewById(R.id.tv_hint);
        titleView.setText("我要关爱");
        // Without an Intent the labels keep their layout text and healthJson stays null, which
        // turns off onStart's work.
        Intent intent = this.getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("extra_name");
            String type = intent.getStringExtra("extra_type");
            healthJson = intent.getStringExtra("extra_health");
            // Example: name A and type B give the label A的B.
            this.nameView.setText(name+"的"+type);
            this.hintView.setText("领取下面的任务关心下"+name+"的身体健康吧");

        }
        taskLayout = (LinearLayout) findViewById(R.id.ll_task);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);

        bpLayout = (LinearLayout) findViewById(R.id.ll_xueya);
        sugarLayout = (LinearLayout) findViewById(R.id.ll_xuetang);
        sportLayout = (LinearLayout) findViewById(R.id.ll_yundong);
        sleepLayout = (LinearLayout) findViewById(R.id.ll_shuimian);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity returns to the foreground, so the panel is refilled and the
        // task list reloaded every time.
        if(!StringUtils.isEmpty(healthJson)){
            JSONObject data = null;
            try {
                data = new JSONObject(healthJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // A missing data_type gives -1, which falls to default: no panel changes, but
            // loadTaskList still runs with dataType -1.
            dataType = data.optInt("data_type",-1);
            switch (dataType) {
                case 1:


                    // GONE, unlike INVISIBLE, also frees the layout space of the three hidden
                    // panels.
                    setViewsVisible(true, bpLayout);
                    // Example: data_bp_sbp 120 and data_bp_dbp 80 show 120/80; absent keys show
                    // 0/0, and the status labels fall back to 正常.
                    setViewsVisible(false, sugarLayout,sportLayout,sleepLayout);

                    ((TextView)bpLayout.findViewById(R.id.tv_xueya_value1)).setText(data.optString("data_bp_sbp", "0") + "/" + data.optString("data_bp_dbp", "0"));
                    ((TextView)bpLayout.findViewById(R.id.tv_xueya_value2)).setText(data.optString("data_bp_pulse", "0"));
                    ((TextView)bpLayout.findViewById(R.id.tv_xueya_status)).setText(data.optString("data_bp_zhuangtai", "正常"));
                    ((TextView)bpLayout.findViewById(R.id.tv_xinlv_status)).setText(data.optString("data_xl_zhuangtai", "正常"));
                    // Status 1, or a missing key, keeps the label color #ffffff; any other value
                    // switches it to #ebb843.
                    int status = data.optInt("data_xueya_status", 1);
                    if (status == 1) {
                        ((TextView)bpLayout.findViewById(R.id.tv_xueya_status)).setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        ((TextView)bpLayout.findViewById(R.id.tv_xueya_status)).setTextColor(Color.parseColor("#ebb843"));
                    }
                    break;
                case 2:
                    setViewsVisible(true, sugarLayout);
                    // The unit label is prefixed with data_timetype: a value X gives X血糖值[mmol/L],
                    // and a missing key gives 0血糖值[mmol/L].
                    setViewsVisible(false, bpLayout,sportLayout,sleepLayout);

                    ((TextView)sugarLayout.findViewById(R.id.tv_xuetang_value1)).setText(data.optString("data_bloodglucose", "0"));
                    ((TextView)sugarLayout.findViewById(R.id.tv_xuetang_value2)).setText(data.optString("data_timetype", "0")+"血糖值[mmol/L]");
                    ((TextView)sugarLayout.findViewById(R.id.tv_xuetang_status)).setText(data.optString("data_bloodglucose_zhuangtai", "正常"));
                    // Same color rule as for blood pressure, keyed on data_xuetang_status.
                    int status2 = data.optInt("data_xuetang_status", 1);
                    if (status2 == 1) {
                        ((TextView)sugarLayout.findViewById(R.id.tv_xuetang_status)).setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        ((TextView)sugarLayout.findViewById(R.id.tv_xuetang_status)).setTextColor(Color.parseColor("#ebb843"));
                    }
                    break;
                case 3:
                    setViewsVisible(true, sportLayout);
                    setViewsVisible(false, bpLayout,sugarLayout,sleepLayout);
                    ((TextView)sportLayout.findViewById(R.id.tv_yundong_value1)).setText(data.optString("data_bushu", "0"));
                    // A data_sport_item of 0, or a missing key, means a step record, which shows
                    // steps and distance. Any other value puts data_time in value1, hides the
                    // distance row and relabels the unit as minutes.
                    if(data.optInt("data_sport_item",0)==0){
                        ((TextView)sportLayout.findViewById(R.id.tv_yundong_value1)).setText(data.optString("data_bushu", "0"));
                    ((TextView)sportLayout.findViewById(R.id.tv_yundong_value2)).setText(data.optString("data_juli", "0"));
                    }else{
                        ((TextView)sportLayout.findViewById(R.id.tv_yundong_value1)).setText(data.optString("data_time", "0"));
                        sportLayout.findViewById(R.id.ll_distance).setVisibility(View.GONE);
                        ((TextView)sportLayout.findViewById(R.id.tv_step_hint)).setText("分钟[min]");
                    }
                    ((TextView)sportLayout.findViewById(R.id.tv_yundong_value3)).setText(data.optString("data_kcal", "0"));

                    ((TextView)sportLayout.findViewById(R.id.tv_yundong_status)).setText("运动" + data.optString("data_yd_zhuangtai", "正常"));

                    // Same color rule, keyed on data_yundong_status; the label text is 运动 followed
                    // by data_yd_zhuangtai.
                    int status3 = data.optInt("data_yundong_status", 1);

                    if (status3 == 1) {
                        ((TextView)sportLayout.findViewById(R.id.tv_yundong_status)).setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        ((TextView)sportLayout.findViewById(R.id.tv_yundong_status)).setTextColor(Color.parseColor("#ebb843"));
                    }
                    break;
                case 4:
                    setViewsVisible(true, sleepLayout);
                    setViewsVisible(false, bpLayout,sugarLayout,sportLayout);
                    ((TextView)sleepLayout.findViewById(R.id.tv_shuimian_value1)).setText(data.optString("data_youxiao", "0"));

                    ((TextView)sleepLayout.findViewById(R.id.tv_shuimian_status)).setText("睡眠"+data.optString("data_sm_zhuangtai", "正常"));
                    // Same color rule, keyed on data_shuimian_status.
                    int status4 = data.optInt("data_shuimian_status", 1);
                    if (status4 == 1) {
                        ((TextView)sleepLayout.findViewById(R.id.tv_shuimian_status)).setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        ((TextView)sleepLayout.findViewById(R.id.tv_shuimian_status)).setTextColor(Color.parseColor("#ebb843"));
                    }
                    break;
                default:
                    break;
            }



            // Reached only when healthJson is non-empty and after dataType is set, because
            // dataType is sent with the request.
            loadTaskList();
        }
    }

    /**
     * Builds a URL-encoded query from action, userid, sign and dataType, then queues a
     * JsonObjectRequest. Its null body makes Volley send a GET, and the result goes to the two
     * static listener classes below.
     */
    private void loadTaskList() {
        // 加载等待条
        if (progressDialog == null) {
            // Built only on the first call; show() still runs on every call.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "getExceptionTaskList"));
        params.add(new BasicNameValuePair("userid", ""+appContext.getUserId()));
        // sign is the data_token value stored in the config preferences.
        params.add(new BasicNameValuePair("sign", ToastUtils.readPreference(this, "config", "data_token")));
        params.add(new BasicNameValuePair("dataType", dataType+""));
        // URLEncodedUtils escapes each value as UTF-8 and joins the pairs with &, giving for
        // example action=getExceptionTaskList&userid=7&sign=...&dataType=2.
        String url = "http://api.example:8866/act/json/task.jsp?" + URLEncodedUtils.format(params, "utf-8");
        // Created lazily; after onDestroy has set it to null, a later call would build a new one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;
        // Each load creates new listener objects bound to this activity.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new TaskListSuccessListener(this), new TaskListErrorListener(this));
        queue.add(request);
    }
    /**
     * The View parameter matches the signature an android:onClick layout attribute needs; the view
     * itself is not used.
     */
    public void back(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping before super.onDestroy ends the queue's dispatching, and setting it to null
        // lets a later loadTaskList build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }



    /**
     * Applies one visibility to every given view: VISIBLE when state is true, otherwise GONE; with
     * no views it does nothing.
     */
    private void setViewsVisible(boolean state,View... views){
        if(state){
            for(View view:views){
                view.setVisibility(View.VISIBLE);
            }
        }else{
            for(View view:views){
                view.setVisibility(View.GONE);
            }
        }
    }

    /** 关爱任务: 每个任务一行, 点开看任务详情 */
    static class TaskListSuccessListener implements Response.Listener<JSONObject> {
        /**
         * The activity whose dialog and taskLayout this listener updates.
         */
        private final GetGuanaiTaskActivity owner;

        TaskListSuccessListener(GetGuanaiTaskActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onResponse(JSONObject json) {
            // Dismissed first, so the spinner closes even when the response has no tasks.
            owner.progressDialog.dismiss();
            // Clearing first keeps repeated loads, one per onStart, from stacking duplicate rows.
            owner.taskLayout.removeAllViews();
            // A missing or non-array jsonarray yields null, and the loop then adds nothing.
            JSONArray tasks = json.optJSONArray("jsonarray");
            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                // Final so that the click listener can read this task's taskId later.
                final JSONObject task = tasks.optJSONObject(i);
                // attachToRoot is false, so the row gets layout params from taskLayout but is
                // added explicitly further down.
                View row = LayoutInflater.from(owner).inflate(R.layout.task_list_item, owner.taskLayout, false);
                ((TextView) row.findViewById(R.id.item_title)).setText(task.optString("taskTitle"));
                ((TextView) row.findViewById(R.id.item_summary)).setText(task.optString("taskSummary"));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens GuanaiTaskDetail with the tapped row's taskId, or an empty string
                        // if the task has none.
                        owner.startActivity(new Intent(owner, GuanaiTaskDetail.class).putExtra("taskId", task.optString("taskId")));
                    }
                });
                owner.taskLayout.addView(row);
            }
        }
    }

    static class TaskListErrorListener implements Response.ErrorListener {
        private final GetGuanaiTaskActivity owner;

        TaskListErrorListener(GetGuanaiTaskActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any network or parse error closes the spinner and shows the load-failure message;
            // taskLayout keeps its previous rows.
            owner.progressDialog.dismiss();
            ToastUtils.showToast(owner, R.string.failed_load);
        }
    }
}

