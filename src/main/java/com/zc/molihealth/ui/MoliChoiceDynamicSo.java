/*
 * Lets the user choose one of three radio options, starting from the show_flag extra (default 0).
 * On a tap of the "完成" menu, it saves the choice to preferences and returns it as show_flag with
 * RESULT_OK. The group listener keeps showFlag matched to the checked button, so the menu handler
 * only reads the field.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.utils.PreferenceHelper;
import com.zc.molihealth.R;

/**
 *     选择动态可见范围
 */
public class MoliChoiceDynamicSo extends TitleBarActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Passed to PreferenceHelper.write together with the "show_flag" key, so any reader of the
     * saved choice must use the same value.
     */
    public static String TAG = "MoliChoiceDynamicSo";

    @BindView(id = R.id.rg_select_so)
    private RadioGroup selectSoGroup;
    @BindView(id = R.id.rb_all_so)
    private RadioButton allSoRadio;// 显示全部
    @BindView(id = R.id.rb_only_so)
    private RadioButton onlySoRadio;
    @BindView(id = R.id.rb_owm_so)
    private RadioButton ownSoRadio;

    private int showFlag = 0;// 选中项(0对应rb_all_so，1对应rb_only_so，2对应rb_owm_so)


    @Override
    public void setRootView() {
        setContentView(R.layout.aty_choicedynamicso);
    }

    @Override
    public void initData() {
        super.initData();
        showFlag = getIntent().getIntExtra("show_flag", 0);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The listener is registered before the setChecked calls, so the initial check also runs
        // through onCheckedChanged and sets showFlag to the matching value.
        selectSoGroup.setOnCheckedChangeListener(this);
        allSoRadio.setChecked(false);
        onlySoRadio.setChecked(false);
        ownSoRadio.setChecked(false);
        // Any value other than 0 or 1, such as 5, checks rb_owm_so, and the listener then turns
        // showFlag into 2.
        if (showFlag == 0) {
            allSoRadio.setChecked(true);
        } else if (showFlag == 1) {
            onlySoRadio.setChecked(true);
        } else {
            ownSoRadio.setChecked(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.moli_page_choice_so);
        menuText.setText("完成");
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        PreferenceHelper.write(aty, TAG, "show_flag", showFlag);
        Intent intent = new Intent();
        intent.putExtra("show_flag", showFlag);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids not listed, such as -1 when the group is cleared, leave showFlag unchanged.
        switch (checkedId) {
            case R.id.rb_all_so:// 显示全部
                showFlag = 0;
                break;
            case R.id.rb_only_so:
                showFlag = 1;
                break;
            case R.id.rb_owm_so:
                showFlag = 2;
                break;
        }
    }
}
