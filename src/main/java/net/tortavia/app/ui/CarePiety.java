package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.ArrayList;

import net.tortavia.app.AppContext;

/**
 * Sign-in and value screen. Data is loaded on a worker thread and results come back through
 * CarePietyHandler.
 */
public class CarePiety extends BaseActivity {
    
    ProgressDialog progressDialog;
    TextView signInView, valueView;
    LinearLayout valueLayout;
    AppContext appContext;
    ArrayList<LinearLayout> layouts;
    boolean needLoad = true;
    /**
     * Created when the activity object is constructed, before onCreate runs.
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
        // needLoad starts true. While it stays true, every resume shows the spinner and loads with
        // action 2, which relies on onCreate having built progressDialog.
        if (needLoad) {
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
    
    /**
     * Dispatches by view id. Ids not listed do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.piety_ib_back:
                finish();
                break;
            case R.id.tv_signin:
                // Sign-in loads with action 1 and does not show the spinner.
                loadData(1);
                break;
            case R.id.tv_know:
                startActivity(new Intent(this, ValueFromActivity.class));
                break;
        }
    }
}
