/*
 * Shows the user's value score, today's sign-in state and the list of records that earned the
 * score. Requests are sent to a single JSON endpoint. Action 2 reads the score, and runs on each
 * resume while needLoad is true. Action 1 signs in; when it succeeds, the handler shows the server
 * message and then starts an action 2 read, so the display is refreshed. Each request runs on a
 * new thread and returns its JSON to the handler as msg.obj, with the action as msg.what.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarePiety extends BaseActivity {
    
    ProgressDialog progressDialog;
    TextView signInView, valueView;
    LinearLayout valueLayout;
    AppContext appContext;
    ArrayList<LinearLayout> layouts;
    boolean needLoad = true;
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread and may touch views.
     */
    Handler handler = new CarePietyHandler(this);
    
    final void loadData(int action) {
        new Thread(new CarePietyLoadRunnable(this, action)).start();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.care_piety);
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            // The dialog already exists here because onCreate built it in initViews, and onCreate
            // runs before onResume.
            progressDialog.show();
            loadData(2);
        }
    }
    
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");
        
        appContext = (AppContext) getApplicationContext();
        signInView = (TextView) findViewById(R.id.tv_signin);
        valueView = (TextView) findViewById(R.id.tv_value);
        valueLayout = (LinearLayout) findViewById(R.id.ll_value);
    }
    
    public void onClick(View view) {
        // Clicks on any other view id are ignored.
        switch (view.getId()) {
            case R.id.piety_ib_back:
                finish();
                break;
            case R.id.tv_signin:
                // The sign-in request does not show the progress dialog, although the handler
                // still dismisses it when the reply arrives.
                loadData(1);
                break;
            case R.id.tv_know:
                startActivity(new Intent(this, ValueFromActivity.class));
                break;
        }
    }

    static final String URL_GUANAI = "http://health.example:8866/act/json_201411/guanai.jsp";

    /** 签到 (action 1) 或读取孝心值 (action 2), 回应交给 handler */
    static class CarePietyLoadRunnable implements Runnable {
        private final CarePiety owner;
        private final int action;

        CarePietyLoadRunnable(CarePiety owner, int action) {
            this.owner = owner;
            this.action = action;
        }

        @Override
        public void run() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Action 1 sends the sign-in request; any other action value sends the score query.
            params.put("action", action == 1 ? "guanaisign" : "getguanaizhi");
            params.put("userid", owner.appContext.getUserId());
            // The message's what is set to the action, and the handler uses it to tell a sign-in
            // reply from a score reply.
            Message msg = owner.handler.obtainMessage(action);
            try {
                msg.obj = ApiClient.post(owner.appContext, URL_GUANAI, params).getObject();
            } catch (Exception e) {
                // Any failure, including a network or parsing exception, leaves obj null, and the
                // handler turns that into the failure toast.
                msg.obj = null;
            }
            msg.sendToTarget();
        }
    }

    /** 显示孝心值、签到状态与孝心值的来历; 签到后重新读取 */
    static class CarePietyHandler extends Handler {
        private final CarePiety owner;

        CarePietyHandler(CarePiety owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            owner.progressDialog.dismiss();
            JSONObject json = (JSONObject) msg.obj;
            // A reply is treated as successful only when its "type" field is true. On failure, the
            // server's "msg" text is shown, or a fixed text when there was no reply at all.
            if (json == null || !json.optBoolean("type", false)) {
                ToastUtils.showToast(owner, json == null ? "加载失败" : json.optString("msg"));
                return;
            }
            if (msg.what == 1) {
                ToastUtils.showToast(owner, json.optString("msg"));
                owner.loadData(2);
                return;
            }
            // The score defaults to "0" when the field is missing.
            owner.valueView.setText(json.optString("guanai_zhi", "0"));
            owner.signInView.setText(json.optBoolean("signed", false) ? "今日已签到" : "签到");
            // Old rows are removed first, so repeated loads replace the record list instead of
            // growing it.
            owner.valueLayout.removeAllViews();
            JSONArray records = json.optJSONArray("jsonarray");
            for (int i = 0; records != null && i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                TextView row = new TextView(owner);
                // Each row shows the record's time, title and points, so a record worth 5 points
                // ends in "  +5".
                row.setText(record.optString("addtime") + "  " + record.optString("title") + "  +" + record.optInt("zhi"));
                owner.valueLayout.addView(row);
            }
        }
    }
}

