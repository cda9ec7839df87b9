package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Timer;

import net.tortavia.app.AppContext;

import org.json.JSONObject;

public class Service extends BaseActivity
{
	int pageIndex;
	AppContext appContext;
	private ViewPager adPager;
	ImageView[]indicators;
	private LinearLayout indicatorLayout;
	LinearLayout containerLayout;
	JSONObject adInfo;
	JSONObject containerInfo;
	long lastSwitchTime;
	Handler handler;
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		appContext=(AppContext)getApplication();
		setContentView(R.layout.service);
		
		adPager=(ViewPager)findViewById(R.id.service_vp_ad);
		indicatorLayout=(LinearLayout) findViewById(R.id.service_ll_indicator);
		containerLayout=(LinearLayout) findViewById(R.id.service_ll_container);
		handler=new UpdateHandler(this);
		adPager.setOnPageChangeListener(new PageChangeListener(this));
		loadData(131097, false);
		loadData(131108,true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zc.molihealth.STER");
	    netReceiver = new NetReceiver(this);
		registerReceiver(netReceiver, filter);
	}
	private Timer timer;
	final void loadData(int type,boolean isForAPP){
	
		new Thread(new ServiceRunnable(this,type,isForAPP)).start();
	}

	@Override
	protected void onPause()
	{
		if (timer != null)
			timer.cancel();
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		if (timer != null)
		{
			timer = new Timer();
			timer.schedule(new AdSwitchTask(this), 5000, 5000);
		}
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(netReceiver);
		super.onDestroy();
		
	}
	private SimpleDateFormat dateFormat=new SimpleDateFormat("");
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.service_v_care:
			Intent intent=new Intent(Service.this,PhoneCareService.class);
			intent.putExtra("http", "http://health.app.example:8866/html/conncern/guanai_index.html?userid="+appContext.getUserId());
			intent.putExtra("title", "一键关爱服务");
			startActivity(intent);
			break;
		case R.id.service_v_medical_examination:
			Intent intent2=new Intent(Service.this,PhoneCareService.class);
			intent2.putExtra("http", "http://health.app.example:8866/html/conncern/tijian_index.html?userid="+appContext.getUserId());
			intent2.putExtra("title", "");
			startActivity(intent2);
			break;
		case R.id.service_v_add:
			startActivity(new Intent(Service.this,SearchCircle.class));
			break;
	}
	}

	private BroadcastReceiver netReceiver;
}
