/*
 * Shows nine toggle switches for health data types, loads their saved on/off states from the
 * server, and uploads the edited states when the user goes back. initData must run before
 * initWidget, because loadSettings sends the baseUser that initData fills with the user's sign and
 * id. The loaded list arrives in onSuccess, which sets the toggles and seeds the settings array.
 * Each later toggle change rewrites one slot of that array through onCheckedChanged. onBack sends
 * the whole array, and the save reply, an HttpRequestMessage, closes the screen with result code
 * 7.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HealthSettingDataBean;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.BaseUserSyncPresenter;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class MoliSettingData extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener, BaseCallback {
    private static final String TAG = "MoliSettingData";
    /**
     * 开关按钮的初始化
     */
    @BindView(id = R.id.tb_step)
    private ToggleButton tbStep;

    @BindView(id = R.id.tb_weight)
    private ToggleButton tbWeight;

    @BindView(id = R.id.tb_xueya)
    private ToggleButton tbXueya;

    @BindView(id = R.id.tb_xuetang)
    private ToggleButton tbXuetang;

    @BindView(id = R.id.tb_sport)
    private ToggleButton tbSport;

    @BindView(id = R.id.tb_sleep)
    private ToggleButton tbSleep;

    @BindView(id = R.id.tb_tiwen)
    private ToggleButton tbTiwen;

    @BindView(id = R.id.tb_mood)
    private ToggleButton tbMood;

    @BindView(id = R.id.tb_realtime_rate)
    private ToggleButton tbRealtimeRate;

    /**
     * Logged-in user read in initData; its sign and userid are copied into both request beans.
     */
    private User user;
    /**
     * Request bean for the save call; its set field receives the settings array in saveSettings.
     */
    private DataHttp dataHttp;
    /**
     * Request bean for the load call in loadSettings.
     */
    private BaseUser baseUser;
    /**
     * Raw list from the last load reply; entries 0 to 7 follow the same slot order as settings.
     */
    private List<Integer> setList;
    /**
     * One slot per toggle in onCheckedChanged's order: 0 weight, 1 realtime rate, 2 xueya, 3
     * xuetang, 4 sport, 5 sleep, 6 tiwen, 7 mood. 0 means on and 1 means off, so until a load
     * reply arrives every slot reads as on.
     */
    private int[] settings = new int[8];

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_setting_data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        titleText.setText("数据设置");
    }

    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);

        baseUser = new BaseUser();
        dataHttp = new DataHttp();

        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());

    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Registering before loadSettings means the setChecked calls in onSuccess also pass
        // through onCheckedChanged and write settings.
        tbStep.setOnCheckedChangeListener(this);
        tbWeight.setOnCheckedChangeListener(this);
        tbXueya.setOnCheckedChangeListener(this);
        tbXuetang.setOnCheckedChangeListener(this);
        tbSport.setOnCheckedChangeListener(this);
        tbSleep.setOnCheckedChangeListener(this);
        tbTiwen.setOnCheckedChangeListener(this);
        tbMood.setOnCheckedChangeListener(this);
        tbRealtimeRate.setOnCheckedChangeListener(this);

        //请求设置信息
        loadSettings();
    }

    /**
     * 加载已保存的相应设置
     */
    private void loadSettings() {
        BaseUserSyncPresenter presenter = new BaseUserSyncPresenter(aty, this);
        // The reply to this request type is expected to be a HealthSettingDataBean, handled in
        // onSuccess.
        baseUser.setNew_flag(1);
        presenter.saveUserWithType(baseUser, 1);
    }

    private Boolean toCheckedState(int state){
        // Server value 1 gives an unchecked toggle, and any other value gives a checked one; for 0
        // and 1 this inverts toSettingValue.
        return state == 1 ? false : true;
    }

    @Override
    protected void onBack() {
        super.onBack();
        // The upload starts only after the base back handling, and the screen is closed by
        // onSuccess once the server replies.
        saveSettings();
    }

    /**
     * 保存设置
     */
    private void saveSettings() {
        dataHttp.setSet(settings);
        dataHttp.setNew_flag(1);
        DataSyncPresenter dataSyncPresenter = new DataSyncPresenter(aty,this);
        dataSyncPresenter.sendDataHttp(dataHttp, 9);
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_weight:
                // Example: checking tb_weight stores 0 in slot 0, and unchecking it stores 1.
                settings[0] = toSettingValue(isChecked);
                break;
            case R.id.tb_realtime_rate:
                settings[1] = toSettingValue(isChecked);
                break;
            case R.id.tb_xueya:
                settings[2] = toSettingValue(isChecked);
                break;
            case R.id.tb_xuetang:
                settings[3] = toSettingValue(isChecked);
                break;
            case R.id.tb_sport:
                settings[4] = toSettingValue(isChecked);
                break;
            case R.id.tb_sleep:
                settings[5] = toSettingValue(isChecked);
                break;
            case R.id.tb_tiwen:
                settings[6] = toSettingValue(isChecked);
                break;
            case R.id.tb_mood:
                settings[7] = toSettingValue(isChecked);
                break;
        }
    }

    private int toSettingValue(boolean isChecked) {
        // Checked becomes 0 and unchecked becomes 1, matching the server encoding read by
        // toCheckedState.
        return isChecked ? 0 : 1;
    }

    @Override
    public void showProcess(boolean isShow) {
    }

    @Override
    public void showErrorInfo(int code, String errMsg, String third) {
        // Both the load and the save use this callback, so a failed save only shows the message
        // and the screen stays open.
        ViewInject.toast(aty, errMsg);
    }

    @Override
    public void onSuccess(Object data) {
        if(data instanceof HealthSettingDataBean){
            // setList must hold at least eight entries, or the get calls below fail.
            setList = ((HealthSettingDataBean)data).getSetlist();
            if(setList != null){
                int i = 0;
                // The post-increment walks index 0 to 6 across these lines, and the last line
                // reads index 7 without incrementing.
                tbWeight.setChecked(toCheckedState(setList.get(i++)));
                tbRealtimeRate.setChecked(toCheckedState(setList.get(i++)));
                tbXueya.setChecked(toCheckedState(setList.get(i++)));
                tbXuetang.setChecked(toCheckedState(setList.get(i++)));
                tbSport.setChecked(toCheckedState(setList.get(i++)));
                tbSleep.setChecked(toCheckedState(setList.get(i++)));
                tbTiwen.setChecked(toCheckedState(setList.get(i++)));
                tbMood.setChecked(toCheckedState(setList.get(i)));

                // Copies the raw values so slots hold the server values even where setChecked did
                // not change state and so fired no listener. The loop writes one slot per entry,
                // so it relies on the list having at most eight entries.
                for(i = 0; i < setList.size();i++){
                    settings[i] = setList.get(i);
                }
            }
        }else if(data instanceof HttpRequestMessage){
            ViewInject.toast(aty,((HttpRequestMessage) data).getMessage());
            // Reply to the save sent from onBack: the caller receives result code 7 and the
            // activity finishes.
            setResult(7,new Intent());
            finish();
        }else {
            ViewInject.toast(aty,"对象转换错误");
        }
    }
}
