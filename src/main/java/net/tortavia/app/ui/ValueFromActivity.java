/*
 * Shows a detail layout. On every resume while needsLoad is true, it shows a spinner dialog and
 * starts a ValueLoader for set 1 on a separate thread; a ValueHandler is created with the activity
 * when the activity is constructed.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zc.molihealth.R;

import java.util.ArrayList;

import net.tortavia.app.AppContext;

public class ValueFromActivity extends BaseActivity {

	AppContext appContext;
	LinearLayout detailLayout;
	ArrayList<LinearLayout> layouts;
	boolean needsLoad = true;
	ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_value_from);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设定风格是圆形进度条
        loadingDialog.setMessage("加载中...");
        appContext = (AppContext)getApplicationContext();
        detailLayout = (LinearLayout)findViewById(R.id.ll_detail_values);
	}

	public void back(View view){
		finish();
	}
	
	/**
	 * Each call starts a new thread running a ValueLoader built from this activity and which.
	 */
	final void loadValues(int which){
		ValueLoader valueLoader = new ValueLoader(this, which);
		new Thread(valueLoader).start();
	}
	
	Handler handler = new ValueHandler(this);
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needsLoad){
			// The dialog appears before the loader thread starts.
			loadingDialog.show();
			loadValues(1);
		}	
	}
}
