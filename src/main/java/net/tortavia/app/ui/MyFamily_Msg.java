/*
 * Edits the push-notification switches for one family member. Eight boolean flags are read from a
 * SharedPreferences file named after the current member's id, copied into eight switches, and
 * written back in full on every toggle. The member id comes from IndexActivity.familyMember, so
 * that map must hold key_userid before this activity starts. The care section is hidden unless
 * that id equals the logged-in user's id. Any flag never saved before defaults to on.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.Draw_SwitchButton;

/**
 * 
 * @description： 圈子消息推送设置
 */
public class MyFamily_Msg extends Activity {
	Draw_SwitchButton guanaiSwitch,sportSwitch,sleepSwitch,bloodPressureSwitch,bloodSugarSwitch,temperatureSwitch,weightSwitch,waterSwitch;
	
	
	/**
	 * Copies of the switch states. readPreferences fills them before initViews uses them to set
	 * each switch.
	 */
	boolean guanaiOn,sportOn,sleepOn,bloodPressureOn,bloodSugarOn,temperatureOn,weightOn,waterOn;
	
	private TextView  allView;
	private TextView  soundView;
	private TextView  vibrateView;
	private TextView  myMovementView;
	private TextView  myHealthView;
	private TextView  familyMovementView;
	private TextView  familyHealthView;
	private LinearLayout guanaiLayout;//关爱设置
	
	private AppContext appContext;
	private int pendingCount = 0;
	/**
	 * One listener for all eight switches. It maps the switch id to its flag and then saves every
	 * flag, not just the one that changed.
	 */
	private Draw_SwitchButton.OnChangeListener changeListener = new Draw_SwitchButton.OnChangeListener() {
		@Override
		public void onSwitchChanged(Draw_SwitchButton switchButton, boolean state) {
			switch (switchButton.getId()) {
			case R.id.guanai_set:
				guanaiOn=state;
				 break;
			case R.id.yundong_set:
				sportOn=state;
				break;
			case R.id.shuimian_set:
				sleepOn=state;
				break;
			case R.id.xueya_set:
				bloodPressureOn=state;
				break;
			case R.id.xuetang_set:
				bloodSugarOn=state;
				break;
			case R.id.tiwen_set:
				temperatureOn=state;
				break;
			case R.id.tizhong_set:
				weightOn=state;
				break;
			case R.id.shuifen_set:
				waterOn=state;
				break;
			}
			saveSettings();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myfamily_msg);
		 appContext=(AppContext)getApplication();
		// Must run before initViews, which reads these flags to set each switch's starting state.
		loadSettings();
		
		initViews();
		initData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * 加载推送设置
	 */
	private void loadSettings() {
		readPreferences();
	}
	
	
	/**
	 * 界面初始化
	 */
	private void initViews() {
		guanaiLayout =(LinearLayout)findViewById(R.id.guanai_shezhi);
		// Compares the stored member id with the user id converted to a string. If key_userid is
		// absent from the map, equals is called on null and throws.
		if (!IndexActivity.familyMember.get("key_userid").equals(""+appContext.getUserId())) {
			guanaiLayout.setVisibility(View.GONE);	
		}
		//关爱设置
		guanaiSwitch = (Draw_SwitchButton) findViewById(R.id.guanai_set);
		// The state is set before the listener is attached, so restoring the saved value cannot
		// trigger onSwitchChanged and a save.
		guanaiSwitch.setSwitch(guanaiOn);
		guanaiSwitch.setOnChangeListener(changeListener);
		//运动设置
		sportSwitch= (Draw_SwitchButton) findViewById(R.id.yundong_set);
		sportSwitch.setSwitch(sportOn);
		sportSwitch.setOnChangeListener(changeListener);
		//睡眠设置
		sleepSwitch=(Draw_SwitchButton) findViewById(R.id.shuimian_set);
		sleepSwitch.setSwitch(sleepOn);
		sleepSwitch.setOnChangeListener(changeListener);
		//血压设置
		bloodPressureSwitch = (Draw_SwitchButton) findViewById(R.id.xueya_set);
		bloodPressureSwitch.setSwitch(bloodPressureOn);
		bloodPressureSwitch.setOnChangeListener(changeListener);
		//血糖设置
		bloodSugarSwitch = (Draw_SwitchButton) findViewById(R.id.xuetang_set);
		bloodSugarSwitch.setSwitch(bloodSugarOn);
		bloodSugarSwitch.setOnChangeListener(changeListener);
		//体温设置
		temperatureSwitch = (Draw_SwitchButton) findViewById(R.id.tiwen_set);
		temperatureSwitch.setSwitch(temperatureOn);
		temperatureSwitch.setOnChangeListener(changeListener);
		//体重设置
		weightSwitch = (Draw_SwitchButton) findViewById(R.id.tizhong_set);
		weightSwitch.setSwitch(weightOn);
		weightSwitch.setOnChangeListener(changeListener);
		//水分设置
		waterSwitch = (Draw_SwitchButton) findViewById(R.id.shuifen_set);
		waterSwitch.setSwitch(waterOn);
		waterSwitch.setOnChangeListener(changeListener);
		
		// These text views are looked up here but not changed anywhere else in this class.
		allView=(TextView)findViewById(R.id.tvAll);
		soundView=(TextView)findViewById(R.id.tvSound);
		vibrateView=(TextView)findViewById(R.id.tvVibrate);
		myMovementView=(TextView)findViewById(R.id.tvMymovement);
		myHealthView=(TextView)findViewById(R.id.tvMyhealth);
		familyMovementView=(TextView)findViewById(R.id.tvFmmovement);
		familyHealthView=(TextView)findViewById(R.id.tvFmhealth);
	}

	private void initData() {
	}
	/**
	 * 保存设置到参数
	 */
	final void saveSettings() {
		String memberid=IndexActivity.familyMember.get("key_userid");
		ToastUtils.log("memberid:"+memberid);
		// The file name is guanaisetting followed by the member id, so member 42 uses
		// guanaisetting42 and each member's switches are kept apart. readPreferences must build
		// exactly the same name.
		SharedPreferences sp = this.getSharedPreferences("guanaisetting"+memberid, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("guanai", guanaiOn);
		editor.putBoolean("yundong", sportOn);
		editor.putBoolean("shuimian", sleepOn);
		editor.putBoolean("xueya", bloodPressureOn);
		editor.putBoolean("xuetang", bloodSugarOn);
		editor.putBoolean("tiwen", temperatureOn);
		editor.putBoolean("tizhong", weightOn);
		editor.putBoolean("shuifen", waterOn);
		// commit writes synchronously on the calling thread, here the UI thread, once per toggle.
		editor.commit();
	}
	
	/**
	 * 从参数读取推送设置
	 */
	private void readPreferences() {
		String memberid=IndexActivity.familyMember.get("key_userid");
		ToastUtils.log("memberid:"+memberid);
		SharedPreferences sp = this.getSharedPreferences("guanaisetting"+memberid, Context.MODE_PRIVATE);
		// Each missing key defaults to true, so a member whose settings were never saved starts
		// with every switch on.
		guanaiOn = sp.getBoolean("guanai", true);
		sportOn = sp.getBoolean("yundong", true);
		sleepOn =sp.getBoolean("shuimian", true);
		bloodPressureOn = sp.getBoolean("xueya", true);
		bloodSugarOn= sp.getBoolean("xuetang", true);
		temperatureOn= sp.getBoolean("tiwen", true);
		weightOn= sp.getBoolean("tizhong", true);
		waterOn= sp.getBoolean("shuifen", true);
	}

	public void onClick(View v) {
		// Only the settingmsg_tv_title id is handled; it returns RESULT_OK to the caller before
		// finishing.
		switch(v.getId()){
		case R.id.settingmsg_tv_title://返回键
			this.setResult(RESULT_OK);
			this.finish();
			break;
		}
		
	}
}
