/*
 * Settings for three kinds of message notice, SOS, health and system, each stored as an integer
 * where 0 means checked. initViews reads the stored values from the SettingsMsg preferences, sets
 * the toggles through updateToggles, and only then attaches the change listeners, so setting the
 * initial state does not fire them. saveSettings sends all three values to the server when the
 * title or the back control is tapped, but only while a network is available.
 */
package net.tortavia.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;

public class SettingsMsg extends BaseActivity {
	ToggleButton sosToggle;
	ToggleButton healthToggle;
	ToggleButton systemToggle;
	/**
	 * 当某个设置打勾, 数据会存成0, 反之为1.
	 */
	int sosSetting;
	
	/**
	 * healthSetting and systemSetting follow the same rule as sosSetting: 0 means checked, any
	 * other value means unchecked.
	 */
	int healthSetting;
	
	int systemSetting;
	
	SharedPreferences prefs;
	AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R .layout.settings_msg);
		initViews();
	}

	private void initViews() {
		appContext = (AppContext)getApplicationContext();
		prefs = getSharedPreferences("SettingsMsg", MODE_PRIVATE);
		// Each field is still 0 when it is used as the default, so a missing key reads as checked.
		sosSetting = prefs.getInt("sos_Toogle", sosSetting);
		healthSetting = prefs.getInt("health_Toogle", healthSetting);
		systemSetting = prefs.getInt("system_Toogle", systemSetting);
		
		
		sosToggle = (ToggleButton)findViewById(R.id.sos_toogle);
		healthToggle = (ToggleButton)findViewById(R.id.health_toogle);
		systemToggle = (ToggleButton)findViewById(R.id.system_toogle);

		// Must run after the three findViewById calls above, since it sets the toggles directly.
		updateToggles();
		
		sosToggle.setOnCheckedChangeListener(new SosToggleListener(this));
		healthToggle.setOnCheckedChangeListener(new HealthToggleListener(this));
		systemToggle.setOnCheckedChangeListener(new SystemToggleListener(this));
		
		((ImageView)findViewById(R.id.ivLeftMenu)).setImageResource(R.drawable.family_back);
		((TextView) findViewById(R.id.tv_head_name)).setText("");
		((ImageView)findViewById(R.id.iv_headpic)).setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Maps each stored integer to its toggle: 0 checks it, and any other value unchecks it.
	 */
	public void updateToggles() {
		if(0 == sosSetting) {
			sosToggle.setChecked(true);
		}
		else
			sosToggle.setChecked(false);
		
		if(0 == healthSetting) {
			healthToggle.setChecked(true);
		}
		else
			healthToggle.setChecked(false);
		
		
		if(0 == systemSetting) {
			systemToggle.setChecked(true);
		}
		else
			systemToggle.setChecked(false);
	}
	
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.settingmsg_tv_title:
			if(appContext.isNetworkAvailable()){
				saveSettings();
			}else{
				ToastUtils.showToast(this, "");
			}
			break;
			default:
				break;
		}
	}
	
	private void saveSettings() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("action", "setSendMessageSettings");
		params.put("userid", ""+appContext.getUserId());
		params.put("sos_issend", sosSetting+"");
		params.put("health_issend", healthSetting+"");
		params.put("sys_issend", systemSetting+"");
		// The three values go out as decimal strings, and the outcome is handled by
		// SaveSettingsListener or SaveSettingsErrorListener.
		appContext.requestJsonWithErrorListener("http://health.app.example:8866/act/json_201411/userdata.jsp", params, new SaveSettingsListener(this),  new SaveSettingsErrorListener(this));
	}
	
	/**
	 * With a network the back control triggers a save; without one it only shows a toast. This
	 * method does not close the screen itself.
	 */
	public void openMenu(View view) {
		if(appContext.isNetworkAvailable()){
			saveSettings();
		} else{
			ToastUtils.showToast(this, "");
		}
	}
}
